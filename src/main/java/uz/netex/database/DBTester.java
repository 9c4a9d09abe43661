package uz.netex.database;

import com.apus.jdbcf.JDBCFacade;
import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

import uz.netex.emulator.TestPoint;

/**
 * Singleton that reads emulator test track points through a facade set from outside.
 */
public class DBTester {

	private static final Logger log = Logger.getLogger(DBTester.class); // log4j

	/**
	 * Ordering by log_time keeps the replay chronological.
	 */
	private static final String SELECT_ALL_TRACK_POINT = "SELECT  longitude, latitude, log_time, altitude, angle, satellites, speed, imei, type, gps_unit_id FROM test_movable_object_tracks where umot_status = 'A'  order by log_time ";

	private static DBTester instance;
	private JDBCFacade jdbcFacade;

	private DBTester() {
	}

	public static synchronized DBTester getInstance() {
		if (instance == null) {
			instance = new DBTester();
		}
		return instance;
	}

	/*
	 * setJDBCFacade
	 * 
	 * jdbcFacade - JDBCFacade dlia zaprosov
	 */
	public void setJDBCFacade(JDBCFacade jdbcFacade) {
		this.jdbcFacade = jdbcFacade;
	}

	/*
	 * poluchit tochki poezd
	 * 
	 * @return - spisok tochek ili null pri oshibke
	 */
	public ArrayList<TestPoint> getPoints() {
		ArrayList<TestPoint> testPointList = new ArrayList<TestPoint>();

		try {
			RowMapper<ArrayList<TestPoint>> testPointRowMapper = new RowMapper<ArrayList<TestPoint>>() {
				@Override
				public ArrayList<TestPoint> doMapping(ResultSet resultSet) throws SQLException {
					ArrayList<TestPoint> trackPointList = new ArrayList<TestPoint>();

					while (resultSet.next()) {
						TestPoint trackPoint = new TestPoint(); // object testPoint
						trackPoint.setLongitude(resultSet.getDouble("longitude")); // Sets the field longitude
						trackPoint.setLatitude(resultSet.getDouble("latitude")); // Sets the field latitude
						// A null log_time makes getTime throw, which aborts the whole read and
						// returns null.
						Date date = resultSet.getTimestamp("log_time"); // Sets the field log_time
						trackPoint.setTimestamp(date.getTime());
						trackPoint.setAltitude(resultSet.getShort("altitude")); // Sets the field altitude
						trackPoint.setAngle(resultSet.getShort("angle")); // Sets the field angle
						trackPoint.setSatellites(resultSet.getByte("satellites")); // Sets the field satellites
						trackPoint.setSpeed(resultSet.getInt("speed")); // Sets the field speed
						// The type and gps_unit_id columns are selected but not mapped.
						trackPoint.setImei(resultSet.getString("imei")); // Sets the field imei
						trackPointList.add(trackPoint); // Adds trackPoint to the list
					}
					return trackPointList;
				}
			};
			return jdbcFacade.select(SELECT_ALL_TRACK_POINT, testPointRowMapper, new Object[0]);
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
			return null;
		}
	}
}
