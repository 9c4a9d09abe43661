package uz.netex.datatype;

/**
 * Distance of one mobject over one period; dateStr is the period as the query formats it.
 */
public class TrackStaticticsRow {
    private String dateStr;
    /**
     * Primitive longs read 0 until set; dateStr alone starts null.
     */
    private long distance;
    private long unitId;

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }
}
