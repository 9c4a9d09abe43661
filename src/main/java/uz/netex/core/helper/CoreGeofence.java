/*
 * Keeps an in-memory cache of geofences loaded through DBSelector, indexed by geofence id and by
 * contract id, plus each mobject's geofence access list. A lazily created single instance fills
 * all three maps in init by running makeMapByContract for each contract from CoreContract. That
 * step loads the contract's geofences, attaches their points, refreshes access lists for the
 * contract's mobjects and then hands the geofences to CoreGeometry. updateGeofenceById later syncs
 * one geofence with the database, editing the cached object in place so every map and list keeps
 * pointing at the same instance.
 */
package uz.netex.core.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

import uz.netex.core.module.CoreGeometry;
import uz.netex.database.DBSelector;
import uz.netex.datatype.Contract;
import uz.netex.datatype.GeofenceAccess;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.GeofencePoint;

public class CoreGeofence {
	private final Logger log = Logger.getLogger(CoreGeofence.class);
	private static CoreGeofence instance;
	private CoreMobjectBig coreMobjectBig;
	private CoreGeometry coreGeometry;
	/**
	 * Holds only the list from the latest makeMapByContract call; each call overwrites it, so it
	 * reflects one contract at a time.
	 */
	List<Geofence> listGeofence;
	private Map<Long, Geofence> geofenceMap;
	/**
	 * Contract id to its geofences; these lists are cleared and refilled in place rather than
	 * replaced, so a list returned by getListByContractId stays the live one.
	 */
	private Map<Long, List<Geofence>> geofenceMapByContract;
	private Map<Long, List<GeofenceAccess>> geofenceAccessByMobject;
	private CoreContract coreContract;

	private CoreGeofence() {
		init();
	}

	/**
	 * The class lock makes concurrent first callers share one instance, whose constructor runs
	 * init to fill the caches.
	 */
	public static synchronized CoreGeofence getInstance() {
		if (instance == null) {
			instance = new CoreGeofence();
		}
		return instance;
	}

	/**
	 * Rebuilds all maps from scratch; each contract is loaded with its points.
	 */
	public synchronized void init() {
		coreContract = CoreContract.getInstance();
		coreMobjectBig = CoreMobjectBig.getInstance();
		coreGeometry = CoreGeometry.getInstance();

		// Fresh maps are created before loading, so a repeated init drops all earlier entries
		// instead of merging with them.
		geofenceMap = new HashMap<Long, Geofence>();
		geofenceMapByContract = new HashMap<Long, List<Geofence>>();
		geofenceAccessByMobject = new HashMap<Long, List<GeofenceAccess>>();

		if (coreContract.getContractList() != null) {
			for (Contract contract : coreContract.getContractList()) {
				if (contract != null && contract.getId() != null) {
					// Contracts with a null id are skipped; a contract whose geofence list is null
					// or empty gets no entry in the contract map.
					makeMapByContract(contract.getId());
				}
			}
		}
	}

	// ======================geofenceMap
	private void geofenceMapPut(Geofence geofence) {
		if (geofence != null && geofence.getId() != null) {
			if (geofenceMap == null) {
				geofenceMap = new HashMap<Long, Geofence>();
			}
			geofenceMap.put(geofence.getId(), geofence);
		}
	}

	public Geofence getGeofence(Long id) {
		if (id != null && geofenceMap != null && geofenceMap.containsKey(id)) {
			return geofenceMap.get(id);
		}
		return null;
	}

	public Geofence getGeofenceByAccess(GeofenceAccess geofenceAccess) {
		if (geofenceAccess != null) {
			return getGeofence(geofenceAccess.getGeofenceId());
		}
		return null;
	}

