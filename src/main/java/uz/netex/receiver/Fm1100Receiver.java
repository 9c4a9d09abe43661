/*
 * Converts decoded Teltonika AVL packets into the program's own track point model and passes them
 * to the shared GPSUnitMap. trackRevceived builds one GPSTrackPointList per packet, tagged with
 * the packet's IMEI, and checks the unit through the inherited getGpsUnit. It turns each AVL
 * record into a GPSTrackPoint with readTrackPoint, passes that point through setExtraFields, and
 * then hands the whole list to gpsUnitMap. readTrackPoint copies the position fields and looks up
 * IO elements by the byte IDs declared below, scaling some CAN adapter values. The list-based
 * callback does nothing.
 */
package uz.netex.receiver;

import java.util.List;

import uz.netex.core.GPSUnitMap;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.IOData;
import uz.netex.uzgps.protocols.teltonika.fm1100.IFm1100Receiver;
import uz.uzgps.protocol.teltonika.datatype.AvlData;
import uz.uzgps.protocol.teltonika.datatype.AvlTrackData;

public class Fm1100Receiver extends TrackerProtocolReceiver implements IFm1100Receiver {


	/***
	 * Tracking pointering statusi.
	 * A - Active
	 * B - Bloklangan yoki HEX diagnostika
	 * C - tracker postavka (sozlash) buyurug'ini qabul qildi.
	 */
	private String trackStatus = "A";
	
	/**
	 * These IDs are only keys for the AvlData lookups in readTrackPoint. Which of getN1Value,
	 * getN2Value, getN4Value or getN8Value is used for each ID is fixed there, not here.
	 */
	public final static byte IO_DI1	= 1;
    public final static byte IO_Analog1	= 9;
    public final static byte IO_GsmSignalLevel = 21;
    public final static byte IO_Speedometer = 24;
    public final static byte IO_ExternalPowerVoltage = 66;
    public final static byte IO_BatteryVoltage = 67;
    public final static byte IO_BatteryCurrent = 68;
    public final static byte IO_GpsPower = 69;
    public final static byte IO_DallasTemperature1 = 72;
    public final static byte IO_iButtonId = 78;
    public final static byte IO_ModeHomeRoaming = 80;
    /**
     * IDs above 127 do not fit a signed byte, so the cast wraps them. 155 & 0xFF is 155, and
     * (byte)155 becomes 155 − 256 = -101, which is the key the lookups receive. A plain 155
     * literal would not compile as a byte.
     */
    public final static byte IO_Geozone1 = (byte)(155 & 0xFF);
    public final static byte IO_Geozone2 = (byte)(156 & 0xFF);
    public final static byte IO_Geozone3 = (byte)(157 & 0xFF);
    public final static byte IO_Geozone4 = (byte)(158 & 0xFF);
    public final static byte IO_Geozone5 = (byte)(159 & 0xFF);
    public final static byte IO_AutoGeofence = (byte)(175 & 0xFF);
    public final static byte IO_DigitalOutput1 = (byte)(179 & 0xFF);
    public final static byte IO_GpsPDop	= (byte)(181 & 0xFF);
    public final static byte IO_GpsHDop = (byte)(182 & 0xFF);
    public final static byte IO_Odometer = (byte)(199 & 0xFF);
    public final static byte IO_SleepMode = (byte)(200 & 0xFF);
    public final static byte IO_CellId = (byte)(205 & 0xFF);
    public final static byte IO_AreaCode = (byte)(206 & 0xFF);
    public final static byte IO_Movement = (byte)(240 & 0xFF);
    public final static byte IO_OperatorCode = (byte)(241 & 0xFF);
    public final static byte IO_TripMode = (byte)(250 & 0xFF);
    public final static byte IO_GreenDrivingStatus = (byte)(253 & 0xFF); 
    public final static byte IO_GreenDrivingValue = (byte)(254 & 0xFF);
    public final static byte IO_Overspeeding = (byte)(255 & 0xFF);
    public final static byte IO_RFID = (byte)(207 & 0xFF);
    public final static byte IO_LLS_Fuel1 = (byte)(201 & 0xFF);
    public final static byte IO_LLS_Temp1 = (byte)(202 & 0xFF);
    public final static byte IO_LLS_Fuel2 = (byte)(203 & 0xFF);
    public final static byte IO_LLS_Temp2 = (byte)(204 & 0xFF);
    public final static byte IO_LLS_Fuel3 = (byte)(205 & 0xFF);
    public final static byte IO_LLS_Temp3 = (byte)(206 & 0xFF);
    public final static byte IO_LLS_Fuel4 = (byte)(207 & 0xFF);
    public final static byte IO_LLS_Temp4 = (byte)(208 & 0xFF);
    public final static byte IO_LLS_Fuel5 = (byte)(209 & 0xFF);
    public final static byte IO_LLS_Temp5 = (byte)(210 & 0xFF);
    
