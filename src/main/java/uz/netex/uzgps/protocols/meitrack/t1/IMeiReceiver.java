package uz.netex.uzgps.protocols.meitrack.t1;

import java.util.List;

/**
 * What a MeiServer hands its decoded positions to.
 */
public interface IMeiReceiver {

    /**
     * One position (AAA) line of one unit.
     */
    void trackRevceived(MeiTrackData meiTrackData);

    /**
     * A batch of positions. MeiServer itself only calls trackRevceived.
     */
    void trackListRevceived(List<MeiTrackData> meiTrackDataList);
}