	// геозоны по клиенту
	public void makeMapByContract(Long contractId) {
		if (contractId != null) {
			// Clearing first matters because putGeofenceMapByContractId appends to an existing
			// list, so without it reloaded geofences would follow the stale ones.
			deleteMapByContract(contractId);
			listGeofence = DBSelector.getInstance().getGeofenceListByContract(contractId);
			if (listGeofence != null) {
				for (Geofence geofence : listGeofence) {
					// put to geofenceMap
					geofenceMapPut(geofence);

					// put to map by contract Id
					putGeofenceMapByContractId(geofence);
				}
				// set point to geofence By contract Id
				setGeofencePointsByContractId(contractId);

				// Обновляем список доступных геозон для машин клиента
				List<MobjectBig> mobjectList = coreMobjectBig.getByContract(contractId);
				if (mobjectList != null) {
					for (MobjectBig mobject : mobjectList) {
						if (mobject != null && mobject.getId() != null) {
							makeGeofenceListByMobject(mobject.getId());
						}
					}
				}

				// Geometry receives the geofences only after their points were attached above, so
				// it gets them with full point lists.
				for (Geofence geofence : listGeofence) {
					if (geofence != null) {
						coreGeometry.geofenceMapPut(geofence);
					}
				}

			}
			if (log.isDebugEnabled()) {
				log.debug("geofenceList (by contract): contract id=" + contractId + ", list:" + listGeofence);
			}
		}
	}

	// geofenceMapByContractId
	private void putGeofenceMapByContractId(Geofence geofence) {
		// Appends without checking for an existing entry, so adding the same geofence twice lists
		// it twice; geofences with a null contract id are left out.
		if (geofence != null && geofence.getContractId() != null) {
			List<Geofence> list = getListByContractId(geofence.getContractId());
			if (list != null)
				list.add(geofence);

			// The first geofence seen for a contract creates its list and registers it under that
			// contract id.
			if (list == null) {
				list = new ArrayList<Geofence>();
				list.add(geofence);
				if (geofenceMapByContract == null)
					geofenceMapByContract = new HashMap<Long, List<Geofence>>();
				geofenceMapByContract.put(geofence.getContractId(), list);
			}
		}
	}

	public List<Geofence> getListByContractId(Long contractId) {
		List<Geofence> list = null;
		if (contractId != null && geofenceMapByContract != null && geofenceMapByContract.containsKey(contractId)) {
			list = geofenceMapByContract.get(contractId);
		}
		return list;
	}

	/**
	 * Empties the list but keeps its map key, so the same list object is reused on the next fill.
	 */
	public void deleteMapByContract(Long contractId) {
		if (contractId != null) {
			List<Geofence> list = getListByContractId(contractId);
			if (list != null) {
				list.clear();
			}
		}
	}

	/**
	 * Finds the list by the geofence's current contract id, and also empties the geofence's own
	 * point list before removing it.
	 */
	private void deleteFromMapByContract(Geofence geofence) {
		if (geofence != null && geofence.getContractId() != null) {
			List<Geofence> list = getListByContractId(geofence.getContractId());
			if (list != null) {
				List<GeofencePoint> pointsList = geofence.getGeofencePointList();
				if (pointsList != null) {
					pointsList.clear();
				}
				list.remove(geofence);
			}
		}
	}

	// ======================MobjectGeofence
	public void makeGeofenceListByMobject(Long mobjectId) {
		if (mobjectId != null) {
			List<GeofenceAccess> geofenceAccessList = DBSelector.getInstance()
					.getGeofenceAccessListByMobject(mobjectId);

			if (geofenceAccessList != null) {
				if (geofenceAccessByMobject == null) {
					geofenceAccessByMobject = new HashMap<Long, List<GeofenceAccess>>();
				}
				// The old list is emptied before the new one replaces it, so holders of the old
				// reference see no stale entries; a null database result leaves the old entry
				// untouched.
				List<GeofenceAccess> tempList = geofenceAccessByMobject.get(mobjectId);
				if (tempList != null) {
					tempList.clear();
				}
				geofenceAccessByMobject.put(mobjectId, geofenceAccessList);
			}
			if (log.isDebugEnabled()) {
				log.debug("makeGeofenceListByMobject: mobject id=" + mobjectId + ", list:" + geofenceAccessList);
			}
		}
	}

	/**
	 * Null when the mobject was never loaded or its database list came back null.
	 */
	public List<GeofenceAccess> getAccessListByMobject(Long mobjectId) {
		List<GeofenceAccess> geofenceAccessList = null;
		if (mobjectId != null && geofenceAccessByMobject != null && geofenceAccessByMobject.containsKey(mobjectId)) {
			geofenceAccessList = geofenceAccessByMobject.get(mobjectId);
		}
		return geofenceAccessList;
	}

	// ====================geofencePointList

