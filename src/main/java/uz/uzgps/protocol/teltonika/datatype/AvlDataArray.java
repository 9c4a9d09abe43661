package uz.uzgps.protocol.teltonika.datatype;

import uz.netex.datatype.AVLDataArray;

/**
 * The records of one AVL packet, in the order the unit sent them.
 */
public class AvlDataArray {
    private final int numberOfData;
    private final AvlData[] avlData;

    /**
     * Wraps an array decoded by AVLDataParser.
     */
    public AvlDataArray(AVLDataArray decoded) {
        // Taken from the decoded count and kept apart from avlData.length. The server answers with
        // this value.
        this.numberOfData = decoded.getNumberOfData();
        this.avlData = new AvlData[decoded.getAvlData().length];
        for (int i = 0; i < avlData.length; i++) {
            // Wrapped one by one, in the order received.
            avlData[i] = new AvlData(decoded.getAvlData()[i]);
        }
    }

    public int getNumberOfData() {
        return numberOfData;
    }

    public AvlData[] getAvlData() {
        return avlData;
    }
}
