/*
 * Keeps each mobject's track point up to date on a timer. run walks all mobjects from
 * CoreMobjectBig, takes the first point of each from CoreTrackPoint and, in datchikiUpdate, sets
 * that point's movement state, online flag and assigned staff in place. A change of online state
 * becomes an online or offline notification through GPSUnitMap, with the last status per mobject
 * kept in mapOnlineStatus. updateMovementOnline is a static variant that sets movement and online
 * without notifying, using the CoreMobjectBig reference that run stores.
 */
package uz.netex.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.core.helper.CoreTrackPoint;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.LastPointDataHelper;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.dbtables.Staff;

public class DatchikService implements Runnable{
	
	private final Logger log = Logger.getLogger(DatchikService.class);
	
	/**
	 * Static so that updateMovementOnline can use it; it is assigned on each round of run and
	 * stays null until run has started.
	 */
	private static CoreMobjectBig coreMobjectBig;
	private CoreTrackPoint coreTrackPoint;
	private CoreMobjectStaff coreMobjectStaff;
	private CoreGpsUnitBig coreGpsUnitBig;
	
	private static DatchikService instance;
	private boolean canWork;
	private Map<Long, Integer> mapOnlineStatus = null;
	
	private DatchikService(){
		canWork = true;
		coreMobjectStaff = CoreMobjectStaff.getInstance();
		mapOnlineStatus = new HashMap<Long, Integer>();
	}
	
	public synchronized static DatchikService getInstance(){
		if (instance == null){
			instance = new DatchikService();
		}	
		return instance;
	}

	@Override
	public void run() {
		GPSTrackPoint gpsTrackPoint;
		while (canWork){
			// The helpers are fetched every round; a round where either is null only sleeps.
			coreMobjectBig = CoreMobjectBig.getInstance();
			coreTrackPoint = CoreTrackPoint.getInstance();
			if ((coreMobjectBig != null) && (coreTrackPoint != null)) { 
			
				List<MobjectBig> mobjectBigList = coreMobjectBig.getMobjectBigList();
				
				ArrayList<GPSTrackPoint> gpsTrackPointList = null;
				gpsTrackPoint = null;
				for(MobjectBig mobjectBig : mobjectBigList){
					if (mobjectBig == null || mobjectBig.getId() == null){
						continue;
					}					
					gpsTrackPointList = coreTrackPoint.getGpsTrackPointsByMobjectId(mobjectBig.getId());
					if ((gpsTrackPointList == null)||(gpsTrackPointList.size()<=0)) continue;
					// Only the element at index 0 of the list is updated.
					gpsTrackPoint = gpsTrackPointList.get(0);	
					if (gpsTrackPoint != null){			
						datchikiUpdate(gpsTrackPoint, mobjectBig);											
					}
				}	
							
				
			}
			try {				
				Thread.sleep(Constants.DATCHIKI_RUNNER_SLEEP_TIME);
			} catch (InterruptedException e) {
				continue;
			}
		}
		
	}
	
	/**
	 * Times from the mobject are in seconds and become milliseconds; when they are missing, the
	 * constant defaults apply. Example: a parkingTime of 300 gives 300000 ms, so a stopped point
	 * 100000 ms old gets movement 2 and one 400000 ms old gets MOVEMENT_PARKING.
	 */
	private void datchikiUpdate(GPSTrackPoint gpsTrackPoint, MobjectBig item) {
	
		if (gpsTrackPoint != null && item != null) {			
			Long parkingTime = Constants.MOVEMENT_PARKING_TIME;					
			if (item.getParkingTime()!=null) {
				parkingTime = item.getParkingTime() * 1000L;
			}
			if (gpsTrackPoint.getSpeed() == null) {
				gpsTrackPoint.setMovement(Constants.MOVEMENT_NA);
			} else {
				if (gpsTrackPoint.getSpeed().intValue() > 0) {
					gpsTrackPoint.setMovement(Constants.MOVEMENT_MOVING);	
				} else {
					if (gpsTrackPoint.getTimestamp() + parkingTime > System.currentTimeMillis()) {
						gpsTrackPoint.setMovement((byte) 2);	
					} else {
						gpsTrackPoint.setMovement(Constants.MOVEMENT_PARKING);				
					}
				}				
			}		
						
			Long onlineTime = Constants.ONLINE_5MINUT_MILLISECOND;
			if (item.getOnlineTime()!=null) {
				onlineTime = item.getOnlineTime() * 1000L;
			}
			
			byte statusOnlineOld = gpsTrackPoint.getOnline();
			// Online means the point's timestamp is newer than onlineTime allows. Example: with an
			// onlineTime of 600 s, a point 400000 ms old is online and one 700000 ms old is
			// offline.
			if (gpsTrackPoint.getTimestamp() + onlineTime > System.currentTimeMillis()) {
				gpsTrackPoint.setOnline((byte) 1);
			} else {
				gpsTrackPoint.setOnline((byte) 0);
			}
			
			makeNotificationOnline(item, gpsTrackPoint, statusOnlineOld);
			
			// Cleared first so that staff from an earlier round does not stay on the point when
			// nobody is assigned for the point's date.
			gpsTrackPoint.setStaffId(0L);
			gpsTrackPoint.setStaff(null);
			
			//Postanovka lyudej
			if (coreMobjectStaff != null) {				
				Staff staff = coreMobjectStaff.getStaffByMobjectId(item.getId(), gpsTrackPoint.getDate());
				if (staff != null) {
					gpsTrackPoint.setStaffId(staff.getId());
					gpsTrackPoint.setStaff(staff);
				}
			}								
		}
	}
	
