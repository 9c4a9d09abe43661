/*
 * Callers hand track point lists to handleGPSTrackPointList, which wraps each list in a
 * QueueElement and puts it on a blocking queue; the thread running run() takes them in arrival
 * order and inserts their points. setJDBCFacade must be called on the shared instance before run()
 * takes its first element, or the insert throws, run() logs it and that list is not stored. Unit
 * and mobject ids come from the CoreGpsUnitBig and CoreMobjectBig caches, looked up by the list's
 * IMEI.
 */
package uz.netex.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import com.apus.jdbcf.JDBCFacade;
import com.apus.jdbcf.RowMapper;

import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.IOData;
import uz.netex.datatype.MobjectBig;
import uz.netex.service.PoiNotificationService;

/**
 * Singleton queue of track point lists; the thread running run() stores each point once in
 * uzgps_track_point, keeps the new id on the point, and hands a vehicle's stored points on to the
 * report time updaters and the POI/geofence checks.
 */
public class DBHandler implements Runnable {

	private static final Logger log = Logger.getLogger(DBHandler.class);
	/**
	 * Created lazily by getInstance; the constructor is private, so all callers share this one
	 * object.
	 */
	private static DBHandler instance;

	/**
	 * Stays null until setJDBCFacade; both storing and reading go through it.
	 */
	private JDBCFacade jdbcFacade = null;
	private int tracherCount = 0;
	private boolean canWork = true;
	/**
	 * Created without a capacity, so it holds up to Integer.MAX_VALUE elements and put() in
	 * practice never waits for room; each element is one whole track point list, not one point.
	 */
	private LinkedBlockingQueue<QueueElement> queueList = new LinkedBlockingQueue<QueueElement>();

	/**
	 * Columns and the arguments in storeGpsTrackPointList match by position only, so a new column
	 * needs a placeholder and an argument at the same place. RETURNING makes the insert yield the
	 * new id as a row, which is why it runs through select with idRowMapper.
	 */
	private static final String SQL_INSERT_TRACK_POINT = "INSERT INTO uzgps_track_point ("
			+ "tp_unit_id, tp_gpsunit_id, tp_timestamp, tp_latitude, tp_longitude, tp_altitude, tp_angle, tp_satellites, "
			+ "tp_speed, tp_io_movement, tp_io_engineon, tp_io_dat, tp_d1, tp_d2, tp_d3, tp_d4, "
			+ "tp_d9, tp_d10, tp_d11, tp_d19, tp_d21, tp_d22, tp_d24, tp_d66, "
			+ "tp_d67, tp_d68, tp_d70, tp_d71, tp_d72, tp_d73, tp_d74, tp_d76, "
			+ "tp_d78, tp_d179, tp_d180, tp_d50, tp_d51, tp_d181, tp_d182, tp_d199, "
			+ "tp_d200, tp_d201, tp_d202, tp_d203, tp_d204, tp_d205, tp_d206, tp_d207, "
			+ "tp_d240, tp_d241, tp_d155, tp_d156, tp_d157, tp_d158, tp_d159, tp_d160, "
			+ "tp_d161, tp_d162, tp_d163, tp_d164, tp_d165, tp_d166, tp_d167, tp_d168, "
			+ "tp_d169, tp_d170, tp_d171, tp_d172, tp_d173, tp_d174, tp_d175, tp_d250, "
			+ "tp_d251, tp_d252, tp_d253, tp_d254, tp_d255, tp_bak1, tp_bak2, battery_percent, "
			+ "battery_resistance, battery_state, cruise_control_status, distance_after_codes_clear, distance_service, distance_total, distance_with_mil_on, engine_coolant_temperature, "
			+ "engine_load_percent, engine_pedal_accelerator, engine_rpm, engine_throttle_position, engine_work_hour, fms_value, fms_version, fuel_counter_total, "
			+ "fuel_economy_dist_per_litr, fuel_economy_litr_per_hour, fuel_level, fuel_level_litr, gps_speed, gps_timeout, gps_vdop, mode_home_roaming, "
			+ "speed_vechicle, status_flags, tachograph_value, time_live, time_ttff, vin_number, air_temperature"
			+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING id_track_point";

