/*
 * A plain record that links a moving object and a GPS unit to a point of interest, with type
 * holding one of the direction codes declared below.
 */
package uz.netex.datatype;

public class PoiAccess {
    private Long id;
    private Long mobjectId;
    private Long gpsunitId;
    private Long poiId;
    /**
     * Starts at -1, the same value as POI_DIRECTION_NA, until a setter stores 1 for enter or 2 for
     * exit.
     */
    private int type=-1;

    public static final int POI_DIRECTION_NA = -1;// not applicable
    public static final int POI_DIRECTION_ENTER = 1;
    public static final int POI_DIRECTION_EXIT = 2;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getGpsunitId() {
        return gpsunitId;
    }

    public void setGpsunitId(Long gpsunitId) {
        this.gpsunitId = gpsunitId;
    }

    /**
     * The output begins with GeofenceAccess{, so searches in logs must use that label.
     */
    @Override
    public String toString() {
        return "GeofenceAccess{" +
                "id=" + id +
                ", mobjectId=" + mobjectId +
                ", gpsunitId=" + gpsunitId +
                ", poiId=" + poiId +
                ", type=" + type +
                '}';
    }
}
