/*
 * Integration test for four Teltonika servers (FM1100, FM1200, FM4200, FM5500). Each server runs
 * on its own thread and local port with its receiver, and all four receivers share one GPSUnitMap;
 * the core is started once for every test. A test connects, sends the IMEI handshake and requires
 * the one-byte answer 1. It then sends codec 8 data in the framing used by send and reads a 4-byte
 * answer, expected to equal the record count. Results are checked in uzgps_track_point and in the
 * core's cached track. codec8 builds a one-record packet carrying a single IO element, so a test
 * can check which point field and which tp_d column it lands in.
 */
package uz.netex.uzgps.protocols.teltonika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreTrackPoint;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.emulator.SmartClient;
import uz.netex.receiver.Fm1100Receiver;
import uz.netex.receiver.Fm1200Receiver;
import uz.netex.receiver.Fm4200Receiver;
import uz.netex.receiver.Fm5500Receiver;
import uz.netex.uzgps.protocols.ProtocolServer;
import uz.netex.uzgps.protocols.teltonika.fm1100.Fm1100Server;
import uz.netex.uzgps.protocols.teltonika.fm1200.Fm1200Server;
import uz.netex.uzgps.protocols.teltonika.fm4200.Fm4200Server;
import uz.netex.uzgps.protocols.teltonika.fm5500.Fm5500Server;

/**
 * The four Teltonika servers wired as CoreMain.startTrackerProtocols() wires them, fed over TCP.
 */
public class TeltonikaServersTest {
	/**
	 * Seeded as unit 10 with gps unit 20. The frame test queries rely on these ids.
	 */
	private static final String IMEI_FM5500 = "356173062723098";
	/** Core.main's FM5500 test frame: codec 8, eight records of 2016, count, CRC. */
	private static final String CORE_MAIN_FRAME = "0808000001550ac35770002947237b189b5ae001d401310b000d0012070100020016014703f0011505c80008432556440000b50015b6000c4249ff18000dcd2823ce09e203c700000000f10000a98c460000014d00000001550ac353880029472561189b596901d300de0b000d0012070100020016014703f0011505c80008432557440000b50015b6000c4249fe18000dcd2823ce09e203c700000000f10000a98c460000014d00000001550ac34bb8002947266e189b59e401d1007d0b00170012070100020016014703f0011505c80008432556440000b50015b6000c4249fd180016cd2823ce09e203c700000000f10000a98c460000014d00000001550ac28098002946f969189b6a0f01d201260900000012070100020016014703f0001505c80008432557440000b5001cb6000f424a01180000cd2823ce09e203c700000000f10000a98c460000014e00000001550ac105b0002946f969189b6a0f01d201260c00000012070100020016014703f0001504c80008432557440000b5000eb6000a4249fe180000cd2823ce09e203c700000000f10000a98c460000014f00000001550ac01b50002946f969189b6a0f01d301260d00000012070100020016044703f0001503c80008432557440000b5000cb60007424a01180000cd2823ce09e203c700000000f10000a98c460000015100000001550abdb220002946f969189b6a0f01dc01260d00000012070100020016044703f0001505c80008432557440000b5000eb600084249ff180000cd2823ce09e203c700000000f10000a98c460000015000000001550aba1c28002946f969189b6a0f01e001260c00000012070100020016014703f0001505c80008432558440000b5000fb6000a424a01180000cd2823ce09e203c700000000f10000a98c460000015200080000df4b";
	/** The frame's records: timestamp, longitude and latitude (1e-7 degrees). */
	private static final long[][] FRAME_POINTS = {
			{1464764422000L, 692527995, 412834528}, {1464764421000L, 692528481, 412834153},
			{1464764419000L, 692528750, 412834276}, {1464764367000L, 692517225, 412838415},
			{1464764270000L, 692517225, 412838415}, {1464764210000L, 692517225, 412838415},
			{1464764052000L, 692517225, 412838415}, {1464763817000L, 692517225, 412838415}};

