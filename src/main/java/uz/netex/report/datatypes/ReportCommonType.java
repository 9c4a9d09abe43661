/*
 * Holds the figures of a general report for one object and period. The id and two timestamps are
 * set through accessors; names, formatted dates, totals, trip and parking counts, fuel, engine and
 * speed values are public fields. Reports.reportCommon fills the id, dates, names, date strings,
 * time total and percent total; the other fields keep their defaults unless other code sets them.
 * Every field has a getter and setter, and toString prints them all for debug logging.
 */
package uz.netex.report.datatypes;

import java.sql.Timestamp;

public class ReportCommonType {

    /**
     * The id and the two timestamps are private and reachable only through accessors, unlike the
     * report fields below.
     */
    private int mObjectId   = 0;
    private Timestamp dateFrom  = null;
    private Timestamp dateTo    = null;

    /**
     * Leaves the id at 0 and both timestamps null; Reports uses this constructor and then the
     * setters.
     */
    public ReportCommonType() {

    }

    /**
     * Sets only the id and the two timestamps; every other field keeps its default.
     */
    public ReportCommonType(int mObjectId, Timestamp dateFrom, Timestamp dateTo) {
        this.mObjectId = mObjectId;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    /**
     * The report fields are public and also have accessors, so they can be changed either way;
     * text fields start as empty strings rather than null.
     */
    public String objectName    = "";
    public String markaName     = "";
    public String plateNumber   = "";
    public String dateFromStr   = "";
    public String dateToStr     = "";
    /**
     * Reports fills this with a whole hour count followed by the formatted time difference, so a
     * 2-hour span starts with "2".
     */
    public String timeTotal     = "";
    /**
     * Reports sets this to 100 when it finds any track point and otherwise leaves it at 0.
     */
    public int percentTotal     = 0;

    /**
     * The distance, trip, parking, fuel, engine and speed figures are not touched by
     * Reports.reportCommon and stay 0 or empty there.
     */
    public int distanceTotal = 0;

    public int countTrip         = 0;
    public String timeTrip      = "";
    public int percentTrip       = 0;
    public int countParking      = 0;
    public String timeParking   = "";
    public int percentParking    = 0;

    public int petrolLevelStart  = 0;
    public int petrolLevelFinish = 0;
    public int petrolFillTimes   = 0;
    public int petrolEmptyTimes  = 0;
    public int petrolUsed        = 0;

    public int engineOns  = 0;
    public int engineOffs = 0;

    public int speedMax = 0;
    public int speedAvr = 0;

    public int speedRadar   = 0;

    /**
     * Named getmObjectId to match the field mObjectId.
     */
    public int getmObjectId() {
        return mObjectId;
    }

    public void setmObjectId(int mObjectId) {
        this.mObjectId = mObjectId;
    }

    public Timestamp getDateFrom() {
        return dateFrom;
    }

    /**
     * Stores the caller's Timestamp reference without copying it, so later changes to that mutable
     * object show up here too.
     */
    public void setDateFrom(Timestamp dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Timestamp getDateTo() {
        return dateTo;
    }

    public void setDateTo(Timestamp dateTo) {
        this.dateTo = dateTo;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getMarkaName() {
        return markaName;
    }

    public void setMarkaName(String markaName) {
        this.markaName = markaName;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Holds the text Reports formats from dateFrom; it is not refreshed when setDateFrom later
     * changes the timestamp.
     */
    public String getDateFromStr() {
        return dateFromStr;
    }

    public void setDateFromStr(String dateFromStr) {
        this.dateFromStr = dateFromStr;
    }

    public String getDateToStr() {
        return dateToStr;
    }

    public void setDateToStr(String dateToStr) {
        this.dateToStr = dateToStr;
    }

    public String getTimeTotal() {
        return timeTotal;
    }

    public void setTimeTotal(String timeTotal) {
        this.timeTotal = timeTotal;
    }

    public int getPercentTotal() {
        return percentTotal;
    }

    public void setPercentTotal(int percentTotal) {
        this.percentTotal = percentTotal;
    }

    public int getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(int distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public int getCountTrip() {
        return countTrip;
    }

    public void setCountTrip(int countTrip) {
        this.countTrip = countTrip;
    }

    public String getTimeTrip() {
        return timeTrip;
    }

    public void setTimeTrip(String timeTrip) {
        this.timeTrip = timeTrip;
    }

    public int getPercentTrip() {
        return percentTrip;
    }

    public void setPercentTrip(int percentTrip) {
        this.percentTrip = percentTrip;
    }

    public int getCountParking() {
        return countParking;
    }

    public void setCountParking(int countParking) {
        this.countParking = countParking;
    }

    public String getTimeParking() {
        return timeParking;
    }

    public void setTimeParking(String timeParking) {
        this.timeParking = timeParking;
    }

    public int getPercentParking() {
        return percentParking;
    }

    public void setPercentParking(int percentParking) {
        this.percentParking = percentParking;
    }

    public int getPetrolLevelStart() {
        return petrolLevelStart;
    }

    public void setPetrolLevelStart(int petrolLevelStart) {
        this.petrolLevelStart = petrolLevelStart;
    }

    public int getPetrolLevelFinish() {
        return petrolLevelFinish;
    }

    public void setPetrolLevelFinish(int petrolLevelFinish) {
        this.petrolLevelFinish = petrolLevelFinish;
    }

    public int getPetrolFillTimes() {
        return petrolFillTimes;
    }

    public void setPetrolFillTimes(int petrolFillTimes) {
        this.petrolFillTimes = petrolFillTimes;
    }

    public int getPetrolEmptyTimes() {
        return petrolEmptyTimes;
    }

    public void setPetrolEmptyTimes(int petrolEmptyTimes) {
        this.petrolEmptyTimes = petrolEmptyTimes;
    }

    public int getPetrolUsed() {
        return petrolUsed;
    }

    public void setPetrolUsed(int petrolUsed) {
        this.petrolUsed = petrolUsed;
    }

    public int getEngineOns() {
        return engineOns;
    }

    public void setEngineOns(int engineOns) {
        this.engineOns = engineOns;
    }

    public int getEngineOffs() {
        return engineOffs;
    }

    public void setEngineOffs(int engineOffs) {
        this.engineOffs = engineOffs;
    }

    public int getSpeedMax() {
        return speedMax;
    }

    public void setSpeedMax(int speedMax) {
        this.speedMax = speedMax;
    }

    public int getSpeedAvr() {
        return speedAvr;
    }

    public void setSpeedAvr(int speedAvr) {
        this.speedAvr = speedAvr;
    }

    public int getSpeedRadar() {
        return speedRadar;
    }

    public void setSpeedRadar(int speedRadar) {
        this.speedRadar = speedRadar;
    }

    /**
     * Prints every field in declaration order, with null timestamps shown as "null"; Reports calls
     * it only when debug logging is on.
     */
    @Override
    public String toString() {
        return "ReportCommonType{" +
                "mObjectId=" + mObjectId +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                ", objectName=" + objectName +
                ", markaName=" + markaName +
                ", plateNumber=" + plateNumber +
                ", dateFromStr=" + dateFromStr +
                ", dateToStr=" + dateToStr +
                ", timeTotal=" + timeTotal +
                ", percentTotal=" + percentTotal +
                ", distanceTotal=" + distanceTotal +
                ", countTrip=" + countTrip +
                ", timeTrip=" + timeTrip +
                ", percentTrip=" + percentTrip +
                ", countParking=" + countParking +
                ", timeParking=" + timeParking +
                ", percentParking=" + percentParking +
                ", petrolLevelStart=" + petrolLevelStart +
                ", petrolLevelFinish=" + petrolLevelFinish +
                ", petrolFillTimes=" + petrolFillTimes +
                ", petrolEmptyTimes=" + petrolEmptyTimes +
                ", petrolUsed=" + petrolUsed +
                ", engineOns=" + engineOns +
                ", engineOffs=" + engineOffs +
                ", speedMax=" + speedMax +
                ", speedAvr=" + speedAvr +
                ", speedRadar=" + speedRadar +
                '}';
    }
}
