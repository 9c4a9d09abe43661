/*
 * Bundles a MobjectBig, a GpsUnitBig and a GPSTrackPoint. The no-argument constructor creates all
 * three, while the two-argument one stores the given pair and leaves track unset.
 */
package uz.netex.datatype;

public class MobjectGpsUnitBig {
    private MobjectBig mobjectBig;
    private GpsUnitBig gpsUnitBig;
    private GPSTrackPoint track;

    public MobjectGpsUnitBig() {
        this.mobjectBig = new MobjectBig();
        this.gpsUnitBig = new GpsUnitBig();
        this.track = new GPSTrackPoint();
    }

    /**
     * track stays null here until setTrack is called, so getTrack can return null for objects
     * built this way.
     */
    public MobjectGpsUnitBig(MobjectBig mobjectBig, GpsUnitBig gpsUnitBig) {
        this.mobjectBig = mobjectBig;
        this.gpsUnitBig = gpsUnitBig;
    }

    public GPSTrackPoint getTrack() {
        return track;
    }

    public void setTrack(GPSTrackPoint track) {
        this.track = track;
    }

    public MobjectBig getMobjectBig() {
        return mobjectBig;
    }

    public void setMobjectBig(MobjectBig mobjectBig) {
        this.mobjectBig = mobjectBig;
    }

    public GpsUnitBig getGpsUnitBig() {
        return gpsUnitBig;
    }

    public void setGpsUnitBig(GpsUnitBig gpsUnitBig) {
        this.gpsUnitBig = gpsUnitBig;
    }

    @Override
    public String toString() {
        // The label reads MobjectGpsUnit rather than the class name, and all three fields are
        // printed.
        return "MobjectGpsUnit{" +
                "mobjectBig=" + mobjectBig +
                ", gpsUnitBig=" + gpsUnitBig +
                ", track=" + track +
                '}';
    }
}
