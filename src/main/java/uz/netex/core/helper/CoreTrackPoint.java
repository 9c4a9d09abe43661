/*
 * Holds GPS track points in memory per mobject id, plus a settable list, with no database loading;
 * callers store and read whole lists.
 */
package uz.netex.core.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uz.netex.datatype.GPSTrackPoint;

public class CoreTrackPoint {

    private static CoreTrackPoint instance;
    private List<GPSTrackPoint> gpsTrackPointList;
    private Map<Long, GPSTrackPoint> gpsTrackPointMap;
    private HashMap<Long, ArrayList<GPSTrackPoint>> gpsTrackPoints = new HashMap<>();

    private CoreTrackPoint() {
    }

    public static synchronized CoreTrackPoint getInstance() {
        if (instance == null) {
            instance = new CoreTrackPoint();
        }
        return instance;
    }

    public List<GPSTrackPoint> getGPSTrackPointList() {
        return this.gpsTrackPointList;
    }

    public void setGPSTrackPointList(List<GPSTrackPoint> gpsTrackPointList) {
        this.gpsTrackPointList = gpsTrackPointList;
    }

    /**
     * @return 0 when stored, 1 when the mobject id is missing
     */
    public int putGpsTrackPoints(Long mobjectId, ArrayList<GPSTrackPoint> list) {
        // The map is created with the object and never reassigned, so only a null mobject id
        // returns 1.
        if (mobjectId == null || gpsTrackPoints == null) {
            return 1;
        } else {
            // An existing list for the mobject is replaced, not merged, and a null list may be
            // stored.
            this.gpsTrackPoints.put(mobjectId, list);
            return 0;
        }
    }

    /**
     * Returns null both for an unknown id and for an id that was stored with a null list.
     */
    public ArrayList<GPSTrackPoint> getGpsTrackPointsByMobjectId(Long mobjectId) {
        if (mobjectId != null) {
            if (gpsTrackPoints != null && gpsTrackPoints.containsKey(mobjectId)) {
                return gpsTrackPoints.get(mobjectId);
            }
        }
        return null;
    }
}
