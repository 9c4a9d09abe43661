/*
 * Caches every user-to-mobject access row from the database in one shared instance and indexes it
 * four ways: by row id, by mobject id, by user id, and by the contract id of the mobject attached
 * to each row. init loads and indexes everything. The update methods reload single rows through
 * DBSelector and patch the indexes in place. The filter methods turn the user index or the
 * contract's mobjects into lists of permitted mobject ids. Each row gets its MobjectBig from
 * CoreMobjectBig before it is indexed, because the contract index reads the contract id from that
 * object.
 */
package uz.netex.core.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.UserMobjectAccess;

public class CoreUserMobjectAccess {

    private final Logger log = Logger.getLogger(CoreUserMobjectAccess.class);

    /**
     * Created lazily by getInstance; its constructor loads and indexes all rows.
     */
    private static CoreUserMobjectAccess instance;
    private DBSelector dbSelector;
    private CoreMobjectBig coreMobjectBig;

    /**
     * Rows exactly as returned by DBSelector; removal takes rows out of it, but rows added later
     * by an update go only into the maps.
     */
    private List<UserMobjectAccess> userMobjectAccessList;
    /**
     * Row id to row; the three list indexes hold the same row objects, so a row changed in place
     * is changed in every index.
     */
    private Map<Long, UserMobjectAccess> userMobjectAccessMap;

    /**
     * Each key maps to a list that grows by appending with no duplicate check; lists emptied by
     * removal stay in the map under their key.
     */
    private Map<Long, List<UserMobjectAccess>> userMobjectAccessMapByMobjectId;
    /**
     * Keyed by the contract id of the attached MobjectBig, not by a field of the row itself.
     */
    private Map<Long, List<UserMobjectAccess>> userMobjectAccessMapByContractId;
    private Map<Long, List<UserMobjectAccess>> userMobjectAccessMapByUserId;

    //INSTANCE
    private CoreUserMobjectAccess() {
        init();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and run the full load
     * once.
     */
    public static synchronized CoreUserMobjectAccess getInstance() {
        if (instance == null) {
            instance = new CoreUserMobjectAccess();
        }
        return instance;
    }

    //INIT
    public synchronized void init() {
        // Rebuilds every index from new maps, so calling it again drops all earlier state; rows
        // that are null or lack an id are skipped.
        dbSelector = DBSelector.getInstance();
        coreMobjectBig = CoreMobjectBig.getInstance();

        userMobjectAccessList = dbSelector.getUserMobjectAccessList();
        userMobjectAccessMap = new HashMap<>();

        userMobjectAccessMapByMobjectId = new HashMap<>();
        userMobjectAccessMapByContractId = new HashMap<>();
        userMobjectAccessMapByUserId = new HashMap<>();

        if (userMobjectAccessList != null && userMobjectAccessList.size() > 0) {
            for (UserMobjectAccess userMobjectAccess : userMobjectAccessList) {
                if (userMobjectAccess != null && userMobjectAccess.getId() != null) {
                    // connectMobjectTo attaches the mobject only when it is found;
                    // putUserMobjectAccessMap then sets it again from the same lookup.
                    connectMobjectTo(userMobjectAccess);
                    putUserMobjectAccessMap(userMobjectAccess);
                }
            }
        }
    }

    // MAP AND LIST //
    private void putUserMobjectAccessMap(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null) {
            // Overwrites mobjectBig with the lookup result, which may be null, before indexing, so
            // putByContractId reads the current contract.
            userMobjectAccess.setMobjectBig(coreMobjectBig.getById(userMobjectAccess.getMobjectId()));
            if (log.isDebugEnabled()) log.debug("Object Access : " + userMobjectAccess);
            putToAllMaps(userMobjectAccess);
        }
    }

