package uz.netex.datatype;

import java.sql.Timestamp;

import uz.netex.dbtables.Staff;

/**
 * One track point of a unit: the position comes from the GPS element and the sensor readings from
 * the IO data, and the accessors below read and write through to those two. A new point starts
 * with an empty GPSElement and IOData, so callers may use getIoData() without setting one first.
 * ioData is public because parsers, receivers and services read it as a field; it is the same
 * object that getIoData() returns.
 */
public class GPSTrackPoint implements Comparable<GPSTrackPoint> {

    /**
     * Starts at 0, not null. DBHandler stores points whose id is null or not positive, then writes
     * the new row id here, so a stored point is not inserted twice.
     */
    private Long id = 0L;
    private GPSElement gpsElement;
    /**
     * Replaced by setIoData(). Every IO accessor below then works on the new object, and a null
     * one makes them throw.
     */
    public IOData ioData;
    /**
     * Set directly or through setGpsUnitBig(). DBHandler fills it from the IMEI only while it is
     * null or 0.
     */
    private Long gpsUnitId = null;
    /**
     * The same holds for the mobject id, set directly or through setMobjectBig().
     */
    private Long mobjectId = null;
    private GpsUnitBig gpsUnitBig = null;
    private MobjectBig mobjectBig = null;
    private Long staffId = null;
    private Staff staff = null;
    private Timestamp regDate = null;
    /**
     * When the server parsed the point; null for points read back from the database.
     */
    private Timestamp parsingDate = null;

    /**
     * Both parts are created here, so the delegating accessors never meet null on a new point.
     */
    public GPSTrackPoint() {
        this.gpsElement = new GPSElement();
        this.ioData = new IOData();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GPSElement getGpsElement() {
        return gpsElement;
    }

    public void setGpsElement(GPSElement gpsElement) {
        this.gpsElement = gpsElement;
    }

    public IOData getIoData() {
        return ioData;
    }

    public void setIoData(IOData ioData) {
        this.ioData = ioData;
    }

    public Long getGpsUnitId() {
        return gpsUnitId;
    }

    public void setGpsUnitId(Long gpsUnitId) {
        this.gpsUnitId = gpsUnitId;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    /**
     * Also sets the gps unit id from the unit, so getGpsUnitId() matches it; a null unit, or one
     * with a null id, leaves the id as it was.
     */
    public void setGpsUnitBig(GpsUnitBig gpsUnitBig) {
        this.gpsUnitBig = gpsUnitBig;
        if (gpsUnitBig != null && gpsUnitBig.getId() != null) {
            this.gpsUnitId = gpsUnitBig.getId();
        }
    }

    /**
     * Also sets the mobject id from the mobject, so getMobjectId() matches it; a null mobject, or
     * one with a null id, leaves the id as it was.
     */
    public void setMobjectBig(MobjectBig mobjectBig) {
        this.mobjectBig = mobjectBig;
        if (mobjectBig != null && mobjectBig.getId() != null) {
            this.mobjectId = mobjectBig.getId();
        }
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    /**
     * Unlike the unit and mobject setters, this does not update staffId; the two are set
     * independently.
     */
    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public void setRegDate(Timestamp regDate) {
        this.regDate = regDate;
    }

    public Timestamp getParsingDate() {
        return parsingDate;
    }

    /**
     * @param parsingDate epoch milliseconds
     */
    public void setParsingDate(long parsingDate) {
        // Takes a primitive, so the parsing date cannot be set back to null through this setter.
        this.parsingDate = new Timestamp(parsingDate);
    }

    // GPS element

    public short getAngle() {
        return gpsElement.getAngle();
    }

    public void setAngle(short angle) {
        gpsElement.setAngle(angle);
    }

    public byte getSatellites() {
        return gpsElement.getSatellites();
    }

    public void setSatellites(byte satellites) {
        gpsElement.setSatellites(satellites);
    }

    public Integer getSpeed() {
        return gpsElement.getSpeed();
    }

    public void setSpeed(Integer speed) {
        gpsElement.setSpeed(speed);
    }

    public long getTimestamp() {
        return gpsElement.getTimestamp();
    }

    public void setTimestamp(long timestamp) {
        gpsElement.setTimestamp(timestamp);
    }

    /**
     * The timestamp as a java.sql.Timestamp; null until setTimestamp was called.
     */
    public Timestamp getDate() {
        return gpsElement.getDate();
    }

    public int getLongitudeInt() {
        return gpsElement.getLongitudeInt();
    }

    public void setLongitudeInt(int longitude) {
        gpsElement.setLongitudeInt(longitude);
    }

    public double getLongitude() {
        return gpsElement.getLongitude();
    }

    public void setLongitude(double longitude) {
        gpsElement.setLongitude(longitude);
    }

    public int getLatitudeInt() {
        return gpsElement.getLatitudeInt();
    }

    public void setLatitudeInt(int latitude) {
        gpsElement.setLatitudeInt(latitude);
    }

    public double getLatitude() {
        return gpsElement.getLatitude();
    }

    public void setLatitude(double latitude) {
        gpsElement.setLatitude(latitude);
    }

    public short getAltitude() {
        return gpsElement.getAltitude();
    }

    public void setAltitude(short altitude) {
        gpsElement.setAltitude(altitude);
    }

    // IO data

    public byte getMovement() {
        return ioData.getMovement();
    }

    public void setMovement(byte movement) {
        ioData.setMovement(movement);
    }

    public byte getEngineOn() {
        return ioData.getEngineOn();
    }

    public void setEngineOn(byte engineOn) {
        ioData.setEngineOn(engineOn);
    }

    public byte getOnline() {
        return ioData.getOnline();
    }

    public void setOnline(byte online) {
        ioData.setOnline(online);
    }

    /**
     * There is no getter here; the value is read back with getIoData().getDat().
     */
    public void setDat(byte dat) {
        ioData.setDat(dat);
    }

    public Integer getBak1() {
        return ioData.getBak1();
    }

    public void setBak1(Integer bak1) {
        ioData.setBak1(bak1);
    }

    public Integer getBak2() {
        return ioData.getBak2();
    }

    public void setBak2(Integer bak2) {
        ioData.setBak2(bak2);
    }

    /**
     * Newest first: a point with a later timestamp sorts before one with an earlier timestamp, so
     * index 0 of a sorted list is the latest point. GPSUnitMap sorts its tracks and binary-searches
     * them with this order. For this at 1000 and o at 2000, the result is 1.
     */
    @Override
    public int compareTo(GPSTrackPoint o) {
        // The sign of the difference is returned rather than the difference, which could overflow
        // an int.
        long temp = o.getTimestamp() - getTimestamp();

        // Equal timestamps give 0, so among points with the same time a binary search may return
        // any one of them.
        if (temp > 0) {
            return 1;
        } else if (temp == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        // Prints only the ids, the parsing date and the two parts. The unit, mobject and staff
        // objects and regDate are left out.
        return "GPSTrackPoint{" +
                "id=" + id +
                ", gpsUnitId=" + gpsUnitId +
                ", mobjectId=" + mobjectId +
                ", staffId=" + staffId +
                ", parsingDate=" + parsingDate +
                ", gpsElement=" + gpsElement +
                ", ioData=" + ioData +
                '}';
    }
}
