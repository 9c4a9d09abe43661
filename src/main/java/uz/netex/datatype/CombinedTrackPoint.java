/*
 * Pairs one GPSTrackPoint with one LastPointDataHelper so both travel and print as a single value;
 * it holds plain references with no defaults, so either field stays null until its setter is
 * called.
 */
package uz.netex.datatype;

public class CombinedTrackPoint {

    private GPSTrackPoint gpsTrackPoint;
    private LastPointDataHelper lastPointDataHelper;

    public GPSTrackPoint getGpsTrackPoint() {
        return gpsTrackPoint;
    }

    public void setGpsTrackPoint(GPSTrackPoint gpsTrackPoint) {
        this.gpsTrackPoint = gpsTrackPoint;
    }

    public LastPointDataHelper getLastPointDataHelper() {
        return lastPointDataHelper;
    }

    public void setLastPointDataHelper(LastPointDataHelper lastPointDataHelper) {
        this.lastPointDataHelper = lastPointDataHelper;
    }

    @Override
    public String toString() {
        return "CombinedTrackPoint{" +
                "gpsTrackPoint=" + gpsTrackPoint +
                ", lastPointDataHelper=" + lastPointDataHelper +
                '}';
    }
}
