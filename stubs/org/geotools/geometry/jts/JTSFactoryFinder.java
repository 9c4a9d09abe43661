/*
 * Stand-in for GeoTools (not served by Maven Central): only the members that
 * uz.netex.geofence.GeometryTools calls. Written for this project from its caller.
 */
package org.geotools.geometry.jts;

import org.geotools.factory.Hints;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;

public final class JTSFactoryFinder {
	private JTSFactoryFinder() {
	}

	/** A JTS factory with a floating precision model and the SRID of the hints (0 when none). */
	public static GeometryFactory getGeometryFactory(Hints hints) {
		Object srid = hints == null ? null : hints.get(Hints.JTS_SRID);
		// This stub builds a new factory on each call and ignores every other hint, whereas
		// GeoTools reuses its factories.
		return new GeometryFactory(new PrecisionModel(), srid instanceof Integer ? (Integer) srid : 0);
	}
}
