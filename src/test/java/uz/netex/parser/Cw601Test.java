/*
 * Talks to the tracker server over real sockets in the CW601 framing built by
 * TrackerTcpServerTest's helpers, for one seeded unit whose settings sit in uzgps_cw_config. Each
 * test opens its own connection and logs in. The server must answer a good login with LOGIN_REPLY,
 * a config request with the stored settings and a position with an acknowledgement. It must close
 * the connection with no reply on a login missing the required key or on a position whose time it
 * cannot read.
 */
package uz.netex.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static uz.netex.server.TrackerTcpServerTest.bytes;
import static uz.netex.server.TrackerTcpServerTest.connect;
import static uz.netex.server.TrackerTcpServerTest.cwPacket;
import static uz.netex.server.TrackerTcpServerTest.readBytes;
import static uz.netex.server.TrackerTcpServerTest.startTcpServer;
import static uz.netex.server.TrackerTcpServerTest.tlv;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;

/** The Chainway CW601 protocol on the generic tracker port, where TCPSession hands C0 AA streams to Cw601. */
public class Cw601Test {
	private static final String IMEI = "865067020111333";
	/**
	 * Expected byte for byte after a login that is accepted.
	 */
	private static final byte[] LOGIN_REPLY = bytes(0xC0, 0xAA, 1, 0x66, 0x03, 0, 13, 0, 0, 0, 0, 0, 1, 0, 0xC0);
	private static CoreMain coreMain;
	private static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		TestDb.seedVehicle(1, 70, 80, IMEI, "998901000080");
		// These values (interval 30, engine 600, limit 90, over-speed interval 20, OBD 0) are the
		// ones the config reply must carry.
		TestDb.exec("INSERT INTO uzgps_cw_config (cfg_imei, cfg_report_interval, cfg_engine, cfg_over_speed_limit,"
				+ " cfg_over_speed_interval, cfg_obd_enable, mn_status) VALUES (?, 30, 600, 90, 20, 0, 'A')", IMEI);
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
		port = startTcpServer();
	}

	@Test
	public void configRequestIsAnsweredWithTheUnitsSettings() throws Exception {
		try (Socket socket = connect(port)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			socket.getOutputStream().write(login(IMEI, 0xFF45));
			assertArrayEquals(LOGIN_REPLY, readBytes(in, 15));

			ByteArrayOutputStream keys = new ByteArrayOutputStream();
			DataOutputStream k = new DataOutputStream(keys);
			// A config request, type 0x8804 with serial 2, naming the model and two versions.
			tlv(k, 0xFF01, "CW601".getBytes(StandardCharsets.US_ASCII));
			tlv(k, 0xFF02, "1.0".getBytes(StandardCharsets.US_ASCII));
			tlv(k, 0xFF22, "2.0".getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().write(cwPacket(0x8804, 2, keys.toByteArray()));
			// 41 bytes in all; the engine value 600 goes out as 0x02, 0x58, that is 2 * 256 + 88.
			assertArrayEquals(bytes(0xC0, 0xAA, 1, 0x66, 0x05, 0, 39, 0, 0, 0, 0, 0, 2,
					0xFF, 0x04, 1, 0, // tracking off
					0xFF, 0x11, 2, 0, 30, // report interval
					0xFF, 0x12, 2, 0x02, 0x58, // engine-off interval 600
					0xFF, 0x13, 1, 90, // over-speed limit
					0xFF, 0x14, 2, 0, 20, // over-speed interval
					0xFF, 0x47, 1, 0, // OBD off
					0xC0), readBytes(in, 41));
		}
	}

	@Test
	public void positionWithFewerKeysAndAnUnknownKeyIsStored() throws Exception {
		ByteArrayOutputStream keys = new ByteArrayOutputStream();
		DataOutputStream k = new DataOutputStream(keys);
		// 0xFF40 carries 99 and 0xFF27 carries 200; the unknown key between them must be skipped
		// without ending the parse.
		tlv(k, 0xFF40, bytes(0, 99));
		tlv(k, 0xFF60, bytes(0x12, 0x34)); // a key this parser does not know
		tlv(k, 0xFF27, bytes(0, 0, 0, 200));
		try (Socket socket = connect(port)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			socket.getOutputStream().write(login(IMEI, 0xFF45));
			assertArrayEquals(LOGIN_REPLY, readBytes(in, 15));
			socket.getOutputStream().write(position("240101120000", keys.toByteArray()));
			// The 14-byte acknowledgement must come once the position is read.
			assertArrayEquals(bytes(0xC0, 0xAA, 1, 0x66, 0x01, 0, 12, 0, 0, 0, 0, 0, 2, 0xC0), readBytes(in, 14));
		}
		String countSql = "SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = 70";
		// The await expects exactly one row for vehicle 70, and that row must hold 100 in tp_d201.
		CoreTestWiring.await("the stored point", () -> TestDb.count(countSql) == 1);
		assertEquals(100, TestDb.count("SELECT tp_d201 FROM uzgps_track_point WHERE tp_unit_id = 70"));
	}

	@Test
	public void loginWithoutARequiredKeyIsRefused() throws Exception {
		try (Socket socket = connect(port)) {
			socket.getOutputStream().write(login(IMEI, 0xFF02));
			// After the refused login, reading -1 shows the server closed the connection without
			// sending a single byte.
			socket.shutdownOutput();
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	public void positionWithAnUnreadableTimeIsNotAcknowledged() throws Exception {
		try (Socket socket = connect(port)) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			socket.getOutputStream().write(login(IMEI, 0xFF45));
			assertArrayEquals(LOGIN_REPLY, readBytes(in, 15));
			// Twelve spaces take the place of the 12-character time, and the server must close the
			// connection rather than acknowledge it.
			socket.getOutputStream().write(position("            ", new byte[0])); // blank time
			socket.shutdownOutput();
			assertEquals(-1, in.read());
		}
	}

	/** Login with hardware version, IMEI, the 0xFF42 byte and a last key (0xFF45 is the one required). */
	private static byte[] login(String imei, int lastKey) throws IOException {
		ByteArrayOutputStream keys = new ByteArrayOutputStream();
		DataOutputStream k = new DataOutputStream(keys);
		tlv(k, 0xFF01, "CW601".getBytes(StandardCharsets.US_ASCII));
		tlv(k, 0xFF03, imei.getBytes(StandardCharsets.US_ASCII));
		tlv(k, 0xFF42, bytes(1));
		// The other keys are the same on every call, so the last key decides whether login passes;
		// its value is 30.
		tlv(k, lastKey, bytes(30));
		return cwPacket(0x8802, 1, keys.toByteArray());
	}

	/** Position (serial 2): the fixed fields in wire order, then the keys given. */
	private static byte[] position(String time, byte[] keys) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		// 30 bytes of fixed fields: 2 of status, 12 of time, 4 + 4 of coordinates and four 2-byte
		// values.
		out.writeShort(0); // status
		out.write(time.getBytes(StandardCharsets.US_ASCII));
		// 6927974 at 1e-5 degree is 69.27974, and the latitude 4131108 is 41.31108.
		out.writeInt(6927974); // longitude, 1e-5 degree
		out.writeInt(4131108); // latitude
		out.writeShort(57); // speed
		out.writeShort(275); // direction
		out.writeShort(468); // altitude
		out.writeShort(1234); // odometer
		out.write(keys);
		return cwPacket(0x8800, 2, body.toByteArray());
	}
}
