/*
 * Turns incoming GPS track points into digital-sensor events. Producers hand points to
 * putTrackPoint, the run loop takes them from a blocking queue one at a time, and
 * analyzeTrackPoint looks up the mobject's sensor settings and checks the SOS, audio-call and door
 * inputs. Each check resolves a value of 1, 0 or -1 through getValueBySettings and writes it into
 * a status flag of the point's ioData. It then compares that value with the last one kept per
 * mobject in a map and saves a NotificationUnit through saveNotificationDatchik when its change
 * rule is met. The maps and the CoreDatchikDigital helper are created in init, which getInstance
 * runs once, so the instance must come from getInstance before run or analyzeTrackPoint is used.
 */
package uz.netex.service;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.core.helper.CoreDatchikDigital;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.datatype.DatchikDigital;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.NotificationUnit;

public class DatchikDigitalService implements Runnable{

	private final Logger log = Logger.getLogger(DatchikDigitalService.class);
	/**
	 * Single shared instance, created and initialised lazily in getInstance.
	 */
	private static DatchikDigitalService instance;
	
	/**
	 * Loop condition for run; it becomes true only in init.
	 */
	boolean canWork=false;
	/**
	 * Unbounded hand-off between putTrackPoint callers and the run thread; points are analysed in
	 * arrival order.
	 */
	private LinkedBlockingQueue<GPSTrackPoint> linkedBlockingQueue=new LinkedBlockingQueue<GPSTrackPoint>();
	
	/**
	 * Last resolved SOS value per mobject id (1, 0 or -1); getStatusFromMap reads a missing entry
	 * as -1.
	 */
	private Map<Long, Integer> mapSosButtonStatus = null;
	/**
	 * Timestamp of the last SOS notification per mobject id.
	 */
	private Map<Long, Long> mapSosButtonTime = null;
	private Map<Long, Integer> mapDoorOpenStatus = null;
	private Map<Long, Integer> mapAudioCallStatus = null;
	
	private CoreDatchikDigital coreDatchikDigital;
	
	
	/**
	 * Event ids that a DatchikDigital digital-input setting can hold; getValueBySettings matches
	 * an input's setting against one of them.
	 */
	public static final int DD_ENGINE_ON = 1;
	public static final int DD_SOS_BUTTON = 2;
	public static final int DD_AUDIO_CALL = 3;
	public static final int DD_DOOR_OPEN = 4;
	public static final long DD_SOS_BUTTON_MIN_TIME = 2 * 60000; //2 min
	
	private DatchikDigitalService(){
		
	}
	
