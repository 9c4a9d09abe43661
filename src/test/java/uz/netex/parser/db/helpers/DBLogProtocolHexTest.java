/*
 * Inserts a protocol log row for mobject 7 straight into its table. It then checks that
 * DBLogProtocolHex finds the row by mobject id, and that deleting keeps the row but marks it.
 */
package uz.netex.parser.db.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreTestWiring;

/** The protocol log helper's queries by vehicle, on its own table. */
public class DBLogProtocolHexTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		CoreTestWiring.start(CoreTestWiring.serial(100));
	}

	@Test
	public void vehicleRowIsReadThenMarkedDeleted() throws Exception {
		TestDb.exec("INSERT INTO uzgps_log_protocol_hex (protocol, imei, mobject_id, status) VALUES (3, ?, 7, 'A')",
				"865067020111222");
		DBLogProtocolHex helper = DBLogProtocolHex.getInstance();
		assertEquals("865067020111222", helper.getByMobjectId(7L).getImei());

		// The call's result is 0, yet the row stays with status 'D' and an expiry date, after
		// which getByMobjectId returns null for the vehicle.
		assertEquals(0, helper.deleteByMobjectId(7L));
		assertEquals(1, TestDb.count("SELECT count(*) FROM uzgps_log_protocol_hex"
				+ " WHERE mobject_id = 7 AND status = 'D' AND exp_date IS NOT NULL"));
		assertNull(helper.getByMobjectId(7L));
	}
}
