/*
 * Converts one decoded AVL packet from a tracker into a GPSTrackPointList and hands it to the
 * shared GPSUnitMap. trackRevceived is the entry point: it stamps the list with the device IMEI,
 * queries the unit's status, then passes every AvlData record through readTrackPoint and the
 * inherited setExtraFields before adding it to the list. readTrackPoint copies position fields
 * into a GPSElement and reads IO elements by the numeric ids declared as constants into an IOData.
 * The trackStatus field is instance state, so it is shared by every packet this receiver handles.
 */
package uz.netex.receiver;

import java.util.List;

import uz.netex.core.GPSUnitMap;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.IOData;
import uz.netex.uzgps.protocols.teltonika.fm1200.IFm1200Receiver;
import uz.uzgps.protocol.teltonika.datatype.AvlData;
import uz.uzgps.protocol.teltonika.datatype.AvlTrackData;

public class Fm1200Receiver extends TrackerProtocolReceiver implements IFm1200Receiver {

	/**
	 * Starts as "A" and is switched to "B" by trackRevceived when the unit status is non-zero;
	 * nothing in this class sets it back, so once switched it stays "B" for all later packets on
	 * this instance.
	 */
	private String trackStatus = "A";

	/**
	 * IO element ids looked up in each AvlData record; ids above 127 do not fit a Java byte, so
	 * they are written as signed values (for example -1 is id 255 and -57 is id 199).
	 */
	public static final byte IO_DI1 = 1;
	public static final byte IO_DI2 = 2;
	public static final byte IO_DI3 = 3;
	public static final byte IO_Analog1 = 9;
	public static final byte IO_GsmSignalLevel = 21;
	public static final byte IO_Speedometer = 24;
	public static final byte IO_ExternalPowerVoltage = 66;
	public static final byte IO_BatteryVoltage = 67;
	public static final byte IO_BatteryCurrent = 68;
	public static final byte IO_GpsPower = 69;
	public static final byte IO_PcbTemperature = 70;
	public static final byte IO_DallasTemperature1 = 72;
	public static final byte IO_iButtonId = 78;
	public static final byte IO_ModeHomeRoaming = 80;
	/**
	 * Five consecutive geozone ids, -101 to -97, which as unsigned bytes are 155 to 159.
	 */
	public static final byte IO_Geozone1 = -101;
	public static final byte IO_Geozone2 = -100;
	public static final byte IO_Geozone3 = -99;
	public static final byte IO_Geozone4 = -98;
	public static final byte IO_Geozone5 = -97;
	public static final byte IO_AutoGeofence = -81;
	public static final byte IO_DigitalOutput1 = -77;
	public static final byte IO_DigitalOutput2 = -76;
	public static final byte IO_GpsPDop = -75;
	public static final byte IO_GpsHDop = -74;
	public static final byte IO_Odometer = -57;
	public static final byte IO_SleepMode = -56;
	public static final byte IO_CellId = -51;
	public static final byte IO_AreaCode = -50;
	public static final byte IO_Movement = -16;
	public static final byte IO_OperatorCode = -15;
	public static final byte IO_TripMode = -6;
	public static final byte IO_Immobilizer = -5;
	public static final byte IO_AuthorizedDriving = -4;
	public static final byte IO_GreenDrivingStatus = -3;
	public static final byte IO_GreenDrivingValue = -2;
	public static final byte IO_Overspeeding = -1;


	/**
	 * The map passed here is the gpsUnitMap field that trackRevceived checks for null and forwards
	 * results to.
	 */
	public Fm1200Receiver(GPSUnitMap gpsUnitMap) {
		super(gpsUnitMap);
	}

	/**
	 * Returns silently, forwarding nothing, when either the packet or the map is null; the IMEI is
	 * read from avlImei without a null check, so a packet must carry one.
	 */
	public void trackRevceived(AvlTrackData avlTrackData) {
		if(avlTrackData == null)
			return;
		if(gpsUnitMap == null){
			return;
		}

		GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
		gpsTrackPointList.setImei(avlTrackData.avlImei.imei);

		// Any non-zero status from getGpsUnit marks trackStatus as "B"; zero leaves its current
		// value unchanged.
		int gpsUnitStatus = getGpsUnit(avlTrackData.avlImei.imei);
		if(gpsUnitStatus != 0)
			trackStatus = "B";

		// Each nested guard protects the next chained call, so a missing packet, missing array or
		// zero record count skips conversion and leaves the list holding only the IMEI.
		if(avlTrackData.avlDataPacket != null)
		if(avlTrackData.avlDataPacket.getAvlDataArray() != null)
		if(avlTrackData.avlDataPacket.getAvlDataArray().getNumberOfData() > 0){
			for(AvlData avlData : avlTrackData.avlDataPacket.getAvlDataArray().getAvlData()){
				// Records are converted in array order; setExtraFields runs on each point before
				// it is added, so whatever it sets is in place when the list is handed on.
				GPSTrackPoint gpsTrackPoint = readTrackPoint(avlData);
				setExtraFields(gpsTrackPoint);
				gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);
			}
		}

