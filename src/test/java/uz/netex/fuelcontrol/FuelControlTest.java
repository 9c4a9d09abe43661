/*
 * Stores tracker packets for one seeded vehicle through a real TCPServer and checks the fuel
 * values on the stored rows and in the vehicle's cached track. setUp seeds the vehicle's ignition,
 * analog-fuel and CAN settings, then starts CoreMain and the server. It sends one point, and only
 * then starts the fuel controller by reflection, so that point is handled without it. Each test
 * sends its own point at its own time and reads the results back with stored and tracked.
 */
package uz.netex.fuelcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.License.modal.Serial;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;
import uz.netex.core.helper.CoreTrackPoint;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.server.TCPServer;

/**
 * Teltonika codec 8 packets through the generic TCP server for a vehicle (LV-CAN unit type 3) with
 * tank-1 calibration on analog input 1 (ignition filter on, ignition on digital input 1) and CAN
 * settings for an 80-litre tank.
 */
public class FuelControlTest {
	private static final String IMEI = "356173062723111";
	private static final long MOBJECT = 11;
	/**
	 * Cut to whole seconds, so NOW - 40000 and the other derived times are whole seconds too.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	private static final long BEFORE_INIT = NOW - 50000;
	private static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		TestDb.seedVehicle(1, MOBJECT, 21, IMEI, "998901234511");
		TestDb.exec("UPDATE uzgps_gps_unit SET gu_block = 'A', gu_gpsunit_type_id = 3 WHERE id = 21");
		TestDb.exec("INSERT INTO uzgps_datchik_digital (mobject_id, use_ignition_sensor, di1, status)"
				+ " VALUES (?, 1, 1, 'A')", MOBJECT);
		// The coefficients match the test's polynomial: a on x^3, b on x^2, c on x and d as the
		// constant.
		TestDb.exec("INSERT INTO uzgps_fuel_datchik (mobject_id, bak1_use, bak1_input, bak1_filter_ignition_on,"
				+ " bak1_filter_speed_non_zero, bak1_coef_a, bak1_coef_b, bak1_coef_c, bak1_coef_d)"
				+ " VALUES (?, 1, 1, 1, 0, 1, 2, 10, 5)", MOBJECT);
		TestDb.exec("INSERT INTO uzgps_can_datchik (mobject_id, use_can, tank_size) VALUES (?, 1, 80)", MOBJECT);
		Serial serial = CoreTestWiring.serial(100, 4, 1);
		CoreMain coreMain = CoreTestWiring.start(serial);

		// A socket on port 0 gets a free port from the system and is closed again so the server
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		TCPServer tcpServer = new TCPServer();
		tcpServer.setHost("127.0.0.1");
		tcpServer.setPort(port);
		tcpServer.setTcpConnectionTimeout(20000);
		new Thread(tcpServer).start();

		// A point taken while the fuel module has not been started.
		send(BEFORE_INIT, 1, 2500, 3);

		// BEFORE_INIT was sent and acknowledged before the fuel controller starts here.
		Method startFuelController = CoreMain.class.getDeclaredMethod("startFuelController", Serial.class);
		startFuelController.setAccessible(true);
		startFuelController.invoke(coreMain, serial);
	}

	/** One connection: IMEI, then a codec 8 packet of one record, which the server must accept. */
	private static void send(long timestamp, int din1, int ain1, int canLitres) throws Exception {
		// 64 bytes leave room; only the 43 bytes written are sent, copied out up to the buffer's
		// position.
		ByteBuffer data = ByteBuffer.allocate(64);
		// Codec 8 and one record, then the timestamp in milliseconds and priority 0.
		data.put((byte) 8).put((byte) 1);
		data.putLong(timestamp).put((byte) 0);
		// Longitude and latitude in 1e-7 degrees (69.25, 41.28), then altitude 450, angle 90, 9
		// satellites and speed 30.
		data.putInt(692500000).putInt(412800000).putShort((short) 450).putShort((short) 90).put((byte) 9)
				.putShort((short) 30);
		// Event IO id 0 and three IO elements in all, one in each of the 1-, 2- and 4-byte groups.
		data.put((byte) 0).put((byte) 3);
		data.put((byte) 1).put((byte) 1).put((byte) din1); // DIN1
		data.put((byte) 1).put((byte) 9).putShort((short) ain1); // AIN1
		data.put((byte) 1).put((byte) 84).putInt(canLitres); // LV-CAN fuel level, litres
		// No 8-byte elements, then the closing record count of 1.
		data.put((byte) 0);
		data.put((byte) 1);
		byte[] avl = new byte[data.position()];
		data.flip();
		data.get(avl);

		// The server thread may not be listening yet, so refused connections are retried every 50
		// ms for up to 10 s; other failures end the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				socket.setSoTimeout(10000);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out.writeShort(IMEI.length());
				out.write(IMEI.getBytes(StandardCharsets.US_ASCII));
				// The server must answer 1 to accept the IMEI.
				assertEquals(1, in.readByte());
				// Four zero bytes before the data length, then the data and a CRC.
				out.writeInt(0);
				out.writeInt(avl.length);
				out.write(avl);
				out.writeInt(0); // CRC, not checked
				// The int reply is the number of records taken, 1 here.
				assertEquals(1, in.readInt());
				return;
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/**
	 * Waits for the row of that time and returns the column as stored, or null when it is empty.
	 */
	private static Object stored(String column, long timestamp) throws Exception {
		String sql = "SELECT " + column + " FROM uzgps_track_point WHERE tp_unit_id = ? AND tp_timestamp = ?";
		CoreTestWiring.await("the stored point", () -> TestDb.count(
				"SELECT count(*) FROM uzgps_track_point WHERE tp_timestamp = ?", new Timestamp(timestamp)) == 1);
		return TestDb.facade().select(sql, rs -> rs.next() ? rs.getObject(1) : null, MOBJECT,
				new Timestamp(timestamp));
	}

	/**
	 * Looks the point up by its exact time in the vehicle's cached track and fails if it is
	 * missing.
	 */
	private static GPSTrackPoint tracked(long timestamp) {
		for (GPSTrackPoint point : CoreTrackPoint.getInstance().getGpsTrackPointsByMobjectId(MOBJECT)) {
			if (point.getTimestamp() == timestamp) {
				return point;
			}
		}
		throw new AssertionError("no point at " + timestamp + " in the vehicle's track");
	}

	@Test
	public void analogInputOneGivesBak1ByThePolynomial() throws Exception {
		long time = NOW - 40000;
		send(time, 1, 2500, 3);
		// x = 2500 / 1000: 5 + 10x + 2x^2 + x^3 = 58.125
		assertEquals(58, stored("tp_bak1", time));
		assertEquals(Integer.valueOf(58), tracked(time).getBak1());
	}

	@Test
	public void ignitionFilterLeavesBak1EmptyWithIgnitionOff() throws Exception {
		long time = NOW - 30000;
		send(time, 0, 2500, 3);
		// Digital input 1 is off and the ignition filter is on, so no tank value is expected.
		assertNull(stored("tp_bak1", time));
		assertNull(tracked(time).getBak1());
	}

	@Test
	public void canLitresGiveThePercentageOfTheTank() throws Exception {
		long time = NOW - 20000;
		send(time, 1, 2500, 3);
		// 3 from the tracker is 30 in tenths of a litre: 30 / 80 * 100 = 37.5
		assertEquals(30, stored("fuel_level_litr", time));
		// 37.5 is kept as 37.
		assertEquals(37, stored("fuel_level", time));
	}

	@Test
	public void withoutTheFuelModulePointsCarryNoFuelValues() throws Exception {
		// BEFORE_INIT's row and cached point must have neither bak1 nor fuel level.
		assertNull(stored("tp_bak1", BEFORE_INIT));
		assertNull(stored("fuel_level", BEFORE_INIT));
		assertNull(tracked(BEFORE_INIT).getBak1());
	}
}