    private void putToAllMaps(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null) {
            putToMainMap(userMobjectAccess);
            putToOtherMaps(userMobjectAccess);
        }
    }

    private void putToMainMap(UserMobjectAccess userMobjectAccess){
        if (userMobjectAccessMap == null) {
            userMobjectAccessMap = new HashMap<>();
        }
        // A second row with the same id replaces the first here, while the list indexes append it
        // next to the first.
        userMobjectAccessMap.put(userMobjectAccess.getId(), userMobjectAccess);

        if (log.isDebugEnabled()) log.debug(" Map new element : " + userMobjectAccess);
    }

    private void putToOtherMaps(UserMobjectAccess userMobjectAccess ) {
        if (userMobjectAccess != null) {
            putByMobjectId(userMobjectAccess);
            putByUserId(userMobjectAccess);
            putByContractId(userMobjectAccess);
        }
    }

    private void putByMobjectId(UserMobjectAccess userMobjectAccess){
        List<UserMobjectAccess> tempList = null;

        if (userMobjectAccessMapByMobjectId == null) {
            userMobjectAccessMapByMobjectId = new HashMap<>();
        }

        // Rows with a null mobject id are left out of this index only.
        if (userMobjectAccess.getMobjectId() != null) {

            if (userMobjectAccessMapByMobjectId.containsKey(userMobjectAccess.getMobjectId())) {
                tempList = userMobjectAccessMapByMobjectId.get(userMobjectAccess.getMobjectId());
                if (tempList != null) {
                    tempList.add(userMobjectAccess);
                }
            }
            // Reached both for a new key and for a key mapped to null; for example, mobject 7 with
            // no entry yet gets a new list holding just this row.
            if (tempList == null) {
                tempList = new ArrayList<>();
                tempList.add(userMobjectAccess);
                userMobjectAccessMapByMobjectId.put(userMobjectAccess.getMobjectId(), tempList);
            }
        }
    }

    /**
     * Same append-or-create rule as putByMobjectId, keyed by user id.
     */
    private void putByUserId(UserMobjectAccess userMobjectAccess){
        List<UserMobjectAccess> tempList = null;

        if (userMobjectAccessMapByUserId == null) {
            userMobjectAccessMapByUserId = new HashMap<>();
        }

        if (userMobjectAccess.getUserId() != null) {

            if (userMobjectAccessMapByUserId.containsKey(userMobjectAccess.getUserId())) {
                tempList = userMobjectAccessMapByUserId.get(userMobjectAccess.getUserId());
                if (tempList != null) {
                    tempList.add(userMobjectAccess);
                }
            }
            if (tempList == null) {
                tempList = new ArrayList<>();
                tempList.add(userMobjectAccess);
                userMobjectAccessMapByUserId.put(userMobjectAccess.getUserId(), tempList);
            }
        }
    }

    private void putByContractId(UserMobjectAccess userMobjectAccess){
        List<UserMobjectAccess> tempList = null;
        if (userMobjectAccessMapByContractId == null) {
            userMobjectAccessMapByContractId = new HashMap<>();
        }

        // Rows whose mobject was not found, or whose mobject has no contract, are not indexed by
        // contract.
        if (userMobjectAccess.getMobjectBig() != null && userMobjectAccess.getMobjectBig().getContractId() != null) {
            Long indexId = userMobjectAccess.getMobjectBig().getContractId();

            if (userMobjectAccessMapByContractId.containsKey(indexId)) {
                tempList = userMobjectAccessMapByContractId.get(indexId);
                if (tempList != null) {
                    tempList.add(userMobjectAccess);
                }
            }

            if (tempList == null) {
                tempList = new ArrayList<>();
                tempList.add(userMobjectAccess);
                userMobjectAccessMapByContractId.put(indexId, tempList);
            }
        }
    }



    //GET
    public UserMobjectAccess getUserMobjectAccess(Long id) {
        // Returns null for a null or unknown id; same lookup as getById.
        if (id != null && userMobjectAccessMap != null && userMobjectAccessMap.containsKey(id)) {
            return userMobjectAccessMap.get(id);
        }
        return null;
    }

    //DELETE
    private void removeUserMobjectAccess(UserMobjectAccess userMobjectAccess) {
        // Removes the row from the loaded list and from every index. The row must still carry its
        // MobjectBig so that the contract list can be found.
        if (userMobjectAccess != null) {
            if (userMobjectAccessList.contains(userMobjectAccess)) {
                userMobjectAccessList.remove(userMobjectAccess);
            }
            removeFromMaps(userMobjectAccess);
        }
    }

    private void removeFromMaps(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null) {
            deleteFromMapByMobjectId(userMobjectAccess);
            deleteFromMapByUserId(userMobjectAccess);
            deleteFromMapByContractId(userMobjectAccess);
            deleteFromMapById(userMobjectAccess);
        }
    }

    
    public UserMobjectAccess getById(final Long id) {
        if (id != null && userMobjectAccessMap != null && userMobjectAccessMap.containsKey(id)) {
            return userMobjectAccessMap.get(id);
        }
        return null;
    }

    /**
     * Returns the live index list, not a copy, so later updates show through to callers. Returns
     * null, not an empty list, when the key is unknown.
     */
    public List<UserMobjectAccess> getByMobjectId(final Long mobjectId) {
        if (userMobjectAccessMapByMobjectId != null && mobjectId != null && userMobjectAccessMapByMobjectId.containsKey(mobjectId)) {
            return userMobjectAccessMapByMobjectId.get(mobjectId);
        }
        return null;
    }

    /**
     * Live list or null, as in getByMobjectId.
     */
    public List<UserMobjectAccess> getByUserId(final Long userId) {
        if (userMobjectAccessMapByUserId != null && userId != null && userMobjectAccessMapByUserId.containsKey(userId)) {
            return userMobjectAccessMapByUserId.get(userId);
        }
        return null;
    }

    /**
     * Live list or null, as in getByMobjectId.
     */
    public List<UserMobjectAccess> getByContractId(final Long contractId) {
        if (userMobjectAccessMapByContractId != null && contractId != null && userMobjectAccessMapByContractId.containsKey(contractId)) {
            return userMobjectAccessMapByContractId.get(contractId);
        }
        return null;
    }

    /**
     * Collects the distinct mobject ids whose row has the lowest permission bit set, limited to
     * mobjectArray when it is given. With permission 5, 5 & 1 = 1, so the mobject is kept. With
     * permission 4, 4 & 1 = 0, so it is dropped. Returns null, never an empty list, when the user
     * has no rows or nothing passes.
     */
    public List<Long> filterAccessByUserId(Long userId, List<Long> mobjectArray) {
        if (userId != null) {
            List<UserMobjectAccess> userMobjectAccesseList = getByUserId(userId);
            if (userMobjectAccesseList != null && userMobjectAccesseList.size() > 0) {
                List<Long> result = new ArrayList<>();
                for (UserMobjectAccess userMobjectAccess : userMobjectAccesseList) {
                    if (userMobjectAccess != null && userMobjectAccess.getMobjectId() != null) {
                        final Long mobjectId = userMobjectAccess.getMobjectId();
                        byte canRead = (byte) (userMobjectAccess.getPermission() & 0x1);
                        if (canRead > 0) {
                            // Two readable rows for the same mobject yield one id.
                            if (!result.contains(mobjectId)) {
                                if (mobjectArray == null) {
                                    result.add(mobjectId);
                                }
                                else if (mobjectArray.contains(mobjectId)) {
                                    result.add(mobjectId);
                                }
                            }
                        }
                    }
                }
                if (result.size() > 0) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Lists the ids of all mobjects that CoreMobjectBig holds for the contract, limited to
     * mobjectArray when it is given. No permission bit is checked and duplicates are not removed.
     * Returns null when nothing remains.
     */
    public List<Long> filterAccessByContractId(Long contractId, List<Long> mobjectArray) {
        if (contractId != null) {
            List<MobjectBig> mobjectBigList = CoreMobjectBig.getInstance().getByContract(contractId);
            if (mobjectBigList != null && mobjectBigList.size() > 0) {
                List<Long> result = new ArrayList<>();
                for (MobjectBig mobjectBig : mobjectBigList) {
                    if (mobjectBig != null && mobjectBig.getId() != null) {
                        final Long mobjectId = mobjectBig.getId();
                        if (mobjectArray == null) {
                            result.add(mobjectId);
                        } else if (mobjectArray.contains(mobjectId)) {
                            result.add(mobjectId);
                        }
                    }
                }
                if (result.size() > 0) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * The user filter wins whenever userId is set, so contractId is used only when userId is null;
     * with both null the result is null.
     */
    public List<Long> getFilteredIds(Long contractId, Long userId, List<Long> mobjectIds) {
        List<Long> vMobjectId = null;
        if (userId != null) {
            vMobjectId =filterAccessByUserId(userId, mobjectIds);
        } else if (contractId != null) {
            vMobjectId = filterAccessByContractId(contractId, mobjectIds);
        }
        return vMobjectId;
    }

    //UPDATE
    public synchronized void updateUserMobjectAccessById(Long id) {
        if (id != null) {

            // Reconciles the cached row with the database copy. When both exist, the cached row is
            // updated in place. When only the database copy exists, it is added. When only the
            // cached row exists, it is removed. When neither exists, nothing happens.
            UserMobjectAccess userMobjectAccess = dbSelector.getUserMobjectAccessById(id);
            UserMobjectAccess userMobjectAccessInCloud = getById(id);

            connectMobjectTo(userMobjectAccess);

            if (log.isDebugEnabled()) log.debug("userMobjectAccess=" + userMobjectAccess + "userMobjectAccessInCloud=" + userMobjectAccessInCloud);

            if (userMobjectAccess != null ) {
                if (userMobjectAccessInCloud != null) {

                    //delete from maps;
                    boolean removeByMobjectId = !Objects.equals(userMobjectAccess.getMobjectId(), userMobjectAccessInCloud.getMobjectId());
                    boolean removeByUserId = !Objects.equals(userMobjectAccess.getUserId(), userMobjectAccessInCloud.getUserId());

                    // A list index is changed only when its key changed, since the putBy methods
                    // append without checking and would otherwise list the row twice.
                    if (removeByMobjectId) deleteFromMapByMobjectId(userMobjectAccessInCloud);
                    if (removeByUserId) deleteFromMapByUserId(userMobjectAccessInCloud);
                    // Copies the fresh values into the cached object instead of replacing it, so
                    // every list that already holds this object sees the current data.
                    userMobjectAccessInCloud.clone(userMobjectAccess);
                    // Looked up again from the mobject id just copied, so the attached mobject
                    // matches it.
                    userMobjectAccessInCloud.setMobjectBig(coreMobjectBig.getById(userMobjectAccessInCloud.getMobjectId()));
                    // put to maps;
                    if (removeByMobjectId) putByMobjectId(userMobjectAccessInCloud);
                    if (removeByUserId) putByUserId(userMobjectAccessInCloud);
                } else {
                    // A row new to the cache is indexed in the maps but not added to
                    // userMobjectAccessList.
                    putUserMobjectAccessMap(userMobjectAccess);
                }
            } else if (userMobjectAccessInCloud != null) {
                // The row is gone from the database, so it is dropped from the list and from all
                // indexes.
                removeUserMobjectAccess(userMobjectAccessInCloud);
            }

        }
    }

    public synchronized void updateUserMobjectAccessByUserId(Long userId) {

        // A null userId finds no list, so nothing is updated.
        List<UserMobjectAccess> list = getByUserId(userId);
        if (list != null) {
            // A copy is iterated, as updateUserMobjectAccessById may change the live list. Rows
            // with id 0 are default access with no row of their own, and stay as they are.
            for (UserMobjectAccess userMobjectAccess : new ArrayList<>(list)) {
                if (userMobjectAccess != null && userMobjectAccess.getId() != 0) {
                    updateUserMobjectAccessById(userMobjectAccess.getId());
                }
            }
        }

    }

    public synchronized void updateUserMobjectAccessByMobjectId(Long mobjectId) {
        if (mobjectId != null) {
            List<UserMobjectAccess> list = getByMobjectId(mobjectId);
            if (list != null) {
                // Same copy and default-access rule as in updateUserMobjectAccessByUserId.
                for (UserMobjectAccess userMobjectAccess : new ArrayList<>(list)) {
                    if (userMobjectAccess != null && userMobjectAccess.getId() != 0) {
                        updateUserMobjectAccessById(userMobjectAccess.getId());
                    }
                }
            }
        }
    }

    /**
     * List.remove drops the first element equal to the row; the key stays in the map even when its
     * list becomes empty.
     */
    private void deleteFromMapByMobjectId(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null &&  userMobjectAccessMapByMobjectId != null && userMobjectAccess.getMobjectId() != null) {
            List<UserMobjectAccess> list = userMobjectAccessMapByMobjectId.get(userMobjectAccess.getMobjectId());
            if (list != null) {
                list.remove(userMobjectAccess);
            }
        }
    }

    /**
     * Same removal rule as deleteFromMapByMobjectId, keyed by user id.
     */
    private void deleteFromMapByUserId(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null &&  userMobjectAccessMapByUserId != null && userMobjectAccess.getUserId() != null) {
            List<UserMobjectAccess> list = userMobjectAccessMapByUserId.get(userMobjectAccess.getUserId());
            if (list != null) {
                list.remove(userMobjectAccess);
            }
        }
    }

    /**
     * Must run while the row still carries the MobjectBig it was indexed with, since the contract
     * key is read from it.
     */
    private void deleteFromMapByContractId(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null &&  userMobjectAccessMapByContractId != null && userMobjectAccess.getMobjectBig() != null && userMobjectAccess.getMobjectBig().getContractId() != null) {

            List<UserMobjectAccess> list = userMobjectAccessMapByContractId.get(userMobjectAccess.getMobjectBig().getContractId());
            if (list != null) {
                list.remove(userMobjectAccess);
            }
        }
    }

    private void deleteFromMapById(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null &&  userMobjectAccessMap != null && userMobjectAccessMap != null) {
            userMobjectAccessMap.remove(userMobjectAccess.getId());
        }
    }

    /**
     * Leaves any previous mobjectBig in place when the mobject id is null or CoreMobjectBig has no
     * such mobject.
     */
    private void connectMobjectTo(UserMobjectAccess userMobjectAccess) {
        if (userMobjectAccess != null && userMobjectAccess.getMobjectId() != null) {
            MobjectBig mobjectBig = coreMobjectBig.getById(userMobjectAccess.getMobjectId());
            if (mobjectBig != null) {
                userMobjectAccess.setMobjectBig(mobjectBig);
            }
        }
    }

}
