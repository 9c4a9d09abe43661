package uz.netex.core.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.MobjectStaff;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.dbtables.Staff;
import uz.netex.service.NotificationUnitService;

/**
 * In-memory cache of staff assignments to mobjects, looked up by assignment id and by mobject id.
 */
public class CoreMobjectStaff {

	private final Logger log = Logger.getLogger(CoreMobjectStaff.class);
	private static CoreMobjectStaff instance;

	private CoreStaff coreStaff;

	private List<MobjectStaff> mobjectStaffList = null;
	private Map<Long, MobjectStaff> mobjectStaffMap = null; // key = id
	private Map<Long, List<MobjectStaff>> mapByMobjectId = null; // key = mobjectId

	private CoreMobjectStaff() {
		init();
	}

	/**
	 * Method to get current instance of class
	 * 
	 * @return instance
	 */
	public synchronized static CoreMobjectStaff getInstance() {
		if (instance == null)
			instance = new CoreMobjectStaff();
		return instance;
	}

	public synchronized void init() {
		coreStaff = CoreStaff.getInstance();
		mobjectStaffList = DBSelector.getInstance().getMobjectStaffList();
		mobjectStaffMap = new HashMap<Long, MobjectStaff>();
		mapByMobjectId = new HashMap<Long, List<MobjectStaff>>();
		// The list is iterated without a null check, so the database call must return a list.
		for (MobjectStaff mobjectStaff : mobjectStaffList) {
			if (mobjectStaff != null && mobjectStaff.getId() != null)
				putMobjectStaffMap(mobjectStaff);
		}
	}

	/**
	 * MobjectStaff Services getMobjectStaff
	 * 
	 * @param id
	 * @return MobjectStaff element
	 */
	public MobjectStaff getMobjectStaff(Long id) {
		if (id != null && mobjectStaffMap != null && mobjectStaffMap.containsKey(id))
			return mobjectStaffMap.get(id);
		return null;
	}

