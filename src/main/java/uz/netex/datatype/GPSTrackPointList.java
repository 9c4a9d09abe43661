/*
 * Collects GPSTrackPoint objects under one imei string; a new instance starts with an empty
 * ArrayList and an empty imei, and points are added one at a time through the single-point
 * setGpsTrackPoint.
 */
package uz.netex.datatype;

import java.util.ArrayList;
import java.util.List;

public class GPSTrackPointList {

    public String imei = "";
    public List<GPSTrackPoint> gpsTrackPoints = null;

    public GPSTrackPointList() {
        gpsTrackPoints = new ArrayList<GPSTrackPoint>();
        imei = "";
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public List<GPSTrackPoint> getGpsTrackPoints() {
        return gpsTrackPoints;
    }

    public void setGpsTrackPoints(List<GPSTrackPoint> gpsTrackPoints) {
        this.gpsTrackPoints = gpsTrackPoints;
    }

    /**
     * Appends rather than replaces, and silently ignores a null point, so size() counts only the
     * non-null points added this way.
     */
    public void setGpsTrackPoint(GPSTrackPoint gpsTrackPoint) {
        if (gpsTrackPoint != null) {
            this.gpsTrackPoints.add(gpsTrackPoint);
        }
    }

    /**
     * Reads rather than writes: returns the point at index and throws IndexOutOfBoundsException
     * for an index outside 0 to size()-1.
     */
    public GPSTrackPoint setGpsTrackPoint(int index) {
        return gpsTrackPoints.get(index);
    }

    public int size() {
        return gpsTrackPoints.size();
    }
}