	/**
	 * Creation and init happen together under the class lock, so no caller gets an instance whose
	 * maps are still null.
	 */
	public synchronized static DatchikDigitalService getInstance(){
		if (instance==null){
			instance=new DatchikDigitalService();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * Replaces all four status maps, so calling it again forgets every remembered sensor state.
	 */
	public synchronized void init(){
		log.info("Datchik Digital Service INIT");
		
		coreDatchikDigital = CoreDatchikDigital.getInstance();
		
		mapSosButtonStatus = new HashMap<Long, Integer>();
		mapSosButtonTime = new HashMap<Long, Long>();
		mapDoorOpenStatus = new HashMap<Long, Integer>();
		mapAudioCallStatus = new HashMap<Long, Integer>();
		canWork=true;
	}
	
	/**
	 * Null points are dropped here, so the queue never holds null; an interrupted put discards the
	 * point.
	 */
	public synchronized void putTrackPoint(GPSTrackPoint trackPoint){
		if (trackPoint != null) {
			try {
				linkedBlockingQueue.put(trackPoint);
			} catch (InterruptedException e) {
				
			}
		}
	}
	
	@Override
	public void run() {	
		GPSTrackPoint trackPoint = null;
		while(canWork){
			try {
				// Blocks until a point arrives; on interruption the point becomes null, which
				// analyzeTrackPoint ignores, and the loop goes on.
				trackPoint = linkedBlockingQueue.take();
			} catch (InterruptedException e) {
				trackPoint = null;
			}
			
			this.analyzeTrackPoint(trackPoint);
		}
	}	
	
	/**
	 * A point needs a mobject id, io data and a DatchikDigital configuration for its mobject;
	 * otherwise nothing is changed or saved. The three checks run in a fixed order, and each keeps
	 * its own map.
	 */
	public void analyzeTrackPoint(GPSTrackPoint trackPoint){
		if (trackPoint == null || trackPoint.getMobjectId() == null || trackPoint.getIoData() == null)
			return;		
		
		DatchikDigital datchikDigital = coreDatchikDigital.getByMobjectId(trackPoint.getMobjectId());
		if (datchikDigital == null)
			return;
		
		processDataSosButton(trackPoint, datchikDigital);
		processDataAudioCall(trackPoint, datchikDigital);
		processDataDoorOpen(trackPoint, datchikDigital);		
	}
	
	// engine state: 1 on, 0 off, -1 unknown
	public void processDataZajiganiye(GPSTrackPoint trackPoint){
			
		if ((trackPoint == null)||(trackPoint.getIoData() == null)||(trackPoint.getMobjectId() == null)) return;
		
		DatchikDigital datchikDigital = coreDatchikDigital.getByMobjectId(trackPoint.getMobjectId());
		if (datchikDigital == null) return;
		
		if (datchikDigital.getUseIgnitionSensor() == null) return;
		
		if (datchikDigital.getUseIgnitionSensor().intValue() == 1){
			
			if (
				((datchikDigital.getDigitalInput1() != null) && (datchikDigital.getDigitalInput1() == 1) && (trackPoint.getIoData().getDigital1() != null) && (trackPoint.getIoData().getDigital1() == 1)) ||
				((datchikDigital.getDigitalInput2() != null) && (datchikDigital.getDigitalInput2() == 1) && (trackPoint.getIoData().getDigital2() != null) && (trackPoint.getIoData().getDigital2() == 1)) ||
				((datchikDigital.getDigitalInput3() != null) && (datchikDigital.getDigitalInput3() == 1) && (trackPoint.getIoData().getDigital3() != null) && (trackPoint.getIoData().getDigital3() == 1)) ||
				((datchikDigital.getDigitalInput4() != null) && (datchikDigital.getDigitalInput4() == 1) && (trackPoint.getIoData().getDigital4() != null) && (trackPoint.getIoData().getDigital4() == 1))
					){
				trackPoint.setEngineOn(Constants.ENGINEON_ON);
				
			}else if (
				((datchikDigital.getDigitalInput1() != null) && (datchikDigital.getDigitalInput1() == 1) && (trackPoint.getIoData().getDigital1() != null) && (trackPoint.getIoData().getDigital1() == 0)) ||
				((datchikDigital.getDigitalInput2() != null) && (datchikDigital.getDigitalInput2() == 1) && (trackPoint.getIoData().getDigital2() != null) && (trackPoint.getIoData().getDigital2() == 0)) ||
				((datchikDigital.getDigitalInput3() != null) && (datchikDigital.getDigitalInput3() == 1) && (trackPoint.getIoData().getDigital3() != null) && (trackPoint.getIoData().getDigital3() == 0)) ||
				((datchikDigital.getDigitalInput4() != null) && (datchikDigital.getDigitalInput4() == 1) && (trackPoint.getIoData().getDigital4() != null) && (trackPoint.getIoData().getDigital4() == 0))
					){	
				
				trackPoint.setEngineOn(Constants.ENGINEON_OFF);
				
			}else{
				trackPoint.setEngineOn(Constants.ENGINEON_NA);
			}
		}
	}
	
	private void processDataSosButton(GPSTrackPoint trackPoint, DatchikDigital datchikDigital){
		if (datchikDigital == null || trackPoint == null) return;
		if (datchikDigital.getUseButtonSos() == null) return;
		if (datchikDigital.getUseButtonSos().intValue() == 1){		
			// Trying 1 before 0 means a 1 on any input set to DD_SOS_BUTTON wins over a 0 on
			// another input; with neither, the value is -1.
			Byte currentValueByte = getValueBySettings(datchikDigital, trackPoint, DD_SOS_BUTTON, (byte) 1);
			if(currentValueByte == null) {
				currentValueByte = getValueBySettings(datchikDigital, trackPoint, DD_SOS_BUTTON, (byte) 0);
			}
			if(currentValueByte == null) {
				currentValueByte = (byte) -1;
			}
			if (trackPoint.ioData != null) {
			    trackPoint.ioData.setStatusFlag(1, currentValueByte.byteValue());
			}
			
			if (currentValueByte == 1){
				int lastValue = getStatusFromMap(trackPoint.getMobjectId(), mapSosButtonStatus);
				long lastTime = getStatusFromMapLong(trackPoint.getMobjectId(), mapSosButtonTime);
				
				// Re-notify only on a rising edge (last status not 1) or, while the button stays
				// pressed, once the gap from the last SOS alert exceeds 2 min. Example: points
				// at t=0 and t=90000 give one alert, and a third at t=200000 gives another.
				if ((lastValue != 1) || (Math.abs(trackPoint.getTimestamp()-lastTime) > DD_SOS_BUTTON_MIN_TIME)){
					processDataForNotification(trackPoint, NotificationUnit.MESSAGE_TYPE_SOS_BUTTON);
					// The time is stored only when an alert is sent.
					putStatusToMap(trackPoint.getMobjectId(), trackPoint.getTimestamp(), mapSosButtonTime);	
				}				
			}			
			// Stored on every point, including 0 and -1, so releasing the button re-arms the
			// rising-edge alert.
			putStatusToMap(trackPoint.getMobjectId(), currentValueByte.intValue(), mapSosButtonStatus);
		}
	}
	
	private void processDataAudioCall(GPSTrackPoint trackPoint, DatchikDigital datchikDigital){
		if (datchikDigital == null) return;
		if (datchikDigital.getUseAudioCall() == null) return;
		if (datchikDigital.getUseAudioCall().intValue() == 1){
			try {
				// Same resolution as for SOS: 1 wins over 0, and finding neither gives -1.
				Byte currentValueByte = getValueBySettings(datchikDigital, trackPoint, DD_AUDIO_CALL, (byte) 1);
				if(currentValueByte == null) {
					currentValueByte = getValueBySettings(datchikDigital, trackPoint, DD_AUDIO_CALL, (byte) 0);
				}
				if(currentValueByte == null) {
						currentValueByte = (byte) -1;
				}
				if (trackPoint.ioData != null) {
				    trackPoint.ioData.setStatusFlag(3, currentValueByte.byteValue());
				}
				int lastValue = getStatusFromMap(trackPoint.getMobjectId(), mapAudioCallStatus);
				
				// Only a change to 1 alerts; the first 1 after start alerts because an unseen
				// mobject reads -1.
				if (currentValueByte == 1 && (lastValue != 1)){
					processDataForNotification(trackPoint, NotificationUnit.MESSAGE_TYPE_AUDIO_CALL);
				} 				
				putStatusToMap(trackPoint.getMobjectId(), currentValueByte.intValue(), mapAudioCallStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	private void processDataDoorOpen(GPSTrackPoint trackPoint, DatchikDigital datchikDigital){
		if (datchikDigital == null)
			return;
		if (datchikDigital.getUseDoorsSensor() == null)
			return;
		if (datchikDigital.getUseDoorsSensor().intValue() == 1){
			try {
				Byte currentValueByte = getValueBySettings(datchikDigital, trackPoint, DD_DOOR_OPEN, (byte) 1);
				if(currentValueByte == null) {
					currentValueByte = getValueBySettings(datchikDigital, trackPoint, DD_DOOR_OPEN, (byte) 0);
				}
				if(currentValueByte == null) {
						currentValueByte = (byte) -1;
				}
				if (trackPoint.ioData != null) {
				    trackPoint.ioData.setStatusFlag(4, currentValueByte.byteValue());
				}
				int lastValue = getStatusFromMap(trackPoint.getMobjectId(), mapDoorOpenStatus);
				
				// Both edges notify: a change to 1 saves DOOR_OPENED and a change to 0 saves
				// DOOR_CLOSED. A -1 reading saves nothing but is stored, so the next 0 or 1
				// notifies again; after start, a first reading of 0 also yields DOOR_CLOSED.
				if (currentValueByte == 1 && (lastValue != 1)){
					processDataForNotification(trackPoint, NotificationUnit.MESSAGE_TYPE_DOOR_OPENED);
		        }else if(currentValueByte == 0 && (lastValue != 0)){   
		        	processDataForNotification(trackPoint, NotificationUnit.MESSAGE_TYPE_DOOR_CLOSED);	
				}
				
				putStatusToMap(trackPoint.getMobjectId(), currentValueByte.intValue(), mapDoorOpenStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The MobjectBig supplies contract and mobject ids; when it is null, saveNotificationDatchik
	 * still saves the notification without them.
	 */
	private void processDataForNotification(GPSTrackPoint trackPoint, int MESSAGE_TYPE){		
		if (trackPoint != null && trackPoint.getMobjectId() != null){
			MobjectBig mobjectBig = CoreMobjectBig.getInstance().getById(trackPoint.getMobjectId());
			saveNotificationDatchik(trackPoint, mobjectBig, MESSAGE_TYPE);		
		}
	}
	
	/**
	 * Returns VALUE if at least one of the four inputs is configured with EVENT_ID and currently
	 * reads VALUE, else null; null settings or readings never match. Example: input3 set to 4
	 * (DD_DOOR_OPEN) and reading 0 gives 0 for VALUE 0 and null for VALUE 1.
	 */
	public Byte getValueBySettings(DatchikDigital datchikDigital, GPSTrackPoint trackPoint, int EVENT_ID, byte VALUE){		
		if ((datchikDigital == null) || (trackPoint == null) || (trackPoint.getIoData() == null)){
			return null;
		}
		if (
			((datchikDigital.getDigitalInput1() != null) && (datchikDigital.getDigitalInput1() == EVENT_ID) && (trackPoint.getIoData().getDigital1() != null) && (trackPoint.getIoData().getDigital1() == VALUE)) ||
			((datchikDigital.getDigitalInput2() != null) && (datchikDigital.getDigitalInput2() == EVENT_ID) && (trackPoint.getIoData().getDigital2() != null) && (trackPoint.getIoData().getDigital2() == VALUE)	) ||
			((datchikDigital.getDigitalInput3() != null) && (datchikDigital.getDigitalInput3() == EVENT_ID) && (trackPoint.getIoData().getDigital3() != null) && (trackPoint.getIoData().getDigital3() == VALUE)) ||
			((datchikDigital.getDigitalInput4() != null) && (datchikDigital.getDigitalInput4() == EVENT_ID) && (trackPoint.getIoData().getDigital4() != null) && (trackPoint.getIoData().getDigital4() == VALUE))
				){	
			return VALUE;
		}else{
			return null;
		}
	}
	
	/**
	 * Saves only the engine, audio-call, door and SOS types; any other type returns without
	 * saving. The notification carries the point's unit id, time and position, the speed as
	 * valueLong and the current system time as valueTime.
	 */
	public void saveNotificationDatchik(GPSTrackPoint trackPoint, MobjectBig mobjectBig, Integer messageType){
		if (messageType == null || trackPoint == null) return;
		
		if (!((messageType == NotificationUnit.MESSAGE_TYPE_ENGINE_ON) || (messageType == NotificationUnit.MESSAGE_TYPE_ENGINE_OFF) || (messageType == NotificationUnit.MESSAGE_TYPE_AUDIO_CALL) || (messageType == NotificationUnit.MESSAGE_TYPE_DOOR_OPENED) || (messageType == NotificationUnit.MESSAGE_TYPE_DOOR_CLOSED) || (messageType == NotificationUnit.MESSAGE_TYPE_SOS_BUTTON))) return;
		
		NotificationUnit notification = new NotificationUnit();
		notification.setGpsunitId(trackPoint.getGpsUnitId());
		
		if (mobjectBig != null) {
			notification.setContractId(mobjectBig.getContractId());
			notification.setMobjectId(mobjectBig.getId());			
		}
		
		notification.setTpTime(trackPoint.getDate());
		notification.setLatitude(trackPoint.getLatitude());
		notification.setLongitude(trackPoint.getLongitude());	
		
		// valueInt is 1 for the on, opened and call types and 0 for the off and closed types; an
		// SOS type matches no case and leaves valueInt unset here.
		switch (messageType) { 		
			case NotificationUnit.MESSAGE_TYPE_ENGINE_ON: 			
		    case NotificationUnit.MESSAGE_TYPE_ONLINE_ON:  	
		    case NotificationUnit.MESSAGE_TYPE_AUDIO_CALL:  	
		    case NotificationUnit.MESSAGE_TYPE_DOOR_OPENED: 			
				notification.setValueInt(1);
				break;
			case NotificationUnit.MESSAGE_TYPE_ENGINE_OFF: 
		    case NotificationUnit.MESSAGE_TYPE_ONLINE_OFF: 
			case NotificationUnit.MESSAGE_TYPE_DOOR_CLOSED: 
				notification.setValueInt(0);
				break;		
		}		
		notification.setMessageType(messageType);
		// A point without a speed leaves valueLong null.
		notification.setValueLong(trackPoint.getSpeed() == null ? null : (long) trackPoint.getSpeed().intValue()); 
		notification.setValueTime(new Timestamp(System.currentTimeMillis()));
		
		NotificationUnitService.getInstance().saveByMobjectNotification(notification, trackPoint);
	}
	
	/**
	 * A null map, id or status is ignored, so a point without a mobject id leaves no state behind.
	 */
	private void putStatusToMap(Long mobjectId, Integer status, Map<Long, Integer> mapStatus){
		if(mapStatus != null && mobjectId != null && status != null){
			mapStatus.put(mobjectId, status);
		}
	}
	
	private void putStatusToMap(Long mobjectId, Long status, Map<Long, Long> mapStatus){
		if(mapStatus != null && mobjectId != null && status != null){
			mapStatus.put(mobjectId, status);
		}
	}
	
	/**
	 * -1 is the "never seen" answer, distinct from the 0 and 1 sensor values, so the first reading
	 * of either counts as a change.
	 */
	private int getStatusFromMap(Long mobjectId, Map<Long, Integer> mapStatus){
		if (mobjectId != null && mapStatus != null && mapStatus.containsKey(mobjectId)) {
			Integer status = mapStatus.get(mobjectId);
			if (status != null) {
				return(status.intValue());
			}			
		}		
		return(-1);	
	}
	
	/**
	 * Returns -1 when no SOS alert time is stored for the mobject.
	 */
	private long getStatusFromMapLong(Long mobjectId, Map<Long, Long> mapStatus){
		if (mobjectId != null && mapStatus != null && mapStatus.containsKey(mobjectId)) {
			Long time = mapStatus.get(mobjectId);
			if (time != null) {
				return(time.longValue());
			}			
		}		
		return(-1);	
	}
	
}
