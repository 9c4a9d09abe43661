/*
 * Holds a TCP packet's AVL length, IMEI string and CRC, plus its AVL data array and the unit id
 * and unit type id linked to it.
 */
package uz.netex.datatype;

public class TCPPacketHeader {
    private int AVLLength;
    private long imei;
    private String imeiStr;
    private int CRC;
    private AVLDataArray avlDataArray = null;

    private Long unitId;
    private Long unitTypeId;

    /**
     * Sets non-null defaults, an empty IMEI string and zero ids, so callers can read them before
     * any setter runs. Only avlDataArray stays null until it is set.
     */
    public TCPPacketHeader() {
        AVLLength = 0;
        imei = 0;
        imeiStr = "";
        CRC = 0;
        unitId = 0l;
        unitTypeId = 0l;
    }

    public int getAVLLength() {
        return AVLLength;
    }

    public void setAVLLength(int AVLLength) {
        this.AVLLength = AVLLength;
    }

    public void setImeiStr(String imeiStr) {
        this.imeiStr = imeiStr;
    }
    public String getImeiStr() {
        return imeiStr;
    }
    public void setCRC(int CRC) {
        this.CRC = CRC;
    }
    public int getCRC() {
        return CRC;
    }

    public AVLDataArray getAvlDataArray() {
        return avlDataArray;
    }

    public void setAvlDataArray(AVLDataArray avlDataArray) {
        this.avlDataArray = avlDataArray;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getUnitTypeId() {
        return unitTypeId;
    }

    public void setUnitTypeId(Long unitTypeId) {
        this.unitTypeId = unitTypeId;
    }
}
