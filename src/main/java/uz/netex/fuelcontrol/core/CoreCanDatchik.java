package uz.netex.fuelcontrol.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.fuelcontrol.database.helpers.DBCanDatchik;
import uz.netex.fuelcontrol.database.tables.CanDatchik;

/**
 * The CAN fuel settings of every vehicle, by mobject id. Built and loaded by CoreFuelControl.init.
 */
public class CoreCanDatchik {

	private static final Logger log = Logger.getLogger(CoreCanDatchik.class);

	private final DBCanDatchik db;

	/**
	 * The map is volatile and replaced whole, never changed after being set. Lookups therefore
	 * need no lock and see either the old map or the new one.
	 */
	private volatile Map<Long, CanDatchik> mainMapByMobjectId = null;

	CoreCanDatchik(DBCanDatchik db) {
		this.db = db;
	}

	/** Loads all active rows; one setting is kept per mobject, a later row replacing an earlier one. */
	public synchronized void init() {
		log.info("Core Can Datchik INIT");
		Map<Long, CanDatchik> map = new HashMap<Long, CanDatchik>();
		List<CanDatchik> list = db.getCanDatchikList();
		// A failed query gives null here, and the empty map then replaces any earlier settings.
		if (list != null) {
			for (CanDatchik item : list) {
				if (item != null && item.getMobjectId() != null) {
					map.put(item.getMobjectId(), item);
				}
			}
		}
		mainMapByMobjectId = map;
	}

	/** The CAN settings of the mobject, or null when it has none. */
	public CanDatchik getByMobjectId(Long mobjectId) {
		Map<Long, CanDatchik> map = mainMapByMobjectId;
		if (mobjectId != null && map != null) {
			return map.get(mobjectId);
		}
		return null;
	}
}
