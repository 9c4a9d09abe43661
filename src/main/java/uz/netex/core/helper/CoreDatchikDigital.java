/*
 * Caches digital sensor records from DBDatchikDigital in a list and in two HashMaps, one keyed by
 * record id and one by mobject id. getInstance builds the singleton and runs init, which loads all
 * records. save, delete and deleteByMobject are synchronized: they write to the database first,
 * then update the caches. After a successful save, the cached entry for the mobject is the row
 * read back from the database, not the object that was passed in.
 */
package uz.netex.core.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.common.Errors;
import uz.netex.database.helpers.DBDatchikDigital;
import uz.netex.datatype.DatchikDigital;

public class CoreDatchikDigital {

	private final Logger log = Logger.getLogger(CoreDatchikDigital.class);


	private static CoreDatchikDigital instance = null;

	private List<DatchikDigital> mainList = null;

	private Map<Long, DatchikDigital> mainMap = null;
	/**
	 * One entry per mobject: a later record with the same mobject id replaces the earlier one
	 * here.
	 */
	private Map<Long, DatchikDigital> mainMapByMobjectId = null;

	private DBDatchikDigital db;
	
	
	private CoreDatchikDigital() {
		
	}

	/**
	 * init runs inside the synchronized getInstance, so no caller gets an instance whose caches
	 * are not yet loaded.
	 */
	public static synchronized CoreDatchikDigital getInstance() {
		if (instance == null)
		{
			instance = new CoreDatchikDigital();
			instance.init();
		}
			
		return instance;
	}
	
	/**
	 * Public, so calling it again reloads from the database and replaces the list and both maps.
	 */
	public synchronized void init() {
		log.info("Core Datchik Digital INIT");
		db = DBDatchikDigital.getInstance();
		mainList = db.getDatchikDigitalList();

		mainMap = new HashMap<Long, DatchikDigital>();
		mainMapByMobjectId = new HashMap<Long, DatchikDigital>();
		if (mainList != null && mainList.size() > 0) {
			for (DatchikDigital item : mainList) {
				// Null entries and records without an id stay in mainList as loaded but go into
				// neither map. For the other records, putToMaps finds them already in the list and
				// does not add them again.
				if (item != null) {
					if (item.getId() != null) {
						putToMaps(item);
					}
				}
			}
		}

	}
	

	/**
	 * вернет лист всех датчиков
	 * 
	 * @return
	 */
	public List<DatchikDigital> getList() {
		// The view is read-only but backed by the live list, so later cache changes show through
		// it.
		if (mainList != null)
			return Collections.unmodifiableList(mainList);
		return null;
	}

	private void remove(DatchikDigital element) {
		if (element != null) {
			if (element.getId() != null) {
				removeFromMapById(element.getId());
			}
			removeFromList(element);
		}
	}

	
	private void putById(DatchikDigital item) {
		if (item != null && item.getId() != null) {
			if (mainMap == null)
				mainMap = new HashMap<Long, DatchikDigital>();
			mainMap.put(item.getId(), item);
		}
	}

	/**
	 * вернет датчик по id
	 * 
	 * @param id
	 * @return
	 */
	public DatchikDigital getById(Long id) {
		if (id != null) {
			if (mainMap != null && mainMap.containsKey(id)) {
				return mainMap.get(id);
			}
		}
		return null;
	}

	private void removeFromList(DatchikDigital item) {
		if (item != null) {
			if (mainList != null && mainList.contains(item))
				mainList.remove(item);
		}
	}

	private void removeFromMapById(Long id) {
		if (id != null) {
			if (mainMap != null && mainMap != null)
				mainMap.remove(id);
		}
	}

	private void removeById(Long id) {
		if (id != null) {
			DatchikDigital item = getById(id);
			removeFromMapById(id);
			removeFromList(item);
		}
	}

	private void putByMobjectId(DatchikDigital datchik) {
		if (datchik != null) {
			if (datchik.getMobjectId() != null) {
				if (mainMapByMobjectId == null)
					mainMapByMobjectId = new HashMap<Long, DatchikDigital>();

				mainMapByMobjectId.put(datchik.getMobjectId(), datchik);
			}

		}
	}

