/*
 * Caches staff records loaded through DBSelector, keyed by id, and fills each record's photo
 * filename from CoreUzgpsFile as it is cached. getInstance runs init, which loads all staff;
 * updateStaffById keeps a single record in step with the database.
 */
package uz.netex.core.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.dbtables.Staff;

public class CoreStaff {
    private final Logger log = Logger.getLogger(CoreStaff.class);
    private static CoreStaff instance;

    private CoreUzgpsFile coreUzgpsFile;
    private List<Staff> staffList = null;
    private Map<Long, Staff> staffMap = null;

    /**
     * Private constructor
     */
    private CoreStaff() {
        init();
    }

    public static synchronized CoreStaff getInstance() {
        if (instance == null) {
            instance = new CoreStaff();
        }
        return instance;
    }

    /**
     * CoreUzgpsFile is fetched first because putStaffMap uses it for every staff record loaded
     * here.
     */
    public synchronized void init() {
        coreUzgpsFile = CoreUzgpsFile.getInstance();
        staffList = DBSelector.getInstance().getStaffList();
        staffMap = new HashMap<>();
        for (Staff staff : staffList) {
            // Records with no id stay in staffList but are not put in the map.
            if (staff != null && staff.getId() != null) {
                putStaffMap(staff);
            }
        }
    }

    public Staff getStaff(Long id) {
        if (id != null) {
            if (staffMap != null && staffMap.containsKey(id)) {
                return staffMap.get(id);
            }
        }
        return null;
    }

    private void putStaffMap(Staff staff) {
        if (staff != null) {
            staff.setPhotoFilename(coreUzgpsFile.getUzgpsFileNameById(staff.getPhotoId()));
            if (staffMap == null) {
                staffMap = new HashMap<>();
            }
            staffMap.put(staff.getId(), staff);
        }
    }

    private void removeStaff(Staff staff) {
        if (staff != null) {
            if (staffMap != null) {
                staffMap.remove(staff.getId());
            }
            if (staffList.contains(staff)) {
                staffList.remove(staff);
            }
        }
    }

    /**
     * Reloads the staff from the database and adds, updates or removes the cached copy.
     */
    public synchronized void updateStaffById(Long id) {
        if (id != null) {
            Staff staff = DBSelector.getInstance().getStaffById(id);
            if (staff != null) {
                staff.setPhotoFilename(CoreUzgpsFile.getInstance().getUzgpsFileNameById(staff.getPhotoId()));
            }
            Staff staffInCloud = getStaff(id);
            // A record new to the cache is added to the map but not to staffList. An existing
            // record is updated through clone(staff) instead of replacing the map entry, so the
            // cached object stays the same instance. A record no longer in the database is dropped
            // from both the map and the list.
            if (staff != null) {
                if (staffInCloud == null) {
                    putStaffMap(staff);
                } else {
                    staffInCloud.clone(staff);
                }
            } else {
                if (staffInCloud != null) {
                    removeStaff(staffInCloud);
                }
            }
        }
    }
}
