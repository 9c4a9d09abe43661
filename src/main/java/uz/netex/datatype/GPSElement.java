package uz.netex.datatype;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Location comes from GpsPoint. Here -1 in lac, cellId, signalQuality and operatorCode means no
 * value was set.
 */
public class GPSElement extends GpsPoint {

    private Logger log = Logger.getLogger(GPSElement.class);

    private short angle;
    private byte satellites;
    private Integer speed;
    private long timestamp;
    private Timestamp date;
    private int lac;
    private int cellId;
    private byte signalQuality;
    private int operatorCode;

    public GPSElement() {
        super();

        this.angle = 0;
        this.satellites = 0;
        // Speed is a boxed Integer that starts at 0, but setSpeed(Integer) accepts null.
        this.speed = 0;
        this.timestamp = 0;
        this.lac = -1;
        this.cellId = -1;
        this.signalQuality = -1;
        this.operatorCode = -1;
    }

    /**
     * @return the angle
     */
    public short getAngle() {
        return angle;
    }

    /**
     * @param angle the angle to set
     */
    public void setAngle(short angle) {
        this.angle = angle;
    }

    /**
     * @return the satellites
     */
    public byte getSatellites() {
        return satellites;
    }

    /**
     * @param satellites the satellites to set
     */
    public void setSatellites(byte satellites) {
        this.satellites = satellites;
    }

    /**
     * @return the speed
     */
    public Integer getSpeed() {
        return speed;
    }

    /**
     * @param speed the speed to set
     */
    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // date is only filled in here, so getDate returns null until a timestamp is set. The value
        // is read as epoch milliseconds, for example 1000 gives one second after 1970-01-01 UTC.
        this.date = new Timestamp(this.timestamp);
    }

    /**
     * @return the date
     */
    public Timestamp getDate() {
        return date;
    }

    /**
     * @return the lac
     */
    public int getLac() {
        return lac;
    }

    /**
     * @param lac the lac to set
     */
    public void setLac(int lac) {
        this.lac = lac;
    }

    /**
     * @return the cellId
     */
    public int getCellId() {
        return cellId;
    }

    /**
     * @param cellId the cellId to set
     */
    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    /**
     * @return the signalQuality
     */
    public byte getSignalQuality() {
        return signalQuality;
    }

    /**
     * @param signalQuality the signalQuality to set
     */
    public void setSignalQuality(byte signalQuality) {
        this.signalQuality = signalQuality;
    }

    /**
     * @return the operatorCode
     */
    public int getOperatorCode() {
        return operatorCode;
    }

    /**
     * @param operatorCode the operatorCode to set
     */
    public void setOperatorCode(int operatorCode) {
        this.operatorCode = operatorCode;
    }

    /**
     * A short argument selects this overload, and the value is boxed into the Integer field.
     */
    public void setSpeed(short s) {
        this.setSpeed(Integer.valueOf(s));
    }

    @Override
    public String toString() {
        return "GPSElement{" +
                "log=" + log +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", angle=" + angle +
                ", satellites=" + satellites +
                ", speed=" + speed +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", lac=" + lac +
                ", cellId=" + cellId +
                ", signalQuality=" + signalQuality +
                ", operatorCode=" + operatorCode +
                '}';
    }
}
