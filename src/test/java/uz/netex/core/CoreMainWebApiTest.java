/*
 * Runs CoreMain's web-facing calls against a fresh test database that setUp fills once before
 * CoreMain starts, and compares the ids, timestamps and texts returned with the seeded rows. All
 * tests share that database and the one running CoreMain with its caches. Several tests change
 * rows and then refresh or rebuild a cache to see the change. Some put rows back (access
 * permissions); others leave them changed (vehicle 12's name and phone, new POI and fences,
 * vehicle 13, user 500). The id helpers sort, so vehicle order does not matter, but the time and
 * text helpers keep order, so those asserts also check newest-first ordering.
 */
package uz.netex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.common.Common;
import uz.netex.core.helper.CoreDatchikDigital;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectNotifications;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.core.helper.CoreUserMobjectAccess;
import uz.netex.datatype.DatchikDigital;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.MobjectTracks;
import uz.netex.datatype.PoiNotification;
import uz.netex.datatype.TrackStaticticsMotochasi;
import uz.netex.datatype.TrackStaticticsRow;
import uz.netex.dbtables.Group;
import uz.netex.dbtables.GroupList;
import uz.netex.dbtables.Mobject;
import uz.netex.dbtables.MobjectGpsUnit;
import uz.netex.dbtables.MobjectGpsUnitList;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.dbtables.SmsOut;
import uz.netex.report.datatypes.ReportCommonType;

/**
 * The calls CoreMain offers the web application, on one contract (1) with two vehicles: 11 (unit
 * 21, group 5, three points) and 12 (unit 22, one point). User 200 may read and edit 11 and may
 * not read 12; user 300 may read both and edit neither; user 400 has no access rows of its own, so
 * it sees both through the default access. All seeded history lies in the hour that
 * starts at BASE; rows made by the tests themselves are dated now.
 */
public class CoreMainWebApiTest {
	/**
	 * Also used later to feed a track batch for vehicle 12 through GPSUnitMap.
	 */
	private static final String IMEI_12 = "356173062723012";
	/**
	 * Taken once when the class loads; every now-dated seed row and BASE are derived from this one
	 * value.
	 */
	private static final long NOW = System.currentTimeMillis();
	/**
	 * Whole hours are kept and three more taken off. For example, NOW at 14:37:05 gives 14:00:00,
	 * and BASE is 11:00:00. Seeded history is then roughly three to four hours old, and the track
	 * points from BASE to BASE+120 s all fall in one hourly statistics bucket.
	 */
	private static final long BASE = NOW / 3600000 * 3600000 - 3 * 3600000;
	/**
	 * Started once in setUp and shared by every test.
	 */
	private static CoreMain coreMain;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		// Vehicles 11 and 12 both go into contract 1; their SIMs take the unit ids 21 and 22 as
		// their own ids, which the phone-change test relies on.
		TestDb.seedVehicle(1, 11, 21, "356173062723011", "998901111111");
		TestDb.seedVehicle(1, 12, 22, IMEI_12, "998902222222");
		TestDb.exec("INSERT INTO uzgps_group (id, g_name, g_contract_id, g_status) VALUES (5, 'Trucks', 1, 'A')");
		TestDb.exec("UPDATE uzgps_mobject SET mo_group_id = 5 WHERE id = 11");
		// The three users differ only in their access rows, which decide what each one sees.
		for (long user : new long[] { 200, 300, 400 }) {
			TestDb.exec("INSERT INTO uzgps_user (id, contract_id, user_type_id, u_block, u_status) VALUES (?, 1, 4, 'U', 'A')", user);
		}
		String access = "INSERT INTO uzgps_user_mobject_access_list (user_id, mobject_id, permission) VALUES (?, ?, ?)";
		// Permission 3 lets user 200 read and edit vehicle 11, 1 lets user 300 only read, and 0
		// hides vehicle 12 from user 200, as the list and edit-access tests expect.
		TestDb.exec(access, 200L, 11L, 3);
		TestDb.exec(access, 200L, 12L, 0);
		TestDb.exec(access, 300L, 11L, 1);
		TestDb.exec(access, 300L, 12L, 1);

		// Only timestamp, speed and tp_d199 vary. The statistics test expects distances equal to
		// the tp_d199 sums: 100 + 200 + 300 = 600 for vehicle 11 and 50 for vehicle 12.
		String point = "INSERT INTO uzgps_track_point (tp_unit_id, tp_gpsunit_id, tp_timestamp, tp_latitude, tp_longitude,"
				+ " tp_speed, tp_io_engineon, tp_d199) VALUES (?, ?, ?, 41.3, 69.2, ?, 1, ?)";
		// Vehicle 11's points are 60 s apart with speeds 0, 0 and 20; the engine-time test expects
		// 60 s moving and 60 s stopped across these two gaps.
		TestDb.exec(point, 11L, 21L, ts(BASE), 0, 100);
		TestDb.exec(point, 11L, 21L, ts(BASE + 60000), 0, 200);
		TestDb.exec(point, 11L, 21L, ts(BASE + 120000), 20, 300);
		// Vehicle 12's single point sits at BASE+30 s, between vehicle 11's first two.
		TestDb.exec(point, 12L, 22L, ts(BASE + 30000), 5, 50);

