package uz.netex.dbtables;

import java.sql.Timestamp;

/**
 * An SMS for the uzgps_sms_inbound / uzgps_sms_outbound journals.
 */
public class SmsBound {
    private String message = null;
    private String srcAddress = null;
    private String destAddress = null;
    private Timestamp time = null;
    private Long mobjectId = null;
    private Long gpsunitId = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    public Long getGpsunitId() {
        return gpsunitId;
    }

    public void setGpsunitId(Long gpsunitId) {
        this.gpsunitId = gpsunitId;
    }

    @Override
    public String toString() {
        return "SmsBound{" + "message=" + message + ", srcAddress=" + srcAddress + ", destAddress=" + destAddress + ", time=" + time + ", mobjectId=" + mobjectId + ", gpsunitId=" + gpsunitId + '}';
    }
}
