/*
 * Lazily created singleton that forwards SMS message queries to DBSelector's shared instance,
 * passing the contract id, limit and offset unchanged.
 */
package uz.netex.interfaces;

import java.util.List;

import uz.netex.database.DBSelector;
import uz.netex.datatype.MessageSMS;

public class DbFunc {
	private static DbFunc instance;
	
	private DbFunc() {
	}
	
	public static synchronized DbFunc getInstance() {
		if (instance == null) {
			instance = new DbFunc();
		}
		
		return instance;
	}
	
	public List<MessageSMS> getMessageSMSListByContract(int contractId, int limit, int offset){
		return DBSelector.getInstance().getMessageSMSListByContract(contractId, limit, offset);
	}
}