		String notification = "INSERT INTO uzgps_notification (n_contract_id, n_mobject_id, n_gpsunit_id, n_event_type,"
				+ " n_message_type, n_tp_time, n_value_time, n_status) VALUES (1, ?, ?, ?, ?, ?, ?, 'A')";
		// n_tp_time dates each event inside the BASE hour and n_value_time relative to NOW; the
		// last-time call expects NOW-30 s, the newest n_value_time here. The first two rows have
		// event type 1 and feed the messages-page lists; the third is vehicle 11's only event type
		// 2 row.
		TestDb.exec(notification, 11L, 21L, 1, 300, ts(BASE + 10000), ts(NOW - 60000));
		TestDb.exec(notification, 12L, 22L, 1, 400, ts(BASE + 20000), ts(NOW - 30000));
		TestDb.exec(notification, 11L, 21L, 2, 300, ts(BASE + 15000), ts(NOW - 7200000));
		// Unit 21 passes POI 31 twice, at BASE+40 s and BASE+50 s.
		String poiNotification = "INSERT INTO uzgps_poi_notification (gps_unit_id, poi_id, passtime, direction, ntype)"
				+ " VALUES (21, 31, ?, ?, 1)";
		TestDb.exec(poiNotification, ts(BASE + 40000), 1);
		TestDb.exec(poiNotification, ts(BASE + 50000), 2);
		// generate_series adds 100 passes of unit 22, one second apart from BASE-1 s down to
		// BASE-100 s. The contract's newest 100 passes are therefore unit 21's two, followed by
		// BASE-1 s through BASE-98 s.
		TestDb.exec("INSERT INTO uzgps_poi_notification (gps_unit_id, poi_id, passtime, direction, ntype)"
				+ " SELECT 22, 31, ?::timestamp - k * interval '1 second', 1, 1 FROM generate_series(1, 100) k", ts(BASE));

		String sms = "INSERT INTO uzgps_sms_out (s_message, s_mobject_id, s_unit_id, s_status, s_reg_date) VALUES (?, ?, ?, ?, ?)";
		// Rows a, b and d belong to vehicle 11 and c to vehicle 12; d alone has status 'E'.
		TestDb.exec(sms, "a", 11L, 21L, "S", ts(BASE + 5000));
		TestDb.exec(sms, "b", 11L, 21L, "S", ts(BASE + 25000));
		TestDb.exec(sms, "c", 12L, 22L, "S", ts(BASE + 15000));
		TestDb.exec(sms, "d", 11L, 21L, "E", ts(BASE + 35000));

		// POI 31 is watched for vehicle 12 only; its centre, 41.285, 69.25, lies inside the yard's
		// corners.
		TestDb.exec("INSERT INTO uzgps_poi (id, contract_id, name, latitude, longitude, radius, status)"
				+ " VALUES (31, 1, 'Depot', 41.285, 69.25, 1000, 'A')");
		TestDb.exec("INSERT INTO uzgps_mobject_poi (mobject_id, poi_id, control_type, mp_status) VALUES (12, 31, 3, 'A')");
		TestDb.exec("INSERT INTO uzgps_geo_fence (id, contract_id, name, type, status) VALUES (41, 1, 'Yard', 'Polygon', 'A')");
		// There are five corners, with the last equal to the first to close the ring; the geofence
		// lookup expects all five back.
		String corner = "INSERT INTO uzgps_geo_fence_point (geo_fence_id, latitude, longitude) VALUES (41, ?, ?)";
		TestDb.exec(corner, 41.27, 69.24);
		TestDb.exec(corner, 41.30, 69.24);
		TestDb.exec(corner, 41.30, 69.26);
		TestDb.exec(corner, 41.27, 69.26);
		TestDb.exec(corner, 41.27, 69.24);
		TestDb.exec("INSERT INTO uzgps_mobject_geo_fence (mobject_id, geo_fence_id, control_type, mgf_status) VALUES (12, 41, 3, 'A')");
		String staff = "INSERT INTO uzgps_staff (id, contract_id, s_name, s_status) VALUES (?, 1, ?, 'A')";
		TestDb.exec(staff, 61L, "Ali");
		TestDb.exec(staff, 62L, "Vali");
		String shift = "INSERT INTO uzgps_mobject_staff (id, mobject_id, staff_id, so_start_date, so_end_date, so_endless, so_status)"
				+ " VALUES (?, 12, ?, ?, ?, ?, 'A')";
		// Shift 71 is endless and began an hour before BASE, so it covers every seeded point;
		// shift 72 lies wholly in the future.
		TestDb.exec(shift, 71L, 61L, ts(BASE - 3600000), null, true);
		TestDb.exec(shift, 72L, 62L, ts(NOW + 3600000), ts(NOW + 7200000), false);
		TestDb.exec("INSERT INTO uzgps_mobject_notifications (id, mobject_id, mail, phone_number, mn_status)"
				+ " VALUES (51, 11, 'fleet@example.com', '998903333333', 'A')");

