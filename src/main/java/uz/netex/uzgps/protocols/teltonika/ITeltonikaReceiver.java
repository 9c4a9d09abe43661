package uz.netex.uzgps.protocols.teltonika;

import java.util.List;

import uz.uzgps.protocol.teltonika.datatype.AvlTrackData;

/**
 * What a TeltonikaServer hands its packets to; each model's IFmNNNNReceiver is this interface.
 */
public interface ITeltonikaReceiver {

    /**
     * One decoded AVL packet of one unit.
     */
    void trackRevceived(AvlTrackData avlTrackData);

    /**
     * TeltonikaServer calls only trackRevceived, one packet at a time.
     */
    void trackListRevceived(List<AvlTrackData> avlTrackDataList);
}
