/*
 * Drives the notification logic through the running core. setUp seeds nine vehicles, each with its
 * own notification flags, plus the sensor inputs, staff, settings, POI and geofences the tests
 * need, and then starts the core. Tests hand track points to GPSUnitMap through send, or call the
 * sensor service and updaters directly. They then read back uzgps_notification rows and the queued
 * uzgps_email_out and uzgps_sms_out messages. The core works on its own threads, so each check
 * first waits for storage or for a row count. Each vehicle belongs to a single test, which keeps
 * rows from different tests apart.
 */
package uz.netex.service;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.IWebNotificationService;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.MobjectGpsUnitBig;
import uz.netex.dbtables.MobjectGpsUnit;

/**
 * Issue 12: notifications raised from the points of a vehicle, one vehicle per test. Channels e
 * (event type 4, e-mail row) and m (event type 5, SMS row) are switched on.
 */
public class NotificationTest {
	private static final String PHONE = "998901112233";
	private static final String MAIL = "fleet@example.com";
	private static CoreMain coreMain;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		// Each vehicle's flags switch on only the notification kinds its test reads.
		vehicle(11, "356000000000011", "e_speed_max, m_speed_max");
		vehicle(12, "356000000000012", "e_poi, m_poi, e_zoi, m_zoi");
		vehicle(13, "356000000000013", "e_engine, m_engine, e_online, m_online");
		vehicle(14, "356000000000014", "e_speed_max");
		vehicle(15, "356000000000015", "e_sos, m_sos, e_audiocall, m_audiocall, e_dooropen, m_dooropen");
		vehicle(16, "356000000000016", "e_staff, m_staff, e_settings, m_settings");
		vehicle(17, "356000000000017", "e_staff, m_staff, e_settings, m_settings");
		vehicle(18, "356000000000018", "e_zoi");
		vehicle(19, "356000000000019", "e_sos");
		// Inputs of vehicle 15: di1 SOS button (2), di2 audio call (3), di3 door (4).
		TestDb.exec("INSERT INTO uzgps_datchik_digital (mobject_id, use_button_sos, use_audio_call, use_doors_sensor,"
				+ " di1, di2, di3, status) VALUES (15, 1, 1, 1, 2, 3, 4, 'A')");
		// Vehicle 19 has only the SOS button, on di1.
		TestDb.exec("INSERT INTO uzgps_datchik_digital (mobject_id, use_button_sos, di1, status) VALUES (19, 1, 2, 'A')");
		TestDb.exec("INSERT INTO uzgps_staff (id, contract_id, s_surname, s_name, s_status) VALUES (51, 1, 'Valiev', 'Ali', 'A')");
		// Vehicle 13 gets an online window of 300 s, which the engine and online test measures its
		// point ages against.
		TestDb.exec("INSERT INTO uzgps_mobject_settings (mobject_id, online_time) VALUES (13, 300)");
		// Depot is centred at 41.30, 69.30 with radius 500; the test point 41.3005, 69.3 lies
		// 0.0005° of latitude, about 56 m, from the centre.
		TestDb.exec("INSERT INTO uzgps_poi (id, contract_id, name, latitude, longitude, radius, status)"
				+ " VALUES (31, 1, 'Depot', 41.30, 69.30, 500, 'A')");
		TestDb.exec("INSERT INTO uzgps_mobject_poi (mobject_id, poi_id, control_type, mp_status) VALUES (12, 31, 3, 'A')");
		TestDb.exec("INSERT INTO uzgps_geo_fence (id, contract_id, name, type, radius, status)"
				+ " VALUES (41, 1, 'Yard', 'Polygon', 0, 'A')");
		// A closed square ring, its first corner repeated at the end, spanning 41.40 to 41.42 and
		// 69.40 to 69.42; the point 41.41, 69.41 lies inside it.
		double[][] ring = { { 41.40, 69.40 }, { 41.40, 69.42 }, { 41.42, 69.42 }, { 41.42, 69.40 }, { 41.40, 69.40 } };
		for (double[] corner : ring) {
			TestDb.exec("INSERT INTO uzgps_geo_fence_point (geo_fence_id, latitude, longitude) VALUES (41, ?, ?)",
					corner[0], corner[1]);
		}
		TestDb.exec("INSERT INTO uzgps_mobject_geo_fence (mobject_id, geo_fence_id, control_type, mgf_status)"
				+ " VALUES (12, 41, 3, 'A')");
		// Vehicle 18 watches the Yard and a geofence whose type is not set.
		TestDb.exec("INSERT INTO uzgps_geo_fence (id, contract_id, name, type, radius, status) VALUES (42, 1, 'Unset', NULL, 0, 'A')");
		for (long geofence : new long[] { 41, 42 }) {
			TestDb.exec("INSERT INTO uzgps_mobject_geo_fence (mobject_id, geo_fence_id, control_type, mgf_status)"
					+ " VALUES (18, ?, 3, 'A')", geofence);
		}
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
	}

	/** Vehicle with mobject id m, unit id m + 10, and notification settings with the flags given. */
	private static void vehicle(long mobjectId, String imei, String flags) throws Exception {
		// The unit id is mobjectId + 10, for example 22 for vehicle 12, which the POI notification
		// check queries by.
		TestDb.seedVehicle(1, mobjectId, mobjectId + 10, imei, PHONE);
		// The flag names go straight into the column list, each matched by one true. For example
		// "e_speed_max, m_speed_max" splits into 2 parts and gives ", true, true"; min_speed 0 and
		// max_speed 80 hold for every vehicle.
		TestDb.exec("INSERT INTO uzgps_mobject_notifications (mobject_id, mail, phone_number, min_speed, max_speed, "
				+ flags + ", mn_status) VALUES (?, ?, ?, 0, 80" + repeat(", true", flags.split(",").length)
				+ ", 'A')", mobjectId, MAIL, PHONE);
	}

	private static String repeat(String text, int times) {
		return String.join("", Collections.nCopies(times, text));
	}

	private static GPSTrackPoint point(long timestamp, double latitude, double longitude, int speed, int engineOn) {
		GPSTrackPoint point = new GPSTrackPoint();
		point.setTimestamp(timestamp);
		point.setLatitude(latitude);
		point.setLongitude(longitude);
		point.setSpeed(speed);
		point.setEngineOn((byte) engineOn);
		return point;
	}

	private static GPSTrackPoint inputs(GPSTrackPoint point, int digital1, int digital2, int digital3) {
		point.getIoData().setDigital1((byte) digital1);
		point.getIoData().setDigital2((byte) digital2);
		point.getIoData().setDigital3((byte) digital3);
		return point;
	}

	/** Hands the points to GPSUnitMap as a parser does and waits until DBHandler has stored them. */
	private static void send(String imei, long mobjectId, GPSTrackPoint... points) throws Exception {
		GPSTrackPointList list = new GPSTrackPointList();
		list.setImei(imei);
		list.setGpsTrackPoints(new ArrayList<GPSTrackPoint>(Arrays.asList(points)));
		// The count is taken before the handover, so the wait is for exactly this batch.
		long stored = stored(mobjectId);
		GPSUnitMap.getInstance().handleGPSTrackPoint(list);
		// The wait needs equality, so it ends only when every point of the batch is stored and no
		// more.
		CoreTestWiring.await("stored points", () -> stored(mobjectId) == stored + points.length);
	}

	private static long stored(long mobjectId) throws Exception {
		return TestDb.count("SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = ?", mobjectId);
	}

	/** "type/value_int@tp" of the vehicle's e-mail channel rows, oldest first. */
	private static List<String> mailRows(long mobjectId, String types) throws Exception {
		// Types are spliced in as an SQL list such as "100, 200"; rows are ordered by point time
		// and then type.
		return TestDb.facade().select("SELECT n_message_type, n_value_int, n_tp_time FROM uzgps_notification"
				+ " WHERE n_mobject_id = ? AND n_event_type = 4 AND n_message_type IN (" + types + ")"
				+ " ORDER BY n_tp_time, n_message_type", rs -> {
					List<String> rows = new ArrayList<String>();
					while (rs.next()) {
						// Each row reads type/value@epoch milliseconds, for example 400/80 at the
						// crossing point's time for a speed row.
						rows.add(rs.getInt(1) + "/" + rs.getInt(2) + "@" + rs.getTimestamp(3).getTime());
					}
					return rows;
				}, mobjectId);
	}

	/** The distinct track point times of the vehicle's e-mail channel rows of one message type. */
	private static List<Long> mailTimes(long mobjectId, int type) throws Exception {
		// DISTINCT merges rows of the same point time, so the check is on which points raised the
		// type, not on how many rows each has.
		return TestDb.facade().select("SELECT DISTINCT n_tp_time FROM uzgps_notification WHERE n_mobject_id = ?"
				+ " AND n_event_type = 4 AND n_message_type = ? ORDER BY n_tp_time", rs -> {
					List<Long> times = new ArrayList<Long>();
					while (rs.next()) {
						times.add(rs.getTimestamp(1).getTime());
					}
					return times;
				}, mobjectId, type);
	}

	private static String text(String sql, Object... params) throws Exception {
		return TestDb.facade().select(sql, rs -> rs.next() ? rs.getString(1) : null, params);
	}

	private static List<String> texts(String sql, Object... params) throws Exception {
		return TestDb.facade().select(sql, rs -> {
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
			return rows;
		}, params);
	}

	@Test
	public void crossingTheMaximumSpeedGivesNotificationMailAndSms() throws Exception {
		long now = System.currentTimeMillis();
		// Speeds 50, 100 and 110 against the maximum of 80: only the 100 point crosses upward and
		// gives a row, while 110 is still above and gives none.
		send("356000000000011", 11, point(now - 30000, 41.3, 69.3, 50, -1), point(now - 20000, 41.3, 69.3, 100, -1),
				point(now - 10000, 41.3, 69.3, 110, -1));

		// The e-mail row's value is the limit 80, while the SMS row below carries the speed 100;
		// type 300, read here too, must have no row.
		assertEquals(Arrays.asList("400/80@" + (now - 20000)), mailRows(11, "300, 400"));
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_notification WHERE n_mobject_id = 11"
				+ " AND n_event_type = 5 AND n_message_type = 400 AND n_value_long = 100"));
		Timestamp time = new Timestamp(now - 20000);
		// Texts embed Timestamp.toString of the crossing point's time, so the expected strings
		// build it the same way.
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_email_out WHERE e_mobject_id = 11"));
		assertEquals(MAIL, text("SELECT e_to_email FROM uzgps_email_out WHERE e_mobject_id = 11"));
		assertEquals("Vehicle 11 speed 100 km/h above maximum at " + time,
				text("SELECT e_subject FROM uzgps_email_out WHERE e_mobject_id = 11"));
		assertEquals("Object Vehicle 11 moved at 100 km/h, above the maximum of 80 km/h, at " + time
				+ ". Position: 41.3, 69.3.", text("SELECT e_message FROM uzgps_email_out WHERE e_mobject_id = 11"));
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_sms_out WHERE s_mobject_id = 11"));
		assertEquals(PHONE, text("SELECT s_dest_addr FROM uzgps_sms_out WHERE s_mobject_id = 11"));
		assertEquals("Vehicle 11 speed 100 km/h above maximum at " + time,
				text("SELECT s_message FROM uzgps_sms_out WHERE s_mobject_id = 11 AND s_status = 'A'"));
	}

	@Test
	public void enteringAndLeavingPoiAndGeofenceGiveOneRowEach() throws Exception {
		long now = System.currentTimeMillis();
		// Outside, inside the Depot, outside, inside the Yard, outside: each crossing of a
		// boundary gives one row.
		send("356000000000012", 12, point(now - 50000, 41.0, 69.0, 10, -1), point(now - 40000, 41.3005, 69.3, 10, -1),
				point(now - 30000, 41.0, 69.0, 10, -1), point(now - 20000, 41.41, 69.41, 10, -1),
				point(now - 10000, 41.0, 69.0, 10, -1));

		// After four rows have appeared, the pause lets any fifth arrive so the exact list below
		// would catch it.
		CoreTestWiring.await("four POI/geofence rows", () -> mailRows(12, "100, 200").size() == 4);
		Thread.sleep(300);
		assertEquals(Arrays.asList("100/1@" + (now - 40000), "100/2@" + (now - 30000), "200/1@" + (now - 20000),
				"200/2@" + (now - 10000)), mailRows(12, "100, 200"));
		// 22 is the unit id of vehicle 12.
		assertEquals(4, TestDb.count("SELECT count(*) FROM uzgps_poi_notification WHERE gps_unit_id = 22"));
		assertEquals(4, TestDb.count("SELECT count(*) FROM uzgps_email_out WHERE e_mobject_id = 12"));
		assertEquals(4, TestDb.count("SELECT count(*) FROM uzgps_sms_out WHERE s_mobject_id = 12 AND s_dest_addr = ?",
				PHONE));
		assertEquals("Vehicle 12 entered POI Depot at " + new Timestamp(now - 40000), text(
				"SELECT s_message FROM uzgps_sms_out WHERE s_mobject_id = 12 ORDER BY id LIMIT 1"));
	}

	@Test
	public void engineAndOnlineRowsOnlyOnAChange() throws Exception {
		long now = System.currentTimeMillis();
		// online_time is 300 s: the first points are older (offline), the later ones recent (online).
		GPSTrackPoint a = point(now - 1000000, 41.3, 69.3, 0, 0);
		GPSTrackPoint c = point(now - 60000, 41.3, 69.3, 10, 1);
		// DatchikService raises 700/701 too, from the newest point it polls each second: each
		// batch ends with the point where the state changes, and its poll is awaited (it sets the
		// movement) before the next batch.
		send("356000000000013", 13, a);
		// The poll sets movement on the point object itself, which is why a and c are kept in
		// variables.
		CoreTestWiring.await("DatchikService to poll", () -> a.getMovement() != -1);
		send("356000000000013", 13, point(now - 900000, 41.3, 69.3, 0, 0), c);
		CoreTestWiring.await("DatchikService to poll", () -> c.getMovement() != -1);
		send("356000000000013", 13, point(now - 50000, 41.3, 69.3, 10, 1), point(now - 40000, 41.3, 69.3, 0, 0),
				point(now - 30000, 41.3, 69.3, 0, 0));
		// Longer than the one-second poll, so late rows are stored before the checks.
		Thread.sleep(1500);

		// Engine rows come only on a change: off at a as the first state, on at c, and off again
		// at now-40000. The repeated states at now-900000, now-50000 and now-30000 give none.
		assertEquals(Arrays.asList("601/0@" + (now - 1000000), "600/1@" + (now - 60000), "601/0@" + (now - 40000)),
				mailRows(13, "600, 601"));
		// 700 appears only at a, where the vehicle is first seen offline, and 701 only at c, where
		// it comes online.
		assertEquals(Arrays.asList(now - 1000000), mailTimes(13, 700));
		assertEquals(Arrays.asList(now - 60000), mailTimes(13, 701));
		assertEquals("Vehicle 13 ignition on at " + new Timestamp(now - 60000), text(
				"SELECT s_message FROM uzgps_sms_out WHERE s_mobject_id = 13 AND s_message LIKE '%ignition on%'"));
	}

	@Test
	public void registeredWebServiceReceivesEachNewestPoint() throws Exception {
		// Synchronized because the service is called from core threads; it is copied before
		// comparing.
		List<GPSTrackPoint> received = Collections.synchronizedList(new ArrayList<GPSTrackPoint>());
		coreMain.setiWebNotificationService(new IWebNotificationService() {
			public void notifyLastTrackPoint(GPSTrackPoint point) {
				// Only vehicle 14's points are kept, so points of other vehicles do not enter the
				// comparison.
				if (Long.valueOf(14).equals(point.getMobjectId())) {
					received.add(point);
				}
			}

			public void notifyLastMobjectGpsUnit(MobjectGpsUnit mgu) {
			}

			public void notifyLastMobjectGpsUnitBig(MobjectGpsUnitBig mgub) {
			}
		});
		long now = System.currentTimeMillis();
		GPSTrackPoint first = point(now - 20000, 41.3, 69.3, 10, -1);
		GPSTrackPoint second = point(now - 10000, 41.3, 69.3, 10, -1);
		send("356000000000014", 14, first, second);
		// This point is older than second, so it must not be pushed.
		send("356000000000014", 14, point(now - 15000, 41.3, 69.3, 10, -1));

		// Only first and second, in order: each was the newest point when it arrived.
		assertEquals(Arrays.asList(first, second), new ArrayList<GPSTrackPoint>(received));
	}

	@Test
	public void sosAudioCallAndDoorInputsGiveRowsOnAChange() throws Exception {
		long now = System.currentTimeMillis();
		// SOS held for 10 s (under the 2 min repeat) alerts once; the door alerts on open and close.
		send("356000000000015", 15, inputs(point(now - 30000, 41.3, 69.3, 10, -1), 1, 0, 1),
				inputs(point(now - 20000, 41.3, 69.3, 10, -1), 1, 1, 1), inputs(point(now - 10000, 41.3, 69.3, 10, -1), 0, 0, 0));

		// Point 1 (1,0,1) gives SOS and door opened, and point 2 (1,1,1) gives only the audio
		// call, since SOS is still held. Point 3 (0,0,0) gives door closed, and releasing SOS or
		// the call gives no row.
		assertEquals(Arrays.asList("500/0@" + (now - 30000), "901/1@" + (now - 30000), "800/1@" + (now - 20000),
				"902/0@" + (now - 10000)), mailRows(15, "500, 800, 901, 902"));
		assertEquals(Arrays.asList("Vehicle 15 SOS at " + new Timestamp(now - 30000),
				"Vehicle 15 door opened at " + new Timestamp(now - 30000), "Vehicle 15 audio call at "
						+ new Timestamp(now - 20000), "Vehicle 15 door closed at " + new Timestamp(now - 10000)),
				texts("SELECT e_subject FROM uzgps_email_out WHERE e_mobject_id = 15 ORDER BY id"));
		// The SOS SMS adds the position to the text.
		assertEquals("Vehicle 15 SOS at " + new Timestamp(now - 30000) + ", position 41.3 69.3",
				text("SELECT s_message FROM uzgps_sms_out WHERE s_mobject_id = 15 ORDER BY id LIMIT 1"));
		assertEquals(4, TestDb.count("SELECT count(*) FROM uzgps_sms_out WHERE s_mobject_id = 15"));
	}

	@Test
	public void sosOfAPointWithoutSpeedAlertsThroughTheSensorQueue() throws Exception {
		long now = System.currentTimeMillis();
		// The speed set by point is cleared, so this point has no speed at all.
		GPSTrackPoint sos = inputs(point(now - 10000, 41.3, 69.3, 0, -1), 1, 0, 0);
		sos.setSpeed(null);
		sos.setMobjectId(19L);
		sos.setGpsUnitId(29L);
		// The point goes straight to the sensor queue, not through send, so it carries mobject 19
		// and unit 29 itself.
		DatchikDigitalService.getInstance().putTrackPoint(sos);

		CoreTestWiring.await("the SOS row", () -> mailRows(19, "500").size() == 1);
		assertEquals(Arrays.asList("500/0@" + (now - 10000)), mailRows(19, "500"));
	}

	@Test
	public void aGeofenceWithoutTypeLeavesTheOtherGeofencesWatched() throws Exception {
		long now = System.currentTimeMillis();
		// The vehicle moves from outside into the Yard; geofence 42, which has no type, must not
		// stop the Yard's entry row.
		send("356000000000018", 18, point(now - 20000, 41.0, 69.0, 10, -1), point(now - 10000, 41.41, 69.41, 10, -1));

		CoreTestWiring.await("the geofence entry row", () -> mailRows(18, "200").size() == 1);
		assertEquals(Arrays.asList("200/1@" + (now - 10000)), mailRows(18, "200"));
	}

	@Test
	public void staffAssignmentAndVehicleEditsGiveTheirRows() throws Exception {
		// As the web application does: change the rows, then ask the core to refresh its caches.
		Timestamp start = Timestamp.valueOf("2030-01-01 08:00:00");
		Timestamp end = Timestamp.valueOf("2030-01-31 18:00:00");
		TestDb.exec("INSERT INTO uzgps_mobject_staff (id, mobject_id, staff_id, so_start_date, so_end_date, so_endless,"
				+ " so_status) VALUES (61, 16, 51, ?, ?, false, 'A')", start, end);
		// Each refresh rereads the row: while active it gives assignment row 1000, and once marked
		// 'D' removal row 1001. The plate change followed by coreResetMobject gives 2000.
		coreMain.coreUpdater.updateMobjectStaffById(61L);
		TestDb.exec("UPDATE uzgps_mobject_staff SET so_status = 'D' WHERE id = 61");
		coreMain.coreUpdater.updateMobjectStaffById(61L);
		TestDb.exec("UPDATE uzgps_mobject SET mo_platenumber = '01B16' WHERE id = 16");
		coreMain.coreResetMobject(16L);

		assertEquals(Arrays.asList("1000", "1001", "2000"), texts("SELECT n_message_type FROM uzgps_notification"
				+ " WHERE n_mobject_id = 16 AND n_event_type = 4 ORDER BY id"));
		List<String> subjects = texts("SELECT e_subject FROM uzgps_email_out WHERE e_mobject_id = 16 ORDER BY id");
		assertEquals(Arrays.asList("Vehicle 16 driver Ali Valiev assigned from " + start + " to " + end,
				"Vehicle 16 driver Ali Valiev assignment from " + start + " to " + end + " removed"),
				subjects.subList(0, 2));
		// The subject holds the time of the change, so it is matched by pattern.
		assertEquals(true, subjects.get(2).matches("Vehicle 16 settings changed at .*: plate 01B16, type car, phone "
				+ PHONE));
		// one SMS per change, each with its template's text
		List<String> sms = texts("SELECT s_message FROM uzgps_sms_out WHERE s_mobject_id = 16 ORDER BY id");
		assertEquals(3, sms.size());
		assertEquals(Arrays.asList("Vehicle 16 driver Ali Valiev assigned from " + start + " to " + end,
				"Vehicle 16 driver Ali Valiev assignment from " + start + " to " + end + " removed"), sms.subList(0, 2));
		// The settings SMS leaves out the phone that the e-mail subject carries.
		assertEquals(true, sms.get(2).matches("Vehicle 16 settings changed at .*: plate 01B16, type car"));
	}

	@Test
	public void removedShiftsAndADeletedVehicleUseTheRemovalTemplates() throws Exception {
		Timestamp start = Timestamp.valueOf("2030-02-01 08:00:00");
		Timestamp end = Timestamp.valueOf("2030-02-28 18:00:00");
		String shift = "INSERT INTO uzgps_mobject_staff (id, mobject_id, staff_id, so_start_date, so_end_date, so_endless,"
				+ " so_status) VALUES (?, 17, 51, ?, ?, ?, 'A')";
		TestDb.exec(shift, 62L, start, end, false);
		// The second shift has no end date and so_endless true.
		TestDb.exec(shift, 63L, start, null, true);
		// Each shift is assigned and then removed, giving four rows in id order: 62 assigned, 62
		// removed, 63 assigned, 63 removed.
		for (long id : new long[] { 62, 63 }) {
			coreMain.coreUpdater.updateMobjectStaffById(id);
			TestDb.exec("UPDATE uzgps_mobject_staff SET so_status = 'D' WHERE id = ?", id);
			coreMain.coreUpdater.updateMobjectStaffById(id);
		}
		TestDb.exec("UPDATE uzgps_mobject SET mo_status = 'D' WHERE id = 17");
		// Marking the vehicle 'D' and resetting it gives the fifth e-mail, the deletion.
		coreMain.coreResetMobject(17L);

		// The bounded shift's removal must be among the SMS texts.
		assertEquals(true, texts("SELECT s_message FROM uzgps_sms_out WHERE s_mobject_id = 17").contains(
				"Vehicle 17 driver Ali Valiev assignment from " + start + " to " + end + " removed"));
		List<String> mails = texts("SELECT e_message FROM uzgps_email_out WHERE e_mobject_id = 17 ORDER BY id");
		assertEquals(5, mails.size());
		// Index 3 is the endless shift's removal, worded without an end date.
		assertEquals("Object Vehicle 17: assignment of driver Ali Valiev from " + start + " with no end date removed.",
				mails.get(3));
		assertEquals(true, mails.get(4).startsWith("Object Vehicle 17 deleted at "));
	}
}
