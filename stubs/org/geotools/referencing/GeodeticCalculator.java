/*
 * Stand-in for GeoTools (not served by Maven Central): only the members that
 * uz.netex.geofence.GeometryTools calls. Written for this project from its caller.
 */
package org.geotools.referencing;

import java.awt.geom.Point2D;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicData;

/**
 * Geodesic problems on the WGS84 ellipsoid, handed on to GeographicLib. Points are given
 * longitude first, angles in degrees, distances in metres.
 */
public class GeodeticCalculator {
	private double startLongitude;
	private double startLatitude;
	private double destLongitude;
	private double destLatitude;

	/**
	 * This stub does no range check, whereas GeoTools throws IllegalArgumentException for a
	 * latitude outside -90 to 90.
	 */
	public void setStartingGeographicPoint(double longitude, double latitude) {
		startLongitude = longitude;
		startLatitude = latitude;
	}

	public void setDestinationGeographicPoint(double longitude, double latitude) {
		destLongitude = longitude;
		destLatitude = latitude;
	}

	/** Sets the destination reached from the starting point along azimuth (0 = north) over distance. */
	public void setDirection(double azimuth, double distance) {
		GeodesicData data = Geodesic.WGS84.Direct(startLatitude, startLongitude, azimuth, distance);
		destLongitude = data.lon2;
		destLatitude = data.lat2;
	}

	/** The destination as x = longitude, y = latitude. */
	public Point2D getDestinationGeographicPoint() {
		return new Point2D.Double(destLongitude, destLatitude);
	}

	/** Length in metres of the geodesic between the starting and destination points. */
	public double getOrthodromicDistance() {
		return Geodesic.WGS84.Inverse(startLatitude, startLongitude, destLatitude, destLongitude).s12;
	}
}
