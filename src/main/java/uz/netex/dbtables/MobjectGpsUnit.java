/*
 * Pairs one mobject with one GPS unit and a track point, as a plain holder with getters, setters
 * and a text form. The no-argument constructor fills all three with fresh empty objects. Callers
 * of getTrack must therefore handle both a filled and a null track, depending on which constructor
 * was used.
 */
package uz.netex.dbtables;

import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.MobjectBig;

public class MobjectGpsUnit {
    private MobjectBig mobject;
    private GpsUnitBig gpsUnit;
    private GPSTrackPoint track;

    // No-arguments constructor
    public MobjectGpsUnit() {
        this.mobject = new MobjectBig();
        this.gpsUnit = new GpsUnitBig();
        this.track = new GPSTrackPoint();
    }

    // Constructor with mobject and gpsUnit; track stays unset
    public MobjectGpsUnit(MobjectBig mobject, GpsUnitBig gpsUnit) {
        this.mobject = mobject;
        this.gpsUnit = gpsUnit;
    }

    // Getters and setters

    public GPSTrackPoint getTrack() {
        return track;
    }

    public void setTrack(GPSTrackPoint track) {
        this.track = track;
    }

    public MobjectBig getMobject() {
        return mobject;
    }

    public void setMobject(MobjectBig mobject) {
        this.mobject = mobject;
    }

    public GpsUnitBig getGpsUnit() {
        return gpsUnit;
    }

    public void setGpsUnit(GpsUnitBig gpsUnit) {
        this.gpsUnit = gpsUnit;
    }

    // Override toString() method
    @Override
    public String toString() {
        // Each field is rendered through its own toString, so a track left null by the
        // two-argument constructor prints as "null".
        return "MobjectGpsUnit{mobject=" + mobject + ", gpsUnit=" + gpsUnit + ", track=" +track + "}";
    }
}
