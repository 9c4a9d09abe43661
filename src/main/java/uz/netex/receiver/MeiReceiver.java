/*
 * Builds one GPSTrackPoint from each MeiTrackData delivered by the Meitrack T1 protocol layer and
 * forwards it to the GPSUnitMap. Along the way it resolves the GPS unit and mobject from the IMEI,
 * attaches the staff member on record and runs the digital sensor service on the point. getGpsUnit
 * must run before the ids are copied onto the point, since it writes them onto the MeiTrackData
 * and into the unitId and mobjectId fields that the staff lookup reads. These fields, together
 * with gpsUnit and mobjectBig, are shared by every call on one instance.
 */
package uz.netex.receiver;

import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.Staff;
import uz.netex.service.DatchikDigitalService;
import uz.netex.uzgps.protocols.meitrack.t1.IMeiReceiver;
import uz.netex.uzgps.protocols.meitrack.t1.MeiTrackData;

public class MeiReceiver implements IMeiReceiver {
    private final static Logger log = Logger.getLogger(MeiReceiver.class);
    private GPSUnitMap gpsUnitMap;
    private GpsUnitBig gpsUnit;
    private MobjectBig mobjectBig;
    /**
     * Reset to 0 at the start of each getGpsUnit call that has an IMEI, and left at 0 when the
     * lookup finds no unit or no mobject.
     */
    private Long unitId = 0L, mobjectId = 0L;

    public MeiReceiver(GPSUnitMap gpsUnitMap) {
        this.gpsUnitMap = gpsUnitMap;
    }

