/*
 * Converts Teltonika AVL packets from an FM5500 tracker into the program's own track point objects
 * and hands them to the shared GPSUnitMap. trackRevceived checks the sender's IMEI through the
 * inherited getGpsUnit and walks the AvlData records in the packet. It turns each record into a
 * GPSTrackPoint with readTrackPoint, lets the inherited setExtraFields work on it, and stores it
 * in one GPSTrackPointList for the map. The byte constants are the IO element IDs that
 * readTrackPoint passes to the AvlData getters, so each constant ties one IoData field to one ID
 * in the packet.
 */
package uz.netex.receiver;

import java.util.List;

import uz.netex.core.GPSUnitMap;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.IOData;
import uz.netex.uzgps.protocols.teltonika.fm5500.IFm5500Receiver;
import uz.uzgps.protocol.teltonika.datatype.AvlData;
import uz.uzgps.protocol.teltonika.datatype.AvlTrackData;

/**
 * The map used by trackRevceived is not declared here; it is inherited and filled by the
 * superclass constructor. trackStatus is per-instance state, so one receiver shares it across
 * every packet it is given.
 */
public class Fm5500Receiver extends TrackerProtocolReceiver implements IFm5500Receiver {
    /**
     * Starts as A and is switched to B by trackRevceived when the IMEI lookup returns a non-zero
     * status; nothing in this class sets it back to A.
     */
    private String trackStatus = "A";

    /**
     * 01 to 04 are octal literals equal to decimal 1 to 4, so an ID written as 08 in the same
     * style would not compile.
     */
    public static final byte IO_DI1 = 01;
    public static final byte IO_DI2 = 02;
    public static final byte IO_DI3 = 03;
    public static final byte IO_DI4 = 04;
    public static final byte IO_Analog1 = 9;
    public static final byte IO_Analog2 = 10;
    public static final byte IO_Analog3 = 11;
    public static final byte IO_Analog4 = 19;
    public static final byte IO_GsmSignalLevel = 21;
    public static final byte IO_ActualProfile = 22;
    public static final byte IO_Speedometer = 24;
    public static final byte IO_ExternalPowerVoltage = 66;
    public static final byte IO_BatteryVoltage = 67;
    public static final byte IO_BatteryCurrent = 68;
    public static final byte IO_PcbTemperature = 70;
    public static final byte IO_GnssStatus = 71;
    public static final byte IO_DallasTemperature1 = 72;
    public static final byte IO_DallasTemperature2 = 73;
    public static final byte IO_DallasTemperature3 = 74;
    public static final byte IO_FuelCounter = 76;
    public static final byte IO_iButtonId = 78;
    /**
     * IDs above 127 do not fit a signed byte and are cast, so 181 is held as -75, which has the
     * same eight bits as the unsigned ID 181; the getters receive this byte value.
     */
    public static final byte IO_GpsPDop = (byte)181;
    public static final byte IO_GpsHDop = (byte)182;
    public static final byte IO_Odometer = (byte)199;
    public static final byte IO_DeepSleep = (byte)200;
    public static final byte IO_LLS_Fuel1 = (byte)201;
    public static final byte IO_LLS_Temp1 = (byte)202;
    public static final byte IO_LLS_Fuel2 = (byte)203;
    public static final byte IO_LLS_Temp2 = (byte)204;
    public static final byte IO_CellId = (byte)205;
    public static final byte IO_AreaCode = (byte)206;
    public static final byte IO_RFID = (byte)207;
    public static final byte IO_LLS_Fuel3 = (byte)210;
    public static final byte IO_LLS_Temp3 = (byte)211;
    public static final byte IO_LLS_Fuel4 = (byte)212;
    public static final byte IO_LLS_Temp4 = (byte)213;
    public static final byte IO_LLS_Fuel5 = (byte)214;
    public static final byte IO_LLS_Temp5 = (byte)215;
    public static final byte IO_Movement = (byte)240;
    public static final byte IO_OperatorCode = (byte)241;
    public static final byte IO_Can0 = (byte)145;
    public static final byte IO_Can1 = (byte)146;
    public static final byte IO_Can2 = (byte)147;
    public static final byte IO_Can3 = (byte)148;
    public static final byte IO_Can4 = (byte)149;
    public static final byte IO_Can5 = (byte)150;
    public static final byte IO_Can6 = (byte)151;
    public static final byte IO_Can7 = (byte)152;
    public static final byte IO_Can8 = (byte)153;
    public static final byte IO_Can9 = (byte)154;
    /**
     * Twenty consecutive IDs, 155 to 174, one per geozone; readTrackPoint maps IO_Geozone1 to
     * setGeofenceZone01 and so on in the same order.
     */
    public static final byte IO_Geozone1 = (byte)155;
    public static final byte IO_Geozone2 = (byte)156;
    public static final byte IO_Geozone3 = (byte)157;
    public static final byte IO_Geozone4 = (byte)158;
    public static final byte IO_Geozone5 = (byte)159;
    public static final byte IO_Geozone6 = (byte)160;
    public static final byte IO_Geozone7 = (byte)161;
    public static final byte IO_Geozone8 = (byte)162;
    public static final byte IO_Geozone9 = (byte)163;
    public static final byte IO_Geozone10 = (byte)164;
    public static final byte IO_Geozone11 = (byte)165;
    public static final byte IO_Geozone12 = (byte)166;
    public static final byte IO_Geozone13 = (byte)167;
    public static final byte IO_Geozone14 = (byte)168;
    public static final byte IO_Geozone15 = (byte)169;
    public static final byte IO_Geozone16 = (byte)170;
    public static final byte IO_Geozone17 = (byte)171;
    public static final byte IO_Geozone18 = (byte)172;
    public static final byte IO_Geozone19 = (byte)173;
    public static final byte IO_Geozone20 = (byte)174;
    public static final byte IO_AutoGeofence = (byte)175;
    public static final byte IO_Sim1Imsi = (byte)230;
    public static final byte IO_Sim2Imsi = (byte)231;
    public static final byte IO_ActiveSimSlot = (byte)232;
    public static final byte IO_TripMode = (byte)250;
    public static final byte IO_Immobilizer = (byte)251;
    public static final byte IO_AuthorizedDriving = (byte)252;
    public static final byte IO_GreenDrivingStatus = (byte)253;
    public static final byte IO_GreenDrivingValue = (byte)254;
    public static final byte IO_Overspeeding = (byte)255;

