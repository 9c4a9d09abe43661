/*
 * Keeps an in-memory cache of MobjectBig rows read through DBSelector, indexed by id, by GPS unit
 * id and by contract id, alongside a plain list. init loads every row, attaches its GPS unit and
 * photo name, gives it an empty LastPointDataHelper and asks CoreTrackPoint to hold its recent
 * track points. updateMobjectBigById re-reads one row and brings the indexes in line with the
 * database, then saves an edit or delete notification and refreshes user access for that mobject.
 * init and the update methods are synchronized on the lazily created singleton, while the lookup
 * methods are not.
 */
package uz.netex.core.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.database.DBHandler;
import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.LastPointDataHelper;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.service.NotificationUnitService;

/**
 * @description This class includes all logical operations with MobiectBig table
 */
public class CoreMobjectBig {

	private final Logger log = Logger.getLogger(CoreMobjectBig.class);
	private static CoreMobjectBig instance;

	private CoreUzgpsFile coreUzgpsFile;
	private List<MobjectBig> mobjectBigList;
	private Map<Long, MobjectBig> mobjectBigMap; // key = id	
	private Map<Long, MobjectBig> mobjectBigMapByUnitId;	// key=gpsUnitId
	private Map<Long, List<MobjectBig>> mobjectBigMapByContractId; // key = contractId
	/**
	 * One LastPointDataHelper per mobject id; entries are made in init and lazily by
	 * getLastPointDataHelperByMobjectId.
	 */
	private HashMap<Long, LastPointDataHelper> lastPointDataHelperMap;

	/**
	 * Upper bound on track points loaded per mobject; zero or less makes readMobjectTrackPoints
	 * store an empty list without reading the database.
	 */
	private int pointsInArrayMaxCount = Constants.POINTS_IN_ARRAY_MAX_COUNT;

	private CoreTrackPoint coreTrackPoint;
	private DBSelector dbSelector;

	private CoreMobjectBig() {
		init();
	}

	/**
	 * Constructor to set Points Array Max Count
	 * @param pointCount max track points for mobject
	 */
	private CoreMobjectBig(int pointCount) {
		// Set before init, because init loads the track points using this limit.
		this.pointsInArrayMaxCount = pointCount;
		init();
	}

	/**
	 * Method to get current instance of class
	 * @return instance
	 */
	public static synchronized CoreMobjectBig getInstance() {
		if (instance == null)
			instance = new CoreMobjectBig();
		return instance;
	}

	/**
	 * method to instance
	 * @param pointCount
	 * @return instance
	 */
	public static synchronized CoreMobjectBig getInstance(int pointCount) {
		// An existing instance is returned as is, so pointCount only takes effect on the first
		// call.
		if (instance == null)
			instance = new CoreMobjectBig(pointCount);
		return instance;
	}

	/**
	 * Rebuilds every index from a fresh database read; calling it again replaces the maps rather
	 * than merging into them, and reloads track points for each mobject.
	 */
	public synchronized void init() {
		dbSelector = DBSelector.getInstance();

		coreUzgpsFile = CoreUzgpsFile.getInstance();

		mobjectBigList = dbSelector.getMobjectBigList();
		mobjectBigMap = new HashMap<Long, MobjectBig>();
		mobjectBigMapByUnitId = new HashMap<Long, MobjectBig>();
		mobjectBigMapByContractId = new HashMap<Long, List<MobjectBig>>();
		
		coreTrackPoint = CoreTrackPoint.getInstance();
		
		lastPointDataHelperMap = new HashMap<Long, LastPointDataHelper>();
		
		if (mobjectBigList != null && mobjectBigList.size() > 0) {
			for (MobjectBig mobjectBig : mobjectBigList) {
				// Rows without an id are skipped, since every index is keyed on it.
				if (mobjectBig != null && mobjectBig.getId() != null) {
					if(mobjectBig.getPhotoId() != null)
						mobjectBig.setPhotoName(coreUzgpsFile.getUzgpsFileNameById(mobjectBig.getPhotoId()));
					putMobjectBigMap(mobjectBig);
					if(lastPointDataHelperMap == null)
					{
						lastPointDataHelperMap = new HashMap<Long, LastPointDataHelper>(1000);
					}
					LastPointDataHelper lpdh = new LastPointDataHelper();	
					
					// Each mobject starts with an empty helper, replacing any left from an earlier
					// init.
					lastPointDataHelperMapPutByMobject(mobjectBig.getId(),lpdh);
					
					if (log.isDebugEnabled())
						log.debug("GPS Unit indexation is done.");
					readMobjectTrackPoints(mobjectBig.getId());
				}
			}
		}
	}

