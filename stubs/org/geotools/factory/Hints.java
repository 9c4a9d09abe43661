/*
 * Stand-in for GeoTools (not served by Maven Central): only the members that
 * uz.netex.geofence.GeometryTools calls. Written for this project from its caller.
 */
package org.geotools.factory;

import java.util.HashMap;

/** Settings handed to the factory finders, keyed by the constants below. */
public class Hints extends HashMap<Object, Object> {
	/**
	 * In this stub Hints is a HashMap with a string key, whereas in GeoTools it extends
	 * RenderingHints and takes Hints.Key keys.
	 */
	private static final long serialVersionUID = 1L;

	/** Spatial reference id (an Integer) given to the geometries a factory makes. */
	public static final Object JTS_SRID = "JTS_SRID";
}