    /**
     * The map is stored by the superclass, where trackRevceived reads it; if it is null, every
     * later trackRevceived call returns without forwarding anything.
     */
    public Fm5500Receiver(GPSUnitMap gpsUnitMap) {
        super(gpsUnitMap);
    }

    /**
     * Turns one AVL packet into one GPSTrackPointList and passes it to the unit map, returning
     * early on a null packet or map. The list is handed to handleGPSTrackPoint even when the
     * packet has no records, in which case it carries only the IMEI.
     */
    @Override
    public void trackRevceived(AvlTrackData avlTrackData) {
        if (avlTrackData == null || gpsUnitMap == null){
            return;
        }
        GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
        gpsTrackPointList.setImei(avlTrackData.avlImei.imei);

        // look up the gps unit by imei
        int gpsUnitStatus = getGpsUnit(avlTrackData.avlImei.imei);
        // A non-zero status from the inherited lookup only changes trackStatus; parsing and
        // forwarding carry on either way.
        if (gpsUnitStatus != 0){
            trackStatus = "B";
        }

        // Parse AVL Records


        if (avlTrackData.avlDataPacket != null && avlTrackData.avlDataPacket.getAvlDataArray() != null && avlTrackData.avlDataPacket.getAvlDataArray().getNumberOfData() > 0){

            // Reached only when the packet, its data array and a positive record count are all
            // present; the loop itself runs over the array returned by getAvlData, not over the
            // count.
            AvlData[] avlDataArray = avlTrackData.avlDataPacket.getAvlDataArray().getAvlData();

            for(AvlData avlData : avlDataArray){

                // A null element in the array yields a null track point here, and that null is
                // still passed on to setExtraFields and to the list.
                GPSTrackPoint trackPoint = readTrackPoint(avlData);

                // Called after readTrackPoint, so the point it receives already has its GPS and IO
                // fields set.
                setExtraFields(trackPoint);

                gpsTrackPointList.setGpsTrackPoint(trackPoint);
            }
        }

        gpsUnitMap.handleGPSTrackPoint(gpsTrackPointList);
    }

    @Override
    public void trackListRevceived(List<AvlTrackData> list) {

    }