	private static CoreMain coreMain;
	/**
	 * Chosen by start() and kept for open().
	 */
	private static int fm1100Port, fm1200Port, fm4200Port, fm5500Port;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		// Vehicles 10 to 14 map to gps units 20 to 24. Vehicle 10 is used for the FM5500 frame, 11
		// for FM1100, 12 for FM1200, 13 for FM4200 and 14 for the known-IMEI test. The IMEI
		// 999999999999999 is deliberately not seeded.
		TestDb.seedVehicle(1, 10, 20, IMEI_FM5500, "998901000020");
		TestDb.seedVehicle(1, 11, 21, "356173062720011", "998901000021");
		TestDb.seedVehicle(1, 12, 22, "356173062720012", "998901000022");
		TestDb.seedVehicle(1, 13, 23, "356173062720013", "998901000023");
		TestDb.seedVehicle(1, 14, 24, "356173062720014", "998901000024");
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
		GPSUnitMap gpsUnitMap = GPSUnitMap.getInstance();

		Fm1100Server fm1100Server = new Fm1100Server();
		// Each receiver is set before start(), because start() launches the server thread.
		fm1100Server.setiFm1100Receiver(new Fm1100Receiver(gpsUnitMap));
		fm1100Port = start(fm1100Server);
		Fm1200Server fm1200Server = new Fm1200Server();
		fm1200Server.setiFm1200Receiver(new Fm1200Receiver(gpsUnitMap));
		fm1200Port = start(fm1200Server);
		Fm4200Server fm4200Server = new Fm4200Server();
		fm4200Server.setiFm4200Receiver(new Fm4200Receiver(gpsUnitMap));
		fm4200Port = start(fm4200Server);
		Fm5500Server fm5500Server = new Fm5500Server();
		fm5500Server.setiFm5500Receiver(new Fm5500Receiver(gpsUnitMap));
		fm5500Port = start(fm5500Server);
	}

	/** host, free port, canWork and a thread of its own, as startTrackerProtocols() does. */
	private static int start(ProtocolServer server) throws IOException {
		int port;
		// Port 0 lets the OS pick a free port. The probe is closed before the server binds it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setCanWork(true);
		new Thread(server).start();
		return port;
	}

	/** Connects (the server binds on its own thread) and sends Core.main's handshake. */
	private static Socket open(int port, String imei) throws Exception {
		Socket socket = null;
		// Up to 51 connect attempts 100 ms apart, because the server binds on its own thread.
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
		// A 10 s read timeout turns a missing answer into a failed test instead of a hang.
		socket.setSoTimeout(10000);
		OutputStream out = socket.getOutputStream();
		// Sends a two-byte big-endian IMEI length (high byte 0, so the IMEI must be shorter than
		// 256 characters) followed by the ASCII IMEI. For a 15-digit IMEI the bytes are 0, 15 and
		// then the digits.
		out.write(0);
		out.write(imei.length());
		out.write(imei.getBytes(StandardCharsets.US_ASCII));
		// read() gives -1 if the server closes the connection, which also fails this check.
		assertEquals(1, socket.getInputStream().read());
		return socket;
	}

	/** Core.main's packet framing (6 zeros, 2-byte length, data, 4 zeros); returns the 4-byte answer. */
	private static int send(Socket socket, byte[] data) throws IOException {
		OutputStream out = socket.getOutputStream();
		// Six zero bytes plus two length bytes form a 4-byte zero preamble and a 4-byte big-endian
		// length whose upper half is zero. For example, 600 bytes are written as 2, 88, since 2 ×
		// 256 + 88 = 600.
		out.write(new byte[6]);
		out.write(data.length / 256);
		out.write(data.length % 256);
		out.write(data);
		out.write(new byte[4]);
		// readInt takes the next 4 bytes big-endian. The tests expect the number of records sent
		// (8 or 1).
		return new DataInputStream(socket.getInputStream()).readInt();
	}

	/** Codec 8 data of one record at 69.25 E 41.3 N, 35 km/h, with one IO value of 1, 2 or 4 bytes. */
	private static byte[] codec8(long timestamp, int ioId, int size, int value) {
		// The record needs at most 38 bytes: 28 for the header, GPS data and IO counts, 4 group
		// counts, an id, a 4-byte value and the closing count. So 64 bytes is enough.
		ByteBuffer record = ByteBuffer.allocate(64);
		record.put((byte) 8).put((byte) 1);
		// Timestamp in milliseconds, priority 0, then longitude before latitude in 1e-7 degrees
		// (692500000 is 69.25).
		record.putLong(timestamp).put((byte) 0).putInt(692500000).putInt(413000000);
		// Altitude 450, angle 90, 9 satellites, speed 35.
		record.putShort((short) 450).putShort((short) 90).put((byte) 9).putShort((short) 35);
		// Event IO id 0 and a total of 1 IO element.
		record.put((byte) 0).put((byte) 1);
		// Walks the 1-, 2-, 4- and 8-byte groups. Only the group equal to size gets count 1 and
		// the element. The tests pass size 1, 2 or 4.
		for (int groupSize = 1; groupSize <= 8; groupSize *= 2) {
			record.put((byte) (groupSize == size ? 1 : 0));
			if (groupSize == size) {
				record.put((byte) ioId);
				if (size == 1) {
					record.put((byte) value);
				} else if (size == 2) {
					record.putShort((short) value);
				} else {
					record.putInt(value);
				}
			}
		}
		// The closing record count must repeat the opening count of 1.
		record.put((byte) 1);
		byte[] data = new byte[record.position()];
		// position is the written length. flip sets the limit to it and rewinds, so data receives
		// exactly those bytes.
		record.flip();
		record.get(data);
		return data;
	}

	private static long rows(String where, Object... params) throws Exception {
		// where is spliced into the SQL text. Values go in as bound parameters.
		return TestDb.count("SELECT count(*) FROM uzgps_track_point WHERE " + where, params);
	}

	/** The vehicle's cached point with this timestamp, once the point is stored. */
	private static GPSTrackPoint trackPoint(long mobjectId, long timestamp) throws Exception {
		// Waits for exactly one stored row, then searches the last 60 s of cached points. Returns
		// null if the point is not cached. Test timestamps are 5 to 9.5 s old.
		CoreTestWiring.await("the stored point",
				() -> rows("tp_unit_id = ? AND tp_timestamp = ?", mobjectId, new Timestamp(timestamp)) == 1);
		for (GPSTrackPoint point : coreMain.getPointsByLastSeconds(mobjectId, 60).getGpsTrackPoints()) {
			if (point.getTimestamp() == timestamp) {
				return point;
			}
		}
		return null;
	}

	@Test
	public void coreMainFrameReachesTheTrackTwice() throws Exception {
		byte[] frame = SmartClient.hexStringToByteArray(CORE_MAIN_FRAME);
		try (Socket socket = open(fm5500Port, IMEI_FM5500)) {
			// Both copies go over the same connection. Each is answered with its 8 records.
			assertEquals(8, send(socket, frame));
			assertEquals(8, send(socket, frame));
		}

		String frameRows = "tp_unit_id = 10 AND tp_gpsunit_id = 20 AND tp_timestamp BETWEEN ? AND ?";
		Timestamp first = new Timestamp(FRAME_POINTS[7][0]);
		Timestamp last = new Timestamp(FRAME_POINTS[0][0]);
		// 16 rows means 8 records × 2 sends. The repeated frame is stored again, not merged.
		CoreTestWiring.await("both packets stored", () -> rows(frameRows, first, last) == 16);
		for (long[] expected : FRAME_POINTS) {
			// Each record's position is stored twice. For example, 692527995 / 1e7 gives longitude
			// 69.2527995.
			assertEquals(2, rows(frameRows + " AND tp_longitude = ? AND tp_latitude = ?", new Timestamp(expected[0]),
					new Timestamp(expected[0]), expected[1] / 1e7, expected[2] / 1e7));
		}

		// 2016 points: only a window reaching back to 2016 finds them in the cached track.
		long seconds = (System.currentTimeMillis() - FRAME_POINTS[7][0]) / 1000 + 3600;
		// The window is the oldest record's age plus an hour of margin.
		List<GPSTrackPoint> track = coreMain.getPointsByLastSeconds(10L, seconds).getGpsTrackPoints();
		// The cache keeps both copies: 16 points, but only 8 distinct timestamps.
		assertEquals(16, track.size());
		Map<Long, GPSTrackPoint> byTime = new HashMap<Long, GPSTrackPoint>();
		for (GPSTrackPoint point : track) {
			byTime.put(point.getTimestamp(), point);
		}
		assertEquals(8, byTime.size());
		for (long[] expected : FRAME_POINTS) {
			GPSTrackPoint point = byTime.get(expected[0]);
			// Delta 0, so the cached coordinates must match exactly.
			assertEquals(expected[1] / 1e7, point.getLongitude(), 0);
			assertEquals(expected[2] / 1e7, point.getLatitude(), 0);
		}
	}

	@Test
	public void fm1100FuelLevelMeterLandsInThePoint() throws Exception {
		// Not truncated to seconds, because codec 8 carries milliseconds. Each test uses its own
		// offset (5, 6, 7, 7.5 or 9 s).
		long now = System.currentTimeMillis() - 5000;
		try (Socket socket = open(fm1100Port, "356173062720011")) {
			// The fuel level goes in the 2-byte group. The answer 1 is the single record.
			assertEquals(1, send(socket, codec8(now, Fm1100Receiver.IO_LLS_Fuel1, 2, 1234)));
		}
		assertEquals(Short.valueOf((short) 1234), trackPoint(11L, now).getIoData().getFuelLevelMeter1());
		// The same value must reach column tp_d201.
		assertEquals(1, rows("tp_unit_id = 11 AND tp_timestamp = ? AND tp_d201 = 1234", new Timestamp(now)));
	}

	@Test
	public void fm1200SecondDigitalOutputLandsInThePoint() throws Exception {
		long now = System.currentTimeMillis() - 6000;
		try (Socket socket = open(fm1200Port, "356173062720012")) {
			// A 1-byte IO element with value 1.
			assertEquals(1, send(socket, codec8(now, Fm1200Receiver.IO_DigitalOutput2, 1, 1)));
		}
		assertEquals(Byte.valueOf((byte) 1), trackPoint(12L, now).getIoData().getDigitalOutputStatus2());
		assertEquals(1, rows("tp_unit_id = 12 AND tp_timestamp = ? AND tp_d180 = 1", new Timestamp(now)));
	}

	@Test
	public void fm4200FuelCounterLandsInThePoint() throws Exception {
		long now = System.currentTimeMillis() - 7000;
		try (Socket socket = open(fm4200Port, "356173062720013")) {
			// 56789 needs the 4-byte group.
			assertEquals(1, send(socket, codec8(now, Fm4200Receiver.IO_FuelCounter, 4, 56789)));
		}
		assertEquals(Integer.valueOf(56789), trackPoint(13L, now).getIoData().getFuelCounter());
		assertEquals(1, rows("tp_unit_id = 13 AND tp_timestamp = ? AND tp_d76 = 56789", new Timestamp(now)));
	}

	@Test
	public void fm4200PcbTemperatureIsReadAsTwoBytes() throws Exception {
		// Uses the same vehicle 13 as the fuel counter test. The 500 ms offset keeps the two
		// timestamps apart.
		long now = System.currentTimeMillis() - 7500;
		try (Socket socket = open(fm4200Port, "356173062720013")) {
			// The temperature is sent in the 2-byte group and read back as the Integer 345.
			assertEquals(1, send(socket, codec8(now, Fm4200Receiver.IO_PcbTemperature, 2, 345)));
		}
		assertEquals(Integer.valueOf(345), trackPoint(13L, now).getIoData().getPcbTemperature());
		assertEquals(1, rows("tp_unit_id = 13 AND tp_timestamp = ? AND tp_d70 = 345", new Timestamp(now)));
	}

	@Test
	public void unknownImeiAfterAKnownOneIsStoredOutsideAnyTrack() throws Exception {
		long known = System.currentTimeMillis() - 9000;
		long unknown = known + 1000;
		try (Socket socket = open(fm5500Port, "356173062720014")) {
			// A point for vehicle 14 is stored and cached before the unknown IMEI connects.
			assertEquals(1, send(socket, codec8(known, Fm5500Receiver.IO_Movement, 1, 1)));
		}
		assertNotNull(trackPoint(14L, known));
		// This IMEI is not seeded, yet the handshake still answers 1 and the record is
		// acknowledged.
		try (Socket socket = open(fm5500Port, "999999999999999")) {
			assertEquals(1, send(socket, codec8(unknown, Fm5500Receiver.IO_Movement, 1, 1)));
		}

		// Found by timestamp alone, since the row has no unit id.
		CoreTestWiring.await("the unknown unit's point", () -> rows("tp_timestamp = ?", new Timestamp(unknown)) == 1);
		assertEquals(1, rows("tp_timestamp = ? AND tp_unit_id IS NULL AND tp_gpsunit_id IS NULL", new Timestamp(unknown)));
		for (long mobjectId = 10; mobjectId <= 14; mobjectId++) {
			// A vehicle with no cached points can give null, which is treated as an empty track.
			List<GPSTrackPoint> track = CoreTrackPoint.getInstance().getGpsTrackPointsByMobjectId(mobjectId);
			for (GPSTrackPoint point : track == null ? Collections.<GPSTrackPoint>emptyList() : track) {
				assertTrue(point.getTimestamp() != unknown);
			}
		}
	}
}
