/*
 * Checks that CoreGeometry skips geofence points with a missing coordinate. A polygon and a line
 * string each have one such point, yet the depot must still be found inside the polygon and near
 * the line.
 */
package uz.netex.core.module;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uz.netex.datatype.GPSTrackPoint;
import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.GeofencePoint;

public class CoreGeometryTest {

	/**
	 * Reads the values as latitude, longitude pairs, so an odd count fails; Double lets a test
	 * pass null for one coordinate.
	 */
	private static Geofence geofence(long id, String type, Double... latitudeLongitude) {
		List<GeofencePoint> points = new ArrayList<GeofencePoint>();
		for (int i = 0; i < latitudeLongitude.length; i += 2) {
			GeofencePoint point = new GeofencePoint();
			point.setLatitude(latitudeLongitude[i]);
			point.setLongitude(latitudeLongitude[i + 1]);
			points.add(point);
		}
		Geofence geofence = new Geofence();
		geofence.setId(id);
		geofence.setType(type);
		geofence.setRadius(100f);
		geofence.setGeofencePointList(points);
		return geofence;
	}

	@Test
	public void pointsWithoutCoordinatesAreLeftOutOfLinesAndPolygons() {
		CoreGeometry coreGeometry = CoreGeometry.getInstance();
		GPSTrackPoint depot = new GPSTrackPoint();
		depot.setLatitude(41.285);
		depot.setLongitude(69.25);

		// A closed rectangle from 41.27 to 41.30 and 69.24 to 69.26 around the depot, whose third
		// point lacks its latitude.
		Geofence yard = geofence(1, "Polygon", 41.27, 69.24, 41.30, 69.24, null, 69.25, 41.30, 69.26, 41.27, 69.26, 41.27, 69.24);
		coreGeometry.geofenceMapPut(yard);
		assertEquals(Boolean.TRUE, coreGeometry.isPointInPolygon(yard, depot));

		// A line along latitude 41.285 from 69.24 to 69.26, which the depot lies on; the middle
		// point lacks its longitude.
		Geofence road = geofence(2, "LineString", 41.285, 69.24, 41.285, null, 41.285, 69.26);
		coreGeometry.geofenceMapPut(road);
		assertEquals(Boolean.TRUE, coreGeometry.isPointNearLineString(road, depot));
	}
}
