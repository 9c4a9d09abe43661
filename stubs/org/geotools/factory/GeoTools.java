/*
 * Stand-in for GeoTools (not served by Maven Central): only the members that
 * uz.netex.geofence.GeometryTools calls. Written for this project from its caller.
 */
package org.geotools.factory;

public final class GeoTools {
	private GeoTools() {
	}

	/** A fresh, empty set of hints. */
	public static Hints getDefaultHints() {
		// Always empty in this stub, whereas GeoTools returns a copy of its global default hints.
		return new Hints();
	}
}
