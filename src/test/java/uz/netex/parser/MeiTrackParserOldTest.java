/*
 * Feeds MeiTrackParserOld one AAA line for an IMEI with no unit and one for the seeded unit. It
 * then checks that the database holds one point, the seeded unit's, with its satellite count.
 */
package uz.netex.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreMain;
import uz.netex.core.CoreTestWiring;

/** The older Meitrack line parser, read from a stream as a tracker connection hands it over. */
public class MeiTrackParserOldTest {
	private static final String IMEI = "862170013556541";
	private static CoreMain coreMain;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		TestDb.seedVehicle(1, 50, 60, IMEI, "998901000060");
		coreMain = CoreTestWiring.start(CoreTestWiring.serial(100));
	}

	@Test
	public void onlyTheRegisteredUnitsPointIsStoredWithItsSatellites() throws Exception {
		parse("862170099999999");
		parse(IMEI);
		String countSql = "SELECT count(*) FROM uzgps_track_point";
		// The queues are drained and a short wait follows, so a late row for the unknown IMEI
		// would still be counted.
		CoreTestWiring.await("the stored point", () -> TestDb.count(countSql) >= 1);
		CoreTestWiring.await("the queues to drain", () -> coreMain.getQueueCount(CoreMain.QT_DB_HANDLER) == 0);
		Thread.sleep(300);
		assertEquals(1, TestDb.count(countSql));
		// 10 is the line's satellite field, read back for GPS unit 60.
		assertEquals(10, TestDb.count("SELECT tp_satellites FROM uzgps_track_point WHERE tp_gpsunit_id = 60"));
	}

	/** One AAA line (10 satellites, GSM level 9), then the end of the stream. */
	private static void parse(String imei) {
		String body = "," + imei + ",AAA,35,41.311081,69.279737,240101120000,A,10,9,57,275,1.2,468,5783799,"
				+ "7403612,434|4|F6E0|3933,0000,000B|0009||02D8|0122,*";
		// The length after $$A counts the body plus the two checksum characters and the closing CR
		// LF, hence the 4.
		String line = "$$A" + (body.length() + 4) + body + "00\r\n";
		new MeiTrackParserOld(new ByteArrayInputStream(line.getBytes(StandardCharsets.US_ASCII)),
				new ByteArrayOutputStream()).parse();
	}
}