		// Called even when no records were added, so the map receives an IMEI-only list for empty
		// packets.
		gpsUnitMap.handleGPSTrackPoint(gpsTrackPointList);
	}

	public void trackListRevceived(List<AvlTrackData> avlTrackDataList) {

	}

	/**
	 * Builds a new point from one record, or returns null when the record is null; the timestamp
	 * is copied first, then position, then IO values.
	 */
	private GPSTrackPoint readTrackPoint(AvlData avlData) {
		GPSTrackPoint gpsTrackPoint = null;
		if(avlData != null){
			gpsTrackPoint = new GPSTrackPoint();
			gpsTrackPoint.setTimestamp(avlData.getTimestamp());

			// Allocates a GPSElement only if the new point has none, so the setters below always
			// have a target.
			if(gpsTrackPoint.getGpsElement() == null){
				GPSElement gpsElement = new GPSElement();
				gpsTrackPoint.setGpsElement(gpsElement);
			}

			gpsTrackPoint.getGpsElement().setLatitude(avlData.getLatitudeDouble());
			gpsTrackPoint.getGpsElement().setLongitude(avlData.getLongitudeDouble());
			gpsTrackPoint.getGpsElement().setAltitude(avlData.getAltitude());
			gpsTrackPoint.getGpsElement().setAngle(avlData.getAngle());
			gpsTrackPoint.getGpsElement().setSatellites(avlData.getSatellites());
			gpsTrackPoint.getGpsElement().setSpeed(avlData.getSpeed());

			// Same lazy allocation for IOData so every IO setter below has an object to write to.
			if(gpsTrackPoint.getIoData() == null){
				IOData ioData = new IOData();
				gpsTrackPoint.setIoData(ioData);
			}

			// Each id is read with the getter of the group it is expected in (getN1Value,
			// getN2Value, getN4Value or getN8Value), and the result is passed straight to the
			// setter, absent values included.
			gpsTrackPoint.getIoData().setDigital1(avlData.getN1Value(IO_DI1));
			gpsTrackPoint.getIoData().setDigital2(avlData.getN1Value(IO_DI2));
			gpsTrackPoint.getIoData().setDigital3(avlData.getN1Value(IO_DI3));
			gpsTrackPoint.getIoData().setAnalog1(avlData.getN2Value(IO_Analog1));
			gpsTrackPoint.getIoData().setGsmSignalLevel(avlData.getN1Value(IO_GsmSignalLevel));
			gpsTrackPoint.getIoData().setSpeedometer(avlData.getN2Value(IO_Speedometer));
			gpsTrackPoint.getIoData().setExternalPowerVoltage(avlData.getN2Value(IO_ExternalPowerVoltage));
			gpsTrackPoint.getIoData().setInternalBatteryVoltage(avlData.getN2Value(IO_BatteryVoltage));
			gpsTrackPoint.getIoData().setInternalBatteryCurrent(avlData.getN2Value(IO_BatteryCurrent));
			gpsTrackPoint.getIoData().setPcbTemperature(avlData.getN4Value(IO_PcbTemperature));
			gpsTrackPoint.getIoData().setDallasTemperature1(avlData.getN4Value(IO_DallasTemperature1));
			gpsTrackPoint.getIoData().setiButtonId(avlData.getN8Value(IO_iButtonId));
			// The guard is needed because calling intValue() on a null result would throw a
			// NullPointerException when the record has no such element.
			if(avlData.getN1Value(IO_ModeHomeRoaming) != null)
				gpsTrackPoint.getIoData().setModeHomeRoaming(avlData.getN1Value(IO_ModeHomeRoaming).intValue());
			gpsTrackPoint.getIoData().setGeofenceZone01(avlData.getN1Value(IO_Geozone1));
			gpsTrackPoint.getIoData().setGeofenceZone02(avlData.getN1Value(IO_Geozone2));
			gpsTrackPoint.getIoData().setGeofenceZone03(avlData.getN1Value(IO_Geozone3));
			gpsTrackPoint.getIoData().setGeofenceZone04(avlData.getN1Value(IO_Geozone4));
			gpsTrackPoint.getIoData().setGeofenceZone05(avlData.getN1Value(IO_Geozone5));
			gpsTrackPoint.getIoData().setAutoGeofence(avlData.getN1Value(IO_AutoGeofence));
			gpsTrackPoint.getIoData().setDigitalOutputStatus1(avlData.getN1Value(IO_DigitalOutput1));
			gpsTrackPoint.getIoData().setDigitalOutputStatus2(avlData.getN1Value(IO_DigitalOutput2));
			gpsTrackPoint.getIoData().setGpsPdop(avlData.getN2Value(IO_GpsPDop));
			gpsTrackPoint.getIoData().setGpsHdop(avlData.getN2Value(IO_GpsHDop));
			gpsTrackPoint.getIoData().setOdometer(avlData.getN4Value(IO_Odometer));
			gpsTrackPoint.getIoData().setDeepSleep(avlData.getN1Value(IO_SleepMode));
			gpsTrackPoint.getIoData().setCellId(avlData.getN2Value(IO_CellId));
			gpsTrackPoint.getIoData().setAreaCode(avlData.getN2Value(IO_AreaCode));
			// When the movement element is absent, setMovement is skipped, so the IOData keeps
			// whatever value it already held instead of being given null.
			if(avlData.getN1Value(IO_Movement) != null)
			gpsTrackPoint.getIoData().setMovement(avlData.getN1Value(IO_Movement));
			gpsTrackPoint.getIoData().setCurrentOperatorCode(avlData.getN4Value(IO_OperatorCode));
			gpsTrackPoint.getIoData().setTrip(avlData.getN1Value(IO_TripMode));
			gpsTrackPoint.getIoData().setImmobilizer(avlData.getN1Value(IO_Immobilizer));
			gpsTrackPoint.getIoData().setAuthorizedDriving(avlData.getN1Value(IO_AuthorizedDriving));
			gpsTrackPoint.getIoData().setEcoDrivingType(avlData.getN1Value(IO_GreenDrivingStatus));
			gpsTrackPoint.getIoData().setEcoDrivingValue(avlData.getN1Value(IO_GreenDrivingValue));
			gpsTrackPoint.getIoData().setOverSpeeding(avlData.getN1Value(IO_Overspeeding));


		}

		return gpsTrackPoint;
	}

}