	/**
	 * The insert puts the mobject id into tp_unit_id, so filtering on it returns one mobject's
	 * points; the first parameter is the mobject id and the second the row limit.
	 */
	private static final String SQL_SELECT_TRACK_POINTS_BY_MOBJECT = "SELECT * FROM uzgps_track_point"
			+ " WHERE tp_unit_id = ? AND tp_status = 'A' ORDER BY tp_timestamp DESC LIMIT ?";

	/**
	 * Reads column 1 of the first row, the id that RETURNING yields; no row gives null.
	 */
	private final RowMapper<Long> idRowMapper = new RowMapper<Long>() {
		public Long doMapping(ResultSet resultSet) throws SQLException {
			return resultSet.next() ? resultSet.getLong(1) : null;
		}
	};

	private DBHandler() {
	}

	public static synchronized DBHandler getInstance() {
		if (instance == null) {
			instance = new DBHandler();
		}
		return instance;
	}

	public void setJDBCFacade(JDBCFacade jdbcFacade) {
		this.jdbcFacade = jdbcFacade;
	}

	public void setTracherCount(int tracherCount) {
		// Negative counts are clamped, so -3 is stored as 0 and 5 as 5.
		this.tracherCount = (tracherCount < 0) ? 0 : tracherCount;
	}

	/**
	 * Counts queued lists, not points: two lists of 50 points each give 2.
	 */
	public int getQueueCount() {
		if (queueList != null) {
			return queueList.size();
		}
		return -1;
	}

	/**
	 * Null and empty lists are dropped. The same list may be handed in twice (by a parser and again
	 * by GPSUnitMap); points that already carry a stored id are not stored again.
	 */
	public void handleGPSTrackPointList(GPSTrackPointList gpsTrackPointList) throws InterruptedException {
		if (gpsTrackPointList != null && gpsTrackPointList.gpsTrackPoints != null
				&& gpsTrackPointList.gpsTrackPoints.size() > 0) {
			QueueElement queueElement = new QueueElement();
			queueElement.setGpsTrackPointList(gpsTrackPointList);
			// put() throws InterruptedException if the calling thread is interrupted, and the list
			// is then not queued.
			queueList.put(queueElement);
		}
	}

	@Override
	public void run() {
		while (canWork) {
			try {
				// take() blocks until a list arrives, so the thread waits without polling.
				QueueElement queueElement = queueList.take();
				// Only track point elements are handled; any other type is logged and discarded.
				if (queueElement.type == QueueElement.QUEUE_ELEMMENT_TRACK_POINT) {
					storeGpsTrackPointList(queueElement.getGpsTrackPointList());
				} else {
					log.error("DBHandler: queue element of type " + queueElement.type + " is not handled");
				}
			} catch (InterruptedException ex) {
				// The interrupt is logged and the loop goes on waiting while canWork is true; the
				// exception has already cleared the thread's interrupt status.
				log.error(ex);
			} catch (Exception ex) {
				// Any other failure, such as an SQL error or an unset facade, abandons the rest of
				// this list; points inserted before the failure already carry their ids, so they
				// are skipped if the list is queued again.
				log.error("DBHandler: track point list not stored", ex);
			}
		}
	}

