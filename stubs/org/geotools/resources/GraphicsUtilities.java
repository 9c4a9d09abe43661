/*
 * Stand-in for GeoTools (not served by Maven Central): only the members that
 * uz.netex.geofence.GeometryTools calls. Written for this project from its caller.
 */
package org.geotools.resources;

public final class GraphicsUtilities {
	private GraphicsUtilities() {
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