	/**
	 * method to read mobject track points from database and then put them in 
	 * coreTrackPoint class for future usage
	 * @param mobjectId
	 */
	public void readMobjectTrackPoints(Long mobjectId) {
		if (mobjectId != null) {

			ArrayList<GPSTrackPoint> tempArrayList = null;

			// With a limit of 200, up to 200 points are requested and then sorted; with 0 an empty
			// list is stored, so CoreTrackPoint still gets an entry for the mobject.
			if (pointsInArrayMaxCount > 0) {
				tempArrayList = DBHandler.getInstance().getGpsTrackPointListByMobject(mobjectId, pointsInArrayMaxCount);

				sort(tempArrayList);

			} else
				tempArrayList = new ArrayList<GPSTrackPoint>();

			// The list is handed over even when the database call returned null, as the null
			// branch of the log below shows.
			coreTrackPoint.putGpsTrackPoints(mobjectId, tempArrayList);

			if (tempArrayList != null)
				log.info("MObject " + mobjectId + " tracks table made, size = " + tempArrayList.size());
			else
				log.info("MObject " + mobjectId + " tracks table made = null ");

		}
	}

	/**
	 * MobjectBig Services getMobjectBig
	 * @param key
	 * @return MobjectBig element
	 */
	public MobjectBig getMobjectBig(Long key) {
		if (key != null && mobjectBigMap != null && mobjectBigMap.containsKey(key))
			return mobjectBigMap.get(key);

		return null;
	}

	/**
	 * method to put MobjectBig to map
	 * @param mobjectBig
	 */
	private void putMobjectBigMap(MobjectBig mobjectBig) {
		if (mobjectBig != null) {
			// Unit and photo are attached only when the unit id is positive; zero or null leaves
			// those fields as loaded.
			Long gpsUnitId = mobjectBig.getGpsUnitId();
			if (gpsUnitId != null && gpsUnitId > 0) {
				mobjectBig.setGpsUnitBig(CoreGpsUnitBig.getInstance().getById(gpsUnitId));
				mobjectBig.setPhotoName(coreUzgpsFile.getUzgpsFileNameById(mobjectBig.getPhotoId()));
			}
			
			putToMaps(mobjectBig);
		}
	}

	/**
	 * Adds the mobject to all four structures; the id and unit-id maps overwrite any earlier entry
	 * under the same key.
	 */
	private void putToMaps(MobjectBig mobjectBig) {
		if (mobjectBigMap == null)
			mobjectBigMap = new HashMap<Long, MobjectBig>();

		mobjectBigMap.put(mobjectBig.getId(), mobjectBig);

		if (log.isDebugEnabled())
			log.debug(" Map new element : " + mobjectBig);
		
		// contains compares with equals in a linear scan; during init every element already comes
		// from this list, so nothing is appended.
		if (mobjectBigList != null && !mobjectBigList.contains(mobjectBig))
			mobjectBigList.add(mobjectBig);
		
		putByUnitId(mobjectBig);
		
		putByContractId(mobjectBig);
	}	

	private void putByUnitId(MobjectBig mobjectBig) {
		if(mobjectBigMapByUnitId == null)
			mobjectBigMapByUnitId = new HashMap<>();
		// A null unit id is not indexed, so getByUnitId cannot find such a mobject.
		if(mobjectBig.getGpsUnitId() != null)
			mobjectBigMapByUnitId.put(mobjectBig.getGpsUnitId(), mobjectBig);
	}

