/*
 * Holds five nullable counters for a contract, each read and written through a plain getter and
 * setter pair, with toString printing all of them for logs.
 */
package uz.netex.License.types;

public class ContractCounters {

    /**
     * These are boxed Long rather than long, so a counter that was never set stays null instead of
     * reading as zero.
     */
    private Long zoi;
    private Long poi;
    private Long gpsUnits;
    private Long userStaff;
    private Long userCustomer;

    public ContractCounters() {
    }
    
    public Long getZoi() {
        return zoi;
    }
    public void setZoi(Long zoi) {
        this.zoi = zoi;
    }
    
    public Long getPoi() {
        return poi;
    }
    public void setPoi(Long poi) {
        this.poi = poi;
    }
    
    public Long getGpsUnits() {
        return gpsUnits;
    }
    public void setGpsUnits(Long gpsUnits) {
        this.gpsUnits = gpsUnits;
    }
    
    public Long getUserStaff() {
        return userStaff;
    }
    public void setUserStaff(Long userStaff) {
        this.userStaff = userStaff;
    }
    
    public Long getUserCustomer() {
        return userCustomer;
    }
    public void setUserCustomer(Long userCustomer) {
        this.userCustomer = userCustomer;
    }

    @Override
    public String toString() {
        // Unset counters print as the text null, e.g. zoi=null.
        return "ContractCounters{" + "zoi=" + zoi + ", poi=" + poi + ", gpsUnits=" + gpsUnits + ", userStaff=" + userStaff + ", userCustomer=" + userCustomer + '}';
    }
    
    
}