    /**
     * Copies one AvlData record into a new GPSTrackPoint: timestamp first, then position,
     * altitude, angle, satellites and speed into its GPSElement, then the IO elements into its
     * IoData by looking each constant up with getN1Value, getN2Value, getN4Value or getN8Value.
     */
    private GPSTrackPoint readTrackPoint(AvlData avlData){
        GPSTrackPoint gpsTrackPoint = null;

        if (avlData != null){

            gpsTrackPoint = new GPSTrackPoint();

            gpsTrackPoint.setTimestamp(avlData.getTimestamp());

            // A new GPSElement is attached only if the fresh point has none, so an element
            // supplied by the GPSTrackPoint constructor, if any, is reused rather than replaced.
            if (gpsTrackPoint.getGpsElement() == null){
                GPSElement gpsElement = new GPSElement();
                gpsTrackPoint.setGpsElement(gpsElement);
            }

            gpsTrackPoint.getGpsElement().setLatitude(avlData.getLatitudeDouble());
            gpsTrackPoint.getGpsElement().setLongitude(avlData.getLongitudeDouble());

            gpsTrackPoint.getGpsElement().setAltitude(avlData.getAltitude());
            gpsTrackPoint.getGpsElement().setAngle(avlData.getAngle());
            gpsTrackPoint.getGpsElement().setSatellites(avlData.getSatellites());
            gpsTrackPoint.getGpsElement().setSpeed(Integer.valueOf(avlData.getSpeed()));

            // Same rule for IoData: a new one is created only when the point has none.
            if (gpsTrackPoint.getIoData() == null){
                IOData ioData = new IOData();
                gpsTrackPoint.setIoData(ioData);
            }

            // Apart from movement and the active SIM slot below, each IO value goes to its setter
            // exactly as the getter returns it, without a null check.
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

            gpsTrackPoint.getIoData().setSpeedometer(avlData.getN2Value(IO_Speedometer));
            gpsTrackPoint.getIoData().setExternalPowerVoltage(avlData.getN2Value(IO_ExternalPowerVoltage));

            gpsTrackPoint.getIoData().setInternalBatteryVoltage(avlData.getN2Value(IO_BatteryVoltage));
            gpsTrackPoint.getIoData().setInternalBatteryCurrent(avlData.getN2Value(IO_BatteryCurrent));

            // Temperatures are not read uniformly: the PCB and Dallas IDs go through getN4Value,
            // while the LLS temperature IDs below go through getN1Value.
            gpsTrackPoint.getIoData().setPcbTemperature(avlData.getN4Value(IO_PcbTemperature));

            gpsTrackPoint.getIoData().setGnssStatus(avlData.getN1Value(IO_GnssStatus));

            gpsTrackPoint.getIoData().setDallasTemperature1(avlData.getN4Value(IO_DallasTemperature1));
            gpsTrackPoint.getIoData().setDallasTemperature2(avlData.getN4Value(IO_DallasTemperature2));
            gpsTrackPoint.getIoData().setDallasTemperature3(avlData.getN4Value(IO_DallasTemperature3));

            gpsTrackPoint.getIoData().setFuelCounter(avlData.getN4Value(IO_FuelCounter));
            // The iButton and RFID IDs are the only two read through getN8Value.
            gpsTrackPoint.getIoData().setiButtonId(avlData.getN8Value(IO_iButtonId));

            gpsTrackPoint.getIoData().setGpsPdop(avlData.getN2Value(IO_GpsPDop));
            gpsTrackPoint.getIoData().setGpsHdop(avlData.getN2Value(IO_GpsHDop));

            gpsTrackPoint.getIoData().setOdometer(avlData.getN4Value(IO_Odometer));

            gpsTrackPoint.getIoData().setDeepSleep(avlData.getN1Value(IO_DeepSleep));
            gpsTrackPoint.getIoData().setFuelLevelMeter1(avlData.getN2Value(IO_LLS_Fuel1));
            gpsTrackPoint.getIoData().setFuelTemperature1(avlData.getN1Value(IO_LLS_Temp1));

            gpsTrackPoint.getIoData().setFuelLevelMeter2(avlData.getN2Value(IO_LLS_Fuel2));
            gpsTrackPoint.getIoData().setFuelTemperature2(avlData.getN1Value(IO_LLS_Temp2));

            gpsTrackPoint.getIoData().setCellId(avlData.getN2Value(IO_CellId));
            gpsTrackPoint.getIoData().setAreaCode(avlData.getN2Value(IO_AreaCode));

            gpsTrackPoint.getIoData().setRfidId(avlData.getN8Value(IO_RFID));

            // Movement is set only when the record carries ID 240, so otherwise the IoData keeps
            // whatever movement value it already had.
            if (avlData.getN1Value(IO_Movement) != null){
                gpsTrackPoint.getIoData().setMovement(avlData.getN1Value(IO_Movement));
            }

            gpsTrackPoint.getIoData().setCurrentOperatorCode(avlData.getN4Value(IO_OperatorCode));

            // geofence zone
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

            gpsTrackPoint.getIoData().setAutoGeofence(avlData.getN1Value(IO_AutoGeofence));


            // The active SIM slot is stored as modeHomeRoaming after intValue; the null guard is
            // needed because calling intValue on a missing value would throw a
            // NullPointerException.
            if (avlData.getN1Value(IO_ActiveSimSlot) != null){
                gpsTrackPoint.getIoData().setModeHomeRoaming(avlData.getN1Value(IO_ActiveSimSlot).intValue());
            }

            // IDs 250 to 255 go to their own setters; IO_GreenDrivingStatus becomes the eco
            // driving type and IO_GreenDrivingValue becomes the eco driving value.
            gpsTrackPoint.getIoData().setTrip(avlData.getN1Value(IO_TripMode));
            gpsTrackPoint.getIoData().setImmobilizer(avlData.getN1Value(IO_Immobilizer));
            gpsTrackPoint.getIoData().setAuthorizedDriving(avlData.getN1Value(IO_AuthorizedDriving));
            gpsTrackPoint.getIoData().setEcoDrivingType(avlData.getN1Value(IO_GreenDrivingStatus));
            gpsTrackPoint.getIoData().setEcoDrivingValue(avlData.getN1Value(IO_GreenDrivingValue));
            gpsTrackPoint.getIoData().setOverSpeeding(avlData.getN1Value(IO_Overspeeding));
        }

        // Null only when avlData was null.
        return gpsTrackPoint;
    }
}