    //Yoqilg'i sathini olish uchun
    public final static byte IO_LVCAN_Speed = 81;
    public final static byte IO_LVCAN_Accelerator_Pedal_Position = 82;
    public final static byte IO_LVCAN_Total_Fuel_Used = 83;
    public final static byte IO_LVCAN_Fuel_Level_Liters = 84;
    public final static byte IO_LVCAN_Engine_RPM = 85;
    public final static byte IO_LVCAN_Vehicle_Distance = 87;
    public final static byte IO_LVCAN_Fuel_Level_Percentage = 89;
    public final static byte IO_LVCAN_Program_Number = 100;

	
	public Fm1100Receiver(GPSUnitMap gpsUnitMap) {
		super(gpsUnitMap);
	}

	@Override
	public void trackRevceived(AvlTrackData avlTrackData) 
	{
		// If the packet or the map is null, nothing is built or forwarded for this call.
		if(avlTrackData != null && gpsUnitMap != null)
		{
			GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
			gpsTrackPointList.setImei(avlTrackData.avlImei.imei);
			
			// A non-zero status from getGpsUnit switches trackStatus to "B", and a zero leaves it
			// unchanged. Points are still built and forwarded in both cases.
			int gpsUnitStatus = getGpsUnit(avlTrackData.avlImei.imei);
			if (gpsUnitStatus != 0)
			{
				trackStatus = "B";
			}

			// When the record array is missing or empty, the loop is skipped. The list still
			// reaches handleGPSTrackPoint, carrying only the IMEI.
			if(avlTrackData.avlDataPacket != null && avlTrackData.avlDataPacket.getAvlDataArray() != null 
					&& avlTrackData.avlDataPacket.getAvlDataArray().getNumberOfData() > 0)
			{
				for (AvlData avlData : avlTrackData.avlDataPacket.getAvlDataArray().getAvlData())
				{
					// readTrackPoint returns null only when avlData itself is null.
					GPSTrackPoint trackPoint = readTrackPoint(avlData);
					setExtraFields(trackPoint); //Umumiy harakat modeli va harakat DO/DI
					gpsTrackPointList.setGpsTrackPoint(trackPoint);
				}
			}
			// Called once per packet, after every record has been converted.
			gpsUnitMap.handleGPSTrackPoint(gpsTrackPointList);
		}
	}
	
	/**
	 * Does nothing, so batches arriving through this callback are never forwarded to gpsUnitMap.
	 */
	@Override
	public void trackListRevceived(List<AvlTrackData> avlTrackDataList) {
		
	}

