package uz.uzgps.protocol.teltonika.datatype;

/**
 * The data field of an AVL packet.
 */
public class AvlDataPacket {
    private final AvlDataArray avlDataArray;

    public AvlDataPacket(AvlDataArray avlDataArray) {
        // The packet holds nothing beyond its record array.
        this.avlDataArray = avlDataArray;
    }

    public AvlDataArray getAvlDataArray() {
        return avlDataArray;
    }
}