	/**
	 * Every call appends to the mobject's list without checking for duplicates, so putting the
	 * same assignment twice makes it appear twice in lookups.
	 */
	private void putMobjectStaffMap(MobjectStaff mobjectStaff) {

		if (mobjectStaff != null) {
			if (mobjectStaffMap == null)
				mobjectStaffMap = new HashMap<Long, MobjectStaff>();
			mobjectStaffMap.put(mobjectStaff.getId(), mobjectStaff);

			// we put in other map

			if (mapByMobjectId == null)
				mapByMobjectId = new HashMap<Long, List<MobjectStaff>>();

			List<MobjectStaff> tempList = null;

			/* if there is a list with key=mobjectStaff.getMobjectId(), we 
			 * add our mobjectStaff to the list
			 */
			if (mapByMobjectId.containsKey(mobjectStaff.getMobjectId())) {
				tempList = mapByMobjectId.get(mobjectStaff.getMobjectId());
				if (tempList != null) {
					tempList.add(mobjectStaff);
				}
			}

			/* in the case when there is no list with key=mobjectStaff.getMobjectId(), we:
			 * -create new list
			 * -add element in list
			 * -put list in map
			 */
			if (tempList == null) {
				tempList = new ArrayList<>();
				tempList.add(mobjectStaff);
				mapByMobjectId.put(mobjectStaff.getMobjectId(), tempList);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("mobjectStaffMap of MobjectStaff is " + mobjectStaffMap.toString());
			log.debug("mapByMobjectId of MobjectStaff is " + mapByMobjectId.toString());
		}
	}

	/**
	 * method to remove mobjectStaff from maps and array
	 * 
	 * @param mobjectStaff
	 */
	private void removeMobjectStaff(MobjectStaff mobjectStaff) {
		if (mobjectStaff != null) {
			if (mobjectStaffMap != null)
				mobjectStaffMap.remove(mobjectStaff.getId());

			if (mapByMobjectId != null && mapByMobjectId.get(mobjectStaff.getMobjectId()) != null)
				mapByMobjectId.get(mobjectStaff.getMobjectId()).remove(mobjectStaff);

			if (mobjectStaffList != null && mobjectStaffList.contains(mobjectStaff))
				mobjectStaffList.remove(mobjectStaff);
		}
	}

	/**
	 * The main method is to get Staff by its MobjectId. In order to get, we are
	 * going through 
	 * 1) if we have data in our mapByMobjectId map we find the appropriate MobjectStaff 
	 * 2) we get Staff by StaffId
	 * 
	 * @param mobjectId
	 *            id of mobject
	 * @param t
	 *            time the staff has to be assigned at
	 * @return Staff
	 */
	public Staff getStaffByMobjectId(Long mobjectId, Timestamp t) {

		MobjectStaff mobjectStaff = null;

		// first, we find mobjectStaff by mobjectId from map
		if (mapByMobjectId != null && mobjectId != null && mapByMobjectId.containsKey(mobjectId)) {
			List<MobjectStaff> list = mapByMobjectId.get(mobjectId);

			if (list != null && list.size() > 0) {
				int indx = 0;
				// Returns the first assignment in list order whose interval contains t. Both
				// bounds are strict: a start equal to t does not match. Endless assignments ignore
				// dateEnd.
				do {
					MobjectStaff msTemp = list.get(indx);
					if (msTemp != null && msTemp.getDateStart() != null) {
						/* If 'endless' is set, the current staff works on this mobject
						* endlessly, otherwise he works on this mobject until dateEnd	
						*/
						if (msTemp.isEndless()) {
							if ((msTemp.getDateStart()).before(t)) {
								mobjectStaff = msTemp;
							}
						} else {
							// A non-endless assignment needs dateEnd to be present here, because
							// it is dereferenced without a null check.
							if (msTemp.getDateStart().before(t) && msTemp.getDateEnd().after(t)) {
								mobjectStaff = msTemp;
							}
						}
					}
					indx++;
				} while (indx < list.size() && mobjectStaff == null);
			}
		}

		// then, by founded mobjectStaff we get his staff
		Staff staff = null;
		// The assignment id is unboxed at this point, and assignments with zero or negative ids
		// yield no staff.
		if (mobjectStaff != null && mobjectStaff.getId() > 0) {
			staff = coreStaff.getStaff(mobjectStaff.getStaffId());
		}

		return staff;
	}

// the main method for adding, editing and deleting mobjectStaff
	public synchronized void updateMobjectStaffById(Long key) {
		if (key != null) {
			MobjectStaff mobjectStaff = DBSelector.getInstance().getMobjectStaffById(key);
			MobjectStaff mobjectStaffInCloud = getMobjectStaff(key);
			
			if (mobjectStaff != null) {
				// New element received
				if (mobjectStaffInCloud == null) {
					putMobjectStaffMap(mobjectStaff);
				}
				// There is such an element - edit
				else {
					// An edit updates the cached object in place, but the mobject index is not
					// re-filed, so a changed mobject id keeps the assignment under its old
					// mobject.
					mobjectStaffInCloud.clone(mobjectStaff);
				}
				makeNotification(mobjectStaff, true);
			}
			// Remove from all structures
			else {
				if (mobjectStaffInCloud != null) {
					makeNotification(mobjectStaffInCloud, false);
					removeMobjectStaff(mobjectStaffInCloud);
				}
			}

		}
	}

	private void makeNotification(MobjectStaff mobjectStaff, boolean isEdit) {
		// No notification is written unless the mobject, staff and start date are all set; a
		// missing mobject in the cache leaves contract and mobject empty but still sends.
		if (mobjectStaff != null && mobjectStaff.getMobjectId() != null && mobjectStaff.getStaffId() != null
				&& mobjectStaff.getDateStart() != null) {
			NotificationUnit notification = new NotificationUnit();

			MobjectBig mobjectBig = CoreMobjectBig.getInstance().getById(mobjectStaff.getMobjectId());
			
			if (mobjectBig != null) {				
				notification.setContractId(mobjectBig.getContractId());
				notification.setMobjectId(mobjectBig.getId());
			}

			notification.setTpTime(new Timestamp(System.currentTimeMillis()));
			notification.setValueTime(mobjectStaff.getDateStart());
			notification.setValueTime2(mobjectStaff.getDateEnd());
			// valueInt carries the endless flag as 1 or 0; edits use message type 1000 and
			// deletions 1001.
			notification.setValueInt(0);
			if (mobjectStaff.isEndless()) {
				notification.setValueInt(1);
			}

			if (isEdit) {
				notification.setMessageType(NotificationUnit.MESSAGE_TYPE_STAFF_EDIT);
			} else {
				notification.setMessageType(NotificationUnit.MESSAGE_TYPE_STAFF_DELETE);
			}

			notification.setMessageId(mobjectStaff.getId());

			Staff staff = CoreStaff.getInstance().getStaff(mobjectStaff.getStaffId());
			if (staff != null) {
				String staffName = "";

				// The name parts are joined as name, surname, middle name with single spaces; a
				// missing part is left out, so null name and surname "Ivanov" gives " Ivanov".
				staffName += (staff.getName() != null ? staff.getName() : "");
				staffName += (staff.getSurName() != null ? " " + staff.getSurName() : "");
				staffName += (staff.getMiddleName() != null ? " " + staff.getMiddleName() : "");

				notification.setValueStr(staffName);
			}

			NotificationUnitService.getInstance().saveByMobjectNotification(notification, null);
		}
	}

}
