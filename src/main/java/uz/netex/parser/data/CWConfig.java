/*
 * Holds one configuration record as a mutable bean: a numeric id, three text identifiers, a set of
 * boxed integer settings, a byte array, a status string and three timestamps, each reached through
 * a plain getter and setter with no checks. Identity rests on id alone, since equals and hashCode
 * read no other field. Because every setting is a boxed Integer, any of them may be null, and
 * callers must unbox with care.
 */
package uz.netex.parser.data;

import java.sql.Timestamp;
import java.util.Objects;

public class CWConfig {

    /**
     * The only field used by equals and hashCode, so it must be set before instances are put into
     * hash-based collections and must not change while they are there.
     */
    private Long id;
    private String versionNumber;
    private String vin;
    private String pid;
    private String imei;
    private Integer protectionStatus;
    private Integer reportInterval;
    private Integer engineOffInterval;
    private Integer overSpeedLimit;
    private Integer overSpeedInterval;
    private Integer fatigueDrivingDuration;
    private Integer fatigueDrivingDelay;
    private Integer harshAccelerationThreshold;
    private Integer harshDecelerationThreshold;
    private Integer harshTurningThreshold;
    private Integer highRevolutionThreshold;
    /**
     * Stored and returned as the same array reference, so changes a caller makes to the array it
     * passed or received are seen by this object.
     */
    private byte[] mismatchingThreshold;
    private Integer vibration;
    private Integer obdEnable;
    private String updateFileFlag;
    private Integer remoteDataPacketQuantity;
    private String status;    // A
    /**
     * The three timestamps are kept as given; nothing here fills them in or checks their order.
     */
    private Timestamp regDate;
    private Timestamp modDate;
    private Timestamp expDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Integer getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(Integer protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public Integer getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(Integer reportInterval) {
        this.reportInterval = reportInterval;
    }

    public Integer getEngineOffInterval() {
        return engineOffInterval;
    }

    public void setEngineOffInterval(Integer engineOffInterval) {
        this.engineOffInterval = engineOffInterval;
    }

    public Integer getOverSpeedLimit() {
        return overSpeedLimit;
    }

    public void setOverSpeedLimit(Integer overSpeedLimit) {
        this.overSpeedLimit = overSpeedLimit;
    }

    public Integer getOverSpeedInterval() {
        return overSpeedInterval;
    }

    public void setOverSpeedInterval(Integer overSpeedInterval) {
        this.overSpeedInterval = overSpeedInterval;
    }

    public Integer getFatigueDrivingDuration() {
        return fatigueDrivingDuration;
    }

    public void setFatigueDrivingDuration(Integer fatigueDrivingDuration) {
        this.fatigueDrivingDuration = fatigueDrivingDuration;
    }

    public Integer getFatigueDrivingDelay() {
        return fatigueDrivingDelay;
    }

    public void setFatigueDrivingDelay(Integer fatigueDrivingDelay) {
        this.fatigueDrivingDelay = fatigueDrivingDelay;
    }

    public Integer getHarshAccelerationThreshold() {
        return harshAccelerationThreshold;
    }

    public void setHarshAccelerationThreshold(Integer harshAccelerationThreshold) {
        this.harshAccelerationThreshold = harshAccelerationThreshold;
    }

    public Integer getHarshDecelerationThreshold() {
        return harshDecelerationThreshold;
    }

    public void setHarshDecelerationThreshold(Integer harshDecelerationThreshold) {
        this.harshDecelerationThreshold = harshDecelerationThreshold;
    }

    public Integer getHarshTurningThreshold() {
        return harshTurningThreshold;
    }

    public void setHarshTurningThreshold(Integer harshTurningThreshold) {
        this.harshTurningThreshold = harshTurningThreshold;
    }

    public Integer getHighRevolutionThreshold() {
        return highRevolutionThreshold;
    }

    public void setHighRevolutionThreshold(Integer highRevolutionThreshold) {
        this.highRevolutionThreshold = highRevolutionThreshold;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getMismatchingThreshold() {
        return mismatchingThreshold;
    }

    /**
     * Keeps the caller's array as is, so later writes to it by the caller change this object's
     * value.
     */
    public void setMismatchingThreshold(byte[] mismatchingThreshold) {
        this.mismatchingThreshold = mismatchingThreshold;
    }

    public Integer getVibration() {
        return vibration;
    }

    public void setVibration(Integer vibration) {
        this.vibration = vibration;
    }

    public Integer getObdEnable() {
        return obdEnable;
    }

    public void setObdEnable(Integer obdEnable) {
        this.obdEnable = obdEnable;
    }

    public String getUpdateFileFlag() {
        return updateFileFlag;
    }

    public void setUpdateFileFlag(String updateFileFlag) {
        this.updateFileFlag = updateFileFlag;
    }

    public Integer getRemoteDataPacketQuantity() {
        return remoteDataPacketQuantity;
    }

    public void setRemoteDataPacketQuantity(Integer remoteDataPacketQuantity) {
        this.remoteDataPacketQuantity = remoteDataPacketQuantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Timestamp getRegDate() {
        return regDate;
    }

    public void setRegDate(Timestamp regDate) {
        this.regDate = regDate;
    }

    public Timestamp getModDate() {
        return modDate;
    }

    public void setModDate(Timestamp modDate) {
        this.modDate = modDate;
    }

    public Timestamp getExpDate() {
        return expDate;
    }

    public void setExpDate(Timestamp expDate) {
        this.expDate = expDate;
    }

	@Override
	public String toString() {
		// Lists every field except imei, and mismatchingThreshold prints through the array's
		// default toString, showing its type and identity hash rather than its bytes.
		return "CWConfig{" +
				"id=" + id +
				", versionNumber=" + versionNumber +
				", vin=" + vin +
				", pid=" + pid +
				", protectionStatus=" + protectionStatus +
				", reportInterval=" + reportInterval +
				", engineOffInterval=" + engineOffInterval +
				", overSpeedLimit=" + overSpeedLimit +
				", overSpeedInterval=" + overSpeedInterval +
				", fatigueDrivingDuration=" + fatigueDrivingDuration +
				", fatigueDrivingDelay=" + fatigueDrivingDelay +
				", harshAccelerationThreshold=" + harshAccelerationThreshold +
				", harshDecelerationThreshold=" + harshDecelerationThreshold +
				", harshTurningThreshold=" + harshTurningThreshold +
				", highRevolutionThreshold=" + highRevolutionThreshold +
				", mismatchingThreshold=" + mismatchingThreshold +
				", vibration=" + vibration +
				", obdEnable=" + obdEnable +
				", updateFileFlag=" + updateFileFlag +
				", remoteDataPacketQuantity=" + remoteDataPacketQuantity +
				", status=" + status +
				", regDate=" + regDate +
				", modDate=" + modDate +
				", expDate=" + expDate +
				'}';
	}

    @Override
    public int hashCode() {
        // Starts from 5 and mixes in id only; a null id gives Objects.hashCode 0, so the result is
        // 97 * 5 = 485, and id 1 gives 485 + 1 = 486.
        int hash = 5;
        // Two objects with equal ids always get the same hash, which keeps it consistent with
        // equals.
        hash = 97 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // CWConfig even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CWConfig other = (CWConfig) obj;
        // Objects.equals treats two null ids as equal, so any two records without an id compare
        // equal whatever their other fields hold.
        if (!Objects.equals(this.id, other.getId())) {
            return false;
        }
        return true;
    }

}
