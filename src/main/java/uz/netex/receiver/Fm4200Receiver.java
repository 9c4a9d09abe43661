/*
 * Converts one decoded AVL packet from a tracker into a GPSTrackPointList and passes it to the
 * shared GPSUnitMap. trackRevceived tags the list with the device IMEI, checks the unit status,
 * and runs every AvlData record through readTrackPoint and the inherited setExtraFields before
 * adding it. readTrackPoint fills a GPSElement with position data and an IOData with values read
 * by the numeric IO ids declared as constants, including four digital and four analog inputs,
 * three Dallas temperatures, a fuel counter and twenty geozones. trackStatus is per-instance state
 * that persists across packets.
 */
package uz.netex.receiver;

import java.util.List;

import uz.netex.core.GPSUnitMap;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.IOData;
import uz.netex.uzgps.protocols.teltonika.fm4200.IFm4200Receiver;
import uz.uzgps.protocol.teltonika.datatype.AvlData;
import uz.uzgps.protocol.teltonika.datatype.AvlTrackData;

public class Fm4200Receiver extends TrackerProtocolReceiver implements IFm4200Receiver {

	/**
	 * Initially "A"; trackRevceived sets it to "B" when getGpsUnit reports a non-zero status, and
	 * this class never restores it, so later packets on the same instance see "B".
	 */
	private String trackStatus = "A";

	/**
	 * IO element ids matched against each record; values above 127 are stored as signed bytes, so
	 * -57 stands for id 199 and -16 for id 240.
	 */
	public static final byte IO_DI1 = 1;
	public static final byte IO_DI2 = 2;
	public static final byte IO_DI3 = 3;
	public static final byte IO_DI4 = 4;
	public static final byte IO_Analog1 = 9;
	public static final byte IO_Analog2 = 10;
	public static final byte IO_Analog3 = 11;
	public static final byte IO_Analog4 = 19;
	public static final byte IO_GsmSignalLevel = 21;
	public static final byte IO_ActualProfile = 22;
	public static final byte IO_Accelerometer = 23;
	public static final byte IO_Speedometer = 24;
	public static final byte IO_ExternalPowerVoltage = 66;
	public static final byte IO_BatteryVoltage = 67;
	public static final byte IO_BatteryCurrent = 68;
	public static final byte IO_GpsPower = 69;
	public static final byte IO_PcbTemperature = 70;
	public static final byte IO_DallasTemperature1 = 72;
	public static final byte IO_DallasTemperature2 = 73;
	public static final byte IO_DallasTemperature3 = 74;
	public static final byte IO_FuelCounter = 76;
	public static final byte IO_iButtonId = 78;
	public static final byte IO_Odometer = -57;
	public static final byte IO_Movement = -16;
	public static final byte IO_OperatorCode = -15;
	
	/**
	 * Ten consecutive ids from -111 to -102, that is unsigned 145 to 154.
	 */
	public static final byte IO_Can0 = -111;
	public static final byte IO_Can1 = -110;
	public static final byte IO_Can2 = -109;
	public static final byte IO_Can3 = -108;
	public static final byte IO_Can4 = -107;
	public static final byte IO_Can5 = -106;
	public static final byte IO_Can6 = -105;
	public static final byte IO_Can7 = -104;
	public static final byte IO_Can8 = -103;
	public static final byte IO_Can9 = -102;
	
	/**
	 * Twenty consecutive geozone ids from -101 to -82, unsigned 155 to 174, mapped one to one onto
	 * GeofenceZone01 to GeofenceZone20.
	 */
	public static final byte IO_Geozone1 = -101;
	public static final byte IO_Geozone2 = -100;
	public static final byte IO_Geozone3 = -99;
	public static final byte IO_Geozone4 = -98;
	public static final byte IO_Geozone5 = -97;
	public static final byte IO_Geozone6 = -96;
	public static final byte IO_Geozone7 = -95;
	public static final byte IO_Geozone8 = -94;
	public static final byte IO_Geozone9 = -93;
	public static final byte IO_Geozone10 = -92;
	public static final byte IO_Geozone11 = -91;
	public static final byte IO_Geozone12 = -90;
	public static final byte IO_Geozone13 = -89;
	public static final byte IO_Geozone14 = -88;
	public static final byte IO_Geozone15 = -87;
	public static final byte IO_Geozone16 = -86;
	public static final byte IO_Geozone17 = -85;
	public static final byte IO_Geozone18 = -84;
	public static final byte IO_Geozone19 = -83;
	public static final byte IO_Geozone20 = -82;


