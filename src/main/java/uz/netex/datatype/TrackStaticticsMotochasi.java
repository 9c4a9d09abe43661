/*
 * A value holder for one unit's movement statistics over a period, keeping the moving and stopped
 * durations both as numbers and as preformatted strings. Every field is a boxed value or a
 * reference, so each stays null until its setter runs, and toString then prints null for it.
 * Nothing here keeps timeSpeed in step with timeSpeedStr, or timeStop with timeStopStr, so code
 * that sets one of a pair must also set the other.
 */
package uz.netex.datatype;

public class TrackStaticticsMotochasi {
    private Long unitId;
    /**
     * Boxed, so a row with no value stays null rather than 0.
     */
    private Integer hasSpeed;
    private String timeStr;
    private String period;
    private Float timeSpeed;
    private Float timeStop;
    private String timeSpeedStr;
    private String timeStopStr;

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Integer getHasSpeed() {
        return hasSpeed;
    }

    public void setHasSpeed(Integer hasSpeed) {
        this.hasSpeed = hasSpeed;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Float getTimeSpeed() {
        return timeSpeed;
    }

    public void setTimeSpeed(Float timeSpeed) {
        this.timeSpeed = timeSpeed;
    }

    public Float getTimeStop() {
        return timeStop;
    }

    public void setTimeStop(Float timeStop) {
        this.timeStop = timeStop;
    }

    public String getTimeSpeedStr() {
        return timeSpeedStr;
    }

    public void setTimeSpeedStr(String timeSpeedStr) {
        this.timeSpeedStr = timeSpeedStr;
    }

    public String getTimeStopStr() {
        return timeStopStr;
    }

    public void setTimeStopStr(String timeStopStr) {
        this.timeStopStr = timeStopStr;
    }

    @Override
    public String toString() {
        return "TrackStaticticsMotochasi{" +
                "unitId=" + unitId +
                ", hasSpeed=" + hasSpeed +
                ", timeStr=" + timeStr +
                ", period=" + period +
                ", timeSpeed=" + timeSpeed +
                ", timeStop=" + timeStop +
                ", timeSpeedStr=" + timeSpeedStr +
                ", timeStopStr=" + timeStopStr +
                '}';
    }
}
