/*
 * Bundles a MobjectBig, a GpsUnitBig and a GPSTrackPoint. Which of the three are non-null depends
 * on the constructor used, so callers must check before dereferencing.
 */
package uz.netex.datatype;

public class MobjectBigPoint {
    private MobjectBig mobjectBig;
    private GpsUnitBig gpsUnitBig;
    private GPSTrackPoint track;

    /**
     * Keeps the given MobjectBig and starts a new GPSTrackPoint, but leaves gpsUnitBig null.
     */
    public MobjectBigPoint(MobjectBig mobjectBig) {
        this.mobjectBig = mobjectBig;
        this.track = new GPSTrackPoint();
    }

    public MobjectBigPoint() {
        this.mobjectBig = new MobjectBig();
        this.gpsUnitBig = new GpsUnitBig();
        this.track = new GPSTrackPoint();
    }

    /**
     * Keeps the given track and creates a new MobjectBig; gpsUnitBig stays null here as well.
     */
    public MobjectBigPoint(GPSTrackPoint track) {
        this.mobjectBig = new MobjectBig();
        this.track = track;
    }

    public MobjectBig getMobjectBig() {
        return mobjectBig;
    }

    public void setMobjectBig(MobjectBig mobjectBig) {
        this.mobjectBig = mobjectBig;
    }

    public GPSTrackPoint getTrack() {
        return track;
    }

    public void setTrack(GPSTrackPoint track) {
        this.track = track;
    }

    public GpsUnitBig getGpsUnitBig() {
        return gpsUnitBig;
    }

    public void setGpsUnitBig(GpsUnitBig gpsUnitBig) {
        this.gpsUnitBig = gpsUnitBig;
    }

    @Override
    public String toString() {
        // gpsUnitBig is left out of the string, so it never appears in log output.
        return "MobjectBigPoint{" +
                "mobjectBig=" + mobjectBig +
                ", track=" + track +
                '}';
    }
}