	/**
	 * Stores the map in the inherited gpsUnitMap field that trackRevceived tests and forwards to.
	 */
	public Fm4200Receiver(GPSUnitMap gpsUnitMap) {
		super(gpsUnitMap);
	}

	/**
	 * Returns without forwarding anything when the packet or the map is null; avlImei is
	 * dereferenced directly, so every packet reaching the list-building step must include it.
	 */
	public void trackRevceived(AvlTrackData avlTrackData) {
		if(avlTrackData == null)
			return;
		if(gpsUnitMap == null){
			return;
		}

		GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
		gpsTrackPointList.setImei(avlTrackData.avlImei.imei);

		// A zero status leaves trackStatus as it is; any other value sets it to "B".
		int gpsUnitStatus = getGpsUnit(avlTrackData.avlImei.imei);
		if(gpsUnitStatus != 0)
			trackStatus = "B";

		// The three nested checks guard each chained call in turn; if any fails, no points are
		// added but the list is still forwarded below.
		if(avlTrackData.avlDataPacket != null)
		if(avlTrackData.avlDataPacket.getAvlDataArray() != null)
		if(avlTrackData.avlDataPacket.getAvlDataArray().getNumberOfData() > 0){
			for(AvlData avlData : avlTrackData.avlDataPacket.getAvlDataArray().getAvlData()){
				// Points are built in array order and setExtraFields is applied before each is
				// added, so added points already carry its changes.
				GPSTrackPoint gpsTrackPoint = readTrackPoint(avlData);
				setExtraFields(gpsTrackPoint);
				gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);
			}
		}

