package uz.netex.datatype;

/**
 * Access of a contract to one report. Identity is by id, so a row read again replaces its earlier
 * copy in CoreReport's per-contract list.
 */
public class ReportAcl {
    private Long id = null;
    private Long contractId = null;
    private Long reportId = null;
    private int access = 0;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContractId() {
        return contractId;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // instanceof lets a subclass instance equal a ReportAcl with the same id.
        if (!(obj instanceof ReportAcl)) {
            return false;
        }
        ReportAcl reportAcl = (ReportAcl) obj;
        // A null id matches nothing but the same reference, so two unsaved acls are never equal.
        return id != null && id.equals(reportAcl.getId());
    }

    @Override
    public int hashCode() {
        // 0 for a null id keeps equal acls on equal hashes.
        return id == null ? 0 : id.hashCode();
    }
}
