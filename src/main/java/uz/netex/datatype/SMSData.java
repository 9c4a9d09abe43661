/*
 * Holds one SMS data record: its codec id, timestamp, device IMEI and an array of GPS elements.
 */
package uz.netex.datatype;

public class SMSData {
    private byte codecId;
    private long timestamp;
    /**
     * Stored apart from the array; nothing here checks that it equals gpsElement.length, and as a
     * byte it can hold at most 127.
     */
    private byte elementCount;
    private long imei;
    private GPSElement[] gpsElement;

    public byte getCodecId() {
        return codecId;
    }

    public void setCodecId(byte codecId) {
        this.codecId = codecId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte getElementCount() {
        return elementCount;
    }

    public void setElementCount(byte elementCount) {
        this.elementCount = elementCount;
    }

    public GPSElement[] getGpsElement() {
        return gpsElement;
    }

    public void setGpsElement(GPSElement[] gpsElement) {
        this.gpsElement = gpsElement;
    }

    public long getImei() {
        return imei;
    }
    public void setImei(long imei) {
        this.imei = imei;
    }
}