	/**
	 * Contract lists are re-sorted by the element's natural order after each append, so
	 * getByContract returns them in that order; the first mobject of a contract gets a new
	 * one-element list.
	 */
	private void putByContractId(MobjectBig mobjectBig) {

		List<MobjectBig> tempList = null;

		if(mobjectBigMapByContractId == null)
			mobjectBigMapByContractId = new HashMap<Long, List<MobjectBig>>();

		if(mobjectBig.getContractId() != null)
		{
			if(mobjectBigMapByContractId.containsKey(mobjectBig.getContractId()))
			{
				tempList = mobjectBigMapByContractId.get(mobjectBig.getContractId());
				if(tempList != null)
				{
					tempList.add(mobjectBig);
					Collections.sort(tempList);
				}
			}

			// Also reached when the key maps to a null list, which is then replaced.
			if(tempList == null)
			{
				tempList = new ArrayList<>();
				tempList.add(mobjectBig);
				mobjectBigMapByContractId.put(mobjectBig.getContractId(), tempList);
			}
		}
	}
	
	/**
	 * Removes from the list and, through removeFromMaps, from the three maps; a null argument does
	 * nothing.
	 */
	private void removeMobjectBig(MobjectBig mobjectBig) {
		if (mobjectBig != null)
		{
			if(mobjectBigList.contains(mobjectBig))
				mobjectBigList.remove(mobjectBig);
			
			removeFromMaps(mobjectBig);
		}
		
	}
	
	private void removeFromMaps(MobjectBig mobjectBig)
	{
		if (mobjectBig != null)
		{
			if(mobjectBig.getContractId() != null)
			{
				List<MobjectBig> list = mobjectBigMapByContractId.get(mobjectBig.getContractId());
				if(list != null)
					list.remove(mobjectBig);
			}
			
			if(mobjectBigMapByUnitId != null)
				mobjectBigMapByUnitId.remove(mobjectBig.getGpsUnitId());
			
			if(mobjectBigMap != null)
				mobjectBigMap.remove(mobjectBig.getId());
			
			if(mobjectBigList.contains(mobjectBig))
				mobjectBigList.remove(mobjectBig);
		}
	}

	/**
	 * we get MobjectBig by its gps unit id, from cloud.
	 * @param unitId
	 * @return MobjectBig
	 */
	public MobjectBig getByUnitId(Long unitId) {
		if (mobjectBigMapByUnitId != null && unitId != null) {
			if (mobjectBigMapByUnitId.containsKey(unitId)) {
				return mobjectBigMapByUnitId.get(unitId);
			}
		}
		return null;
	}

	/**
	 * we get MobjectBig by its id
	 * @param mobjectId
	 * @return MobjectBig
	 */
	public MobjectBig getById(Long mobjectId) {

		if (mobjectId != null && mobjectBigMap != null && mobjectBigMap.containsKey(mobjectId))
			return mobjectBigMap.get(mobjectId);
		return null;
	}

	/**
	 * method to get all mobjects list from cloud, by contractId(connected to company)
	 * @param contractId
	 * @return list with MobjectBig elements
	 */
	public List<MobjectBig> getByContract(Long contractId) {

		if (contractId != null && mobjectBigMapByContractId != null) {
			if (mobjectBigMapByContractId.containsKey(contractId)) {
				return mobjectBigMapByContractId.get(contractId);
			}
		}

		return null;

	}


	/**
	 * MobjectBig Services getMobjectBigList
	 * @return mobjectBigList
	 */
	public synchronized List<MobjectBig> getMobjectBigList() {
		// Callers get a read-only copy, so later additions and removals do not change it.
		return Collections.unmodifiableList(new ArrayList<MobjectBig>(mobjectBigList));
	}

