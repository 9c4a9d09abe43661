/*
 * Integration test for the Meitrack text path. setUp seeds two vehicles in the test database,
 * starts the core once through CoreTestWiring, and runs a MeiServer with a MeiReceiver on its own
 * thread at a free local port. Each test writes "$$A…" lines over one TCP connection and polls
 * uzgps_track_point until the expected rows appear. It then checks the stored columns and the
 * points that coreMain.getPointsByLastSeconds returns for that vehicle. The static coreMain and
 * port are set once in setUp and shared by every test.
 */
package uz.netex.uzgps.protocols.meitrack.t1;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;
import uz.netex.core.GPSUnitMap;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.receiver.MeiReceiver;

/**
 * A MeiServer wired with a MeiReceiver as CoreMain.startTrackerProtocols() wires it, fed over TCP.
 */
public class MeiServerTest {
	private static CoreMain coreMain;
	private static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		// The queries below expect unit 30 with gps unit 40 for the first IMEI, and unit 31 for
		// the second, so these numbers must stay in step with them.
		TestDb.create();
		TestDb.seedVehicle(1, 30, 40, "862170010187175", "998901000040");
		TestDb.seedVehicle(1, 31, 41, "862170010187176", "998901000041");
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));

		MeiServer meiServer = new MeiServer();
		meiServer.setiMeiReceiver(new MeiReceiver(GPSUnitMap.getInstance()));
		// Port 0 makes the OS pick a free port. The probe is closed before the server binds that
		// port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		meiServer.setHost("127.0.0.1");
		meiServer.setPort(port);
		meiServer.setCanWork(true);
		// Binding happens on this thread after setUp returns, so send() has to retry its connect.
		new Thread(meiServer).start();
	}

	/** Sends the lines on one connection (the server binds on its own thread). */
	private static void send(String... lines) throws Exception {
		Socket socket = null;
		// Tries up to 51 times, 100 ms apart (about 5 s). The exception from the 51st failed
		// attempt (i == 50) is rethrown.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("127.0.0.1", port);
			} catch (IOException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		try {
			OutputStream out = socket.getOutputStream();
			for (String line : lines) {
				// Each line ends in CRLF. ISO-8859-1 writes each character as one byte.
				out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			}
			out.flush();
		} finally {
			// No answer is read. Results are checked by polling the database.
			socket.close();
		}
	}

	/** An AAA line at the second of time (UTC on the wire). */
	private static String aaa(String imei, long time, String latitude, String longitude, int speed) {
		// Formats the time in UTC as yyMMddHHmmss. For example, time 0 gives "700101000000".
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Only the IMEI, latitude, longitude, time and speed change. The header "$$A138" and the
		// trailing "*E3" are the same for every line built here.
		return "$$A138," + imei + ",AAA,35," + latitude + "," + longitude + "," + format.format(new Date(time))
				+ ",A,7,22," + speed + ",90,1.2,34,1148,10,434|7|0A1B|2C3D,0100,0000|0000|0000|019A|0385,*E3";
	}

	private static long rows(long mobjectId, long time) throws Exception {
		return TestDb.count("SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = ? AND tp_timestamp = ?",
				mobjectId, new Timestamp(time));
	}

	/**
	 * Keys the cached points of the last 120 s by timestamp. Points with equal timestamps
	 * overwrite each other, so the size counts distinct times.
	 */
	private static Map<Long, GPSTrackPoint> track(long mobjectId) {
		Map<Long, GPSTrackPoint> byTime = new HashMap<Long, GPSTrackPoint>();
		for (GPSTrackPoint point : coreMain.getPointsByLastSeconds(mobjectId, 120).getGpsTrackPoints()) {
			byTime.put(point.getTimestamp(), point);
		}
		return byTime;
	}

	@Test
	public void twoPositionsReachTheTrack() throws Exception {
		// Truncated to whole seconds because the wire time has one-second resolution. For example,
		// now = 1700000000123 gives 1700000000000 - 20000. Both points, 20 s and 10 s old, fall
		// inside track()'s 120 s window.
		long first = System.currentTimeMillis() / 1000 * 1000 - 20000;
		long second = first + 10000;
		send(aaa("862170010187175", first, "41.311081", "69.240562", 42),
				aaa("862170010187175", second, "41.312345", "69.251234", 57));

		CoreTestWiring.await("both points stored", () -> rows(30, first) + rows(30, second) == 2);
		// Coordinates are compared within 1e-5 because they are stored as floating-point values.
		String stored = "SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = 30 AND tp_gpsunit_id = 40"
				+ " AND tp_timestamp = ? AND tp_speed = ? AND abs(tp_latitude - ?) < 1e-5 AND abs(tp_longitude - ?) < 1e-5";
		assertEquals(1, TestDb.count(stored, new Timestamp(first), 42, 41.311081, 69.240562));
		assertEquals(1, TestDb.count(stored, new Timestamp(second), 57, 41.312345, 69.251234));
		Map<Long, GPSTrackPoint> track = track(30L);
		assertEquals(2, track.size());
		assertEquals(41.311081, track.get(first).getLatitude(), 1e-5);
		assertEquals(69.240562, track.get(first).getLongitude(), 1e-5);
		assertEquals(Integer.valueOf(42), track.get(first).getSpeed());
		assertEquals(41.312345, track.get(second).getLatitude(), 1e-5);
		assertEquals(69.251234, track.get(second).getLongitude(), 1e-5);
		assertEquals(Integer.valueOf(57), track.get(second).getSpeed());
	}

	@Test
	public void otherCommandsAndBrokenLinesAreSkipped() throws Exception {
		// A different age from the first test, on another vehicle (31).
		long time = System.currentTimeMillis() / 1000 * 1000 - 15000;
		// A C01 command, a truncated AAA line and a non-frame line come first. Only the fourth
		// line is a full position.
		send("$$J28,862170010187176,C01,20,10,*D4",
				"$$A138,862170010187176,AAA,35,41.30,not-a-position",
				"garbage",
				aaa("862170010187176", time, "41.300001", "69.200001", 12));

		CoreTestWiring.await("the position after the skipped lines", () -> rows(31, time) == 1);
		Thread.sleep(300);
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = 31"));
		assertEquals(1, track(31L).size());
	}
}