	private void setGeofencePointsAll() {
		// Attaches every point in the database to its cached geofence by geofence id; points whose
		// geofence is not in geofenceMap are dropped, and a geofence without a list gets a new
		// one.
		List<GeofencePoint> geofencePointList = DBSelector.getInstance().getGeofencePointList();
		if (geofencePointList != null) {
			for (GeofencePoint geofencePoint : geofencePointList) {
				if (geofencePoint != null) {
					Geofence geofence = getGeofence(geofencePoint.getGeofenceId());
					if (geofence != null) {
						List<GeofencePoint> tempList = geofence.getGeofencePointList();
						if (tempList != null) {
							tempList.add(geofencePoint);
						} else {
							tempList = new ArrayList<GeofencePoint>();
							tempList.add(geofencePoint);
							geofence.setGeofencePointList(tempList);
						}
					}
				}
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Geofence point list is empty");
			}
		}
	}

	private void setGeofencePointsByContractId(Long contractId) {
		if (contractId != null) {
			// Same attach step, limited to one contract's points; it appends to any points a
			// geofence already holds.
			List<GeofencePoint> geofencePointList = DBSelector.getInstance()
					.getGeofencePointListByContractId(contractId);

			if (geofencePointList != null) {
				for (GeofencePoint geofencePoint : geofencePointList) {
					if (geofencePoint != null) {
						Geofence geofence = getGeofence(geofencePoint.getGeofenceId());
						if (geofence != null) {
							List<GeofencePoint> tempList = geofence.getGeofencePointList();
							if (tempList != null) {
								tempList.add(geofencePoint);
							} else {
								tempList = new ArrayList<GeofencePoint>();
								tempList.add(geofencePoint);
								geofence.setGeofencePointList(tempList);
							}
						}
					}
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Geofence point list is empty");
				}
			}
		}
	}

	private void setGeofencePointsById(Long geofenceId) {
		if (geofenceId != null) {
			// Same attach step for the points of a single geofence.
			List<GeofencePoint> geofencePointList = DBSelector.getInstance()
					.getGeofencePointListByGeofenceId(geofenceId);

			if (geofencePointList != null) {
				for (GeofencePoint geofencePoint : geofencePointList) {
					if (geofencePoint != null) {
						Geofence geofence = getGeofence(geofencePoint.getGeofenceId());
						if (geofence != null) {
							List<GeofencePoint> tempList = geofence.getGeofencePointList();
							if (tempList != null) {
								tempList.add(geofencePoint);
							} else {
								tempList = new ArrayList<GeofencePoint>();
								tempList.add(geofencePoint);
								geofence.setGeofencePointList(tempList);
							}
						}
					}
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Geofence point list is empty");
				}
			}
		}
	}

	// =============================================
	public synchronized void updateGeofenceById(Long id) {
		// Four cases: in database and cache, update in place; database only, add; cache only,
		// remove; neither, nothing happens.
		if (id != null) {
			Geofence geofence = DBSelector.getInstance().getGeofenceById(id);
			Geofence geofenceInCloud = getGeofence(id);
			if (log.isDebugEnabled()) {
				log.debug("geofence=" + geofence + "geofenceInCloud=" + geofenceInCloud);
			}

			if (geofence != null) {
				if (geofenceInCloud != null) {
					// Removal must run before clone, since deleteFromMapByContract finds the list
					// by the cached object's contract id; moving from contract 5 to 7 removes it
					// from list 5, clones, then adds it to list 7.
					boolean removeByContractId = !Objects.equals(geofence.getContractId(), geofenceInCloud.getContractId());
					if (removeByContractId) {
						deleteFromMapByContract(geofenceInCloud);
					}
					geofenceInCloud.clone(geofence);
					// Points are loaded from the database only when the cached geofence has no
					// point list after cloning.
					if (geofenceInCloud.getGeofencePointList() == null) {
						setGeofencePointsById(geofenceInCloud.getId());
					}

					// by contract
					if (removeByContractId) {
						putGeofenceMapByContractId(geofenceInCloud);
					}
				} else {
					// add new geofence to the maps, with its points
					geofenceMapPut(geofence);
					putGeofenceMapByContractId(geofence);
					// Points are attached after geofenceMapPut because the attach step finds the
					// geofence through geofenceMap.
					setGeofencePointsById(geofence.getId());
				}
			} else {
				if (geofenceInCloud != null) {
					// remove from the id map and the map by contract
					geofenceMap.remove(geofenceInCloud.getId());
					deleteFromMapByContract(geofenceInCloud);
				}
			}
		}
	}
}
