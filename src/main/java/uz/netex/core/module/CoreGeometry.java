/*
 * Builds JTS geometries for geofences and answers whether a GPS track point lies inside or near
 * them. geofenceMapPut turns a geofence's stored points into a Point, LineString or Polygon and
 * caches it in a map keyed by the geofence. Each of the three test methods looks the geometry up
 * in that cache and handles only one geofence type, returning null for the others. The cache must
 * be filled through geofenceMapPut before testing, and init empties it.
 */
package uz.netex.core.module;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.GeofencePoint;
import uz.netex.geofence.GeometryTools;

public class CoreGeometry {
	private final Logger log = Logger.getLogger(CoreGeometry.class);
	private static CoreGeometry instance;
	private GeometryTools geometryTools;
	/**
	 * Lookups rely on Geofence's equals and hashCode; a value may be null when a geofence's points
	 * gave no geometry.
	 */
	private Map<Geofence, Geometry> geometryMap;
	private DBSelector dbSelector = null;

	private CoreGeometry() {
		init();
	}

	public static synchronized CoreGeometry getInstance() {
		if (instance == null) {
			instance = new CoreGeometry();
		}
		return instance;
	}

	/*
	 * inicializirovat
	 */
	public synchronized void init() {
		// Calling init again replaces the map and drops every cached geometry, while the selector
		// and tools are fetched only once.
		geometryMap = new HashMap<>();
		if (dbSelector == null) {
			dbSelector = DBSelector.getInstance();
		}
		if (geometryTools == null) {
			geometryTools = GeometryTools.getInstance();
		}
	}

	/*
	 * dobavliat geometria v spisok
	 * 
	 * geofence - obekt geozoni
	 */
	public void geofenceMapPut(Geofence geofence) {
		if (geofence != null && geofence.getType() != null && geometryMap != null && geofence.getId() != null) {
			Geometry geometry = null;
			// Type names match case-insensitively; any other type stores a null geometry.
			if (geofence.getType().equalsIgnoreCase("Point")) {
				List<GeofencePoint> geofencePointList = geofence.getGeofencePointList();
				if (geofencePointList != null && geofencePointList.size() > 0) {
					GeofencePoint geofencePoint = geofencePointList.get(0);
					// Only the first point is used, with longitude as x and latitude as y.
					geometry = geometryTools.getPoint(geofencePoint.getLongitude().doubleValue(), geofencePoint.getLatitude().doubleValue());
				}
			} else if (geofence.getType().equalsIgnoreCase("LineString")) {
				List<GeofencePoint> geofencePointList = geofence.getGeofencePointList();
				if (geofencePointList != null && geofencePointList.size() > 0) {
					// The array is sized to the full list; it is cut to the points kept before use.
					Coordinate[] coords = new Coordinate[geofencePointList.size()];
					int indx = 0;
					for (GeofencePoint geofencePoint : geofencePointList) {
						// Points missing either coordinate are skipped; e.g. 5 points with 2
						// lacking latitude leave indx at 3, and copyOf passes a 3-element array so
						// no null slots reach the builder.
						if (geofencePoint != null && geofencePoint.getLongitude() != null && geofencePoint.getLatitude() != null) {
							coords[indx] = geometryTools.getCoordinate(geofencePoint.getLongitude(), geofencePoint.getLatitude());
							indx++;
						}
					}
					if (indx > 0) {
						geometry = geometryTools.createLinearString(Arrays.copyOf(coords, indx));
					}
				}
			} else if (geofence.getType().equalsIgnoreCase("Polygon")) {
				List<GeofencePoint> geofencePointList = geofence.getGeofencePointList();
				if (geofencePointList != null && geofencePointList.size() > 0) {
					Coordinate[] coords = new Coordinate[geofencePointList.size()];
					int indx = 0;
					for (GeofencePoint geofencePoint : geofencePointList) {
						if (geofencePoint != null && geofencePoint.getLongitude() != null && geofencePoint.getLatitude() != null) {
							coords[indx] = geometryTools.getCoordinate(geofencePoint.getLongitude(), geofencePoint.getLatitude());
							indx++;
						}
					}
					if (indx > 0) {
						// The kept points form the shell ring, and the null argument means the
						// polygon has no holes.
						LinearRing ring = geometryTools.createLinearRing(Arrays.copyOf(coords, indx));
						geometry = geometryTools.createPolygon(ring, null);
					}
				}
			}
			// Stores even a null geometry, replacing any earlier entry for an equal geofence.
			geometryMap.put(geofence, geometry);
			if (log.isDebugEnabled()) {
				log.debug("put to geometryMap geometry:" + geometry);
			}
		}
	}

