/*
 * Stores I/O property values keyed by a byte id in four maps grouped by value width (byte, short,
 * int, long), alongside a count per group and a total. The put methods create a group's HashMap on
 * first use, insert the value and then recompute the counts from the map sizes, so counts follow
 * entries added that way. The map setters and count setters assign directly without recomputing,
 * so counts set or replaced that way can disagree with the maps until the next put call. The
 * getNxValue methods return null when the id, the group map or the key is missing.
 */
package uz.netex.datatype;

import java.util.HashMap;
import java.util.Map;

public class IOElement {
    /**
     * Sequential codes 1 to 4 for the four groups, so N4 is 3 and N8 is 4 rather than the byte
     * widths their names suggest; no method in this class reads them.
     */
    public static final int N1 = 1;
    public static final int N2 = 2;
    public static final int N4 = 3;
    public static final int N8 = 4;
    private byte eventIoID;
    /**
     * Sum of the four group counts as last recomputed by calculateCounts, or whatever
     * setNOfTotalIo stored.
     */
    private byte NOfTotalIo;
    private byte N1OfOneByteIo;
    private byte N2OfTwoBytesIo;
    private byte N4OfFourBytesIo;
    private byte N8OfEightBytesIo;
    /**
     * All four maps stay null until a put method creates them or a setter assigns one; their
     * getters return them as raw Map types.
     */
    private Map<Byte, Byte> N1Properties;
    private Map<Byte, Short> N2Properties;
    private Map<Byte, Integer> N4Properties;
    private Map<Byte, Long> N8Properties;

    public IOElement() {
    }

    /**
     * @return the iOID
     */
    public byte getEventIoID() {
        return eventIoID;
    }

    /**
     * @param ioid the iOID to set
     */
    public void setEventIoID(byte ioid) {
        this.eventIoID = ioid;
    }

    /**
     * @return the N
     */
    public byte getNOfTotalIo() {
        return NOfTotalIo;
    }

    /**
     * @param N the N to set
     */
    public void setNOfTotalIo(byte N) {
        this.NOfTotalIo = N;
    }

    /**
     * @return the n1OfOneByteIo
     */
    public byte getN1OfOneByteIo() {
        return N1OfOneByteIo;
    }

    /**
     * @param n1OfOneByteIo the n1OfOneByteIo to set
     */
    public void setN1OfOneByteIo(byte n1OfOneByteIo) {
        N1OfOneByteIo = n1OfOneByteIo;
    }

    /**
     * @return the n2OfTwoBytesIo
     */
    public byte getN2OfTwoBytesIo() {
        return N2OfTwoBytesIo;
    }

    /**
     * @param n2OfTwoBytesIo the n2OfTwoBytesIo to set
     */
    public void setN2OfTwoBytesIo(byte n2OfTwoBytesIo) {
        N2OfTwoBytesIo = n2OfTwoBytesIo;
    }

    /**
     * @return the n4OfFourBytesIo
     */
    public byte getN4OfFourBytesIo() {
        return N4OfFourBytesIo;
    }

    /**
     * @param n4OfFourBytesIo the n4OfFourBytesIo to set
     */
    public void setN4OfFourBytesIo(byte n4OfFourBytesIo) {
        N4OfFourBytesIo = n4OfFourBytesIo;
    }

    /**
     * @return the n8OfEightBytesIo
     */
    public byte getN8OfEightBytesIo() {
        return N8OfEightBytesIo;
    }

    /**
     * @param n8OfEightBytesIo the n8OfEightBytesIo to set
     */
    public void setN8OfEightBytesIo(byte n8OfEightBytesIo) {
        N8OfEightBytesIo = n8OfEightBytesIo;
    }

    /**
     * @return the n1Properties
     */
    public Map getN1Properties() {
        return N1Properties;
    }

    /**
     * @param n1Properties the n1Properties to set
     */
    public void setN1Properties(Map<Byte, Byte> n1Properties) {
        N1Properties = n1Properties;
    }

    /**
     * @return the n2Properties
     */
    public Map getN2Properties() {
        return N2Properties;
    }

    /**
     * @param n2Properties the n2Properties to set
     */
    public void setN2Properties(Map<Byte, Short> n2Properties) {
        N2Properties = n2Properties;
    }