	/**
	 * MobjectBig Services updateMobjectBigById
	 * @param key
	 */
	public synchronized void updateMobjectBigById(Long key) {
		if (key != null) {
			MobjectBig mobjectBig = DBSelector.getInstance().getMobjectBigById(key);		// mobjectig from database	
			MobjectBig mobjectBigInCloud = this.getById(key);
			if(log.isDebugEnabled())
				log.debug("mobjectBig="+mobjectBig+"mobjectBigInCloud="+mobjectBigInCloud);
			if (mobjectBig != null) {				
				if (mobjectBigInCloud != null) {					

					// Computed before clone is called, while the cached object still holds its old
					// contract and unit ids; for example, a move from contract 5 to 7 takes it out
					// of list 5 here and adds it to list 7 after clone.
					boolean removeContract = !Objects.equals(mobjectBig.getContractId(), mobjectBigInCloud.getContractId());
					boolean removeByUnitId = !Objects.equals(mobjectBig.getGpsUnitId(), mobjectBigInCloud.getGpsUnitId());
					
					// remove the cached element from the maps under its old keys
					if (removeContract) {
						if(mobjectBigInCloud.getContractId() != null)
						{
							List<MobjectBig> list = mobjectBigMapByContractId.get(mobjectBigInCloud.getContractId());
							if(list != null)
								list.remove(mobjectBigInCloud);
						}
					}
					
					if(removeByUnitId)
					{
						if(mobjectBigMapByUnitId != null)
							mobjectBigMapByUnitId.remove(mobjectBigInCloud.getGpsUnitId());
					}
					
					// The cached instance stays the object held in mobjectBigMap and
					// mobjectBigList, so only the contract and unit indexes need updating.
					mobjectBigInCloud.clone(mobjectBig);
					
					// Fills the unit only when it is still missing; connectGpsUnitAndPhoto below
					// sets it again whenever the unit id is positive.
					if(mobjectBigInCloud.getGpsUnitBig() == null && mobjectBigInCloud.getGpsUnitId() != null)
						mobjectBigInCloud.setGpsUnitBig(CoreGpsUnitBig.getInstance().getById(mobjectBigInCloud.getGpsUnitId()));
					
					if (mobjectBig.getPhotoId() != null) { 
						CoreUzgpsFile.getInstance().updateById(mobjectBig.getPhotoId());
					}
					
					connectGpsUnitAndPhoto(mobjectBigInCloud);					
					
					if (removeContract) {
						putByContractId(mobjectBigInCloud);
					}
					if(removeByUnitId)					
						putByUnitId(mobjectBigInCloud);
					makeNotification(mobjectBigInCloud, true);
				} else {
					// mobjectBigInCloud is null here, so removeMobjectBig does nothing; the new
					// row is indexed, but no track points are read and its LastPointDataHelper is
					// made on first request.
					this.removeMobjectBig(mobjectBigInCloud);
					this.putMobjectBigMap(mobjectBig);
					
					makeNotification(mobjectBig, true);
				}
			} else {
				if (mobjectBigInCloud != null) {			
					// Notifying first builds the delete message from the cached row's contract,
					// name and unit.
					makeNotification(mobjectBigInCloud, false);
					this.removeMobjectBig(mobjectBigInCloud);
				}
			}

			if (log.isDebugEnabled())
				log.debug("After Update mobjectBig="+mobjectBig+"mobjectBigInCloud="+mobjectBigInCloud);

			// The vehicle's user access rows are refreshed on every call, including when nothing
			// was found.
			CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
			if (coreUserMobjectAccess != null)
				coreUserMobjectAccess.updateUserMobjectAccessByMobjectId(key);        
		}
	}

	/**
	 * MobjectBig Services updateMobjectBigByUnitId
	 * @param key
	 */
	public synchronized void updateMobjectBigByUnitId(Long key) {
		if (key != null) {
			// Resolves through the cache only, so a unit id that no cached mobject carries does
			// nothing.
			MobjectBig mobjectBig = getByUnitId(key);
			if (mobjectBig != null) {
				updateMobjectBigById(mobjectBig.getId());
			}
		}
	}
	
	/**
	 * Same attachment as in putMobjectBigMap, but through the CoreUzgpsFile singleton instead of
	 * the field.
	 */
	private void connectGpsUnitAndPhoto(MobjectBig mobjectBig)
	{
		if (mobjectBig != null) {
			Long gpsUnitId = mobjectBig.getGpsUnitId();
			if (gpsUnitId != null && gpsUnitId > 0) {
				mobjectBig.setGpsUnitBig(CoreGpsUnitBig.getInstance().getById(gpsUnitId));
				mobjectBig.setPhotoName(CoreUzgpsFile.getInstance().getUzgpsFileNameById(mobjectBig.getPhotoId()));
			}
		}
	}
	