	/*
	 * poluchit geometriu
	 */
	public Geometry getGeometryByGeofence(Geofence geofence) {
		if (geofence != null && geometryMap != null && geometryMap.containsKey(geofence)) {
			return geometryMap.get(geofence);
		}
		return null;
	}

	/*
	 * proerit nahoditsa li tochka vnutri mnogougolnika
	 * 
	 * geofence - geozona
	 * trackPoint - track tochka
	 */
	public Boolean isPointInPolygon(Geofence geofence, GPSTrackPoint trackPoint) {
		if (geofence != null && trackPoint != null) {
			Geometry geometry = this.getGeometryByGeofence(geofence);
			if (geometry != null) {
				if (geofence.getType().equalsIgnoreCase("Point")) {

				} else if (geofence.getType().equalsIgnoreCase("LineString")) {

				} else if (geofence.getType().equalsIgnoreCase("Polygon")) {
					Point point = geometryTools.getPoint(trackPoint.getLongitude(), trackPoint.getLatitude());
					if (log.isDebugEnabled()) {
						log.debug("isPointInPolygon geometry:" + geometry + " point:" + point);
					}
					// JTS contains is false for a point lying exactly on the polygon boundary.
					return geometry.contains(point);
				}
			}
		}
		return null;
	}

	/*
	 * proerit nahoditsa li tochka vnutri textuvoiy linii
	 * 
	 * geofence - geozona
	 * trackPoint - track tochka
	 */
	public Boolean isPointNearLineString(Geofence geofence, GPSTrackPoint trackPoint) {
		if (geofence != null && trackPoint != null) {
			Geometry geometry = this.getGeometryByGeofence(geofence);
			if (geometry != null) {
				if (geofence.getType().equalsIgnoreCase("Point")) {

				} else if (geofence.getType().equalsIgnoreCase("LineString")) {
					Point point = geometryTools.getPoint(trackPoint.getLongitude(), trackPoint.getLatitude());
					if (log.isDebugEnabled()) {
						log.debug("isPointNearLineString geometry:" + geometry + " point:" + point);
					}
					float radius = geofence.getRadius();
					// Distance comes out in degrees, because the geometries are built from
					// longitude and latitude.
					double dist1 = geometry.distance(point);
					// gradusy v metry po ekvatorialnomu radiusu Zemli
					double dist = dist1 * (Math.PI / 180) * 6378137;
					// One degree converts to about 111319 m here, so 0.001 degree is about 111.3 m
					// and falls inside a 200 m radius.
					return (dist <= radius);
				} else if (geofence.getType().equalsIgnoreCase("Polygon")) {

				}
			}
		}
		return null;
	}

	/*
	 * proerit nahoditsa li tochka vnutri krugga
	 * 
	 * geofence - geozona
	 * trackPoint - track tochka
	 */
	public Boolean isPointInCircle(Geofence geofence, GPSTrackPoint trackPoint) {
		if (geofence != null && trackPoint != null) {
			Geometry geometry = this.getGeometryByGeofence(geofence);
			if (geometry != null) {
				if (geofence.getType().equalsIgnoreCase("Point")) {
					// A circle is cached as its centre point; the track point is inside when its
					// converted distance from the centre is at most the geofence radius.
					Point point = geometryTools.getPoint(trackPoint.getLongitude(), trackPoint.getLatitude());
					if (log.isDebugEnabled()) {
						log.debug("isPointInCircle geometry:" + geometry + " point:" + point);
					}
					float radius = geofence.getRadius();
					double dist1 = geometry.distance(point);
					// gradusy v metry po ekvatorialnomu radiusu Zemli
					double dist = dist1 * (Math.PI / 180) * 6378137;
					return (dist <= radius);
				} else if (geofence.getType().equalsIgnoreCase("LineString")) {

				} else if (geofence.getType().equalsIgnoreCase("Polygon")) {

				}
			}
		}
		return null;
	}

}
