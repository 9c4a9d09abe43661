/*
 * Builds MobjectList and NotificationUnit objects in memory and checks equals, hashCode through a
 * HashSet, and the order Collections.sort gives.
 */
package uz.netex.dbtables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Equality of MobjectList and the order of NotificationUnit. */
public class DbTablesTest {

	@Test
	public void mobjectListsWithTheSameItemsAreEqual() {
		Mobject first = new Mobject();
		Mobject second = new Mobject();
		// Each list gets its own ArrayList over the same two Mobject instances, so equality has to
		// come from the items, not from a shared list.
		MobjectList list = new MobjectList(new ArrayList<Mobject>(Arrays.asList(first, second)));
		MobjectList same = new MobjectList(new ArrayList<Mobject>(Arrays.asList(first, second)));

		assertEquals(list, list);
		assertEquals(list, same);
		// Finding the second list in a set built from the first also needs equal hash codes.
		assertTrue(new HashSet<MobjectList>(Arrays.asList(list)).contains(same));
	}

	@Test
	public void notificationUnitsSortNewestFirstAndThoseWithoutTimeLast() {
		NotificationUnit older = unit(1, new Timestamp(1000));
		NotificationUnit noTime = unit(2, null);
		NotificationUnit newer = unit(3, new Timestamp(2000));
		List<NotificationUnit> units = new ArrayList<NotificationUnit>(Arrays.asList(older, noTime, newer));

		Collections.sort(units);

		// 2000 sorts before 1000, and the null time sorts after both timed units.
		assertEquals(Arrays.asList(newer, older, noTime), units);
	}

	/** Units are equal by id, so each gets its own. */
	private static NotificationUnit unit(long id, Timestamp valueTime) {
		NotificationUnit unit = new NotificationUnit();
		unit.setId(id);
		unit.setValueTime(valueTime);
		return unit;
	}
}