	/**
	 * Saves a NotificationUnit with the mobject's name, plate number and type in the value strings
	 * and its unit's phone in valueStr4, which stays empty without a unit or phone; isEdit picks
	 * the edit or delete message type.
	 */
	private void makeNotification(MobjectBig mobjectBig, boolean isEdit)
	{
		if(mobjectBig != null)
		{
			NotificationUnit notification = new NotificationUnit();
			
			notification.setContractId(mobjectBig.getContractId());
			notification.setMobjectId(mobjectBig.getId());
			notification.setGpsunitId(mobjectBig.getGpsUnitId());
			
			notification.setTpTime(new Timestamp(System.currentTimeMillis()));
			
			// valueTime reuses the same timestamp as tpTime.
			notification.setValueTime(notification.getTpTime());
			notification.setValueStr(mobjectBig.getName());
			notification.setValueStr2(mobjectBig.getPlateNumber());
			notification.setValueStr3(mobjectBig.getType());
			notification.setValueStr4("");
			
			if(mobjectBig.getGpsUnitBig() != null && mobjectBig.getGpsUnitBig().getPhone() != null)
			{					
				notification.setValueStr4(mobjectBig.getGpsUnitBig().getPhone());
			}
			
			if(isEdit)
			{
				notification.setMessageType(NotificationUnit.MESSAGE_TYPE_MOBJECT_EDIT);
			} else {
				notification.setMessageType(NotificationUnit.MESSAGE_TYPE_MOBJECT_DELETE);
			}
			
			notification.setMessageId(mobjectBig.getId());
			
			NotificationUnitService.getInstance().saveByMobjectNotification(notification , null);
		}
	}
	
	/**
	 * Creates an empty helper for any non-null id not yet present, even one with no cached
	 * mobject; null comes back only for a null id or after the map has been set to null.
	 */
	public synchronized LastPointDataHelper getLastPointDataHelperByMobjectId(Long id) {
		if(id != null && lastPointDataHelperMap != null)
		{
			if (!lastPointDataHelperMap.containsKey(id))
				lastPointDataHelperMapPutByMobject(id, null);

			if (lastPointDataHelperMap.containsKey(id))
				return lastPointDataHelperMap.get(id);
		}

		return null;
	}
	
	/**
	 * A null lpdh stores a new empty helper.
	 */
	private void lastPointDataHelperMapPutByMobject(Long id,LastPointDataHelper lpdh) {
		if (id != null) 
		{
			if (lastPointDataHelperMap == null)
				lastPointDataHelperMap = new HashMap<>(1000);
			
			LastPointDataHelper lpdhLocal = lpdh;

			if (lpdhLocal == null)
				lpdhLocal = new LastPointDataHelper();	
			
			lastPointDataHelperMap.put(id, lpdhLocal);
		}
	}
	
	/**
	 * Sorts in place by the points' natural order, then trims the tail only when the list exceeds
	 * POINTS_IN_ARRAY_DELETE_LIMIT.
	 */
	private void sort(ArrayList<GPSTrackPoint> list) {
		if (list != null) {
			Collections.sort(list);
			// Once the list grows past 220, the sorted list (newest first) keeps its newest
			// pointsInArrayMaxCount entries; with 250 points and a limit of 200, 200 remain.
			if (list.size() > Constants.POINTS_IN_ARRAY_DELETE_LIMIT) {
				// Math.min keeps fromIndex within the list when the limit is larger than its size.
				list.subList(Math.min(pointsInArrayMaxCount, list.size()), list.size()).clear();
			}
		}
	}

	public int getPointsInArrayMaxCount() {
		return pointsInArrayMaxCount;
	}

	/**
	 * Affects only later calls to readMobjectTrackPoints and sort; lists already loaded are not
	 * trimmed.
	 */
	public void setPointsInArrayMaxCount(int pointsInArrayMaxCount) {
		this.pointsInArrayMaxCount = pointsInArrayMaxCount;
	}

	/**
	 * Replaces the whole map, dropping the helpers made by init.
	 */
	public void setLastPointDataHelperMap(
			HashMap<Long, LastPointDataHelper> lastPointDataHelperMap) {
		this.lastPointDataHelperMap = lastPointDataHelperMap;
	}
}
