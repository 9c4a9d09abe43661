package uz.uzgps.protocol.teltonika.datatype;

import uz.netex.datatype.AVLData;

/**
 * One AVL record: a view of an AVLData decoded by AVLDataParser, with its GPS element and IO
 * element flattened. IO ids are the raw wire bytes, so ids above 127 are negative, e.g.
 * (byte)181.
 */
public class AvlData {
    private final AVLData avlData;

    public AvlData(AVLData avlData) {
        // Nothing is copied. Each getter reads the wrapped AVLData when it is called.
        this.avlData = avlData;
    }

    /**
     * Epoch milliseconds.
     */
    public long getTimestamp() {
        return avlData.getTimestamp();
    }

    public double getLatitudeDouble() {
        return avlData.getGpsElement().getLatitude();
    }

    public double getLongitudeDouble() {
        return avlData.getGpsElement().getLongitude();
    }

    public short getAltitude() {
        return avlData.getGpsElement().getAltitude();
    }

    public short getAngle() {
        return avlData.getGpsElement().getAngle();
    }

    public byte getSatellites() {
        return avlData.getGpsElement().getSatellites();
    }

    /**
     * km/h.
     */
    public short getSpeed() {
        // The boxed speed is narrowed to short.
        return avlData.getGpsElement().getSpeed().shortValue();
    }

    /**
     * Null when the record has no 1-byte IO value with this id; likewise for N2, N4 and N8.
     */
    public Byte getN1Value(byte id) {
        // Pass the raw byte. For IO id 181 that is (byte)181, which is -75.
        return avlData.getIoElement().getN1Value(id);
    }

    public Short getN2Value(byte id) {
        return avlData.getIoElement().getN2Value(id);
    }

    public Integer getN4Value(byte id) {
        return avlData.getIoElement().getN4Value(id);
    }

    public Long getN8Value(byte id) {
        return avlData.getIoElement().getN8Value(id);
    }
}
