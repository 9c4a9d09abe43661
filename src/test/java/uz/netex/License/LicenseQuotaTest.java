/*
 * Checks how many trackers and POI LicenseData grants contract 1 under a serial that allows 10 of
 * each. setUp builds the test database, points DBSelector's facade at it and initialises the
 * LicenseData singleton once for both tests.
 */
package uz.netex.License;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.License.modal.Serial;
import uz.netex.License.types.Module;
import uz.netex.core.interfaces.LicenseData;
import uz.netex.database.DBSelector;

/** The quotas behind the check: serial limits minus what the other active contracts hold. */
public class LicenseQuotaTest {
	private static final Long CONTRACT = 1L;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		String insert = "INSERT INTO uzgps_contract (id, c_block, c_status, a_max_unit_count, a_max_poi_count)"
				+ " VALUES (?, 'U', ?, ?, ?)";
		TestDb.exec(insert, CONTRACT, "A", 50, 50); // the asking contract itself is not counted
		TestDb.exec(insert, 2L, "A", 4, 5);
		TestDb.exec(insert, 3L, "A", 3, 2);
		TestDb.exec(insert, 4L, "D", 100, 100); // inactive
		DBSelector.getInstance().setJDBCFacade(TestDb.facade());

		// The module count of 1 matches the single POI module in the list; that module's access of
		// 10 is the POI limit.
		Serial serial = new Serial();
		serial.setTrackerCount(10);
		Module poi = new Module();
		poi.setId(LicenseData.MODUL_POI);
		poi.setAccess(10);
		serial.setModulList(Collections.singletonList(poi));
		serial.setModuleCount(1);
		LicenseData.getInstance().init(serial);
	}

	@Test
	public void trackerRequestIsCappedByTheTrackersStillFree() {
		// Contracts 2 and 3 hold 4 + 3 = 7 trackers, leaving 10 - 7 = 3: a request for 5 is cut to
		// 3, and a request for 2 fits and is granted whole.
		assertEquals(Long.valueOf(3), LicenseData.getInstance().checkTrackerCount(5L, CONTRACT));
		assertEquals(Long.valueOf(2), LicenseData.getInstance().checkTrackerCount(2L, CONTRACT));
	}

	@Test
	public void poiRequestIsCappedByThePoiStillFree() {
		// Contracts 2 and 3 hold 5 + 2 = 7 of the 10 POI, so a request for 5 is cut to the 3 left.
		assertEquals(Long.valueOf(3), LicenseData.getInstance().checkModuleCount(LicenseData.MODUL_POI, 5L, CONTRACT));
	}
}