	private void storeGpsTrackPointList(GPSTrackPointList gpsTrackPointList) throws SQLException {
		Long gpsUnitId = null;
		Long mobjectId = null;
		// An IMEI unknown to the cache leaves both ids null; the points are still inserted, with
		// whatever ids they carry.
		GpsUnitBig gpsUnitBig = CoreGpsUnitBig.getInstance().getByImei(gpsTrackPointList.getImei());
		if (gpsUnitBig != null) {
			gpsUnitId = gpsUnitBig.getId();
			MobjectBig mobjectBig = CoreMobjectBig.getInstance().getByUnitId(gpsUnitId);
			if (mobjectBig != null) {
				mobjectId = mobjectBig.getId();
			}
		}

		List<GPSTrackPoint> storedList = new ArrayList<GPSTrackPoint>();
		// Iterates a copy, so changes made to the list itself after the copy is taken do not
		// affect this loop.
		for (GPSTrackPoint gpsTrackPoint : new ArrayList<GPSTrackPoint>(gpsTrackPointList.gpsTrackPoints)) {
			// A new GPSTrackPoint starts with id 0, so it is stored; a point with id 1234 was
			// stored before and is skipped; a null id, left by an insert that returned no row, is
			// stored again.
			if (gpsTrackPoint == null || (gpsTrackPoint.getId() != null && gpsTrackPoint.getId() > 0)) {
				continue;
			}
			// Ids already set on the point win; only null or 0 is filled from the IMEI lookup, so
			// a point with mobject id 7 keeps 7 even if the lookup found 9.
			if (gpsTrackPoint.getGpsUnitId() == null || gpsTrackPoint.getGpsUnitId() == 0) {
				gpsTrackPoint.setGpsUnitId(gpsUnitId);
			}
			if (gpsTrackPoint.getMobjectId() == null || gpsTrackPoint.getMobjectId() == 0) {
				gpsTrackPoint.setMobjectId(mobjectId);
			}
			// Each point must have IO data here; a null ioData makes the getters below throw,
			// which run() logs.
			IOData ioData = gpsTrackPoint.getIoData();
			// Arguments follow the column order of SQL_INSERT_TRACK_POINT, for example
			// tp_d1..tp_d4 take digital1..4 and tp_d9, tp_d10, tp_d11, tp_d19 take analog1..4; the
			// epoch-millisecond timestamp is wrapped in a Timestamp.
			Long id = jdbcFacade.select(SQL_INSERT_TRACK_POINT, idRowMapper,
				gpsTrackPoint.getMobjectId(),
				gpsTrackPoint.getGpsUnitId(),
				new Timestamp(gpsTrackPoint.getTimestamp()),
				gpsTrackPoint.getLatitude(),
				gpsTrackPoint.getLongitude(),
				gpsTrackPoint.getAltitude(),
				gpsTrackPoint.getAngle(),
				gpsTrackPoint.getSatellites(),
				gpsTrackPoint.getSpeed(),
				gpsTrackPoint.getMovement(),
				gpsTrackPoint.getEngineOn(),
				ioData.getDat(),
				ioData.getDigital1(),
				ioData.getDigital2(),
				ioData.getDigital3(),
				ioData.getDigital4(),
				ioData.getAnalog1(),
				ioData.getAnalog2(),
				ioData.getAnalog3(),
				ioData.getAnalog4(),
				ioData.getGsmSignalLevel(),
				ioData.getActualProfile(),
				ioData.getSpeedometer(),
				ioData.getExternalPowerVoltage(),
				ioData.getInternalBatteryVoltage(),
				ioData.getInternalBatteryCurrent(),
				ioData.getPcbTemperature(),
				ioData.getGnssStatus(),
				ioData.getDallasTemperature1(),
				ioData.getDallasTemperature2(),
				ioData.getDallasTemperature3(),
				ioData.getFuelCounter(),
				ioData.getiButtonId(),
				ioData.getDigitalOutputStatus1(),
				ioData.getDigitalOutputStatus2(),
				ioData.getDigitalOutputStatus3(),
				ioData.getDigitalOutputStatus4(),
				ioData.getGpsPdop(),
				ioData.getGpsHdop(),
				ioData.getOdometer(),
				ioData.getDeepSleep(),
				ioData.getFuelLevelMeter1(),
				ioData.getFuelTemperature1(),
				ioData.getFuelLevelMeter2(),
				ioData.getFuelTemperature2(),
				ioData.getCellId(),
				ioData.getAreaCode(),
				ioData.getRfidId(),
				ioData.getMovementValue(),
				ioData.getCurrentOperatorCode(),
				ioData.getGeofenceZone01(),
				ioData.getGeofenceZone02(),
				ioData.getGeofenceZone03(),
				ioData.getGeofenceZone04(),
				ioData.getGeofenceZone05(),
				ioData.getGeofenceZone06(),
				ioData.getGeofenceZone07(),
				ioData.getGeofenceZone08(),
				ioData.getGeofenceZone09(),
				ioData.getGeofenceZone10(),
				ioData.getGeofenceZone11(),
				ioData.getGeofenceZone12(),
				ioData.getGeofenceZone13(),
				ioData.getGeofenceZone14(),
				ioData.getGeofenceZone15(),
				ioData.getGeofenceZone16(),
				ioData.getGeofenceZone17(),
				ioData.getGeofenceZone18(),
				ioData.getGeofenceZone19(),
				ioData.getGeofenceZone20(),
				ioData.getAutoGeofence(),
				ioData.getTrip(),
				ioData.getImmobilizer(),
				ioData.getAuthorizedDriving(),
				ioData.getEcoDrivingType(),
				ioData.getEcoDrivingValue(),
				ioData.getOverSpeeding(),
				ioData.getBak1(),
				ioData.getBak2(),
				ioData.getBatteryPercent(),
				ioData.getBatteryResistance(),
				ioData.getBatteryState(),
				ioData.getCruiseControlStatus(),
				ioData.getDistanceAfterCodesClear(),
				ioData.getDistanceService(),
				ioData.getDistanceTotal(),
				ioData.getDistanceWithMilOn(),
				ioData.getEngineCoolantTemperature(),
				ioData.getEngineLoadPercent(),
				ioData.getEnginePedalAccelerator(),
				ioData.getEngineRpm(),
				ioData.getEngineThrottlePosition(),
				ioData.getEngineWorkHour(),
				ioData.getFmsValue(),
				ioData.getFmsVersion(),
				ioData.getFuelCounterTotal(),
				ioData.getFuelEconomyDistPerLitr(),
				ioData.getFuelEconomyLitrPerHour(),
				ioData.getFuelLevel(),
				ioData.getFuelLevelLitr(),
				ioData.getGpsSpeed(),
				ioData.getGpsTimeout(),
				ioData.getGpsVdop(),
				ioData.getModeHomeRoaming(),
				ioData.getSpeedVechicle(),
				ioData.getStatusFlags(),
				ioData.getTachographValue(),
				ioData.getTimeLive(),
				ioData.getTimeTTFF(),
				ioData.getVinNumber(),
				ioData.getAirTemperature());
			gpsTrackPoint.setId(id);
			storedList.add(gpsTrackPoint);
		}

		// Forwarding depends on the mobject found by IMEI, not on ids the points carried, and
		// happens only when this call stored at least one point; the report updaters get the whole
		// batch, the POI check each point in list order.
		if (mobjectId != null && mobjectId > 0 && storedList.size() > 0) {
			GPSUnitMap.getInstance().sendToReportTimeUpdater(storedList);
			GPSUnitMap.getInstance().sendToReportTimeHourUpdater(storedList);
			for (GPSTrackPoint gpsTrackPoint : storedList) {
				PoiNotificationService.getInstance().handleLocation(gpsTrackPoint);
			}
		}
	}

	/**
	 * Newest first, active points only; null when the facade is not set or the query fails.
	 */
	public ArrayList<GPSTrackPoint> getGpsTrackPointListByMobject(Long mobjectId, int limit) {
		if (jdbcFacade == null) {
			return null;
		}
		try {
			return jdbcFacade.select(SQL_SELECT_TRACK_POINTS_BY_MOBJECT, DBSelector.getInstance().gpsTrackPointRowMapper,
					mobjectId, limit);
		} catch (SQLException e) {
			log.error("getGpsTrackPointListByMobject error", e);
			return null;
		}
	}
}
