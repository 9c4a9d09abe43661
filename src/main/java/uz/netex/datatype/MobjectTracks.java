/*
 * Pairs a MobjectBig with a list of GPSTrackPoint entries; both start null, and the list reference
 * is stored and returned as given, without a copy.
 */
package uz.netex.datatype;

import java.util.List;

public class MobjectTracks {
    private MobjectBig mobject = null;
    private List<GPSTrackPoint> tracks = null;

    public MobjectBig getMobject() {
        return mobject;
    }

    public void setMobject(MobjectBig mobject) {
        this.mobject = mobject;
    }

    public List<GPSTrackPoint> getTracks() {
        return tracks;
    }

    public void setTracks(List<GPSTrackPoint> tracks) {
        this.tracks = tracks;
    }

    @Override
    public String toString() {
        return "MobjectTracks{" +
                "mobject=" + mobject +
                ", tracks=" + tracks +
                '}';
    }
}
