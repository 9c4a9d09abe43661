package uz.netex.datatype;

/**
 * Each id is null until set. type holds one of the direction constants below and starts at
 * GEOFENCE_DIRECTION_NA.
 */
public class GeofenceAccess {
    private Long id;
    private Long mobjectId;
    private Long gpsunitId;
    private Long geofenceId;
    private int type = -1;
    public static final int GEOFENCE_DIRECTION_NA = -1;
    public static final int GEOFENCE_DIRECTION_ENTER = 1;
    public static final int GEOFENCE_DIRECTION_EXIT = 2;

    public GeofenceAccess()
    {
    }
    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the objectId
     */
    public Long getMobjectId() {
        return mobjectId;
    }

    /**
     * @param objectId the objectId to set
     */
    public void setMobjectId(Long objectId) {
        this.mobjectId = objectId;
    }

    /**
     * @return the geofenceId
     */
    public Long getGeofenceId() {
        return geofenceId;
    }

    /**
     * @param geofenceId the geofenceId to set
     */
    public void setGeofenceId(Long geofenceId) {
        this.geofenceId = geofenceId;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the gpsunitId
     */
    public Long getGpsunitId() {
        return gpsunitId;
    }

    /**
     * @param gpsunitId the gpsunitId to set
     */
    public void setGpsunitId(Long gpsunitId) {
        this.gpsunitId = gpsunitId;
    }

    @Override
    public String toString() {
        return "GeofenceAccess{" +
                "id=" + id +
                ", mobjectId=" + mobjectId +
                ", gpsunitId=" + gpsunitId +
                ", geofenceId=" + geofenceId +
                ", type=" + type +
                '}';
    }
}
