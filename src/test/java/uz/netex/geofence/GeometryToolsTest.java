package uz.netex.geofence;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;

import org.junit.Test;

public class GeometryToolsTest {
	private final GeometryTools tools = GeometryTools.getInstance();

	@Test
	public void distanceAndDestinationOnKnownCoordinates() {
		// One degree of latitude at the equator is 110574 m on WGS84.
		assertEquals(110574.4, tools.getDistance(0, 0, 1, 0), 1.0);
		// Tashkent to Samarkand (lat, lon), about 270 km.
		assertEquals(270000, tools.getDistance(41.2995, 69.2401, 39.6542, 66.9597), 5000);

		// 111319.49 m east along the equator is one degree of longitude; x is longitude.
		Point2D east = tools.getDestinationPoint(0, 0, 90, 111319.49);
		// x is the longitude.
		assertEquals(1.0, east.getX(), 1e-6);
		assertEquals(0.0, east.getY(), 1e-6);
		Point2D north = tools.getDestinationPoint(41.0, 69.0, 0, 1000);
		assertEquals(69.0, north.getX(), 1e-9);
		// Going back from the destination gives 1000 m again, to within 1 mm.
		assertEquals(1000, tools.getDistance(41.0, 69.0, north.getY(), north.getX()), 1e-3);
	}

	@Test
	public void pointsCarryTheSridAndLongitudeFirst() {
		// getPoint takes longitude first. 4326 is the WGS84 SRID.
		assertEquals(4326, tools.getPoint(69.2, 41.3).getSRID());
		assertEquals(69.2, tools.getPoint(69.2, 41.3).getX(), 0);
	}
}
