/*
 * Holds one event for a GPS unit and an object against either a point of interest or a geofence,
 * keeping each related id beside its loaded entity. Time is kept twice, as a Timestamp and as its
 * millisecond value, and both time setters refresh the two together. Ordering uses the cached
 * millisecond value with the newest first. Equality and hashing use id alone, so a set removes
 * duplicates by id while a sorted list runs backwards in time.
 */
package uz.netex.datatype;

import java.sql.Timestamp;

import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.MobjectNotifications;
import uz.netex.dbtables.Poi;

public class PoiNotification implements Comparable<PoiNotification>{
    private Long id=0l;
    private Long gpsUnitId =0l;
    private GpsUnitBig gpsUnit     =null;
    private MobjectBig mobjectBig=null;
    private Timestamp time=null;
    /**
     * A cached copy of time in milliseconds, read by compareTo. Only setTime and setTimestamp
     * update it, so it stays 0 until one of them runs.
     */
    private long timeLong=0;
    private int direction =-1;
    private int type=-1;

    private Long poiId=null;
    private Poi poi=null;
    private Long geofenceId=null;
    private Geofence geofence=null;
    private MobjectNotifications mobjectNotifications=null;


    /**
     * Adds OUTSIDE (0) and INSIDE (3) to the enter and exit codes that PoiAccess also uses;
     * direction starts at -1.
     */
    public static final int POI_DIRECTION_NA = -1;// not applicable
    public static final int POI_DIRECTION_OUTSIDE = 0;
    public static final int POI_DIRECTION_ENTER = 1;
    public static final int POI_DIRECTION_EXIT = 2;
    public static final int POI_DIRECTION_INSIDE = 3;



    /**
     * Codes for type, which starts at TYPE_NA.
     */
    public static final int TYPE_NA =-1;
    public static final int TYPE_POI 	=1;
    public static final int TYPE_FANCE 	=2;

    public PoiNotification() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGpsUnitId() {

        return gpsUnitId;
    }

    public void setGpsUnitId(Long gpsUnitId) {
        this.gpsUnitId = gpsUnitId;
    }

    public GpsUnitBig getGpsUnit() {

        return gpsUnit;
    }

    public void setGpsUnit(GpsUnitBig gpsUnit) {
        this.gpsUnit = gpsUnit;
    }


    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public Timestamp getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = new Timestamp(time);
        timeLong =this.time.getTime();
    }

    /**
     * The timestamp must not be null, because its milliseconds are read at once to refresh
     * timeLong.
     */
    public void setTimestamp(Timestamp timestamp) {
        this.time = timestamp;
        timeLong =this.time.getTime();
    }

    public long getTimeLong() {
        return timeLong;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public MobjectBig getMobjectBig() {
        return mobjectBig;
    }

    public void setMobjectBig(MobjectBig mobjectBig) {
        this.mobjectBig = mobjectBig;
    }



    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public Long getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(Long geofenceId) {
        this.geofenceId = geofenceId;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    public MobjectNotifications getMobjectNotifications() {
        return mobjectNotifications;
    }

    public void setMobjectNotifications(MobjectNotifications mobjectNotifications) {
        this.mobjectNotifications = mobjectNotifications;
    }

    /**
     * mobjectNotifications is left out of the text.
     */
    @Override
    public String toString() {
        return "PoiNotification{" +
                "id=" + id +
                ", gpsUnitId=" + gpsUnitId +
                ", gpsUnit=" + gpsUnit +
                ", mobjectBig=" + mobjectBig +
                ", poiId=" + poiId +
                ", time=" + time +
                ", timeLong=" + timeLong +
                ", direction=" + direction +
                ", type=" + type +
                ", poi=" + poi +
                ", geofenceId=" + geofenceId +
                ", geofence=" + geofence +
                '}';
    }



    /**
     * Subtracts this time from the other's and returns only the sign, so larger times come first.
     * For example, with this at 1000 and the other at 2000, temp is 1000 and the result is 1,
     * which places this after the other.
     */
    @Override
    public int compareTo(PoiNotification o) {
        long temp=o.getTimeLong()-timeLong ;

        if (temp>0){
            return 1;
        }else if (temp==0){
            return 0;
        }else {
            return -1;
        }
    }

    /**
     * Depends only on id, which must not be null. Two notifications with the same id are equal
     * whatever their times, and a new instance's default id of 0 matches any other instance whose
     * id was never set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj==this){
            return true;
        }

        if (! (obj instanceof PoiNotification)){
            return false;
        }
        PoiNotification poiNotification=(PoiNotification)obj;
        return id.equals(poiNotification.getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
