/*
 * Keeps an in-memory cache of POIs, indexed by id and by contract, plus the POI access lists of
 * each mobject, all loaded through DBSelector. getInstance runs init, which rebuilds the maps and
 * reloads every contract that CoreContract lists. makeMapByContract is the refresh path for one
 * contract: it empties that contract's list, reloads its POIs into both indexes, then reloads the
 * access list of each mobject that CoreMobjectBig reports for the contract. Lookups return null
 * for a null or unknown id rather than throwing.
 */
package uz.netex.core.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.datatype.Contract;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.PoiAccess;
import uz.netex.dbtables.Poi;

public class CorePoi {
    private final Logger log = Logger.getLogger(CorePoi.class);

    private List<Poi> poiList = null;

    private Map<Long, Poi> poiMap = null;
    private Map<Long, List<Poi>> poiMapByContract = null;
    private Map<Long, List<Poi>> poiMapByMobject = null;

    private static CorePoi instance;
    private CoreContract coreContract;
    private CoreMobjectBig coreMobjectBig;

    private Map<Long, List<PoiAccess>> poiAccessByMobject;

    private CorePoi() {
        init();
    }

    public static synchronized CorePoi getInstance() {
        if (instance == null) {
            instance = new CorePoi();
        }
        return instance;
    }

    /**
     * Replaces all three maps with empty ones and reloads them contract by contract, so POIs of
     * contracts that CoreContract no longer lists drop out of the cache.
     */
    public synchronized void init() {
        coreContract = CoreContract.getInstance();
        coreMobjectBig = CoreMobjectBig.getInstance();
        poiMap = new HashMap<>();
        poiMapByContract = new HashMap<>();

        poiAccessByMobject = new HashMap<>();

        // Contracts that are null or have no id are skipped.
        if (coreContract.getContractList() != null) {
            Long contractId;
            for (Contract contract : coreContract.getContractList()) {
                if (contract != null && contract.getId() != null) {
                    contractId = contract.getId();
                    makeMapByContract(contractId);
                }
            }
        }
    }

    public Poi getPoi(Long id) {
        if (id != null) {
            if (poiMap != null && poiMap.containsKey(id)) {
                return poiMap.get(id);
            }
        }
        return null;
    }

    private void poiMapPut(Poi poi) {
        if (poi != null && poi.getId() != null) {
            if (poiMap == null) {
                poiMap = new HashMap<>();
            }
            poiMap.put(poi.getId(), poi);
        }
    }

    public Poi getPoiByAccess(PoiAccess poiAccess) {
        if (poiAccess != null) {
            return getPoi(poiAccess.getPoiId());
        }
        return null;
    }

    /**
     * Appends to the contract's existing list when there is one, otherwise creates a list and
     * registers it. There is no duplicate check, so the caller empties the list first, as
     * makeMapByContract does, to avoid double entries on reload.
     */
    private void putPoiMapByContractId(Poi poi) {
        if (poi != null && poi.getContractId() != null) {
            List<Poi> list = getListByContractId(poi.getContractId());
            if (list != null) {
                list.add(poi);
            }
            if (list == null) {
                list = new ArrayList<>();
                list.add(poi);
                if (poiMapByContract == null) {
                    poiMapByContract = new HashMap<>();
                }
                poiMapByContract.put(poi.getContractId(), list);
            }
        }
    }

    public void makeMapByContract(Long contractId) {
        if (contractId != null) {
            // Clearing first keeps a reload from appending the same POIs a second time; the
            // cleared list object stays in the map and is refilled in place.
            deleteMapByContract(contractId);
            List<Poi> list = DBSelector.getInstance().getPoiListByContract(contractId);
            // When the query returns null, the cleared list stays empty and the mobject access
            // lists are left untouched.
            if (list != null) {
                for (Poi poi : list) {
                    poiMapPut(poi);
                    putPoiMapByContractId(poi);
                }
                // refresh the access lists of every mobject of this contract
                List<MobjectBig> mobjectList = coreMobjectBig.getByContract(contractId);
                if (mobjectList != null) {
                    for (MobjectBig mobject : mobjectList) {
                        if (mobject != null) {
                            makeListByMobject(mobject.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the list in place rather than removing the map key, so any caller holding the list
     * sees it become empty; entries in the id map are left as they are.
     */
    public void deleteMapByContract(Long contractId) {
        if (contractId != null) {
            List<Poi> list = getListByContractId(contractId);
            if (list != null) {
                list.clear();
            }
        }
    }

    public List<Poi> getListByContractId(Long contractId) {
        List<Poi> list = null;
        if (contractId != null) {
            if (poiMapByContract != null && poiMapByContract.containsKey(contractId)) {
                list = poiMapByContract.get(contractId);
            }
        }
        return list;
    }

    /**
     * If the query returns null, the previous access list is kept. Otherwise the old list is
     * cleared in place, so earlier holders of it see it empty, and the new list is stored under
     * the mobject id.
     */
    public void makeListByMobject(Long mobjectId) {
        if (mobjectId != null) {
            List<PoiAccess> list = DBSelector.getInstance().getPoiAccessListByMobject(mobjectId);
            if (list != null) {
                if (poiAccessByMobject == null) {
                    poiAccessByMobject = new HashMap<>();
                }
                List<PoiAccess> tempList = getAccessListByMobject(mobjectId);
                if (tempList != null) {
                    tempList.clear();
                }
                poiAccessByMobject.put(mobjectId, list);
            }
            if (log.isDebugEnabled()) {
                log.debug("makeListByMobject: mobject id=" + mobjectId + ", list:" + list);
            }
        }
    }

    public List<PoiAccess> getAccessListByMobject(Long mobjectId) {
        if (mobjectId != null) {
            if (poiAccessByMobject != null && poiAccessByMobject.containsKey(mobjectId)) {
                return poiAccessByMobject.get(mobjectId);
            }
        }
        return null;
    }

    /**
     * Only empties the list and keeps the key, so getAccessListByMobject then returns an empty
     * list rather than null.
     */
    public void deleteAccessMapByMobject(Long mobjectId) {
        if (mobjectId != null) {
            List<PoiAccess> list = getAccessListByMobject(mobjectId);
            if (list != null) {
                list.clear();
            }
        }
    }



}
