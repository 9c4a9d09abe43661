/*
 * Tracks whether each GPS unit is inside or outside the POIs and geofences its monitored object
 * has access to, and raises entry or exit alerts when that status changes. handleLocation puts
 * track points on a queue from any thread, and run takes them one at a time. For each point, run
 * looks up the unit's object and its access lists, tests each shape, and compares the result with
 * the last notification stored for that shape and unit. A change goes to one of the
 * poiNotificationSave overloads, which may persist and publish an alert depending on the access
 * type. It then always stores the new notification as current status and updates the per-unit list
 * of shapes the unit is in. The isGpsUintIn and getGpsUnit list methods let other callers read
 * that state.
 */
package uz.netex.service;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.common.Common;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGeofence;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectNotifications;
import uz.netex.core.helper.CorePoi;
import uz.netex.core.module.CoreGeometry;
import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GeofenceAccess;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.PoiAccess;
import uz.netex.datatype.PoiNotification;
import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.GeofencePoint;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.dbtables.Poi;

/**
 * Single instance, obtained through getInstance. run is the only code path that writes the status
 * maps and the per-unit shape lists; the public query methods only read them.
 */
public class PoiNotificationService implements Runnable {
    private Logger log = org.apache.log4j.Logger.getLogger(PoiNotificationService.class);
    private static PoiNotificationService instance = null;
    /**
     * Unbounded queue between producers calling handleLocation and the consumer loop in run;
     * points are processed in the order they were put.
     */
    private LinkedBlockingQueue<GPSTrackPoint> linkedBlockingQueue = new LinkedBlockingQueue<GPSTrackPoint>();
    private CoreMobjectNotifications coreMobjectNotifications = null;

    public CorePoi corePoi;

    public CoreGeometry coreGeometry;
    public CoreGeofence coreGeofence;

    // Current status for Pois and GpsUnits
    private Map<Long, Map<Long, PoiNotification>> poiGpsUnitStatusMap = null;
    // List of Poi for Gps Unit
    private Map<Long, List<Poi>> gpsUnitPoiList = null;
    private Map<Long, Map<Long, List<PoiNotification>>> poiGpsUnitList;

    // Current status for Geofences and GpsUnits
    private Map<Long, Map<Long, PoiNotification>> geofenceGpsUnitStatusMap = null;
    // List of Geofences for Gps Unit
    private Map<Long, List<Geofence>> gpsUnitGeofenceList = null;
    private Map<Long, Map<Long, List<PoiNotification>>> geofenceGpsUnitList;

    // Reference to GPSUnitMap
    private GPSUnitMap gpsUnitMap = GPSUnitMap.getInstance();

