/*
 * Sends one two-point batch for a seeded vehicle into GPSUnitMap, after starting CoreMain together
 * with its trip-routing and time-update controllers. It then checks what each receiver got. The
 * trip runner must receive routing points in time order, with ids and IO values carried over. The
 * report side must show the stored rows, one last-time record and an hour record per point. Both
 * tests read the results of the single batch sent in setUp, so they await them rather than send
 * their own.
 */
package uz.netex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.License.modal.Serial;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.routing.basic.TrackPoint;
import uz.netex.routing.core.CoreTripRoutingControl;
import uzgps.report.helper.database.tables.TpLastTime;
import uzgps.report.helper.database.tables.TpTimeHour;

/**
 * The hand-offs of a known vehicle's batch to the trip-routing and report stand-ins, with both
 * started as CoreMain.start() starts them for a serial with trip templates (11) and stations (12).
 */
public class TripRoutingReportTest {
	private static final String IMEI = "356173062723122";
	private static final long MOBJECT = 12;
	private static final long UNIT = 22;
	/**
	 * Set once at class load, so EARLY and LATE are 20 s and 10 s before it and are the same for
	 * both tests.
	 */
	private static final long NOW = System.currentTimeMillis();
	private static final long EARLY = NOW - 20000;
	private static final long LATE = NOW - 10000;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		TestDb.seedVehicle(1, MOBJECT, UNIT, IMEI, "998901234522");
		Serial serial = CoreTestWiring.serial(100, 11, 5, 12, 3);
		CoreMain coreMain = CoreTestWiring.start(serial);
		// The two controller starters are private, so they are called by reflection on the started
		// CoreMain, before the batch is handed in.
		Method routing = CoreMain.class.getDeclaredMethod("startTripRoutingController", Serial.class);
		routing.setAccessible(true);
		routing.invoke(coreMain, serial);
		Method timeUpdate = CoreMain.class.getDeclaredMethod("startTimeUpdateController");
		timeUpdate.setAccessible(true);
		timeUpdate.invoke(coreMain);

		// As the parsers build a batch: the unit on each point, the later point first.
		GPSTrackPointList batch = new GPSTrackPointList();
		batch.setImei(IMEI);
		batch.setGpsTrackPoints(new ArrayList<GPSTrackPoint>());
		GpsUnitBig unit = CoreGpsUnitBig.getInstance().getByImei(IMEI);
		for (long timestamp : new long[] { LATE, EARLY }) {
			GPSTrackPoint point = new GPSTrackPoint();
			point.setTimestamp(timestamp);
			point.setParsingDate(NOW);
			point.setLatitude(41.28);
			point.setLongitude(69.25);
			point.setSpeed(20);
			point.setGpsUnitBig(unit);
			// Digital input 1 and bak1 differ between the points (1 and 40 on EARLY, 0 and 38 on
			// LATE), so the assertions can tell which point landed where after reordering.
			point.getIoData().setDigital1((byte) (timestamp == EARLY ? 1 : 0));
			point.getIoData().setBak1(timestamp == EARLY ? 40 : 38);
			point.getIoData().setActualProfile((byte) 2);
			batch.gpsTrackPoints.add(point);
		}
		GPSUnitMap.getInstance().handleGPSTrackPoint(batch);
	}

	@Test
	public void batchReachesTripRunnerAsRoutingPointsInTimeOrder() throws Exception {
		CoreTestWiring.await("the routing points", () -> CoreTripRoutingControl.getInstance().getTripRunnerService()
				.getTrackPointsByMobjectId(MOBJECT).size() == 2);
		List<TrackPoint> points = CoreTripRoutingControl.getInstance().getTripRunnerService()
				.getTrackPointsByMobjectId(MOBJECT);
		// The batch listed LATE first, yet the runner must hold EARLY first.
		assertEquals(EARLY, points.get(0).getTimestamp());
		assertEquals(LATE, points.get(1).getTimestamp());
		for (TrackPoint point : points) {
			assertEquals(Long.valueOf(MOBJECT), point.getMobjectId());
			assertEquals(Long.valueOf(UNIT), point.getGpsUnitId());
			assertEquals(Integer.valueOf(2), point.getIoData().getActualProfile());
		}
		assertEquals(Integer.valueOf(1), points.get(0).getIoData().getDigital1());
		assertEquals(Integer.valueOf(40), points.get(0).getIoData().getBak1());
		assertEquals(Integer.valueOf(0), points.get(1).getIoData().getDigital1());
		assertEquals(Integer.valueOf(38), points.get(1).getIoData().getBak1());
	}

	@Test
	public void storedBatchReachesTheReportUpdaters() throws Exception {
		// Waiting for both hour records also gives the stored rows, checked next, time to appear.
		CoreTestWiring.await("the hour records", () -> CoreMain.timeUpdateController.getReportGeneralUpdateService()
				.getHandledByMobjectId(MOBJECT).size() == 2);
		assertEquals(2, TestDb.count("SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = ?", MOBJECT));

		List<TpLastTime> last = CoreMain.timeUpdateController.getTimeUpdaterService().getHandledByMobjectId(MOBJECT);
		// One last-time record is expected, stamped with EARLY, which is the point sent last in
		// the batch.
		assertEquals(1, last.size());
		assertEquals(new Timestamp(EARLY), last.get(0).getTimeLast());

		List<Timestamp> hours = new ArrayList<Timestamp>();
		for (TpTimeHour hour : CoreMain.timeUpdateController.getReportGeneralUpdateService()
				.getHandledByMobjectId(MOBJECT)) {
			hours.add(hour.getTimeLast());
			// Each hour record carries the parsing date NOW set on every point, not the point's
			// own time.
			assertEquals(new Timestamp(NOW), hour.getTpParsingDate());
		}
		assertEquals(2, hours.size());
		assertTrue(hours.contains(new Timestamp(EARLY)) && hours.contains(new Timestamp(LATE)));
	}
}