	/**
	 * Builds a fresh point for each record, filling a GPSElement and an IOData, and returns null
	 * for null input.
	 */
	private GPSTrackPoint readTrackPoint (AvlData avlData)
	{
		
		GPSTrackPoint gpsTrackPoint = null;
		
		if (avlData != null)
		{
			gpsTrackPoint = new GPSTrackPoint();

			gpsTrackPoint.setTimestamp(avlData.getTimestamp());
			
			// Makes sure an element exists before the setters below dereference getGpsElement().
			if (gpsTrackPoint.getGpsElement() == null) 
			{
				GPSElement gpsElement = new GPSElement();
				gpsTrackPoint.setGpsElement(gpsElement);
			}

			gpsTrackPoint.getGpsElement().setLatitude(avlData.getLatitudeDouble());
			gpsTrackPoint.getGpsElement().setLongitude(avlData.getLongitudeDouble());
			gpsTrackPoint.getGpsElement().setAltitude(avlData.getAltitude());
			gpsTrackPoint.getGpsElement().setAngle(avlData.getAngle());
			gpsTrackPoint.getGpsElement().setSatellites(avlData.getSatellites());
			gpsTrackPoint.getGpsElement().setSpeed(Integer.valueOf(avlData.getSpeed()));

			if (gpsTrackPoint.getIoData() == null) 
			{
				IOData iOData = new IOData();
				gpsTrackPoint.setIoData(iOData);
			}
			
			// Lookups without a guard pass their result straight to IOData. Lookups that are
			// converted with intValue, longValue, shortValue or byteValue are checked for null
			// first, because converting a null result would throw a NullPointerException.
			gpsTrackPoint.getIoData().setDigital1(avlData.getN1Value(IO_DI1));
			gpsTrackPoint.getIoData().setAnalog1(avlData.getN2Value(IO_Analog1));
			gpsTrackPoint.getIoData().setGsmSignalLevel(avlData.getN1Value(IO_GsmSignalLevel));
			gpsTrackPoint.getIoData().setSpeedometer(avlData.getN2Value(IO_Speedometer));
			gpsTrackPoint.getIoData().setExternalPowerVoltage(avlData.getN2Value(IO_ExternalPowerVoltage));
			gpsTrackPoint.getIoData().setInternalBatteryVoltage(avlData.getN2Value(IO_BatteryVoltage));
			gpsTrackPoint.getIoData().setInternalBatteryCurrent(avlData.getN2Value(IO_BatteryCurrent));
			gpsTrackPoint.getIoData().setDallasTemperature1(avlData.getN4Value(IO_DallasTemperature1));
			gpsTrackPoint.getIoData().setiButtonId(avlData.getN8Value(IO_iButtonId));
			
			// Home/roaming mode is stored as an int, so it is set only when the element is
			// present.
			if (avlData.getN1Value(IO_ModeHomeRoaming) != null)
			{
				gpsTrackPoint.getIoData().setModeHomeRoaming(avlData.getN1Value(IO_ModeHomeRoaming).intValue());
			}
			
			gpsTrackPoint.getIoData().setGeofenceZone01(avlData.getN1Value(IO_Geozone1));
			gpsTrackPoint.getIoData().setGeofenceZone02(avlData.getN1Value(IO_Geozone2));
			gpsTrackPoint.getIoData().setGeofenceZone03(avlData.getN1Value(IO_Geozone3));
			gpsTrackPoint.getIoData().setGeofenceZone04(avlData.getN1Value(IO_Geozone4));
			gpsTrackPoint.getIoData().setGeofenceZone05(avlData.getN1Value(IO_Geozone5));
			
			gpsTrackPoint.getIoData().setAutoGeofence(avlData.getN1Value(IO_AutoGeofence));
			gpsTrackPoint.getIoData().setDigitalOutputStatus1(avlData.getN1Value(IO_DigitalOutput1));
			gpsTrackPoint.getIoData().setGpsPdop(avlData.getN2Value(IO_GpsPDop));
			gpsTrackPoint.getIoData().setGpsHdop(avlData.getN2Value(IO_GpsHDop));
			gpsTrackPoint.getIoData().setOdometer(avlData.getN4Value(IO_Odometer));
			
			gpsTrackPoint.getIoData().setDeepSleep(avlData.getN1Value(IO_SleepMode));
			gpsTrackPoint.getIoData().setCellId(avlData.getN2Value(IO_CellId));
			gpsTrackPoint.getIoData().setAreaCode(avlData.getN2Value(IO_AreaCode));
			
			// Movement is set only when the record carries it; otherwise IOData keeps whatever it
			// had.
			if (avlData.getN1Value(IO_Movement) != null)
			{
				gpsTrackPoint.getIoData().setMovement(avlData.getN1Value(IO_Movement));
			}
			
			gpsTrackPoint.getIoData().setCurrentOperatorCode(avlData.getN4Value(IO_OperatorCode));
			gpsTrackPoint.getIoData().setTrip(avlData.getN1Value(IO_TripMode));
			gpsTrackPoint.getIoData().setEcoDrivingType(avlData.getN1Value(IO_GreenDrivingStatus));
			gpsTrackPoint.getIoData().setEcoDrivingValue(avlData.getN1Value(IO_GreenDrivingValue));
			gpsTrackPoint.getIoData().setOverSpeeding(avlData.getN1Value(IO_Overspeeding));
			
			gpsTrackPoint.getIoData().setRfidId(avlData.getN8Value(IO_RFID));
			gpsTrackPoint.getIoData().setFuelLevelMeter1(avlData.getN2Value(IO_LLS_Fuel1));
			gpsTrackPoint.getIoData().setFuelTemperature1(avlData.getN1Value(IO_LLS_Temp1));
			gpsTrackPoint.getIoData().setFuelLevelMeter2(avlData.getN2Value(IO_LLS_Fuel2));
			gpsTrackPoint.getIoData().setFuelTemperature2(avlData.getN1Value(IO_LLS_Temp2));
			
            if (avlData.getN1Value(IO_LVCAN_Speed) != null)
            {
            	gpsTrackPoint.getIoData().setSpeedVechicle(avlData.getN1Value(IO_LVCAN_Speed).intValue());   //Teltonika CAN adapter tezligini olish
            }
            
            if (avlData.getN4Value(IO_LVCAN_Total_Fuel_Used) != null)
            {
            	// The value is widened to long before multiplying by 100, so a raw 25 is stored as
            	// 2500.
            	gpsTrackPoint.getIoData().setFuelCounterTotal(avlData.getN4Value(IO_LVCAN_Total_Fuel_Used).longValue() * 100); //(0.01l)
            }
            
            if (avlData.getN2Value(IO_LVCAN_Fuel_Level_Liters) != null)
            {
            	// The value is cut to short and then multiplied by 1000 in int arithmetic, so a
            	// raw 12 becomes 12000.
            	gpsTrackPoint.getIoData().setFuelLevelLitr(avlData.getN2Value(IO_LVCAN_Fuel_Level_Liters).shortValue() * 1000);//( 0.001  l)
            }
            
            if (avlData.getN2Value(IO_LVCAN_Engine_RPM) != null)
            {
            	// Same scaling as the fuel litres: a raw 3 becomes 3000.
            	gpsTrackPoint.getIoData().setEngineRpm(avlData.getN2Value(IO_LVCAN_Engine_RPM).shortValue() * 1000); //(0.001 rpm)
            }
            
            if (avlData.getN4Value(IO_LVCAN_Vehicle_Distance) != null)
            {
            	// The distance is stored unscaled, widened to long.
            	gpsTrackPoint.getIoData().setDistanceTotal(avlData.getN4Value(IO_LVCAN_Vehicle_Distance).longValue());
            }
            
            if (avlData.getN1Value(IO_LVCAN_Fuel_Level_Percentage) != null)
            {
            	// The value is cut to byte and then multiplied by 10, so a raw 45 becomes 450.
            	gpsTrackPoint.getIoData().setFuelLevel(avlData.getN1Value(IO_LVCAN_Fuel_Level_Percentage).byteValue() * 10); //(0.1%)
            }

		}
		return gpsTrackPoint;
	}
}