    /**
     * @return the n4Properties
     */
    public Map getN4Properties() {
        return N4Properties;
    }

    /**
     * @param n4Properties the n4Properties to set
     */
    public void setN4Properties(Map<Byte, Integer> n4Properties) {
        N4Properties = n4Properties;
    }

    /**
     * @return the n8Properties
     */
    public Map getN8Properties() {
        return N8Properties;
    }

    /**
     * @param n8Properties the n8Properties to set
     */
    public void setN8Properties(Map<Byte, Long> n8Properties) {
        N8Properties = n8Properties;
    }

    /**
     * Returns null when paramNumber is null, the one-byte map has not been created yet, or the id
     * is not present; the other three get methods follow the same checks for their own map.
     */
    public Byte getN1Value(Byte paramNumber) {
        if ((paramNumber != null) && (this.N1Properties != null)
                && (this.N1Properties.containsKey(paramNumber))) {
            return this.N1Properties.get(paramNumber);
        }
        return (null);
    }

    /**
     * Creates the one-byte map on first use; put replaces any value already stored under the same
     * key, so a duplicate key leaves the count unchanged, and calculateCounts runs after every
     * call so the counts match the maps.
     */
    public void put1BValue(byte key, byte value) {
        if (this.N1Properties == null) {
            this.N1Properties = new HashMap();
        }
        this.N1Properties.put(key, value);
        this.calculateCounts();
    }

    public Short getN2Value(Byte paramNumber) {
        if ((paramNumber != null) && (this.N2Properties != null)
                && (this.N2Properties.containsKey(paramNumber))) {
            return this.N2Properties.get(paramNumber);
        }
        return (null);
    }

    /**
     * Same lazy creation and recount as put1BValue, for the two-byte group.
     */
    public void put2BValue(byte key, short value) {
        if (this.N2Properties == null) {
            this.N2Properties = new HashMap();
        }
        this.N2Properties.put(key, value);
        this.calculateCounts();
    }

    public Integer getN4Value(Byte paramNumber) {
        if ((paramNumber != null) && (this.N4Properties != null)
                && (this.N4Properties.containsKey(paramNumber))) {
            return this.N4Properties.get(paramNumber);
        }
        return (null);
    }

    /**
     * Same lazy creation and recount as put1BValue, for the four-byte group.
     */
    public void put4BValue(byte key, int value) {
        if (this.N4Properties == null) {
            this.N4Properties = new HashMap();
        }
        this.N4Properties.put(key, value);
        this.calculateCounts();
    }

    public Long getN8Value(Byte paramNumber) {
        if ((paramNumber != null) && (this.N8Properties != null)
                && (this.N8Properties.containsKey(paramNumber))) {
            return this.N8Properties.get(paramNumber);
        }
        return (null);
    }

    /**
     * Same lazy creation and recount as put1BValue, for the eight-byte group.
     */
    public void put8BValue(byte key, long value) {
        if (this.N8Properties == null) {
            this.N8Properties = new HashMap();
        }
        this.N8Properties.put(key, value);
        this.calculateCounts();
    }

    /**
     * Recomputes each count from its map size, skipping a group whose map is null so its
     * previously set count is kept. Each size and the total are cast to byte and wrap past 127:
     * 100 one-byte plus 30 two-byte entries give a total of 130, stored as -126.
     */
    private void calculateCounts() {
        if (this.N1Properties != null) {
            this.N1OfOneByteIo = (byte) this.N1Properties.size();
        }
        if (this.N2Properties != null) {
            this.N2OfTwoBytesIo = (byte) this.N2Properties.size();
        }
        if (this.N4Properties != null) {
            this.N4OfFourBytesIo = (byte) this.N4Properties.size();
        }
        if (this.N8Properties != null) {
            this.N8OfEightBytesIo = (byte) this.N8Properties.size();
        }
        this.NOfTotalIo = (byte) (N1OfOneByteIo + N2OfTwoBytesIo + N4OfFourBytesIo + N8OfEightBytesIo);
    }

    /**
     * Reports only the counts, not the stored values.
     */
    public String toString() {
        return "N=" + this.NOfTotalIo + ", N1=" + this.N1OfOneByteIo + ", N2=" + this.N2OfTwoBytesIo
                + ", N4=" + this.N4OfFourBytesIo + ", N8=" + this.N8OfEightBytesIo;
    }
}
