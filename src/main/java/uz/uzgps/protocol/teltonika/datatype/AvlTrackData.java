package uz.uzgps.protocol.teltonika.datatype;

/**
 * One AVL packet received from a unit, with the IMEI of its connection.
 */
public class AvlTrackData {
    public final AvlImei avlImei;
    public final AvlDataPacket avlDataPacket;

    public AvlTrackData(AvlImei avlImei, AvlDataPacket avlDataPacket) {
        // Built once per packet, and the packets of one connection share the same AvlImei.
        this.avlImei = avlImei;
        this.avlDataPacket = avlDataPacket;
    }
}
