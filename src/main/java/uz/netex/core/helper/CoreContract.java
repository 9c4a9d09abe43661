/*
 * Loads every contract once, through the constructor that the first getInstance call runs, and
 * keeps the DBSelector list plus a HashMap keyed by contract id. setContractList replaces only the
 * list; isConstractExists keeps answering from the map built at load time.
 */
package uz.netex.core.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uz.netex.database.DBSelector;
import uz.netex.datatype.Contract;

public class CoreContract {

	private static CoreContract instance = null;

	/**
	 * массив всех контрактов
	 */
	private List<Contract> contractList = null;

	/**
	 * MAP всех контрактов
	 */
	private Map<Long, Contract> contractMap = null;

	private CoreContract() {
		makeContractMap();
	}

	public static synchronized CoreContract getInstance() {
		if (instance == null)
			instance = new CoreContract();
		return instance;
	}

	private void makeContractMap() {

		contractList = DBSelector.getInstance().getContractList();

		contractMap = new HashMap<Long, Contract>();
		// A null or empty result leaves an empty map, so every lookup answers false. If an id
		// repeats, the last contract with it stays in the map.
		if (contractList != null && contractList.size() > 0) {
			for (Contract contract : contractList) {
				contractMap.put(contract.getId(), contract);
			}
		}
	}

	public boolean isConstractExists(Long contractId) {

		boolean exists = false;

		// A null id answers false without touching the map.
		if (contractId != null && contractMap.containsKey(contractId)) {
			exists = true;
		}

		return exists;
	}

	public List<Contract> getContractList() {
		return contractList;
	}

	public void setContractList(List<Contract> contractList) {
		this.contractList = contractList;
	}

}
