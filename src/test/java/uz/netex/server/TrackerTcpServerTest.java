/*
 * Runs the generic tracker TCP server on a free local port over a test database seeded with five
 * vehicles. It drives the server through real sockets in each protocol the first bytes select:
 * Teltonika codec 8, a MeiTrack AAA line, a Xexun GPRMC line, Chainway CW601 binary packets and
 * Elock bytes. Each test checks the replies on the socket and then the rows the core writes: track
 * points, the journal and the protocol log. Storing happens on core queue threads, so helpers wait
 * with CoreTestWiring.await before checking exact counts. The server, port and core are set once
 * and shared, and each test uses its own vehicle or protocol so counts do not mix.
 */
package uz.netex.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;

/** The generic tracker port (TCPServer → TCPSession → the parser picked by the first bytes). */
public class TrackerTcpServerTest {
	private static final String TELTONIKA_IMEI = "356173062723098";
	private static final String TELTONIKA_IMEI_2 = "356173062723099";
	private static final String MEITRACK_IMEI = "862170013556541";
	private static final String XEXUN_IMEI = "359587010124900";
	private static final String CW601_IMEI = "865067020111222";
	private static CoreMain coreMain;
	private static int port;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		// The second and third arguments are the mobject id that storedPoints queries by and the
		// GPS unit id that leads each stored row, 10 and 20 here.
		TestDb.seedVehicle(1, 10, 20, TELTONIKA_IMEI, "998901000020");
		TestDb.seedVehicle(1, 11, 21, MEITRACK_IMEI, "998901000021");
		TestDb.seedVehicle(1, 12, 22, XEXUN_IMEI, "998901000022");
		TestDb.seedVehicle(1, 13, 23, CW601_IMEI, "998901000023");
		TestDb.seedVehicle(1, 14, 24, TELTONIKA_IMEI_2, "998901000024");
		// coreMain is kept so storedPoints can wait for the DB handler queue to empty.
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
		port = startTcpServer();
	}

	/** The generic tracker TCP server on a free local port, which it returns. */
	public static int startTcpServer() throws IOException {
		int port;
		// Binding port 0 lets the system pick a free port, and the probe is closed so TCPServer
		// can bind that port itself.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		TCPServer tcpServer = new TCPServer();
		tcpServer.setHost("127.0.0.1");
		tcpServer.setPort(port);
		tcpServer.setTcpConnectionTimeout(5000);
		// The server binds on its own thread, so connect retries until it listens.
		new Thread(tcpServer).start();
		return port;
	}

	@Test
	public void teltonikaCodec8PointsAreAcknowledgedAndStored() throws Exception {
		try (Socket socket = connect()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// Handshake: a 2-byte IMEI length and then the ASCII IMEI; a reply byte of 1 accepts
			// the tracker, while the unknown-IMEI test gets 0.
			out.writeShort(TELTONIKA_IMEI.length());
			out.write(TELTONIKA_IMEI.getBytes(StandardCharsets.US_ASCII));
			assertEquals(1, in.read());

			byte[] avl = avlArray(1704110400000L);
			// Frame: four zero bytes, the AVL length, the AVL data and a 4-byte CRC; the server
			// answers with a 4-byte count of the records it took, here 2.
			out.writeInt(0);
			out.writeInt(avl.length);
			out.write(avl);
			out.writeInt(0); // CRC field: TeltonikaParser does not check it
			assertEquals(2, in.readInt());
		}
		// Each row reads unit 20, time, latitude 413110810/1e7 = 41.311081, longitude
		// 692797370/1e7 = 69.279737, altitude 468, angle 305, satellites 11 and speed 13, then IO
		// 240 = 1 as tp_io_movement and IO 199 = 0x04D2 = 1234 as tp_d199; the second record is 10
		// s later.
		assertEquals("20 2024-01-01 12:00:00 41.311081 69.279737 468 305 11 13 1 1234|20 2024-01-01 12:00:10 41.311081 69.279737 468 305 11 13 1 1234",
				storedPoints(10, 2));
	}

	@Test
	public void teltonikaPacketThatFailsToParseIsNeitherStoredNorAcknowledged() throws Exception {
		try (Socket socket = connect()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// A second IMEI, mobject 14, keeps this test's point count apart from the other
			// Teltonika test's.
			out.writeShort(TELTONIKA_IMEI_2.length());
			out.write(TELTONIKA_IMEI_2.getBytes(StandardCharsets.US_ASCII));
			assertEquals(1, in.read());

			byte[] avl = avlArray(1704110400000L);
			out.writeInt(0);
			out.writeInt(avl.length);
			out.write(avl);
			out.writeInt(0);
			assertEquals(2, in.readInt());

			out.writeInt(0);
			out.writeInt(avl.length - 5); // the second record's IO ends short
			// The declared length matches the bytes sent, so the server reads the whole frame.
			// Cutting 5 bytes drops the trailing record count, the N8 count and the end of IO
			// 199's value.
			out.write(avl, 0, avl.length - 5);
			out.writeInt(0);
			// No acknowledgement comes; the server closes the connection, so the read meets end of
			// stream.
			assertEquals(-1, in.read());
		}
		// Called only for its checks: it fails unless mobject 14 ends with exactly two points.
		storedPoints(14, 2); // only the first packet's two points
	}

	@Test
	public void teltonikaConnectionClosedByTheTrackerEnds() throws Exception {
		try (Socket socket = connect()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeShort(TELTONIKA_IMEI.length());
			out.write(TELTONIKA_IMEI.getBytes(StandardCharsets.US_ASCII));
			assertEquals(1, socket.getInputStream().read());
			// Half-closing makes the server read end of stream, after which it must close its own
			// side.
			socket.shutdownOutput();
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	public void teltonikaUnknownImeiIsRefusedAndJournalled() throws Exception {
		String imei = "111111111111111";
		try (Socket socket = connect()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeShort(imei.length());
			out.write(imei.getBytes(StandardCharsets.US_ASCII));
			// No vehicle was seeded with this IMEI, so the reply byte is 0.
			assertEquals(0, socket.getInputStream().read());
		}
		// The refusal is journalled on another thread, hence the wait for exactly one row with the
		// action and comment codes this query names.
		CoreTestWiring.await("the journal row", () -> TestDb.count("SELECT count(*) FROM uzgps_journal"
				+ " WHERE j_action = 800 AND j_comment = 801 AND j_object = ?", imei) == 1);
	}

	@Test
	public void meitrackAaaLineIsStoredForItsVehicle() throws Exception {
		String body = "," + MEITRACK_IMEI + ",AAA,35,41.311081,69.279737,240101120000,A,10,9,57,275,1.2,468,5783799,"
				+ "7403612,434|4|F6E0|3933,0000,000B|0009||02D8|0122,*";
		// The length after "$$A" covers the body from its first comma through "*" plus the four
		// bytes of checksum and CRLF that follow it.
		String line = "$$A" + (body.length() + 4) + body;
		// The checksum is the sum of every character from "$$" through "*", cut to its low byte
		// and sent as two uppercase hex digits before CRLF.
		int sum = 0;
		for (char c : line.toCharArray()) {
			sum += c;
		}
		send((line + String.format("%02X", sum & 0xFF) + "\r\n").getBytes(StandardCharsets.US_ASCII));
		// The row reads unit 21, the time from 240101120000, the coordinates, altitude 468,
		// direction 275, satellites 10 and speed 57, then tp_d21 9, tp_d182 12 from the 1.2 field,
		// and tp_d199 5783799.
		assertEquals("21 2024-01-01 12:00:00 41.311081 69.279737 468 275 10 57 9 12 5783799", storedPoints(11, 1));
		// Protocol 2 is the code this connection's session row must carry for a MeiTrack line.
		assertSessionRow(2);
	}

	@Test
	public void xexunGprmcLineIsStoredForItsVehicle() throws Exception {
		send(("1203292316,+998901000022,GPRMC,151625.000,A,4118.66486,N,06916.78422,E,12.50,275.00,010124,,,A*6A,F,,"
				+ " imei:" + XEXUN_IMEI + ",09,468.1,F:4.15V,1,139,27340,250,01,2AFA,1D61\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		// Coordinates are degrees and minutes: 41 + 18.66486/60 = 41.311081 and 69 + 16.78422/60 =
		// 69.279737. The time comes from 151625.000 on 010124, 12.50 is stored as speed 12, 468.1
		// as altitude 468, 09 as 9 satellites, and F:4.15V as tp_d66 4150.
		assertEquals("22 2024-01-01 15:16:25 41.311081 69.279737 468 275 9 12 0 4150", storedPoints(12, 1));
		assertSessionRow(4);
	}

	@Test
	public void chainwayLoginThenPositionAreAnsweredAndStored() throws Exception {
		try (Socket socket = connect()) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			ByteArrayOutputStream keys = new ByteArrayOutputStream();
			DataOutputStream k = new DataOutputStream(keys);
			tlv(k, 0xFF01, "CW601".getBytes(StandardCharsets.US_ASCII));
			tlv(k, 0xFF03, CW601_IMEI.getBytes(StandardCharsets.US_ASCII));
			tlv(k, 0xFF42, new byte[] { 1 });
			tlv(k, 0xFF45, new byte[] { 30 });
			// Login is command 0x8802 with serial 1. The reply is command 0x6603 with length 13,
			// CRC 0 and the same serial, then one body byte 0 and the closing C0.
			out.write(cwPacket(0x8802, 1, keys.toByteArray()));
			assertArrayEquals(bytes(0xC0, 0xAA, 1, 0x66, 0x03, 0, 13, 0, 0, 0, 0, 0, 1, 0, 0xC0), readBytes(in, 15));

			keys.reset();
			k.writeShort(0); // status
			k.write("240101120000".getBytes(StandardCharsets.US_ASCII));
			k.writeInt(6927974); // longitude, 1e-5 degree
			k.writeInt(4131108); // latitude
			k.writeShort(57); // speed
			k.writeShort(275); // direction
			k.writeShort(468); // altitude
			k.writeShort(1234); // odometer
			// Each of these keys gets a two-byte value, 0 except 99 for 0xFF40.
			int[] shortKeys = { 0xFF33, 0xFF34, 0xFF35, 0xFF30, 0xFF48, 0xFF40, 0xFF41 };
			for (int key : shortKeys) {
				tlv(k, key, bytes(0, key == 0xFF40 ? 99 : 0));
			}
			tlv(k, 0xFF27, bytes(0, 0, 0, 200)); // total fuel ×2
			tlv(k, 0xFF36, bytes(0, 0, 0, 0));
			tlv(k, 0xFF31, bytes(0, 0, 0, 0));
			tlv(k, 0xFF29, bytes(0));
			tlv(k, 0xFF44, bytes(0, 0));
			out.write(cwPacket(0x8800, 2, keys.toByteArray()));
			// Position is command 0x8800 with serial 2; its reply is 0x6601 with length 12, so it
			// has no body, and it echoes serial 2.
			assertArrayEquals(bytes(0xC0, 0xAA, 1, 0x66, 0x01, 0, 12, 0, 0, 0, 0, 0, 2, 0xC0), readBytes(in, 14));
		}
		// Coordinates come from 1e-5 degree integers, 4131108 → 41.311080 and 6927974 → 69.279740.
		// The total fuel 200 shows as tp_d201 100 and the odometer 1234 as tp_d199.
		assertEquals("23 2024-01-01 12:00:00 41.311080 69.279740 468 275 0 57 100 1234", storedPoints(13, 1));
		assertSessionRow(3);
	}

	@Test
	public void elockBytesAreLoggedAsHex() throws Exception {
		// 0xFE leads the bytes; only the four after it appear in the logged hex, under protocol 5.
		send(bytes(0xFE, 0x01, 0x02, 0xAB, 0xCD));
		CoreTestWiring.await("the Elock row", () -> TestDb.count("SELECT count(*) FROM uzgps_log_protocol_hex"
				+ " WHERE protocol = 5 AND hex_data = '0102ABCD'") == 1);
		assertSessionRow(5);
	}

	/** Codec 8, two records 10 s apart: longitude first, IO 240 (N1) = 1 and 199 (N4) = 1234. */
	private static byte[] avlArray(long timestamp) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(8);
		out.writeByte(2);
		for (int i = 0; i < 2; i++) {
			out.writeLong(timestamp + i * 10000L);
			out.writeByte(0);
			out.writeInt(692797370);
			out.writeInt(413110810);
			out.writeShort(468);
			out.writeShort(305);
			out.writeByte(11);
			out.writeShort(13);
			// IO block: event IO 240 and 2 elements in all; one N1 (240 = 1), no N2, one N4 (199 =
			// 0x000004D2) and no N8.
			out.write(bytes(240, 2, 1, 240, 1, 0, 1, 199, 0, 0, 0x04, 0xD2, 0));
		}
		// Codec 8 repeats the record count after the last record.
		out.writeByte(2);
		return bytes.toByteArray();
	}

	/** C0 AA, version 1, command, length, CRC 0, serial, the body, C0. */
	public static byte[] cwPacket(int command, int serial, byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(bytes(0xC0, 0xAA, 1));
		out.writeShort(command);
		// The length counts the 12 bytes after the first C0 (AA, version, command, length, CRC,
		// serial) plus the body, but neither C0; a 1-byte body gives 13.
		out.writeShort(body.length + 12);
		out.writeInt(0);
		out.writeShort(serial);
		out.write(body);
		out.write(0xC0);
		return bytes.toByteArray();
	}

	/** Cw601 reads a key's length as that of the whole key (id, length, value). */
	public static void tlv(DataOutputStream out, int key, byte[] value) throws IOException {
		out.writeShort(key);
		// For example, the five bytes "CW601" are sent with length 9.
		out.writeShort(value.length + 4);
		out.write(value);
	}

	public static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low 8 bits, so 0xC0 becomes the byte -64.
			result[i] = (byte) values[i];
		}
		return result;
	}

	public static byte[] readBytes(DataInputStream in, int count) throws IOException {
		byte[] result = new byte[count];
		in.readFully(result);
		return result;
	}

	/** Sends the bytes on a fresh connection, ends the stream and waits for the server to close. */
	private static void send(byte[] data) throws Exception {
		try (Socket socket = connect()) {
			socket.getOutputStream().write(data);
			socket.shutdownOutput();
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	private static Socket connect() throws Exception {
		return connect(port);
	}

	/** Connects to the server on that port, retrying for up to 10 s while it starts. */
	public static Socket connect(int port) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				Socket socket = new Socket("127.0.0.1", port);
				// The read timeout makes a missing reply fail the test after 10 s instead of
				// hanging it.
				socket.setSoTimeout(10000);
				return socket;
			} catch (IOException e) {
				// Connection failures are retried every 50 ms until 10 s have passed, then the
				// last one is thrown.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/**
	 * The vehicle's stored points once the queues are drained, oldest first, as "unit time lat lon
	 * alt angle sats speed" and the protocol's own columns, joined by '|'.
	 */
	private static String storedPoints(long mobjectId, int count) throws Exception {
		String countSql = "SELECT count(*) FROM uzgps_track_point WHERE tp_unit_id = ?";
		// First waits for at least count points, then for the DB handler queue to empty.
		CoreTestWiring.await("stored points", () -> TestDb.count(countSql, mobjectId) >= count);
		CoreTestWiring.await("the queues to drain", () -> coreMain.getQueueCount(CoreMain.QT_DB_HANDLER) == 0);
		// The short pause lets a late extra point show up in the exact count below.
		Thread.sleep(300);
		assertEquals(count, TestDb.count(countSql, mobjectId));
		String columns;
		// Mobject 10 is the Teltonika vehicle, 11 MeiTrack and 12 Xexun; the default serves the
		// Chainway vehicle 13 and mobject 14.
		switch ((int) mobjectId) {
		case 10:
			columns = "tp_io_movement, tp_d199";
			break;
		case 11:
			columns = "tp_d21, tp_d182, tp_d199";
			break;
		case 12:
			columns = "tp_d21, tp_d66";
			break;
		default:
			columns = "tp_d201, tp_d199";
		}
		// concat_ws joins each point's fields with spaces and string_agg joins points with '|' in
		// time order; coordinates are rounded to 6 decimals.
		return TestDb.facade().select("SELECT string_agg(concat_ws(' ', tp_gpsunit_id, to_char(tp_timestamp,"
				+ " 'YYYY-MM-DD HH24:MI:SS'), round(tp_latitude::numeric, 6),"
				+ " round(tp_longitude::numeric, 6), tp_altitude, tp_angle, tp_satellites, tp_speed, "
				+ columns + "), '|' ORDER BY tp_timestamp) FROM uzgps_track_point WHERE tp_unit_id = ?",
				rs -> rs.next() ? rs.getString(1) : null, mobjectId);
	}

	/** TCPSession's own row for the connection: one per connection, for the protocol it detected. */
	private static void assertSessionRow(int protocol) throws Exception {
		// The session row has empty or null hex data, which keeps it apart from Elock data rows of
		// the same protocol.
		String sql = "SELECT count(*) FROM uzgps_log_protocol_hex WHERE protocol = ? AND coalesce(hex_data, '') = ''";
		CoreTestWiring.await("the session's log row", () -> TestDb.count(sql, protocol) >= 1);
		Thread.sleep(300);
		// After the pause, exactly one row is required: a second session row for the protocol
		// fails the test.
		assertEquals(1, TestDb.count(sql, protocol));
	}
}