		// CoreMain starts only after all rows exist because it answers from caches; the
		// cache-reset test shows that rows changed afterwards stay unseen until a refresh.
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
	}

	private static Timestamp ts(long millis) {
		return new Timestamp(millis);
	}

	/**
	 * Sorted so an assert does not depend on the order the caches return vehicles in.
	 */
	private static List<Long> mobjectIds(MobjectGpsUnitList list) {
		List<Long> ids = new ArrayList<Long>();
		for (MobjectGpsUnit item : list.getMobjectGpsUnitList()) {
			ids.add(item.getMobject().getId());
		}
		Collections.sort(ids);
		return ids;
	}

	private static List<Long> ids(List<MobjectBig> list) {
		List<Long> ids = new ArrayList<Long>();
		for (MobjectBig item : list) {
			ids.add(item.getId());
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * Kept in returned order, so asserts on these lists also check newest-first ordering.
	 */
	private static List<Long> times(List<GPSTrackPoint> points) {
		List<Long> times = new ArrayList<Long>();
		for (GPSTrackPoint item : points) {
			times.add(item.getTimestamp());
		}
		return times;
	}

	private static List<Long> tpTimes(List<NotificationUnit> list) {
		List<Long> times = new ArrayList<Long>();
		for (NotificationUnit item : list) {
			times.add(item.getTpTime().getTime());
		}
		return times;
	}

	private static List<String> texts(List<SmsOut> list) {
		List<String> texts = new ArrayList<String>();
		for (SmsOut item : list) {
			texts.add(item.getMessage());
		}
		return texts;
	}

	@Test
	public void vehicleListsOfContractUserAndGroup() {
		MobjectGpsUnitList byContract = coreMain.getMobjectGpsUnitListByContract(1);
		assertEquals(Arrays.asList(11L, 12L), mobjectIds(byContract));
		// Picks vehicle 11 whichever of the two entries it is.
		MobjectGpsUnit first = byContract.get(byContract.get(0).getMobject().getId() == 11 ? 0 : 1);
		assertEquals("Vehicle 11", first.getMobject().getName());
		assertEquals("356173062723011", first.getGpsUnit().getImei());
		assertEquals(Arrays.asList(11L, 12L), mobjectIds(coreMain.getMobjectGpsUnitListByContract(1L)));
		// A contract with no vehicles gives null, not an empty list.
		assertNull(coreMain.getMobjectGpsUnitListByContract(2L));

		ArrayList<Mobject> mobjects = coreMain.getMobjectListByContract(1);
		assertEquals(2, mobjects.size());
		Mobject eleven = mobjects.get(mobjects.get(0).getId() == 11 ? 0 : 1);
		assertEquals(11, eleven.getId());
		assertEquals(5, eleven.getGroupId());
		assertEquals(Arrays.asList(11L, 12L), ids(coreMain.getMobjectListByContract(1L)));

		MobjectGpsUnitList group = coreMain.getMobjectGpsUnitListByContractGroup(1, 5);
		assertEquals(Arrays.asList(11L), mobjectIds(group));
		// The group entry carries the vehicle's latest point, BASE+120 s.
		assertEquals(BASE + 120000, group.get(0).getTrack().getTimestamp());
		assertEquals(Arrays.asList(11L), mobjectIds(coreMain.getMobjectGpsUnitListByContractGroup(1L, 5L)));

		MobjectGpsUnitList withTrack = coreMain.getMobjectGpsUnitListWithTrackByContract(1);
		assertEquals(Arrays.asList(11L, 12L), mobjectIds(withTrack));
		assertEquals(BASE + 120000, withTrack.get(withTrack.get(0).getMobject().getId() == 11 ? 0 : 1).getTrack().getTimestamp());

		GroupList groups = coreMain.getGroupListByContract(1L);
		assertEquals(2, groups.size());
		Group trucks = groups.get(0);
		assertEquals(Long.valueOf(5), trucks.getId());
		assertEquals("Trucks", trucks.getName());
		assertEquals(2, coreMain.getGroupListByContract(1).size());

		// User 200 sees only vehicle 11 because of its permission 0 on vehicle 12.
		assertEquals(Arrays.asList(11L), ids(coreMain.getMobjectListByUser(200L)));
		assertEquals(Arrays.asList(11L, 12L), ids(coreMain.getMobjectListByUser(300L)));
		MobjectBig one = coreMain.getMobjectById(11L);
		assertEquals("Vehicle 11", one.getName());
		assertEquals("998901111111", one.getGpsUnitBig().getPhone());
		// An unknown vehicle id gives null.
		assertNull(coreMain.getMobjectById(99L));
	}

	@Test
	public void liveTracksByContractUserAndVehicle() {
		// A since of 0 returns the latest point alone. A positive since returns every later point,
		// newest first, and leaves out a point exactly at since, so BASE+60 s gives only BASE+120
		// s.
		MobjectTracks latest = coreMain.getMobjectTracksByMobject(11L, 0L);
		assertEquals(Arrays.asList(BASE + 120000), times(latest.getTracks()));
		assertEquals(Arrays.asList(BASE + 120000, BASE + 60000), times(coreMain.getMobjectTracksByMobject(11L, BASE + 30000).getTracks()));
		assertEquals(Arrays.asList(BASE + 120000), times(coreMain.getMobjectTracksByMobject(11L, BASE + 60000).getTracks()));
		assertEquals(Arrays.asList(BASE + 120000, BASE + 60000, BASE), times(coreMain.getMobjectTracksByMobject(11L, BASE - 1000).getTracks()));

		List<MobjectTracks> byContract = coreMain.getMobjectTracksListByContract(1L, BASE + 30000);
		assertEquals(2, byContract.size());
		// Vehicle 11 comes first in the contract's list.
		assertEquals(Long.valueOf(11), byContract.get(0).getMobject().getId());
		assertEquals(Arrays.asList(BASE + 120000, BASE + 60000), times(byContract.get(0).getTracks()));
		assertEquals(Arrays.asList(BASE + 120000, BASE + 60000, BASE),
				times(coreMain.getMobjectTracksListByContract(1L, BASE - 1000).get(0).getTracks()));

		List<MobjectTracks> byUser = coreMain.getMobjectTracksListByUser(200L, 0L);
		// User 200's list holds vehicle 11 only, with the same since rules.
		assertEquals(1, byUser.size());
		assertEquals(Arrays.asList(BASE + 120000), times(byUser.get(0).getTracks()));
		assertEquals(Arrays.asList(BASE + 120000, BASE + 60000, BASE),
				times(coreMain.getMobjectTracksListByUser(200L, BASE - 1000).get(0).getTracks()));
	}

	@Test
	public void trackStatisticsPerHourDayAndEngineTime() {
		List<Long> vehicles = Arrays.asList(11L, 12L);
		// Hourly rows are labelled with the month, day and hour of BASE, and daily rows with the
		// first four characters, month and day.
		String hour = new SimpleDateFormat("MMddHH").format(new Date(BASE));
		// The last argument picks the grouping: 1 gives one hourly row per vehicle and 2 one daily
		// row. The window from BASE-1 s to BASE+1 h holds every seeded point.
		List<TrackStaticticsRow> hourly = coreMain.getTrackStatistics(vehicles, BASE - 1000, BASE + 3600000, 1);
		assertEquals(2, hourly.size());
		for (TrackStaticticsRow row : hourly) {
			assertEquals(hour, row.getDateStr());
			assertEquals(row.getUnitId() == 11 ? 600 : 50, row.getDistance());
		}
		List<TrackStaticticsRow> daily = coreMain.getTrackStatistics(Arrays.asList(11L), BASE - 1000, BASE + 3600000, 2);
		assertEquals(1, daily.size());
		assertEquals(hour.substring(0, 4), daily.get(0).getDateStr());
		assertEquals(600, daily.get(0).getDistance());

		List<TrackStaticticsMotochasi> engine = coreMain.getTrackStatisticsMotochasi(vehicles, BASE - 1000, BASE + 3600000);
		// Only vehicle 11 is expected; vehicle 12 has a single point.
		assertEquals(1, engine.size());
		assertEquals(Long.valueOf(11), engine.get(0).getUnitId());
		assertEquals(60f, engine.get(0).getTimeSpeed(), 0.01f);
		assertEquals(60f, engine.get(0).getTimeStop(), 0.01f);
		// 60 seconds of movement reads as zero hours and one minute.
		assertEquals("00:01", engine.get(0).getTimeSpeedStr());
	}

	@Test
	public void messagesPageListsHoldOnlyTheVehiclesTheUserMaySee() {
		Timestamp from = ts(BASE - 1000);
		Timestamp to = ts(BASE + 3600000);
		// User 200 gets vehicle 11's three points newest first; without a user, all four of the
		// contract come back.
		assertEquals(Arrays.asList(BASE + 120000, BASE + 60000, BASE),
				times(coreMain.getTrackListForMessagesList(1L, 200L, from, to, false, null, 0)));
		assertEquals(4, coreMain.getTrackListForMessagesList(1L, null, from, to, false, null, 0).size());
		// Asking for vehicle 12 alone as user 200, who may not read it, gives a null list and 0
		// pages rather than an error.
		assertNull(coreMain.getTrackListForMessagesList(1L, 200L, from, to, false, Arrays.asList(12L), 0));
		// Three points fit on one page.
		assertEquals(Long.valueOf(1), coreMain.getTrackListForMessagesListPages(1L, 200L, from, to, false, null));
		assertEquals(Long.valueOf(0), coreMain.getTrackListForMessagesListPages(1L, 200L, from, to, false, Arrays.asList(12L)));
		assertEquals(Arrays.asList(BASE + 120000), times(coreMain.getTrackListForMessagesList(1L, 200L, ts(BASE + 60000), null, true, null, 0)));

		// Only event type 1 is asked for: user 200 gets vehicle 11's row, and no user gets both
		// rows, newest n_tp_time first.
		assertEquals(Arrays.asList(BASE + 10000), tpTimes(coreMain.getNotificationList(1L, 200L, 1, from, to, false, null, 0)));
		assertEquals(Arrays.asList(BASE + 20000, BASE + 10000), tpTimes(coreMain.getNotificationList(1L, null, 1, from, to, false, null, 0)));
		assertEquals(Long.valueOf(1), coreMain.getNotificationListPages(1L, 200L, 1, from, to, false, null));
		assertEquals(Long.valueOf(0), coreMain.getNotificationListPages(1L, 200L, 1, from, to, false, Arrays.asList(12L)));

		// The messages page includes d, with status 'E', as vehicle 11's newest row; without a
		// user, c falls between b and a by time.
		assertEquals(Arrays.asList("d", "b", "a"), texts(coreMain.getSmsOutListForMessage(1L, 200L, from, to, false, null, 0)));
		assertEquals(Arrays.asList("d", "b", "c", "a"), texts(coreMain.getSmsOutListForMessage(1L, null, from, to, false, null, 0)));
		assertEquals(Long.valueOf(1), coreMain.getSmsOutListForMessagePages(1L, 200L, from, to, false, null));
		assertEquals(Long.valueOf(0), coreMain.getSmsOutListForMessagePages(1L, 200L, from, to, false, Arrays.asList(12L)));
	}

	@Test
	public void liveNotificationsAndPoiGeofenceLookups() throws Exception {
		List<PoiNotification> passes = coreMain.getNotification(1L, 0L);
		// The list is capped at 100, newest first: indexes 0 and 1 are unit 21's passes, and index
		// 99 is unit 22's pass at BASE-98 s.
		assertEquals(100, passes.size());
		assertEquals(BASE + 50000, passes.get(0).getTimeLong());
		assertEquals(BASE + 40000, passes.get(1).getTimeLong());
		assertEquals(BASE - 98000, passes.get(99).getTimeLong());
		assertEquals("Depot", passes.get(0).getPoi().getName());
		// A since of BASE+40 s leaves only the later BASE+50 s pass.
		assertEquals(1, coreMain.getNotification(1L, BASE + 40000).size());
		assertEquals(BASE + 50000, coreMain.getNotificationByMobject(11L, 1).get(0).getTimeLong());

		List<NotificationUnit> lastMinutes = coreMain.getNotificationUnitByContract(1L, 0L);
		// Two rows are expected for the contract, vehicle 12's first.
		assertEquals(2, lastMinutes.size());
		assertEquals(Long.valueOf(12), lastMinutes.get(0).getMobjectId());
		List<NotificationUnit> ofUser = coreMain.getNotificationUnitByUser(200L, 0L);
		// User 200 gets both of vehicle 11's rows, event types 1 and 2, and none of vehicle 12's.
		assertEquals(Arrays.asList(BASE + 10000, BASE + 15000), tpTimes(ofUser));
		assertEquals(Long.valueOf(NOW - 30000), coreMain.getNotificationUnitLastTime(1L));
		List<NotificationUnit> speed = coreMain.getNotificationListByMobjectAndLimit(11L, 2, 5L);
		assertEquals(1, speed.size());
		assertEquals(Integer.valueOf(300), speed.get(0).getMessageType());
		assertEquals("fleet@example.com", coreMain.getMobjectNotificationByMobjectId(11L).getMail());

		assertEquals("Depot", coreMain.getPoi(31L).getName());
		assertEquals(5, coreMain.getGeofence(41L).getGeofencePointList().size());
		// Before any live point arrives, unit 22 is in no POI and no geofence, which reads as
		// null.
		assertNull(coreMain.getGpsUnitPoiList(22L));
		assertNull(coreMain.getGpsUnitGeofenceList(22L));

		// vehicle 12 drives into the depot, which lies inside the yard
		GPSUnitMap.getInstance().handleGPSTrackPoint(TrackPointPipelineTest.batch(IMEI_12, NOW));
		CoreTestWiring.await("the depot entry", () -> coreMain.getGpsUnitPoiList(22L) != null);
		assertEquals(Long.valueOf(31), coreMain.getGpsUnitPoiList(22L).get(0).getId());
		CoreTestWiring.await("the yard entry", () -> coreMain.getGpsUnitGeofenceList(22L) != null);
		assertEquals(Long.valueOf(41), coreMain.getGpsUnitGeofenceList(22L).get(0).getId());
		// Passes newer than unit 21's BASE+50 s pass now exist, and the newest is from unit 22.
		List<PoiNotification> newer = coreMain.getNotification(1L, BASE + 50000);
		assertFalse(newer.isEmpty());
		assertEquals(Long.valueOf(22), newer.get(0).getGpsUnitId());
		// the depot and yard entries push the oldest two of vehicle 12's hundred passes out
		List<PoiNotification> ofVehicle = coreMain.getNotificationByMobject(12L, 0);
		assertEquals(100, ofVehicle.size());
		// The two new entries take indexes 0 and 1, so the seeded passes from BASE-1 s to BASE-98
		// s fill the rest.
		assertEquals(BASE - 98000, ofVehicle.get(99).getTimeLong());
	}

	@Test
	public void smsIsQueuedAndListedByVehicleContractAndUser() throws Exception {
		// Queues one row with status 'A' for unit 21, addressed to the phone of its SIM.
		coreMain.sendSMS(11L, "getinfo");
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_sms_out WHERE s_message = 'getinfo' AND s_status = 'A'"
				+ " AND s_unit_id = 21 AND s_dest_addr = '998901111111' AND s_mobject_id = 11"));

		// Only rows a and b of vehicle 11 are listed, newest first. d, with status 'E', and the
		// queued getinfo row are left out, and a limit of 1 keeps just b.
		assertEquals(Arrays.asList("b", "a"), texts(coreMain.getSmsOutListByMobject(11L, 10L)));
		assertEquals(Arrays.asList("b"), texts(coreMain.getSmsOutListByMobject(11L, 1L)));
		// From BASE, the three 'S' rows come newest first; from BASE+10 s, row a, at BASE+5 s,
		// drops out. User 200's list loses c, which belongs to vehicle 12.
		assertEquals(Arrays.asList("b", "c", "a"), texts(coreMain.getSmsOutListByContract(1L, BASE, 10L)));
		assertEquals(Arrays.asList("b", "c"), texts(coreMain.getSmsOutListByContract(1L, BASE + 10000, 10L)));
		assertEquals(Arrays.asList("b", "a"), texts(coreMain.getSmsOutListByUser(200L, BASE, 10L)));
	}

	@Test
	public void cacheResetsMakeDatabaseChangesVisible() throws Exception {
		TestDb.exec("UPDATE uzgps_mobject SET mo_name = 'Renamed' WHERE id = 12");
		// The rename is not seen while the cached vehicle stands; coreResetMobject re-reads it,
		// and the contract's list then shows it too.
		assertEquals("Vehicle 12", coreMain.getMobjectById(12L).getName());
		coreMain.coreResetMobject(12L);
		assertEquals("Renamed", coreMain.getMobjectById(12L).getName());
		assertEquals("Renamed", coreMain.getMobjectListByContract(1L).get(1).getName());
		TestDb.exec("UPDATE uzgps_mobject SET mo_name = 'Renamed again' WHERE id = 12");
		// Refreshing by unit id 22 reaches the vehicle that holds that unit.
		coreMain.coreUpdater.updateMobjectBigByUnitId(22L);
		assertEquals("Renamed again", coreMain.getMobjectById(12L).getName());

		TestDb.exec("UPDATE uzgps_user_mobject_access_list SET permission = 0 WHERE user_id = 300 AND mobject_id = 12");
		// Refreshing by user id drops vehicle 12 for user 300. Refreshing by vehicle id brings it
		// back once the permission is set back to 1, which other tests need.
		coreMain.coreUpdater.updateUserMobjectAccessByUserId(300L);
		assertEquals(Arrays.asList(11L), ids(coreMain.getMobjectListByUser(300L)));
		TestDb.exec("UPDATE uzgps_user_mobject_access_list SET permission = 1 WHERE user_id = 300 AND mobject_id = 12");
		coreMain.coreUpdater.updateUserMobjectAccessByMobjectId(12L);
		assertEquals(Arrays.asList(11L, 12L), ids(coreMain.getMobjectListByUser(300L)));

		TestDb.exec("UPDATE uzgps_sim SET s_phone = '998909999999' WHERE id = 22");
		// The SIM has id 22 like its unit, so the unit refresh picks up vehicle 12's new phone.
		coreMain.coreUpdater.updateGpsUnit(22L);
		assertEquals("998909999999", coreMain.getMobjectById(12L).getGpsUnitBig().getPhone());

		TestDb.exec("INSERT INTO uzgps_poi (id, contract_id, name, latitude, longitude, radius, status)"
				+ " VALUES (32, 1, 'Fuel', 41.2, 69.1, 100, 'A')");
		// A POI inserted after the start stays unknown until resetPoiByContract;
		// updatePoiByContract then picks up its rename.
		assertNull(coreMain.getPoi(32L));
		coreMain.resetPoiByContract(1L);
		assertEquals("Fuel", coreMain.getPoi(32L).getName());
		TestDb.exec("UPDATE uzgps_poi SET name = 'Fuel 2' WHERE id = 32");
		coreMain.updatePoiByContract(1L);
		assertEquals("Fuel 2", coreMain.getPoi(32L).getName());

		TestDb.exec("INSERT INTO uzgps_geo_fence (id, contract_id, name, type, radius, status) VALUES (42, 1, 'Gate', 'Point', 50, 'A')");
		TestDb.exec("INSERT INTO uzgps_geo_fence_point (geo_fence_id, latitude, longitude) VALUES (42, 41.2, 69.1)");
		// makeMapByContract loads fence 42 with its one point. updateGeofenceById renames a cached
		// fence, adds one not yet cached (43) and removes it once its status is 'D'.
		coreMain.makeMapByContract(1L);
		assertEquals("Gate", coreMain.getGeofence(42L).getName());
		assertEquals(1, coreMain.getGeofence(42L).getGeofencePointList().size());
		TestDb.exec("UPDATE uzgps_geo_fence SET name = 'Gate 2' WHERE id = 42");
		coreMain.coreUpdater.updateGeofenceById(42L);
		assertEquals("Gate 2", coreMain.getGeofence(42L).getName());
		TestDb.exec("INSERT INTO uzgps_geo_fence (id, contract_id, name, type, radius, status) VALUES (43, 1, 'Pier', 'Point', 50, 'A')");
		TestDb.exec("INSERT INTO uzgps_geo_fence_point (geo_fence_id, latitude, longitude) VALUES (43, 41.1, 69.1)");
		coreMain.coreUpdater.updateGeofenceById(43L);
		assertEquals("Pier", coreMain.getGeofence(43L).getName());
		assertEquals(1, coreMain.getGeofence(43L).getGeofencePointList().size());
		TestDb.exec("UPDATE uzgps_geo_fence SET status = 'D' WHERE id = 43");
		coreMain.coreUpdater.updateGeofenceById(43L);
		assertNull(coreMain.getGeofence(43L));

		// another shift of the same vehicle dropped; the vehicle's points are read afresh by the soft
		// delete of an extra point, and the driver is attached again (GPSTrackPoint shows it only in
		// toString)
		TestDb.exec("UPDATE uzgps_mobject_staff SET so_status = 'D' WHERE id = 72");
		coreMain.coreUpdater.updateMobjectStaffById(72L);
		long extra = TestDb.count("INSERT INTO uzgps_track_point (tp_unit_id, tp_gpsunit_id, tp_timestamp)"
				+ " VALUES (12, 22, ?) RETURNING id_track_point", ts(BASE + 45000));
		assertEquals(0, coreMain.updateTrackPointById(extra));
		List<GPSTrackPoint> points = coreMain.getMobjectTracksByMobject(12L, BASE).getTracks();
		assertEquals(BASE + 30000, points.get(points.size() - 1).getTimestamp());
		// Shift 71 covers BASE+30 s, so after shift 72 is dropped, vehicle 12's seeded point
		// carries staff 61.
		assertTrue(points.get(points.size() - 1).toString().contains("staffId=61,"));

		TestDb.exec("UPDATE uzgps_mobject_notifications SET phone_number = '998904444444' WHERE id = 51");
		coreMain.coreUpdater.updateMobjectNotificationsById(51L);
		assertEquals("998904444444", coreMain.getMobjectNotificationByMobjectId(11L).getPhoneNumber());
	}

	@Test
	public void commonReportOfAVehicleFromItsPoints() {
		// Vehicle 11's points span BASE to BASE+120 s, which the report shows as a total of
		// "0:02:00".
		ReportCommonType report = coreMain.reportCommon(11, ts(BASE - 1000), ts(BASE + 3600000));
		assertEquals("Vehicle 11", report.getObjectName());
		assertEquals("car", report.getMarkaName());
		assertEquals("01A11", report.getPlateNumber());
		assertEquals(Common.getFromattedDateString(ts(BASE - 1000)), report.getDateFromStr());
		assertEquals("0:02:00", report.getTimeTotal());
		assertEquals(100, report.getPercentTotal());

		// An unknown vehicle still yields a report, holding its id and an empty name.
		ReportCommonType unknown = coreMain.reportCommon(99, ts(BASE - 1000), ts(BASE + 3600000));
		assertEquals(99, unknown.getmObjectId());
		assertEquals("", unknown.getObjectName());
	}

	@Test
	public void pointsOfTheLastSecondsHoldOnlyNewerPoints() {
		// vehicle 11's points are hours old: none lies in the last minute
		assertEquals(Collections.emptyList(), coreMain.getPointsByLastSeconds(11L, 60).getGpsTrackPoints());
		// The window reaches back to BASE+90 s, midway between the points at BASE+60 s and
		// BASE+120 s. For example, three hours after BASE the value is (10800000 - 90000) / 1000 =
		// 10710 s. The 30 s margins absorb the time that passes between computing the value and
		// making the call.
		long seconds = (System.currentTimeMillis() - BASE - 90000) / 1000;
		assertEquals(Arrays.asList(BASE + 120000), times(coreMain.getPointsByLastSeconds(11L, seconds).getGpsTrackPoints()));
	}

	@Test
	public void accessRefreshByVehicleKeepsDefaultAccessAndFollowsAVehicleReset() throws Exception {
		// User 400 has no rows, so refreshing by vehicle 12 and then by the user must keep the
		// default access that shows it both vehicles.
		coreMain.coreUpdater.updateUserMobjectAccessByMobjectId(12L);
		coreMain.coreUpdater.updateUserMobjectAccessByUserId(400L);
		assertEquals(Arrays.asList(11L, 12L), ids(coreMain.getMobjectListByUser(400L)));

		String permission = "UPDATE uzgps_user_mobject_access_list SET permission = ? WHERE user_id = 300 AND mobject_id = 12";
		TestDb.exec(permission, 0);
		// coreResetMobject also re-reads the access rows of the vehicle it resets. Permission 0
		// hides vehicle 12 from user 300 and 1 shows it again, which leaves the row as seeded.
		coreMain.coreResetMobject(12L);
		assertEquals(Arrays.asList(11L), ids(coreMain.getMobjectListByUser(300L)));
		TestDb.exec(permission, 1);
		coreMain.coreResetMobject(12L);
		assertEquals(Arrays.asList(11L, 12L), ids(coreMain.getMobjectListByUser(300L)));
	}

	@Test
	public void accessRefreshGoesPastRowsThatMoveOrGo() throws Exception {
		// user 500 of contract 1 is given rows for vehicles 11 and 12 after the start
		TestDb.exec("INSERT INTO uzgps_user (id, contract_id, user_type_id, u_block, u_status) VALUES (500, 1, 4, 'U', 'A')");
		// RETURNING makes count read the new row's id back as its first column.
		String row = "INSERT INTO uzgps_user_mobject_access_list (user_id, mobject_id, permission) VALUES (500, ?, 1) RETURNING id";
		long first = TestDb.count(row, 11L);
		long second = TestDb.count(row, 12L);
		// Each new row is loaded into the cache by its own id.
		coreMain.coreUpdater.updateUserMobjectAccessById(first);
		coreMain.coreUpdater.updateUserMobjectAccessById(second);
		CoreUserMobjectAccess access = CoreUserMobjectAccess.getInstance();

		// Row second moves to vehicle 11; refreshing by its old vehicle, 12, must still find it
		// and file it under vehicle 11.
		TestDb.exec("UPDATE uzgps_user_mobject_access_list SET mobject_id = 11 WHERE id = ?", second);
		coreMain.coreUpdater.updateUserMobjectAccessByMobjectId(12L);
		assertTrue(access.getByMobjectId(11L).contains(access.getById(second)));
		TestDb.exec("DELETE FROM uzgps_user_mobject_access_list WHERE id = ?", first);
		TestDb.exec("UPDATE uzgps_user_mobject_access_list SET permission = 0 WHERE id = ?", second);
		// With row first deleted and row second at permission 0, refreshing by user 500 must drop
		// both, leaving an empty list rather than null.
		coreMain.coreUpdater.updateUserMobjectAccessByUserId(500L);
		assertEquals(Collections.emptyList(), coreMain.getMobjectListByUser(500L));
	}

	@Test
	public void unitAndVehicleAddedAfterTheStartJoinTheLists() throws Exception {
		// Contract 3 does not exist yet, so seedVehicle creates it; the unit refresh then adds
		// unit 23 to the cached list.
		TestDb.seedVehicle(3, 13, 23, "356173062723013", "998903333333");
		coreMain.coreUpdater.updateGpsUnit(23L);
		CoreGpsUnitBig units = CoreGpsUnitBig.getInstance();
		assertTrue(units.getGpsUnitBigList().contains(units.getById(23L)));
		// a vehicle list handed out before the add can still be read to its end
		Iterator<MobjectBig> vehicles = CoreMobjectBig.getInstance().getMobjectBigList().iterator();
		vehicles.next();
		coreMain.coreResetMobject(13L);
		vehicles.next();
		assertTrue(CoreMobjectBig.getInstance().getMobjectBigList().contains(coreMain.getMobjectById(13L)));
	}

	@Test
	public void digitalSensorSavedForAVehicleReplacesItsEarlierOne() {
		CoreDatchikDigital sensors = CoreDatchikDigital.getInstance();
		DatchikDigital first = new DatchikDigital();
		first.setMobjectId(11L);
		// save returns 0 for each sensor. The second sensor takes a new id, and the first is gone
		// both by id and from the list.
		assertEquals(0, sensors.save(first));
		Long firstId = sensors.getByMobjectId(11L).getId();
		DatchikDigital second = new DatchikDigital();
		second.setMobjectId(11L);
		assertEquals(0, sensors.save(second));

		DatchikDigital saved = sensors.getByMobjectId(11L);
		assertFalse(firstId.equals(saved.getId()));
		assertNull(sensors.getById(firstId));
		assertEquals(Arrays.asList(saved), sensors.getList());
	}

	@Test
	public void cacheRebuildsDropRowsGoneFromTheDatabase() throws Exception {
		TestDb.exec("INSERT INTO uzgps_mobject_staff (id, mobject_id, staff_id, so_start_date, so_endless, so_status)"
				+ " VALUES (73, 11, 62, ?, true, 'A')", ts(BASE));
		TestDb.exec("INSERT INTO uzgps_mobject_notifications (id, mobject_id, mail, mn_status) VALUES (52, 12, 'yard@example.com', 'A')");
		// init rebuilds each cache from the rows: shift 73 puts staff 62 on vehicle 11 at NOW, and
		// settings row 52 attaches to vehicle 12. After both rows are set to status 'D', a second
		// rebuild drops them.
		CoreMobjectStaff.getInstance().init();
		CoreMobjectNotifications.getInstance().init();
		assertEquals("Vali", CoreMobjectStaff.getInstance().getStaffByMobjectId(11L, ts(NOW)).getName());
		assertEquals("yard@example.com", CoreMobjectNotifications.getInstance().getByMobject(12L).getMail());

		TestDb.exec("UPDATE uzgps_mobject_staff SET so_status = 'D' WHERE id = 73");
		TestDb.exec("UPDATE uzgps_mobject_notifications SET mn_status = 'D' WHERE id = 52");
		CoreMobjectStaff.getInstance().init();
		CoreMobjectNotifications.getInstance().init();
		assertNull(CoreMobjectStaff.getInstance().getStaffByMobjectId(11L, ts(NOW)));
		assertNull(CoreMobjectNotifications.getInstance().getByMobject(12L));
	}

	@Test
	public void editAccessNeedsTheEditBitAndQueueCountsAreKnown() {
		// Only permission 3 carries the edit bit; read-only 1, permission 0 and a null user all
		// give false.
		assertTrue(coreMain.isHasEditAccessToMobject(Long.valueOf(200), Long.valueOf(11)));
		assertFalse(coreMain.isHasEditAccessToMobject(Long.valueOf(300), Long.valueOf(11)));
		assertFalse(coreMain.isHasEditAccessToMobject(Long.valueOf(200), Long.valueOf(12)));
		assertFalse(coreMain.isHasEditAccessToMobject(null, Long.valueOf(11)));

		// Known queues report a count of 0 or more; an unknown queue type gives -1.
		assertTrue(coreMain.getQueueCount(CoreMain.QT_DB_HANDLER) >= 0);
		assertTrue(coreMain.getQueueCount(CoreMain.QT_DB_LOG_HEX_HANDLER) >= 0);
		assertEquals(-1, coreMain.getQueueCount(99));
	}

	@Test
	public void updaterLoopEndsOnStopFromAnotherThread() throws Exception {
		// The updater runs on a daemon thread so a loop that ignored stop could not keep the JVM
		// alive; the join waits at most 5 s before the assert.
		Thread loop = new Thread(coreMain.coreUpdater);
		loop.setDaemon(true);
		loop.start();
		Thread.sleep(1000);
		coreMain.coreUpdater.stop();
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