	public DatchikDigital getByMobjectId(Long id) {
		if (id != null) {
			if (mainMapByMobjectId != null && mainMapByMobjectId.containsKey(id)) {
				return mainMapByMobjectId.get(id);
			}
		}
		// A missing or null mobject id gives a new empty DatchikDigital, so this method never
		// returns null.
		return new DatchikDigital();
	}

	private void removeByMobjectId(Long id) {
		if (id != null) {
			if (mainMapByMobjectId != null) {
				DatchikDigital datchik = mainMapByMobjectId.get(id);
				if (datchik != null)
					if (datchik.getMobjectId() != null)
						if (mainMapByMobjectId
								.containsKey(datchik.getMobjectId()))
							mainMapByMobjectId.remove(datchik.getMobjectId());
			}
		}
	}
	
	/**
	 * Returns 0 or an Errors code. A record with no id is inserted after any record of its mobject
	 * is deleted. A record with an id must already exist in the database (otherwise
	 * ERR_OBJECT_IS_NULL) and must keep its stored, non-null mobject id (otherwise
	 * ERR_DATCHIK_DIGITAL_NOT_SAME) before it is updated.
	 */
	public synchronized int save(DatchikDigital datchik) {
		if(datchik==null)
			return Errors.ERR_OBJECT_IS_NULL;
		if(datchik.getMobjectId()==null)
			return Errors.ERR_MOBJECT_IS_NULL;
		int errorCode = 0;
		if (datchik.getId() == null) {
			// Deleting first keeps at most one record per mobject in the database, matching the
			// single-entry mobject map.
			db.deleteByMobjectId(datchik.getMobjectId());
			errorCode = db.saveDatchikDigital(datchik);
		} else {
			DatchikDigital datchikInDb = db.getDatchikDigitalById(datchik.getId());
			if(datchikInDb == null) {
				errorCode = Errors.ERR_OBJECT_IS_NULL;
			}
			if(errorCode == 0) {
				if(datchikInDb == null || datchikInDb.getMobjectId() == null || !datchik.getMobjectId().equals(datchikInDb.getMobjectId())) {
					errorCode = Errors.ERR_DATCHIK_DIGITAL_NOT_SAME;
				}
			}
			if(errorCode == 0) {
				errorCode = db.updateDatchikDigital(datchik);
			}
		}
		if(errorCode == 0) {
			// в любом случае засунем в мап только из базы
			DatchikDigital datchikInDb = db.getDatchikDigitalByMobjectId(datchik.getMobjectId());
			// The old cached entry is dropped first. If the read-back row is null, putToMaps does
			// nothing and the mobject has no cached record.
			removeFromMaps(getByMobjectId(datchik.getMobjectId()));
			putToMaps(datchikInDb);
		}
		return errorCode;
	}
	
	/**
	 * Returns 0 whenever datchik is non-null, after the database delete and removal of that object
	 * from the caches.
	 */
	public synchronized int delete(DatchikDigital datchik) {
		int errorCode = 0;
		if(datchik!=null) {
			db.deleteDatchikDigital(datchik);
			removeFromMaps(datchik);
		}else {
			errorCode = Errors.ERR_OBJECT_IS_NULL;
		}
		return errorCode;
	}
	
	public synchronized int deleteByMobject(Long mobjectId) {
		int errorCode = 0;
		if(mobjectId!=null) {
			db.deleteByMobjectId(mobjectId);
			// On a cache miss this is an empty object with null ids, so removeFromMaps skips both
			// maps.
			DatchikDigital datchik = getByMobjectId(mobjectId);
			removeFromMaps(datchik);
		}else {
			errorCode = Errors.ERR_OBJECT_IS_NULL;
		}
		return errorCode;
	}
	
	private void putToMaps(DatchikDigital datchik) {
		if(datchik!=null) {
			putById(datchik);
			putByMobjectId(datchik);
			// The contains check keeps the list free of duplicates, compared with equals.
			if (mainList != null && !mainList.contains(datchik))
				mainList.add(datchik);
		}
	}
	/**
	 * Clears the mobject map, then the id map, then the list; a null mobject id or id skips that
	 * map.
	 */
	private void removeFromMaps(DatchikDigital datchik) {
		if(datchik!=null) {
			removeByMobjectId(datchik.getMobjectId());
			removeFromMapById(datchik.getId());
			removeFromList(datchik);
		}
	}
}