    @Override
    public void trackRevceived(MeiTrackData meiTrackData) {
        if (meiTrackData != null && gpsUnitMap != null){
            GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
            gpsTrackPointList.setImei(meiTrackData.getImei());

            GPSTrackPoint trackPoint = new GPSTrackPoint();

            trackPoint.getIoData().setModeHomeRoaming(meiTrackData.getEventCode());
            trackPoint.setLatitude(meiTrackData.getLatitude().floatValue());
            trackPoint.setLongitude(meiTrackData.getLongitude().floatValue());

            if (meiTrackData.getTimestamp() != null){
                trackPoint.setTimestamp(meiTrackData.getTimestamp().getTime());
            }

            if (meiTrackData.getSatellites() != null){
                // byteValue and shortValue keep only the low bits, so out-of-range values wrap
                // instead of failing; a satellite count of 300 would become 44.
                trackPoint.setSatellites(meiTrackData.getSatellites().byteValue());
            }

            if (meiTrackData.getGsmSignalLevel() != null){
                trackPoint.getIoData().setGsmSignalLevel(meiTrackData.getGsmSignalLevel().byteValue());
            }

            // Speed, odometer, parsing time and operator code are copied without a null check,
            // unlike the fields around them.
            trackPoint.setSpeed(meiTrackData.getSpeed());

            if (meiTrackData.getAngle() != null){
                trackPoint.setAngle(meiTrackData.getAngle().shortValue());
            }

            if (meiTrackData.getGpsHdop() != null){
                trackPoint.getIoData().setGpsHdop(meiTrackData.getGpsHdop().shortValue());
            }

            if (meiTrackData.getAltitude() != null){
                trackPoint.setAltitude(meiTrackData.getAltitude().shortValue());
            }

            trackPoint.getIoData().setOdometer(meiTrackData.getOdometer());
            trackPoint.setParsingDate(meiTrackData.getTimeParser());

            if (meiTrackData.getCellId() != null){
                // A cell ID of 40000 stored with shortValue becomes -25536; the same narrowing
                // applies to the area code below.
                trackPoint.getIoData().setCellId(meiTrackData.getCellId().shortValue());
            }

            if (meiTrackData.getAreaCode() != null){
                trackPoint.getIoData().setAreaCode(meiTrackData.getAreaCode().shortValue());
            }

            trackPoint.getIoData().setCurrentOperatorCode(meiTrackData.getOperatorCode());

            if (meiTrackData.getDigital1() != null){
                trackPoint.getIoData().setDigital1(meiTrackData.getDigital1().byteValue());
            }

            if (meiTrackData.getDigital2() != null){
                trackPoint.getIoData().setDigital2(meiTrackData.getDigital2().byteValue());
            }

            if (meiTrackData.getDigital3() != null){
                trackPoint.getIoData().setDigital3(meiTrackData.getDigital3().byteValue());
            }

            if (meiTrackData.getDigital4() != null){
                trackPoint.getIoData().setDigital4(meiTrackData.getDigital4().byteValue());
            }

            if (meiTrackData.getDigitalOutputStatus1() != null){
                trackPoint.getIoData().setDigitalOutputStatus1(meiTrackData.getDigitalOutputStatus1().byteValue());
            }

            if (meiTrackData.getDigitalOutputStatus2() != null){
                trackPoint.getIoData().setDigitalOutputStatus2(meiTrackData.getDigitalOutputStatus2().byteValue());
            }

            if (meiTrackData.getDigitalOutputStatus3() != null){
                trackPoint.getIoData().setDigitalOutputStatus3(meiTrackData.getDigitalOutputStatus3().byteValue());
            }

            if (meiTrackData.getDigitalOutputStatus4() != null){
                trackPoint.getIoData().setDigitalOutputStatus4(meiTrackData.getDigitalOutputStatus4().byteValue());
            }

            if (meiTrackData.getAnalog1() != null){
                trackPoint.getIoData().setAnalog1(meiTrackData.getAnalog1().shortValue());
            }

            if (meiTrackData.getAnalog2() != null){
                trackPoint.getIoData().setAnalog2(meiTrackData.getAnalog2().shortValue());
            }

            if (meiTrackData.getAnalog3() != null){
                trackPoint.getIoData().setAnalog3(meiTrackData.getAnalog3().shortValue());
            }

            if (meiTrackData.getBatteryVoltage() != null){
                trackPoint.getIoData().setBatteryVoltage(meiTrackData.getBatteryVoltage().shortValue());
            }

            if (meiTrackData.getExternalPowerVoltage() != null){
                trackPoint.getIoData().setExternalPowerVoltage(meiTrackData.getExternalPowerVoltage().shortValue());
            }
            // The returned error code is not examined here, so a blocked or unknown IMEI still
            // yields a forwarded point; only the id fields reflect the lookup.
            getGpsUnit(meiTrackData);
            trackPoint.setGpsUnitId(meiTrackData.getGpsunitId());
            trackPoint.setMobjectId(meiTrackData.getMobjectId());
            // Reads the mobjectId field just set by getGpsUnit together with the point's date, so
            // a point with no mobject asks for the staff of id 0.
            Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, trackPoint.getDate());
            if (staff != null){
                trackPoint.setStaffId(staff.getId());
                trackPoint.setStaff(staff);
            }
            trackPoint.setOnline((byte)0);

            // Any exception from the ignition processing is logged and swallowed, so the point is
            // still added and forwarded.
            try {
                DatchikDigitalService datchikDigitalService = DatchikDigitalService.getInstance();
                datchikDigitalService.processDataZajiganiye(trackPoint);
            } catch (Exception e){
                log.error("TeltonikaParser Engine On error");
                e.printStackTrace();
            }

            gpsTrackPointList.gpsTrackPoints.add(trackPoint);
            gpsUnitMap.handleGPSTrackPoint(gpsTrackPointList);
        }
    }

    @Override
    public void trackListRevceived(List<MeiTrackData> list) {
        // Only logs the list through string concatenation; no points are built from it.
        log.info("trackListRevceived: "+list);
    }

    /**
     * Resolves the IMEI to unit and mobject ids, stores them in the fields and on meiTrackData,
     * and returns 0, Constants.ERR_TRACKER_BLOCKED or Constants.ERR_IMEI_INCORRECT. It returns 0
     * without any lookup when the data or its IMEI is null.
     */
    public int getGpsUnit(MeiTrackData meiTrackData){
        int errorNum = 0;
        if (meiTrackData != null && meiTrackData.getImei() != null){
            // forget the ids resolved for the previous track
            unitId = 0L;
            mobjectId = 0L;
            gpsUnit = CoreGpsUnitBig.getInstance().getByImei(meiTrackData.getImei());
            if (gpsUnit != null){
                unitId = gpsUnit.getId();
                meiTrackData.setGpsunitId(unitId);
                mobjectBig = CoreMobjectBig.getInstance().getByUnitId(unitId);
                if (mobjectBig != null){
                    mobjectId = mobjectBig.getId();
                    meiTrackData.setMobjectId(mobjectId);
                }
            }

            try {
                // Any non-null block value other than A, for example B, writes a blocked-IMEI
                // journal entry and sets the blocked error. A failure inside this try is logged
                // and leaves errorNum as it was, which may still be 0.
                if (gpsUnit!=null && gpsUnit.getBlock() != null && !gpsUnit.getBlock().equals("A") ){
                    DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, "TeltonikaParser", Constants.JOURNAL_NOTIFICATION_IMEI_BLOCKED, meiTrackData.getImei(), 0l);
                    errorNum = Constants.ERR_TRACKER_BLOCKED;
                }
            }catch (Exception ignored){
                log.error("Error in gpsUnitLocal");
            }

            // Reached as an error only when no unit was found, so unitId is still 0, and no block
            // error was set; an unknown IMEI therefore logs a foreign-IMEI entry. Unlike the block
            // check, an exception from this insert is not caught and propagates to the caller.
            if (errorNum == 0 && unitId == 0){
                DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, "TeltonikaParser", Constants.JOURNAL_NOTIFICATION_IMEI_FOREIGN, meiTrackData.getImei(), 0l);
                errorNum = Constants.ERR_IMEI_INCORRECT;
            }
        }
         return errorNum;
    }
}