	/**
	 * Nothing is saved or recorded when GPSUnitMap has no instance, so the change is reported on a
	 * later round instead.
	 */
	public void makeNotificationOnline(MobjectBig mobjectBig, GPSTrackPoint gpsTrackPoint, byte statusOnlineOld) {		
		if (mobjectBig != null) {
	
			try {
				int onlineStatus = getOnlineStatusFromMap(mobjectBig.getId());
				if (GPSUnitMap.getInstance() != null) {
					// Notifies only on change per mobject. The first evaluation after start always
					// notifies, because the map defaults to -1. 700 means offline and 701 online.
					// The status is recorded only once the notification is saved, so a failed save
					// is tried again on the next round.
					if ((onlineStatus != 0) && (gpsTrackPoint.getOnline() == 0)) {
						GPSUnitMap.getInstance().saveNotificationDatchik(gpsTrackPoint, mobjectBig, NotificationUnit.MESSAGE_TYPE_ONLINE_OFF);
						putOnlineStatusToMap(mobjectBig.getId(), 0);
					} else if ((onlineStatus != 1) && (gpsTrackPoint.getOnline() == 1)) {
						GPSUnitMap.getInstance().saveNotificationDatchik(gpsTrackPoint, mobjectBig, NotificationUnit.MESSAGE_TYPE_ONLINE_ON);
						putOnlineStatusToMap(mobjectBig.getId(), 1);
					}
				}				
			} catch (Exception e) {
				log.error("Online notification not saved for mobject " + mobjectBig.getId(), e);
			}					
		}			
	}
	
	/**
	 * Recreates the map if it is null, then ignores null ids or statuses.
	 */
	private void putOnlineStatusToMap(Long mobjectId, Integer status){
		if (mapOnlineStatus==null){
			mapOnlineStatus = new HashMap<Long, Integer>();
		}
		if (mobjectId != null && status != null){
			mapOnlineStatus.put(mobjectId, status);
		}
	}
	
	private int getOnlineStatusFromMap(Long mobjectId){
		if (mobjectId != null && mapOnlineStatus != null && mapOnlineStatus.containsKey(mobjectId)) {
			Integer status = mapOnlineStatus.get(mobjectId);
			if (status != null) {
				return(status.intValue());
			}			
		}
		return(-1);		
	}
	
	/**
	 * Unlike datchikiUpdate, this measures parking from the mobject's last time with speed when
	 * CoreMobjectBig has it, and online from the parsing date rather than the point's timestamp;
	 * it makes no notification. A null parsing date means offline.
	 */
	public static void updateMovementOnline(GPSTrackPoint gpsTrackPoint, MobjectBig item) {

		if (gpsTrackPoint != null && item != null) {			
			Long parkingTime = Constants.MOVEMENT_PARKING_TIME;			
			if (item.getParkingTime() != null) {
				parkingTime = item.getParkingTime() * 1000L;
			}
			
			LastPointDataHelper lastPointDataHelper = null;
			long timeLast = gpsTrackPoint.getTimestamp();
			
			// Any exception from the lookup, including when run has not yet set coreMobjectBig,
			// leaves timeLast at the point's own timestamp.
			try {
				lastPointDataHelper = coreMobjectBig.getLastPointDataHelperByMobjectId(item.getId());    				
				if (lastPointDataHelper != null)  {
					timeLast = lastPointDataHelper.getTime_with_speed();    							
				}

			} catch (Exception e) {

			}
	
			if (gpsTrackPoint.getSpeed() == null) {
				gpsTrackPoint.setMovement(Constants.MOVEMENT_NA);
			} else {
				if (gpsTrackPoint.getSpeed().intValue() > 0) {
					gpsTrackPoint.setMovement(Constants.MOVEMENT_MOVING);	
				} else {
					if (timeLast + parkingTime > System.currentTimeMillis()) {
						gpsTrackPoint.setMovement((byte) 2);	
					} else {
						gpsTrackPoint.setMovement(Constants.MOVEMENT_PARKING);				
					}
				}				
			}			
						
			Long onlineTime = Constants.ONLINE_5MINUT_MILLISECOND;
			if (item.getOnlineTime()!=null) {
				onlineTime = item.getOnlineTime() * 1000L;
			}
	
			if (gpsTrackPoint.getParsingDate() != null && gpsTrackPoint.getParsingDate().getTime() + onlineTime > System.currentTimeMillis()) {
				gpsTrackPoint.setOnline((byte) 1);
			} else {
				gpsTrackPoint.setOnline((byte) 0);
			}			
			
		}
	}
}
