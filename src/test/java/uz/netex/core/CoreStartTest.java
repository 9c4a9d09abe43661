/*
 * Starts the core three ways and checks what each start leaves behind. With no licence file in the
 * working directory, start() on the CoreMain singleton must return non-zero, leave licenseData
 * null and open no listener on the chosen port. Core's main method run as a child JVM must connect
 * to a local socket named in its temp.properties, send an identifier and two framed packets, and
 * then close the connection. An Emulator replaying seeded track rows to a TCPServer must get both
 * points into uzgps_track_point, and CoreMain must then return the vehicle's track.
 */
package uz.netex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.database.DBTester;
import uz.netex.emulator.Emulator;
import uz.netex.server.TCPServer;

public class CoreStartTest {

	/**
	 * Port 0 lets the OS pick a free port; the socket is closed before returning, so the port is
	 * only known to be free at that moment.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void startRefusesWithoutLicenceAndOpensNoServer() throws Exception {
		// The refusal depends on this file being absent from the working directory, so the test
		// stops here if it exists.
		assertFalse(new File("LisenceSettings.ini").exists());
		int port = freePort();
		CoreMain coreMain = CoreMain.getInstance();
		coreMain.setTcpHost("127.0.0.1");
		coreMain.setTcpPort(port);

		// Any non-zero return counts as a refused start.
		assertNotEquals(0, coreMain.start());

		assertNull(coreMain.licenseData);
		// Gives any server thread that start() might have launched time to bind before the port is
		// probed.
		Thread.sleep(300);
		try (Socket socket = new Socket("127.0.0.1", port)) {
			fail("the TCP server must not listen after a refused start");
		} catch (java.net.ConnectException expected) {
		}
	}

	@Test
	public void programStartClosesItsTestFrameConnectionAfterEachPass() throws Exception {
		// The child process runs in this directory, so it finds the temp.properties written below.
		File dir = Files.createTempDirectory("core-start").toFile();
		try (ServerSocket fm5500 = new ServerSocket(0)) {
			try (FileWriter settings = new FileWriter(new File(dir, "temp.properties"))) {
				settings.write("tcp.host=127.0.0.1\ntcp.port.fm5500=" + fm5500.getLocalPort() + "\n");
			}
			// Uses the same java binary and class path as the test; the child's output goes to
			// core.log in the temp directory.
			Process core = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), Core.class.getName()).directory(dir)
					.redirectErrorStream(true).redirectOutput(new File(dir, "core.log")).start();
			try {
				// Up to 30 s for the child JVM to start and connect, otherwise accept throws
				// SocketTimeoutException.
				fm5500.setSoTimeout(30000);
				try (Socket frame = fm5500.accept()) {
					frame.setSoTimeout(10000);
					DataInputStream in = new DataInputStream(frame.getInputStream());
					// identifier, then the same packet twice, each answered with one byte
					in.readFully(new byte[17]);
					frame.getOutputStream().write(1);
					for (int pass = 0; pass < 2; pass++) {
						byte[] head = new byte[8];
						in.readFully(head);
						// Header bytes 6 and 7 hold a big-endian body length, and 4 bytes follow
						// the body: head[6]=0x01 and head[7]=0x2C give 300 + 4 = 304 bytes.
						in.readFully(new byte[((head[6] & 0xff) << 8 | (head[7] & 0xff)) + 4]);
						frame.getOutputStream().write(1);
					}
					// -1 means the child closed the connection after the second pass; another
					// byte, or 10 s of silence, fails the test.
					assertEquals(-1, in.read());
				}
			} finally {
				core.destroy();
			}
		}
	}

	@Test
	public void emulatorDrivesTheTcpServerWhichStoresItsPoints() throws Exception {
		TestDb.create();
		TestDb.seedVehicle(1, 10, 20, "356173062723098", "998901234567");
		String insert = "INSERT INTO test_movable_object_tracks (longitude, latitude, log_time, altitude, angle,"
				+ " satellites, speed, imei, umot_status) VALUES (?, ?, ?, 450, 0, 9, ?, '356173062723098', 'A')";
		// The two seeded points differ in speed (30 and 40), so counting distinct speeds below
		// tells when both have arrived.
		TestDb.exec(insert, 69.2401, 41.2995, new Timestamp(System.currentTimeMillis() - 60000), 30);
		TestDb.exec(insert, 69.2501, 41.3095, new Timestamp(System.currentTimeMillis() - 30000), 40);
		CoreMain coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));

		// The generic TCP server and the emulator, wired as start() and startEmulation() wire them.
		int port = freePort();
		TCPServer tcpServer = new TCPServer();
		tcpServer.setHost("127.0.0.1");
		tcpServer.setPort(port);
		tcpServer.setTcpConnectionTimeout(5000);
		new Thread(tcpServer).start();
		DBTester.getInstance().setJDBCFacade(TestDb.facade());
		Emulator emulator = new Emulator();
		emulator.setIp("127.0.0.1");
		emulator.setPort(port);
		// A second between sends: the replay sends the first point again about 3 s after it first
		// went, well after both points are seen below.
		emulator.setWait_time(1000);
		emulator.setCanWork(true);
		new Thread(emulator).start();

		CoreTestWiring.await("both emulated points", () -> TestDb.count(
				"SELECT count(DISTINCT tp_speed) FROM uzgps_track_point WHERE tp_unit_id = 10 AND tp_gpsunit_id = 20") == 2);
		emulator.setCanWork(false);
		// The first point must be stored exactly once, with latitude and longitude kept to within
		// 1e-6.
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_track_point WHERE tp_speed = 30"
				+ " AND abs(tp_latitude - 41.2995) < 1e-6 AND abs(tp_longitude - 69.2401) < 1e-6"));
		// Polls until CoreMain returns a non-null track for id 10 over the last 60 seconds.
		CoreTestWiring.await("the vehicle's track", () -> coreMain.getPointsByLastSeconds(10L, 60).getGpsTrackPoints() != null);
	}
}