		// Runs for every non-null packet with a non-null map, so an empty packet still produces a
		// list that has an IMEI and no points.
		gpsUnitMap.handleGPSTrackPoint(gpsTrackPointList);
	}

	public void trackListRevceived(List<AvlTrackData> avlTrackDataList) {

	}

	/**
	 * Produces a fresh point for a non-null record and null otherwise; timestamp, position and
	 * then IO values are copied.
	 */
	private GPSTrackPoint readTrackPoint(AvlData avlData) {
		GPSTrackPoint gpsTrackPoint = null;
		if(avlData != null){
			gpsTrackPoint = new GPSTrackPoint();
			gpsTrackPoint.setTimestamp(avlData.getTimestamp());

			// Creates a GPSElement only when the point lacks one, so the position setters never
			// hit a null target.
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

			// Creates an IOData only when missing, giving every IO setter below an object to write
			// into.
			if(gpsTrackPoint.getIoData() == null){
				IOData ioData = new IOData();
				gpsTrackPoint.setIoData(ioData);
			}

			// Every id is fetched with the getter for the group it is expected in, and the raw
			// result, present or not, goes straight to the matching setter.
			gpsTrackPoint.getIoData().setDigital1(avlData.getN1Value(IO_DI1));
			gpsTrackPoint.getIoData().setDigital2(avlData.getN1Value(IO_DI2));
			gpsTrackPoint.getIoData().setDigital3(avlData.getN1Value(IO_DI3));
			gpsTrackPoint.getIoData().setDigital4(avlData.getN1Value(IO_DI4));
			gpsTrackPoint.getIoData().setAnalog1(avlData.getN2Value(IO_Analog1));
			gpsTrackPoint.getIoData().setAnalog2(avlData.getN2Value(IO_Analog2));
			gpsTrackPoint.getIoData().setAnalog3(avlData.getN2Value(IO_Analog3));
			gpsTrackPoint.getIoData().setAnalog4(avlData.getN2Value(IO_Analog4));
			gpsTrackPoint.getIoData().setGsmSignalLevel(avlData.getN1Value(IO_GsmSignalLevel));
			gpsTrackPoint.getIoData().setActualProfile(avlData.getN1Value(IO_ActualProfile));
			gpsTrackPoint.getIoData().setDallasTemperature1(avlData.getN4Value(IO_DallasTemperature1));
			gpsTrackPoint.getIoData().setiButtonId(avlData.getN8Value(IO_iButtonId));
			gpsTrackPoint.getIoData().setInternalBatteryVoltage(avlData.getN2Value(IO_BatteryVoltage));
			gpsTrackPoint.getIoData().setInternalBatteryCurrent(avlData.getN2Value(IO_BatteryCurrent));
			// PCB temperature is read from the getN2Value group as a Short and widened to Integer,
			// keeping null when absent; for example a Short of 345 becomes Integer 345 instead of
			// an unboxing error on null.
			Short pcbTemperature = avlData.getN2Value(IO_PcbTemperature);
			gpsTrackPoint.getIoData().setPcbTemperature(pcbTemperature != null ? Integer.valueOf(pcbTemperature) : null);
			gpsTrackPoint.getIoData().setExternalPowerVoltage(avlData.getN2Value(IO_ExternalPowerVoltage));
			gpsTrackPoint.getIoData().setFuelCounter(avlData.getN4Value(IO_FuelCounter));
			gpsTrackPoint.getIoData().setSpeedometer(avlData.getN2Value(IO_Speedometer));
			gpsTrackPoint.getIoData().setOdometer(avlData.getN4Value(IO_Odometer));
			// The setter is skipped when the movement element is absent, so any value IOData
			// already holds is kept rather than replaced with null.
			if(avlData.getN1Value(IO_Movement) != null)
			gpsTrackPoint.getIoData().setMovement(avlData.getN1Value(IO_Movement));
			gpsTrackPoint.getIoData().setDallasTemperature2(avlData.getN4Value(IO_DallasTemperature2));
			gpsTrackPoint.getIoData().setDallasTemperature3(avlData.getN4Value(IO_DallasTemperature3));
			gpsTrackPoint.getIoData().setCurrentOperatorCode(avlData.getN4Value(IO_OperatorCode));
			// The twenty geozone values are copied in id order, one setter per zone, each passing
			// the raw getN1Value result.
			gpsTrackPoint.getIoData().setGeofenceZone01(avlData.getN1Value(IO_Geozone1));
			gpsTrackPoint.getIoData().setGeofenceZone02(avlData.getN1Value(IO_Geozone2));
			gpsTrackPoint.getIoData().setGeofenceZone03(avlData.getN1Value(IO_Geozone3));
			gpsTrackPoint.getIoData().setGeofenceZone04(avlData.getN1Value(IO_Geozone4));
			gpsTrackPoint.getIoData().setGeofenceZone05(avlData.getN1Value(IO_Geozone5));
			gpsTrackPoint.getIoData().setGeofenceZone06(avlData.getN1Value(IO_Geozone6));
			gpsTrackPoint.getIoData().setGeofenceZone07(avlData.getN1Value(IO_Geozone7));
			gpsTrackPoint.getIoData().setGeofenceZone08(avlData.getN1Value(IO_Geozone8));
			gpsTrackPoint.getIoData().setGeofenceZone09(avlData.getN1Value(IO_Geozone9));
			gpsTrackPoint.getIoData().setGeofenceZone10(avlData.getN1Value(IO_Geozone10));
			gpsTrackPoint.getIoData().setGeofenceZone11(avlData.getN1Value(IO_Geozone11));
			gpsTrackPoint.getIoData().setGeofenceZone12(avlData.getN1Value(IO_Geozone12));
			gpsTrackPoint.getIoData().setGeofenceZone13(avlData.getN1Value(IO_Geozone13));
			gpsTrackPoint.getIoData().setGeofenceZone14(avlData.getN1Value(IO_Geozone14));
			gpsTrackPoint.getIoData().setGeofenceZone15(avlData.getN1Value(IO_Geozone15));
			gpsTrackPoint.getIoData().setGeofenceZone16(avlData.getN1Value(IO_Geozone16));
			gpsTrackPoint.getIoData().setGeofenceZone17(avlData.getN1Value(IO_Geozone17));
			gpsTrackPoint.getIoData().setGeofenceZone18(avlData.getN1Value(IO_Geozone18));
			gpsTrackPoint.getIoData().setGeofenceZone19(avlData.getN1Value(IO_Geozone19));
			gpsTrackPoint.getIoData().setGeofenceZone20(avlData.getN1Value(IO_Geozone20));

		}

		return gpsTrackPoint;
	}

}
