/*
 * Caches GPS unit records from DBSelector in a list plus maps by id and by IMEI, behind a lazily
 * created single instance. init reloads the list and rebuilds both maps, and updateById syncs one
 * unit with the database by cloning into the cached object, adding a new one, or removing a
 * missing one from all three.
 */
package uz.netex.core.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.datatype.GpsUnitBig;

public class CoreGpsUnitBig {
	private final Logger log = Logger.getLogger(CoreGpsUnitBig.class);
	private static CoreGpsUnitBig instance;
	/**
	 * Public and also returned by getGpsUnitBigList, so callers share the list that updateById
	 * adds to and removes from.
	 */
	public List<GpsUnitBig> gpsUnitBigList;
	private Map<String, GpsUnitBig> gpsUnitBigMapByImei = null;
	private Map<Long, GpsUnitBig> gpsUnitBigMap = null;
	private DBSelector dbSelector = null;

	private CoreGpsUnitBig() {
		gpsUnitBigList = null;
		init();
	}

	public static synchronized CoreGpsUnitBig getInstance() {
		if (instance == null) {
			instance = new CoreGpsUnitBig();
		}
		return instance;
	}

	public synchronized void init() {
		if (dbSelector == null) {
			dbSelector = DBSelector.getInstance();
		}
		gpsUnitBigList = dbSelector.getGpsUnitBigList();
		log.info("gpsUnitBigList is ready");
		// Maps are recreated on each init, so a reload discards entries for units no longer
		// returned by the database.
		gpsUnitBigMap = new HashMap<Long, GpsUnitBig>(1000);
		gpsUnitBigMapByImei = new HashMap<String, GpsUnitBig>(1000);
		log.info("gpsUnitBig MAPS Created");
		// init
		for (GpsUnitBig gpsUnitBig : gpsUnitBigList) {
			// Units with a null id are kept in the list but not indexed.
			if (gpsUnitBig!=null && gpsUnitBig.getId() != null)
				putToMaps(gpsUnitBig);
		}
	}



	public GpsUnitBig getById(Long id) {
		if (id != null && gpsUnitBigMap != null && gpsUnitBigMap.containsKey(id)) {
			return gpsUnitBigMap.get(id);
		}
		return null;
	}

	private void putToMaps(GpsUnitBig gpsUnitBig) {
		if (gpsUnitBig != null) {
			log.info("putToMaps : " + gpsUnitBig.getId());

			if (gpsUnitBigMap == null) {
				gpsUnitBigMap = new HashMap<Long, GpsUnitBig>(1000);
			}
			gpsUnitBigMap.put(gpsUnitBig.getId(), gpsUnitBig);
			if (log.isDebugEnabled()) {
				log.debug(" Map new element : " + gpsUnitBig);
			}
			

			if (gpsUnitBigMapByImei == null) {
				gpsUnitBigMapByImei = new HashMap<String, GpsUnitBig>(1000);
			}
			// Units with a null or empty IMEI are reachable by id only.
			if (gpsUnitBig.getImei()!=null && gpsUnitBig.getImei().length()>0) {
				gpsUnitBigMapByImei.put(gpsUnitBig.getImei(), gpsUnitBig);
			}
		}
	}

	private void remove(GpsUnitBig gpsUnitBig) {
		if (gpsUnitBig != null) {
			if (gpsUnitBigMap != null) {
				gpsUnitBigMap.remove(gpsUnitBig.getId());
			}
			if (gpsUnitBigMapByImei != null) {
				gpsUnitBigMapByImei.remove(gpsUnitBig.getImei());
			}
			if (gpsUnitBigList.contains(gpsUnitBig)) {
				gpsUnitBigList.remove(gpsUnitBig);
			}
		}
	}

	public GpsUnitBig getByImei(String imei) {
		// A null or empty IMEI always yields null, matching putToMaps, which never stores such
		// keys.
		if (imei != null && imei.length()>0 && gpsUnitBigMapByImei != null && gpsUnitBigMapByImei.containsKey(imei)) {
			return gpsUnitBigMapByImei.get(imei);
		}
		return null;
	}

	public List<GpsUnitBig> getGpsUnitBigList() {
		return gpsUnitBigList;
	}


	public synchronized void updateById(Long id) {
		if (id != null) {
			// Uses the dbSelector set in init, which the constructor runs first.
			GpsUnitBig gpsUnitBig = dbSelector.getGpsUnitBigById(id);
			GpsUnitBig gpsUnitBigInCloud = getById(id);
			if (log.isDebugEnabled()) {
				log.debug("BEFORE gpsUnitBig=" + gpsUnitBig + "gpsUnitBigInCloud=" + gpsUnitBigInCloud);
			}
			if (gpsUnitBig != null) {
				if (gpsUnitBigInCloud != null) {
					gpsUnitBigInCloud.clone(gpsUnitBig);
					if (gpsUnitBigMapByImei == null) {
						gpsUnitBigMapByImei = new HashMap<String, GpsUnitBig>();
					}
					
					// Re-put after clone so a changed IMEI becomes findable; the id map and the
					// list already hold this same object.
					gpsUnitBigMapByImei.put(gpsUnitBigInCloud.getImei(), gpsUnitBigInCloud);
				} else {
					// add new gpsunitbig to Map and List
					putToMaps(gpsUnitBig);
					gpsUnitBigList.add(gpsUnitBig);
				}
			} else {
				if (gpsUnitBigInCloud != null) {
					// remove from Map and List
					remove(gpsUnitBigInCloud);
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("gpsUnitBigMap=" + gpsUnitBigMap);
			log.debug("gpsUnitBigMapByImei=" + gpsUnitBigMapByImei);
			log.debug("gpsUnitBigList=" + gpsUnitBigList);
		}

	}

}
