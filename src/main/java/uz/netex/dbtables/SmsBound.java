/*
 * Holds one SMS journal entry for reading: text, source and destination addresses, time, and the
 * ids of the mobject and GPS unit involved. The class has getters only, and every field starts as
 * null.
 */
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

    public String getSrcAddress() {
        return srcAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public Timestamp getTime() {
        return time;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public Long getGpsunitId() {
        return gpsunitId;
    }
}
