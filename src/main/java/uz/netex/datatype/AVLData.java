package uz.netex.datatype;

/**
 * Holds one record: a priority byte plus a GPS element and an IO element, both created non-null by
 * the constructor.
 */
public class AVLData {
    /**
     * The record priority byte as sent by the tracker.
     */
    public static byte LOW_PRIORITY = 0;
    public static byte HIGH_PRIORITY = 1;
    public static byte PANIC_PRIORITY = 2;
    public static byte SECURITY_PRIORITY = 3;
    public static byte PRIORITY_GH3000_TRACK_POINT = 0;
    public static byte PRIORITY_GH3000_PERIODIC_POINT = 1;
    public static byte PRIORITY_GH3000_ALARM_POINT = 2;
    public static byte PRIORITY_GH3000_RESERVED = 3;
    private byte priority;
    private GPSElement gpsElement;
    private IOElement ioElement;

    public AVLData() {
        // LOW_PRIORITY is 0 unless some other code assigns it first.
        this.priority = LOW_PRIORITY;
        this.gpsElement = new GPSElement();
        this.ioElement = new IOElement();
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        // The timestamp lives only in the GPS element, so replacing it through setGpsElement also
        // replaces the timestamp.
        return this.gpsElement.getTimestamp();
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.gpsElement.setTimestamp(timestamp);
    }

    /**
     * @return the priority
     */
    public byte getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(byte priority) {
        this.priority = priority;
    }

    /**
     * @return the gpsElement
     */
    public GPSElement getGpsElement() {
        return gpsElement;
    }

    /**
     * @param gpsElement the gpsElement to set
     */
    public void setGpsElement(GPSElement gpsElement) {
        this.gpsElement = gpsElement;
    }

    /**
     * @return the ioElement
     */
    public IOElement getIoElement() {
        return ioElement;
    }

    /**
     * @param ioElement the ioElement to set
     */
    public void setIoElement(IOElement ioElement) {
        this.ioElement = ioElement;
    }

    public String toString() {
        return "timestamp=" + this.gpsElement.getTimestamp() + ", priority=" + this.priority;
    }
}