    /**
     * Creates empty status maps and caches the core singletons. The per-unit shape lists stay null
     * until the first entry is recorded.
     */
    private PoiNotificationService() {
        this.linkedBlockingQueue = new LinkedBlockingQueue<GPSTrackPoint>();
        this.poiGpsUnitStatusMap = new HashMap<Long, Map<Long, PoiNotification>>();
        this.poiGpsUnitList = new HashMap<Long, Map<Long, List<PoiNotification>>>();
        this.geofenceGpsUnitStatusMap = new HashMap<Long, Map<Long, PoiNotification>>();
        this.geofenceGpsUnitList = new HashMap<Long, Map<Long, List<PoiNotification>>>();
        this.corePoi = CorePoi.getInstance();
        this.coreGeometry = CoreGeometry.getInstance();
        this.coreGeofence = CoreGeofence.getInstance();
        this.coreMobjectNotifications = CoreMobjectNotifications.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PoiNotificationService getInstance() {
        if (instance == null) {
            instance = new PoiNotificationService();
        }
        return instance;
    }

    /**
     * Null points are ignored. The queue has no capacity bound, so put does not wait for room. If
     * the calling thread is interrupted, the point is dropped after logging.
     */
    public void handleLocation(GPSTrackPoint trackPoint) {
        try {
            if (trackPoint != null) {
                this.linkedBlockingQueue.put(trackPoint);
            }
        } catch (InterruptedException ex) {
            log.error("Cannot put Track point to Poi Notification Service");
        }
    }

    @Override
    public void run() {
        log.info("PoiNotificationService run");
        // Loops forever: take blocks until a point arrives, and an interrupt is logged before the
        // loop continues with the next take. An unchecked exception thrown inside the body is not
        // caught here and leaves run.
        while (true) {
            GPSTrackPoint trackPoint;
            try {
                trackPoint = linkedBlockingQueue.take();
                MobjectBig mobjectBig = CoreMobjectBig.getInstance().getByUnitId(trackPoint.getGpsUnitId());
                // Points from units with no mapped object, or with an object that has no id, are
                // dropped, because access lists are looked up by object id.
                if ((mobjectBig != null) && (mobjectBig.getId() != null)) {
                    //--------------------------------------------------------------------------------------
                    //  Working with Poi
                    List<PoiAccess> accessesList = corePoi.getAccessListByMobject(mobjectBig.getId());
                    if ((accessesList != null) && (accessesList.size() > 0)) {
                        for (PoiAccess poiAccess : accessesList) {
                            Poi poi = corePoi.getPoiByAccess(poiAccess);
                            if ((poi == null) || (poiAccess == null)) {
                                continue;
                            }
                            PoiNotification poiNotification = getLastPoiNotification(poi, trackPoint);
                            boolean pointInsidePoi = isTrackPointInPoi(poi, trackPoint);
                            // A transition is evaluated only when the stored status time is
                            // strictly before this point's date, so a point at the same or an
                            // earlier time is ignored. If the status has not changed (inside with
                            // direction 1, outside with 2), nothing is saved and the stored time
                            // stays at the last change.
                            if ((poiNotification != null) && poiNotification.getTime().before(trackPoint.getDate())) {
                                if (poiNotification.getDirection() == 1) {
                                    // Unit was in Poi
                                    if (!pointInsidePoi) {
                                        // Unit leaves Poi
                                        poiNotificationSave(poi, trackPoint, 2, poiAccess.getType(), true);
                                    }
                                }
                                // Unit was out of Poi
                                else if (pointInsidePoi) {
                                    // Unit enters Poi
                                    poiNotificationSave(poi, trackPoint, 1, poiAccess.getType(), true);
                                }
                            }
                            // First point seen for this POI and unit. An inside point records an
                            // entry and may alert. An outside point only records direction 2 as
                            // the starting status, with no alert, so a unit that was never inside
                            // produces no exit alert.
                            if (poiNotification == null) {
                                if (pointInsidePoi) {
                                    poiNotificationSave(poi, trackPoint, 1, poiAccess.getType(), true);
                                } else {
                                    poiNotificationSave(poi, trackPoint, 2, poiAccess.getType(), false);
                                }
                            }
                        }
                    }
                    //--------------------------------------------------------------------------------------
                    //  Working with Geofences
                    List<GeofenceAccess> geofenceAccessesList = coreGeofence.getAccessListByMobject(mobjectBig.getId());
                    if ((geofenceAccessesList != null) && (geofenceAccessesList.size() > 0)) {
                        for (GeofenceAccess geofenceAccess : geofenceAccessesList) {
                            Geofence geofence = coreGeofence.getGeofenceByAccess(geofenceAccess);
                            if ((geofence == null) || (geofenceAccess == null)) {
                                continue;
                            }
                            PoiNotification poiNotification = getLastGeofenceNotification(geofence, trackPoint);
                            boolean pointInsideGeofence = isTrackPointInGeofence(geofence, trackPoint);
                            // Same transition rules as the POI branch above, keyed by geofence id
                            // instead of POI id.
                            if ((poiNotification != null) && poiNotification.getTime().before(trackPoint.getDate())) {
                                if (poiNotification.getDirection() == 1) {
                                    // Unit was in Geofence
                                    if (!pointInsideGeofence) {
                                        // Unit leaves Geofence
                                        poiNotificationSave(geofence, trackPoint, 2, geofenceAccess.getType(), true);
                                    }
                                }
                                // Unit was out of Geofence
                                else if (pointInsideGeofence) {
                                    // Unit enters Geofence
                                    poiNotificationSave(geofence, trackPoint, 1, geofenceAccess.getType(), true);
                                }
                            }
                            if (poiNotification == null) {
                                if (pointInsideGeofence) {
                                    poiNotificationSave(geofence, trackPoint, 1, geofenceAccess.getType(), true);
                                } else {
                                    poiNotificationSave(geofence, trackPoint, 2, geofenceAccess.getType(), false);
                                }
                            }
                        }
                    }
                    //--------------------------------------------------------------------------------------

                }
            } catch (InterruptedException ex) {
                log.error("Error in Poi Notification Service to take next Track Point");
            }
        }
    }

    //---------------------- Implementation of current unit status for Poi ----------------------
    private PoiNotification getLastPoiNotification(Poi poi, GPSTrackPoint trackPoint) {
        // Returns the notification last stored for this POI and the point's unit, or null if none
        // exists yet; run treats null as a first sighting.
        PoiNotification poiNotification = null;
        if (poi != null && trackPoint != null
                && poiGpsUnitStatusMap != null) {
            if (poiGpsUnitStatusMap.containsKey(poi.getId())) {
                if (poiGpsUnitStatusMap.get(poi.getId()).containsKey(trackPoint.getGpsUnitId())) {
                    poiNotification = poiGpsUnitStatusMap.get(poi.getId()).get(trackPoint.getGpsUnitId());
                }
            }
        }
        return poiNotification;

    }

    /**
     * True only when the last stored status for this POI and unit is an entry (direction 1). Null
     * ids, an unknown pair or a last status of exit all give false.
     */
    public boolean isGpsUintInPoi(Long poiId, Long gpsUnitId) {
        if (poiId != null && gpsUnitId != null
                && poiGpsUnitStatusMap != null
                && poiGpsUnitStatusMap.containsKey(poiId) && poiGpsUnitStatusMap.get(poiId).containsKey(gpsUnitId)) {
            PoiNotification poiNotification = poiGpsUnitStatusMap.get(poiId).get(gpsUnitId);
            if (poiNotification != null && poiNotification.getDirection() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the notification as current status, replacing any earlier one for the same POI and
     * unit. Before that it fills in the unit and object if they are still null. The object's
     * notification settings are loaded only in that branch, when the object was missing and is
     * found now.
     */
    private void putLastPoiNotification(PoiNotification poiNotification) {
        if (poiNotification != null) {
            if (poiNotification.getGpsUnit() == null) {
                poiNotification.setGpsUnit(CoreGpsUnitBig.getInstance().getById(poiNotification.getGpsUnitId()));
            }
            if (poiNotification.getMobjectBig() == null) {
                MobjectBig mobjectBig = CoreMobjectBig.getInstance().getByUnitId(poiNotification.getGpsUnitId());
                poiNotification.setMobjectBig(mobjectBig);
                if ((poiNotification.getMobjectNotifications() == null) && (mobjectBig != null)) {
                    poiNotification.setMobjectNotifications(coreMobjectNotifications.getByMobject(mobjectBig.getId()));
                }
            }
            // A notification without a POI id or unit id is not stored, so the next point for that
            // pair is again treated as a first sighting.
            if ((poiGpsUnitStatusMap != null)
                    && (poiNotification.getPoiId() != null && poiNotification.getGpsUnitId() != null)) {
                if (poiGpsUnitStatusMap.containsKey(poiNotification.getPoiId())) {
                    poiGpsUnitStatusMap.get(poiNotification.getPoiId())
                            .put(poiNotification.getGpsUnitId(), poiNotification);
                } else {
                    Map<Long, PoiNotification> unitMap = new HashMap<Long, PoiNotification>();
                    unitMap.put(poiNotification.getGpsUnitId(), poiNotification);
                    poiGpsUnitStatusMap.put(poiNotification.getPoiId(), unitMap);
                }
            }
        }
    }

    /**
     * Strict comparison, so a point exactly at the radius counts as outside. The radius is cut to
     * a whole number by longValue, e.g. 99.9 becomes 99. A POI without a radius counts as outside.
     */
    private boolean isTrackPointInPoi(Poi poi, GPSTrackPoint trackPoint) {
        if (poi != null && trackPoint != null) {
            double distance = Common.calculateDistance(poi.getLatitude(), poi.getLongitude(),
                    trackPoint.getLatitude(), trackPoint.getLongitude());
            if (poi.getRadius() != null && distance < poi.getRadius().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * direction is 1 for entry and 2 for exit. directionAccess is the access type, used as a
     * bitmask. With setToAlarm false, the status is only recorded and no alert is raised.
     */
    private void poiNotificationSave(Poi poi, GPSTrackPoint trackPoint, int direction, int directionAccess, boolean setToAlarm) {
        if (poi != null && trackPoint != null) {
            PoiNotification poiNotification = new PoiNotification();
            poiNotification.setDirection(direction);
            poiNotification.setGpsUnitId(trackPoint.getGpsUnitId());
            poiNotification.setPoiId(poi.getId());
            poiNotification.setPoi(poi);
            // The status time comes from the point's getTimestamp, while run compares it with
            // getDate of later points.
            poiNotification.setTime(trackPoint.getTimestamp());
            poiNotification.setType(PoiNotification.TYPE_POI);
            poiNotification.setGpsUnit(CoreGpsUnitBig.getInstance().getById(poiNotification.getGpsUnitId()));
            poiNotification.setMobjectBig(CoreMobjectBig.getInstance().getByUnitId(poiNotification.getGpsUnitId()));
            if (log.isDebugEnabled()) {
                log.debug("poiNotificationSave : " + poiNotification);
            }
            // Status is stored below even when the alert is suppressed. For example, with access
            // type 1 an exit still sets direction 2, so the next entry alerts again.
            if (setToAlarm) {
                // The alert fires only when the direction bit is set in the access type. For
                // example, type 3 passes both 1 and 2, type 1 passes entries only (2 & 1 = 0), and
                // type 2 passes exits only. The alert is written to the database, turned into a
                // unit notification and handed to GPSUnitMap, in that order.
                if ((direction & directionAccess) > 0) {
                    DBSelector.getInstance().insertPoiNotification(poiNotification);
                    saveNotificationPoi(poiNotification, trackPoint);
                    GPSUnitMap.getInstance().setNotification(poiNotification);
                }
            }
            // Putting last notification
            this.putLastPoiNotification(poiNotification);
            // The per-unit list follows the status just stored: an entry adds the POI and an exit
            // removes it.
            if (poiNotification.getDirection() == 1) {
                putPoiToListByUnitId(trackPoint.getGpsUnitId(), poi);
            } else if (poiNotification.getDirection() == 2) {
                removePoiFromListByUnitId(trackPoint.getGpsUnitId(), poi);
            }
        }
    }

    /**
     * Adds the POI to the list of POIs the unit is inside. The map is created on first use, and a
     * unit not seen before gets a new copy-on-write list. Duplicates are skipped through contains,
     * which relies on Poi.equals.
     */
    private void putPoiToListByUnitId(Long gpsUnitId, Poi poi) {
        if (gpsUnitId == null || poi == null) {
            return;
        }

        if (this.gpsUnitPoiList == null) {
            this.gpsUnitPoiList = new ConcurrentHashMap<Long, List<Poi>>();
        }

        List<Poi> list = null;
        if (this.gpsUnitPoiList.containsKey(gpsUnitId)) {
            list = this.gpsUnitPoiList.get(gpsUnitId);
            if (list != null) {
                if (!list.contains(poi)) {
                    list.add(poi);
                }
            }
        }

        // Reached for a unit that has no list yet, or when no list was found for its key.
        if (list == null) {
            list = new CopyOnWriteArrayList<Poi>();
            list.add(poi);
            this.gpsUnitPoiList.put(gpsUnitId, list);
        }

    }

    /**
     * Removes the POI from the unit's list but keeps the list in the map. So after the last exit,
     * getGpsUnitPoiList returns an empty list rather than null.
     */
    private void removePoiFromListByUnitId(Long gpsUnitId, Poi poi) {
        if (gpsUnitId == null || poi == null || this.gpsUnitPoiList == null) {
            return;
        }

        List<Poi> list = null;
        if (this.gpsUnitPoiList.containsKey(gpsUnitId)) {
            list = this.gpsUnitPoiList.get(gpsUnitId);
            if (list != null) {
                if (list.contains(poi)) {
                    list.remove(poi);
                }
            }
        }
    }

    /**
     * Returns null for an unknown unit or when no unit has entered any POI yet. The returned view
     * cannot be modified by callers, but it still shows later changes made by this service; the
     * list is copy-on-write, so callers on other threads can iterate it while run changes it.
     */
    public List<Poi> getGpsUnitPoiList(Long gpsUnitId) {
        if (gpsUnitId == null || this.gpsUnitPoiList == null || !this.gpsUnitPoiList.containsKey(gpsUnitId)) {
            return null;
        }

        List<Poi> list = this.gpsUnitPoiList.get(gpsUnitId);
        return Collections.unmodifiableList(list);
    }

    //---------------------- Implementation of current unit status for Geofence ----------------------
    private PoiNotification getLastGeofenceNotification(Geofence geofence, GPSTrackPoint trackPoint) {
        if (log.isDebugEnabled()) {
            log.debug("getLastGeofenceNotification geofence:" + geofence + " trackPoint:" + trackPoint);
        }
        // Geofence counterpart of getLastPoiNotification, keyed by geofence id and unit id; null
        // means no status has been stored yet.
        PoiNotification poiNotification = null;
        if (geofence != null && trackPoint != null
                && geofenceGpsUnitStatusMap != null) {
            if (geofenceGpsUnitStatusMap.containsKey(geofence.getId())) {
                if (geofenceGpsUnitStatusMap.get(geofence.getId()).containsKey(trackPoint.getGpsUnitId())) {
                    poiNotification = geofenceGpsUnitStatusMap.get(geofence.getId()).get(trackPoint.getGpsUnitId());
                }
            }
        }
        return poiNotification;

    }

    /**
     * Same rule as isGpsUintInPoi: true only when the last stored direction for this geofence and
     * unit is 1.
     */
    public boolean isGpsUintInGeofence(Long geofenceId, Long gpsUnitId) {
        if (geofenceId != null && gpsUnitId != null
                && geofenceGpsUnitStatusMap != null
                && geofenceGpsUnitStatusMap.containsKey(geofenceId)
                && geofenceGpsUnitStatusMap.get(geofenceId).containsKey(gpsUnitId)) {
            PoiNotification poiNotification = geofenceGpsUnitStatusMap.get(geofenceId).get(gpsUnitId);
            if (poiNotification != null && poiNotification.getDirection() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like putLastPoiNotification, but is keyed by geofence id and does not load the
     * object's notification settings.
     */
    private void putLastGeofenceNotification(PoiNotification poiNotification) {
        if (poiNotification != null) {
            if (poiNotification.getGpsUnit() == null) {
                poiNotification.setGpsUnit(CoreGpsUnitBig.getInstance().getById(poiNotification.getGpsUnitId()));
            }
            if (poiNotification.getMobjectBig() == null) {
                poiNotification.setMobjectBig(CoreMobjectBig.getInstance().getByUnitId(poiNotification.getGpsUnitId()));
            }
            if ((geofenceGpsUnitStatusMap != null)
                    && (poiNotification.getGeofenceId() != null && poiNotification.getGpsUnitId() != null)) {
                if (geofenceGpsUnitStatusMap.containsKey(poiNotification.getGeofenceId())) {
                    geofenceGpsUnitStatusMap.get(poiNotification.getGeofenceId())
                            .put(poiNotification.getGpsUnitId(), poiNotification);
                } else {
                    Map<Long, PoiNotification> unitMap = new HashMap<Long, PoiNotification>();
                    unitMap.put(poiNotification.getGpsUnitId(), poiNotification);
                    geofenceGpsUnitStatusMap.put(poiNotification.getGeofenceId(), unitMap);
                }
            }
        }
    }

    /**
     * Dispatches on geofence type, ignoring case. "Point" uses the first point plus the radius; an
     * unknown or missing type, a missing radius or a null result from the geometry calls counts as
     * outside.
     */
    private boolean isTrackPointInGeofence(Geofence geofence, GPSTrackPoint trackPoint) {
        if (log.isDebugEnabled()) {
            log.debug("In isTrackPointInGeofence: geofence" + geofence + " trackPoint " + trackPoint);
        }
        if ((geofence != null) && (trackPoint != null)) {
            if ("Point".equalsIgnoreCase(geofence.getType())) {
                List<GeofencePoint> geofencePointList = geofence.getGeofencePointList();
                if ((geofencePointList != null) && (geofencePointList.size() > 0)) {
                    GeofencePoint geofencePoint = geofencePointList.get(0);
                    if ((geofencePoint != null) && (geofencePoint.getLatitude() != null) && (geofencePoint.getLongitude() != null)) {
                        double distance = Common.calculateDistance(geofencePoint.getLatitude(),
                                geofencePoint.getLongitude(), trackPoint.getLatitude(), trackPoint.getLongitude());
                        // Unlike the POI check, the radius keeps its fraction through floatValue.
                        // So with a radius of 99.9, a distance of 99.5 counts as inside.
                        if (geofence.getRadius() != null && distance < geofence.getRadius().floatValue()) {
                            return true;
                        }
                    }
                }
            } else if ("LineString".equalsIgnoreCase(geofence.getType())) {
                Boolean inLineString = coreGeometry.isPointNearLineString(geofence, trackPoint);
                if (log.isDebugEnabled()) {
                    log.debug("In Poi notification, inLineString: " + inLineString);
                }
                if (inLineString != null) {
                    return inLineString;
                }
            } else if ("Polygon".equalsIgnoreCase(geofence.getType())) {
                Boolean inPolygon = coreGeometry.isPointInPolygon(geofence, trackPoint);
                if (log.isDebugEnabled()) {
                    log.debug("In Poi notification, inPolygon: " + inPolygon);
                }
                if (inPolygon != null) {
                    return inPolygon;
                }
            }
        }
        return false;
    }

    /**
     * Geofence counterpart of the POI save. It uses the same bitmask test and step order, but with
     * type TYPE_FANCE, the geofence id instead of the POI id, and a ZOI unit notification.
     */
    private void poiNotificationSave(Geofence geofence, GPSTrackPoint trackPoint, int direction, int directionAccess, boolean setToAlarm) {
        if (geofence != null && trackPoint != null) {
            if (log.isDebugEnabled()) {
                log.debug("run poiNotificationSave: geofence=" + geofence + " trackPoint=" + trackPoint
                        + " direction=" + direction + " directionAccess=" + directionAccess);
            }
            PoiNotification poiNotification = new PoiNotification();
            poiNotification.setDirection(direction);
            poiNotification.setGpsUnitId(trackPoint.getGpsUnitId());
            poiNotification.setGeofenceId(geofence.getId());
            poiNotification.setGeofence(geofence);
            poiNotification.setTime(trackPoint.getTimestamp());
            poiNotification.setType(PoiNotification.TYPE_FANCE);
            poiNotification.setGpsUnit(CoreGpsUnitBig.getInstance().getById(poiNotification.getGpsUnitId()));
            poiNotification.setMobjectBig(CoreMobjectBig.getInstance().getByUnitId(poiNotification.getGpsUnitId()));
            if (log.isDebugEnabled()) {
                log.debug("poiNotificationSave (geofence) : " + poiNotification);
            }
            if (setToAlarm) {
                if ((direction & directionAccess) > 0) {
                    DBSelector.getInstance().insertPoiNotification(poiNotification);
                    saveNotificationZoi(poiNotification, trackPoint);
                    GPSUnitMap.getInstance().setNotification(poiNotification);
                }
            }

            // Putting last notification
            this.putLastGeofenceNotification(poiNotification);
            // As for POIs, the status is stored regardless of the alert, and then the unit's
            // geofence list gains or loses this geofence.
            if (poiNotification.getDirection() == 1) {
                putGeofenceToListByUnitId(trackPoint.getGpsUnitId(), geofence);
            } else if (poiNotification.getDirection() == 2) {
                removeGeofenceFromListByUnitId(trackPoint.getGpsUnitId(), geofence);
            }
        }
    }

    /**
     * Same logic as putPoiToListByUnitId, applied to geofences and the per-unit geofence map.
     */
    private void putGeofenceToListByUnitId(Long gpsUnitId, Geofence geofence) {
        if (gpsUnitId == null || geofence == null) {
            return;
        }

        if (this.gpsUnitGeofenceList == null) {
            this.gpsUnitGeofenceList = new ConcurrentHashMap<Long, List<Geofence>>();
        }

        List<Geofence> list = null;
        if (this.gpsUnitGeofenceList.containsKey(gpsUnitId)) {
            list = this.gpsUnitGeofenceList.get(gpsUnitId);
            if (list != null) {
                if (!list.contains(geofence)) {
                    list.add(geofence);
                }
            }
        }

        if (list == null) {
            list = new CopyOnWriteArrayList<Geofence>();
            list.add(geofence);
            this.gpsUnitGeofenceList.put(gpsUnitId, list);
        }
    }

    /**
     * As with POIs, an emptied list stays in the map.
     */
    private void removeGeofenceFromListByUnitId(Long gpsUnitId, Geofence geofence) {
        if (gpsUnitId == null || geofence == null || this.gpsUnitGeofenceList == null) {
            return;
        }

        if (this.gpsUnitGeofenceList.containsKey(gpsUnitId)) {
            List<Geofence> list = this.gpsUnitGeofenceList.get(gpsUnitId);
            if (list != null) {
                if (list.contains(geofence)) {
                    list.remove(geofence);
                }
            }
        }
    }

    /**
     * Returns null for a null or unknown unit, or before any geofence entry has been recorded.
     * Otherwise it returns a read-only view over the live copy-on-write list.
     */
    public List<Geofence> getGpsUnitGeofenceList(Long gpsUnitId) {
        if (gpsUnitId == null || this.gpsUnitGeofenceList == null || !this.gpsUnitGeofenceList.containsKey(gpsUnitId)) {
            return null;
        }

        List<Geofence> list = this.gpsUnitGeofenceList.get(gpsUnitId);
        return Collections.unmodifiableList(list);
    }

    //---------------------- Save notification  ----------------------
    private Timestamp timeCutMillisecond(Timestamp timestamp) {
        // Truncates to whole seconds by integer division. For example, 12345 ms becomes 12000 ms,
        // and -1500 ms becomes -1000 ms because division rounds toward zero. Null input gives
        // null.
        Timestamp trackDate = null;
        if (timestamp != null) {
            Long trackDateLong = timestamp.getTime();
            trackDateLong = (trackDateLong / 1000) * 1000;
            trackDate = new Timestamp(trackDateLong);
        }
        return trackDate;
    }

    /**
     * Builds the unit notification for a POI alert from the point's time and position, the POI
     * name as text and the POI id as message id. It also sets the stored status time as valueTime,
     * the wall clock at save as valueTime2 and the direction as valueInt. Contract and object ids
     * stay unset if the notification has no object.
     */
    private void saveNotificationPoi(PoiNotification poiNotification, GPSTrackPoint trackPoint) {
        if (poiNotification != null && trackPoint != null) {
            NotificationUnit notification = new NotificationUnit();
            notification.setGpsunitId(trackPoint.getGpsUnitId());
            MobjectBig mobjectBig = poiNotification.getMobjectBig();
            if (mobjectBig != null) {
                notification.setContractId(mobjectBig.getContractId());
                notification.setMobjectId(mobjectBig.getId());
            }
            notification.setTpTime(trackPoint.getDate());
            notification.setLatitude(trackPoint.getLatitude());
            notification.setLongitude(trackPoint.getLongitude());
            if (poiNotification.getPoi() != null) {
                notification.setValueStr(poiNotification.getPoi().getName());
            }
            notification.setMessageType(NotificationUnit.MESSAGE_TYPE_POI); //POI == 100
            notification.setMessageId(poiNotification.getPoiId());
            notification.setValueTime(poiNotification.getTime());
            notification.setValueTime2(new Timestamp(System.currentTimeMillis()));
            notification.setValueInt(poiNotification.getDirection());
            NotificationUnitService.getInstance().saveByMobjectNotification(notification, trackPoint);
        }
    }

    /**
     * Same layout as saveNotificationPoi, but using the geofence name and id and the ZOI message
     * type.
     */
    private void saveNotificationZoi(PoiNotification poiNotification, GPSTrackPoint trackPoint) {
        if (poiNotification != null && trackPoint != null) {
            NotificationUnit notification = new NotificationUnit();
            notification.setGpsunitId(trackPoint.getGpsUnitId());
            MobjectBig mobjectBig = poiNotification.getMobjectBig();
            if (mobjectBig != null) {
                notification.setContractId(mobjectBig.getContractId());
                notification.setMobjectId(mobjectBig.getId());
            }
            notification.setTpTime(trackPoint.getDate());
            notification.setLatitude(trackPoint.getLatitude());
            notification.setLongitude(trackPoint.getLongitude());
            if (poiNotification.getGeofence() != null) {
                notification.setValueStr(poiNotification.getGeofence().getName());
            }
            notification.setMessageType(NotificationUnit.MESSAGE_TYPE_ZOI); // ZOI == 200
            notification.setMessageId(poiNotification.getGeofenceId());
            notification.setValueTime(poiNotification.getTime());
            notification.setValueTime2(new Timestamp(System.currentTimeMillis()));
            notification.setValueInt(poiNotification.getDirection());
            NotificationUnitService.getInstance().saveByMobjectNotification(notification, trackPoint);
        }
    }
}
