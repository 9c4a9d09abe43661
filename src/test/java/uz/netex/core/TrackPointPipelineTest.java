/*
 * Drives batches of points for one seeded vehicle through GPSUnitMap.handleGPSTrackPoint. It
 * checks where a point ends up: the uzgps_track_point table, the in-memory track that CoreMain and
 * CoreTrackPoint serve, and reads by date. Storing runs behind CoreMain's queues, so the database
 * rows are awaited before the cached and date reads are checked. The vehicle is queried as unit 10
 * with GPS unit 20. All tests share one database and one started CoreMain, so each test picks its
 * own timestamps to keep its rows apart.
 */
package uz.netex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreTrackPoint;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;

public class TrackPointPipelineTest {
	/**
	 * IMEI of the seeded vehicle; batches sent for it join vehicle 10's track.
	 */
	private static final String IMEI = "356173062723098";
	private static CoreMain coreMain;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		TestDb.seedVehicle(1, 10, 20, IMEI, "998901234567");
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
	}

	/**
	 * Builds a batch for the IMEI with one point per timestamp. The latitude takes the
	 * milliseconds part of the timestamp, so a point stamped ...500 gets 41.28 + 500 / 1e5 =
	 * 41.285 and can be told apart when read back.
	 */
	static GPSTrackPointList batch(String imei, long... timestamps) {
		GPSTrackPointList list = new GPSTrackPointList();
		list.setImei(imei);
		list.setGpsTrackPoints(new ArrayList<GPSTrackPoint>());
		for (long timestamp : timestamps) {
			GPSTrackPoint point = new GPSTrackPoint();
			point.setTimestamp(timestamp);
			point.setLatitude(41.28 + timestamp % 1000 / 1e5);
			point.setLongitude(69.25);
			point.setSpeed(20);
			list.gpsTrackPoints.add(point);
		}
		return list;
	}

	@Test
	public void pointsAreStoredOnceCachedAndReadBackNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		GPSUnitMap.getInstance().handleGPSTrackPoint(batch(IMEI, now - 20000, now - 10000));

		String countBatch = "SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = 10 AND tp_gpsunit_id = 20"
				+ " AND tp_timestamp IN (?, ?)";
		java.sql.Timestamp first = new java.sql.Timestamp(now - 20000);
		java.sql.Timestamp second = new java.sql.Timestamp(now - 10000);
		CoreTestWiring.await("two stored points", () -> TestDb.count(countBatch, first, second) == 2);
		// After the rows appear, the queues are drained and a short wait lets any late second
		// insert land, so the repeated count shows each point was stored once.
		CoreTestWiring.await("the hand-over queues to drain", () -> coreMain.getQueueCount(CoreMain.QT_DB_HANDLER) == 0);
		Thread.sleep(300);
		assertEquals(2, TestDb.count(countBatch, first, second));

		// The cache may also hold newer points from other tests, so the two points are looked up
		// from the end of the newest-first list, where the older ones sit.
		List<GPSTrackPoint> cached = coreMain.getPointsByLastSeconds(10L, 25).getGpsTrackPoints();
		assertEquals(now - 10000, cached.get(cached.size() - 2).getTimestamp());
		assertEquals(now - 20000, cached.get(cached.size() - 1).getTimestamp());
		assertEquals(IMEI, coreMain.getPointsByLastSeconds(10L, 60).getImei());

		// With a limit of 0 the date read returns both stored points of the 25 s window, newest
		// first, with database ids set.
		List<GPSTrackPoint> stored = coreMain.getPointsByDate(10L, now - 25000, now - 9000, 0).getGpsTrackPoints();
		assertEquals(2, stored.size());
		assertEquals(now - 10000, stored.get(0).getTimestamp());
		assertEquals(41.28 + (now - 10000) % 1000 / 1e5, stored.get(0).getLatitude(), 1e-9);
		assertTrue(stored.get(0).getId() > 0);
	}

	@Test
	public void trackKeepsItsNewestTwoHundredPointsAndAReadStaysAsRead() throws Exception {
		long hourAgo = System.currentTimeMillis() - 3600000;
		// 221 points one second apart, starting an hour ago, so the last one is at hourAgo +
		// 220000.
		long[] times = new long[221];
		for (int i = 0; i < times.length; i++) {
			times[i] = hourAgo + i * 1000;
		}
		GPSUnitMap.getInstance().handleGPSTrackPoint(batch(IMEI, times));
		String count = "SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = 10 AND tp_timestamp BETWEEN ? AND ?";
		java.sql.Timestamp from = new java.sql.Timestamp(hourAgo - 1000);
		CoreTestWiring.await("the 221 points", () -> TestDb.count(count, from, new java.sql.Timestamp(hourAgo + 220000)) == 221);

		// Empty bounds with a limit of 500 still give 200 points, the track size that the next
		// test puts back after its own read.
		List<GPSTrackPoint> read = coreMain.getPointsByDate(10L, "", "", 500).getGpsTrackPoints();
		assertEquals(200, read.size());
		// a later batch changes the cached track, not what was read before it
		GPSUnitMap.getInstance().handleGPSTrackPoint(batch(IMEI, hourAgo - 1000));
		// from equals hourAgo - 1000, so a count between from and from finds just the later point.
		CoreTestWiring.await("the later point", () -> TestDb.count(count, from, from) == 1);
		assertEquals(200, read.size());
	}

	@Test
	public void startupReadWithALimitAbove220KeepsTheNewestPoints() throws Exception {
		// vehicle 19 has only stored points, read as the startup read does with a limit of 230
		long newest = System.currentTimeMillis() - 7200000;
		TestDb.exec("INSERT INTO uzgps_track_point (tp_unit_id, tp_timestamp) SELECT 19, ?::timestamp - k * interval '1 second'"
				+ " FROM generate_series(0, 229) k", new java.sql.Timestamp(newest));
		CoreMobjectBig coreMobjectBig = CoreMobjectBig.getInstance();
		// A limit of 230 lets the whole seeded run in; the finally block puts 200 back so the
		// other tests see that size even when the read fails.
		coreMobjectBig.setPointsInArrayMaxCount(230);
		try {
			coreMobjectBig.readMobjectTrackPoints(19L);
		} finally {
			coreMobjectBig.setPointsInArrayMaxCount(200);
		}
		List<GPSTrackPoint> track = CoreTrackPoint.getInstance().getGpsTrackPointsByMobjectId(19L);
		assertEquals(230, track.size());
		// The seeded rows go back one second at a time from newest, so the first track point must
		// be the newest one.
		assertEquals(newest, track.get(0).getTimestamp());
	}

	@Test
	public void unknownImeiIsStoredButJoinsNoTrack() throws Exception {
		long now = System.currentTimeMillis();
		GPSUnitMap.getInstance().handleGPSTrackPoint(batch("999999999999999", now - 5000));

		// The unknown IMEI's row is stored without a vehicle id, and neither mobject 0 nor vehicle
		// 10 gets the point in its track.
		CoreTestWiring.await("the unknown unit's point", () -> TestDb.count(
				"SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id IS NULL") == 1);
		assertNull(CoreTrackPoint.getInstance().getGpsTrackPointsByMobjectId(0L));
		for (GPSTrackPoint point : CoreTrackPoint.getInstance().getGpsTrackPointsByMobjectId(10L)) {
			assertTrue(point.getTimestamp() != now - 5000);
		}
	}

	@Test
	public void softDeletedPointLeavesTheReloadedTrack() throws Exception {
		long now = System.currentTimeMillis();
		GPSUnitMap.getInstance().handleGPSTrackPoint(batch(IMEI, now - 3000));
		CoreTestWiring.await("the point", () -> TestDb.count(
				"SELECT count(*) FROM uzgps_track_point WHERE tp_timestamp = ?", new java.sql.Timestamp(now - 3000)) == 1);
		// TestDb.count returns the first column of the first row, so it doubles here as a reader
		// of the row's id.
		long id = TestDb.count("SELECT id_track_point FROM uzgps_track_point WHERE tp_timestamp = ?",
				new java.sql.Timestamp(now - 3000));

		// A return of 0 is expected; the row then has status D and drops out of vehicle 10's
		// track.
		assertEquals(0, coreMain.updateTrackPointById(id));

		assertEquals("D", TestDb.facade().select("SELECT tp_status FROM uzgps_track_point WHERE id_track_point = ?",
				rs -> rs.next() ? rs.getString(1) : null, id));
		for (GPSTrackPoint point : CoreTrackPoint.getInstance().getGpsTrackPointsByMobjectId(10L)) {
			assertTrue(point.getId() != id);
		}
	}
}
