/*
 * Caps requested resource counts at what a license serial still allows for a contract. init stores
 * the Serial in the shared singleton. Each check method then reads the contract's current usage
 * from the database through DBSelector and subtracts it from the licensed limit. It returns the
 * smaller of the request and that remainder, and returns 0 until init has been called.
 */
package uz.netex.core.interfaces;

import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.License.modal.Serial;
import uz.netex.License.types.ContractCounters;
import uz.netex.License.types.Module;
import uz.netex.License.types.UserType;
import uz.netex.database.DBSelector;

public class LicenseData {
	private final Logger log = Logger.getLogger(LicenseData.class);
	private static LicenseData instance;
	private Serial serial;

	/**
	 * Tipy polzovatelej
	 */
	public static final byte USER_TYPE_ADMIN = 1; // administrator
	public static final byte USER_TYPE_MANAGER = 2; // manager
	public static final byte USER_TYPE_CUSTOMER_ADMIN = 3; // admininistrator zakazchika
	public static final byte USER_TYPE_CUSTOMER = 4; // operator zakazchika
	public static final byte USER_TYPE_STAFF = 5; // operativka

	/**
	 * Moduli
	 */
	public static final byte MODUL_REPORT = 1; // otchiot
	public static final byte MODUL_POI = 2; // tochki interesov
	public static final byte MODUL_ZOI = 3; // zoni interesa

	private LicenseData() {
	}

	public static synchronized LicenseData getInstance() {
		if (instance == null) {
			instance = new LicenseData();
		}
		return instance;
	}

	/*
	 * inicializirovat
	 */
	public synchronized void init(Serial serial) {
		this.serial = serial;
	}

	/**
	 * Returns value if it fits, else the remaining tracker allowance; e.g. licensed 100 with 95
	 * GPS units in use gives 5 for a value of 10 and 3 for a value of 3. A null value or no serial
	 * gives 0, and usage above the license gives a negative result.
	 */
	public Long checkTrackerCount(Long value, Long contractId) {
		Long result = 0L;
		if (value != null && serial != null) {
			result = value;
			ContractCounters contractCounters = this.getContractCounters(contractId);
			Long availableCount = serial.getTrackerCount() - contractCounters.getGpsUnits();
			if (availableCount < value) {
				result = availableCount;
			}
		}
		return result;
	}

	public Long checkUserCount(Byte userTypeId, Long value, Long contractId) {
		Long result = 0L;
		if (userTypeId != null && value != null && serial != null) {
			result = value;
			List<UserType> list = serial.getUserTypeList();
			if (list != null) {
				UserType item = null;
				// Scans the whole list, so if several entries share the id the last one wins.
				for (UserType userType : list) {
					if (userType != null && userType.getId() == userTypeId) {
						item = userType;
					}
				}
				ContractCounters contractCounters = this.getContractCounters(contractId);
				Long availableCount = 0L;
				// The remainder stays 0 when no entry matches, the licensed count is 0 or less, or
				// the type is neither customer nor staff, so in those cases the result is capped
				// at 0.
				if (item != null && item.getCount() > 0 && item.getId() == userTypeId) {
					switch (userTypeId) {
						case USER_TYPE_CUSTOMER: {
							availableCount = item.getCount() - contractCounters.getUserCustomer();
							break;
						}
						case USER_TYPE_STAFF: {
							availableCount = item.getCount() - contractCounters.getUserStaff();
							break;
						}
					}
				}
				if (availableCount < value) {
					result = availableCount;
				}
			}
		}
		return result;
	}

	/**
	 * Same pattern as checkUserCount with the module access figure as the limit; only POI and ZOI
	 * have a remainder, so any other module, MODUL_REPORT included, caps the result at 0.
	 */
	public Long checkModuleCount(Byte moduleId, Long value, Long contractId) {
		Long result = 0L;
		if (moduleId != null && value != null && serial != null) {
			result = value;
			List<Module> list = serial.getModulList();
			if (list != null) {
				Module item = null;
				for (Module module : list) {
					if (module != null && module.getId() == moduleId) {
						item = module;
					}
				}
				ContractCounters contractCounters = this.getContractCounters(contractId);
				Long availableCount = 0L;
				if (item != null && item.getAccess() > 0 && item.getId() == moduleId) {
					switch (moduleId) {
						case MODUL_POI: {
							availableCount = item.getAccess() - contractCounters.getPoi();
							break;
						}
						case MODUL_ZOI: {
							availableCount = item.getAccess() - contractCounters.getZoi();
							break;
						}
					}
				}
				if (availableCount < value) {
					result = availableCount;
				}
			}
		}
		return result;
	}

	/**
	 * Queried fresh on every check, so each result reflects current database usage.
	 */
	private ContractCounters getContractCounters(Long contractId) {
		return DBSelector.getInstance().getContractCountersByContractId(contractId);
	}
}
