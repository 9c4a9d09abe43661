/*
 * Builds JTS geometries in longitude/latitude with SRID 4326 and computes geodesic distances and
 * destination points with the GeoTools GeodeticCalculator. getInstance hands out one shared
 * instance. Every method that creates a geometry goes through getGeometryFactory, which builds the
 * factory on first use and keeps it in a static field. Coordinates are ordered longitude first, as
 * x, then latitude, as y.
 */
package uz.netex.geofence;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.geom.Point2D;

import org.apache.log4j.Logger;
import org.geotools.factory.GeoTools;
import org.geotools.factory.Hints;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.GeodeticCalculator;
import org.geotools.resources.GraphicsUtilities;

public class GeometryTools {
    private final Logger log = Logger.getLogger(GeometryTools.class);
    /**
     * Created lazily by getGeometryFactory; because it is static, every caller then reuses the
     * same factory.
     */
    private static GeometryFactory geometryFactory;
	private static GeometryTools instance;
	
	private GeometryTools() {
	}
	
	public static synchronized GeometryTools getInstance() {
		if (instance == null) {
			instance = new GeometryTools();
		}
		
		return instance;
	}
	
    public GeometryFactory getGeometryFactory() {
		if (geometryFactory != null) {
            return geometryFactory;
        }

        // The hint puts SRID 4326 on the geometries this factory creates.
        Hints hints = GeoTools.getDefaultHints();
        hints.put(Hints.JTS_SRID, 4326);
        geometryFactory = JTSFactoryFinder.getGeometryFactory(hints);

        return geometryFactory;
	}

    public Coordinate getCoordinate(double longitude, double latitude) {
        return new Coordinate(longitude, latitude);
    }

    public Point getPoint(GeometryFactory geometryFactory, double longitude, double latitude) {
        Coordinate coordinate = new Coordinate(longitude, latitude);
        return geometryFactory.createPoint(coordinate);
    }

    public Point getPoint(double longitude, double latitude) {
        return getPoint(getGeometryFactory(), longitude, latitude);
    }
    
    /**
     * Takes latitude before longitude but passes them to the calculator as longitude, latitude.
     * The bearing is in degrees clockwise from north and dist is in meters. The returned point has
     * x as longitude and y as latitude.
     */
    public Point2D getDestinationPoint(double lat1, double lon1, double brng, double dist)
	{
		GeodeticCalculator calculator = new GeodeticCalculator();
		
		calculator.setStartingGeographicPoint(lon1, lat1);
		calculator.setDirection(brng, dist); // azimuth 0 deg = North
		
		return calculator.getDestinationGeographicPoint();
	}
    
    /**
     * Returns the great-circle distance in meters on the calculator's default ellipsoid; one
     * degree of latitude comes to roughly 111 km.
     */
    public double getDistance(double lat1, double lon1, double lat2, double lon2) {
    	GeodeticCalculator calculator = new GeodeticCalculator();
    	
		calculator.setStartingGeographicPoint(lon1, lat1);
		calculator.setDestinationGeographicPoint(lon2, lat2);
		
		return calculator.getOrthodromicDistance(); //  Length in meters
    }

    /**
     * Returns null for null input, and also when JTS rejects the coordinates, such as a ring that
     * is not closed; in that case the stack trace is printed and not rethrown.
     */
    public LinearRing createLinearRing(Coordinate[] coords) {
        if (coords != null) {
			try {
				return getGeometryFactory().createLinearRing(coords);
			} catch (Exception e) {
				GraphicsUtilities.printStackTrace(e);
				return null;
			} 
            
        }

        return null;
    }
    
    /**
     * Unlike createLinearRing, a JTS rejection here propagates as an exception.
     */
    public LineString createLinearString(Coordinate[] coords){
    	if (coords != null) {
            return getGeometryFactory().createLineString(coords);        	
        }

        return null;
    	
    }

    /**
     * holes may be null for a polygon without holes.
     */
    public Polygon createPolygon(LinearRing ring, LinearRing[] holes) {
        if (ring != null) {
            return getGeometryFactory().createPolygon(ring, holes);
        }

        return null;
    }
}
