package uz.netex.datatype;

/**
 * numberOfData is stored apart from avlData, and nothing here keeps it equal to the array length.
 */
public class AVLDataArray {
    private byte codecID;
    private byte numberOfData;
    private AVLData[] avlData;

    /**
     * avlData stays null until set, and toString never reads it.
     */
    public AVLDataArray() {
    }

    /**
     * @return the codecID
     */
    public byte getCodecID() {
        return codecID;
    }

    /**
     * @param codecID the codecID to set
     */
    public void setCodecID(byte codecID) {
        this.codecID = codecID;
    }

    /**
     * @return the numberOfData
     */
    public byte getNumberOfData() {
        return numberOfData;
    }

    /**
     * @param numberOfData the numberOfData to set
     */
    public void setNumberOfData(byte numberOfData) {
        this.numberOfData = numberOfData;
    }

    /**
     * @return the avlData
     */
    public AVLData[] getAvlData() {
        return avlData;
    }

    /**
     * @param avlData the avlData to set
     */
    public void setAvlData(AVLData[] avlData) {
        this.avlData = avlData;
    }

    public String toString() {
        return "codec id: " + this.codecID + ", number of data: " + this.numberOfData;
    }
}
