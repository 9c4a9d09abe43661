/*
 * Caches report access-control entries, indexed by entry id and by contract id, loaded through
 * DBSelector. getInstance runs init, which builds fresh maps and loads every contract that
 * CoreContract lists through makeMapByContract. A contract refresh empties that contract's list
 * and reloads it from the database, adding each entry to both indexes.
 */
package uz.netex.core.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.DBSelector;
import uz.netex.datatype.Contract;
import uz.netex.datatype.ReportAcl;

public class CoreReport {
    private final Logger log = Logger.getLogger(CoreReport.class);
    private static CoreReport instance;
    private Map<Long, ReportAcl> reportAclMap = null;
    private Map<Long, List<ReportAcl>> reportAclMapByContract = null;

    private CoreReport() {
        init();
    }

    public static synchronized CoreReport getInstance() {
        if (instance == null) {
            instance = new CoreReport();
        }
        return instance;
    }

    /**
     * Both maps are replaced before reloading, so contracts that CoreContract no longer lists drop
     * out of the cache.
     */
    public synchronized void init() {
        reportAclMap = new HashMap<>();
        this.reportAclMapByContract = new HashMap<>();
        if (CoreContract.getInstance().getContractList() != null) {
            Long contractId;
            for (Contract contract : CoreContract.getInstance().getContractList()) {
                if (contract != null && contract.getId() != null) {
                    contractId = contract.getId();
                    makeMapByContract(contractId);
                }
            }
        }
    }

    public ReportAcl getReportAcl(Long id) {
        if (id != null) {
            if (reportAclMap != null && reportAclMap.containsKey(id)) {
                return reportAclMap.get(id);
            }
        }
        return null;
    }

    private void reportAclMapPut(ReportAcl reportAcl) {
        if (reportAcl != null) {
            if (reportAclMap == null) {
                reportAclMap = new HashMap<>();
            }
            reportAclMap.put(reportAcl.getId(), reportAcl);
        }
    }

    /**
     * An entry already in the list, by equals, is removed before it is appended, so the list holds
     * at most one copy and the reloaded object moves to the end. If no list exists yet, one is
     * created and registered under the contract id.
     */
    private void putReportAclMapByContractId(ReportAcl reportAcl) {
        if (reportAcl != null && reportAcl.getContractId() != null) {
            List<ReportAcl> list = getListByContractId(reportAcl.getContractId());
            if (list != null) {
                if (list.contains(reportAcl)) {
                    list.remove(reportAcl);
                }
                list.add(reportAcl);
            }
            if (list == null) {
                list = new ArrayList<>();
                list.add(reportAcl);
                if (reportAclMapByContract == null) {
                    reportAclMapByContract = new HashMap<>();
                }
                reportAclMapByContract.put(reportAcl.getContractId(), list);
            }
        }
    }

    /**
     * The list is cleared first and entries are then re-added one by one, so a null result from
     * the database leaves the contract with an empty list.
     */
    public void makeMapByContract(Long contractId) {
        if (contractId != null) {
            deleteMapByContract(contractId);
            List<ReportAcl> list = DBSelector.getInstance().getReportAclListByContract(contractId);
            if (list != null) {
                for (ReportAcl reportAcl : list) {
                    reportAclMapPut(reportAcl);
                    putReportAclMapByContractId(reportAcl);
                }
            }
        }
    }

    /**
     * Empties the list in place and keeps the key, so getListByContractId returns an empty list
     * afterwards; the id map is not touched.
     */
    public void deleteMapByContract(Long contractId) {
        if (contractId != null) {
            List<ReportAcl> list = getListByContractId(contractId);
            if (list != null) {
                list.clear();
            }
        }
    }

    /**
     * Returns the live list held in the map, not a copy, so changes a caller makes to it change
     * the cache.
     */
    public List<ReportAcl> getListByContractId(Long contractId) {
        List<ReportAcl> list = null;
        if (contractId != null) {
            if (reportAclMapByContract != null && reportAclMapByContract.containsKey(contractId)) {
                list = reportAclMapByContract.get(contractId);
            }
        }
        return list;
    }
}
