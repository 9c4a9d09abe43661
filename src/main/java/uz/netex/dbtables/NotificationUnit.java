/*
 * Holds one notification: ids for contract, mobject, GPS unit and track point, a message type and
 * event type taken from the integer constants, generic value slots of several types, a status,
 * coordinates and a registration time. Every field starts null except regDate, which is stamped at
 * creation. Identity rests on id alone, because equals and hashCode look at nothing else.
 * compareTo orders by valueTime instead, so sort order does not agree with equals.
 */
package uz.netex.dbtables;

import java.sql.Timestamp;
import java.util.Objects;

public class NotificationUnit implements Comparable<NotificationUnit> {

    /**
     * Message type codes for messageType, in groups of hundreds; where a group has two states the
     * last digit tells them apart, as 600 engine on against 601 engine off, or 700 online off
     * against 701 online on.
     */
    public static final int MESSAGE_TYPE_POI = 100;
    public static final int MESSAGE_TYPE_ZOI = 200;
    public static final int MESSAGE_TYPE_SPEED_MIN = 300;
    public static final int MESSAGE_TYPE_SPEED_MAX = 400;
    public static final int MESSAGE_TYPE_SOS_BUTTON = 500;
    public static final int MESSAGE_TYPE_ENGINE_ON = 600;
    public static final int MESSAGE_TYPE_ENGINE_OFF = 601;
    public static final int MESSAGE_TYPE_ONLINE_OFF = 700;
    public static final int MESSAGE_TYPE_ONLINE_ON = 701;
    public static final int MESSAGE_TYPE_AUDIO_CALL = 800;
    public static final int MESSAGE_TYPE_DOOR_OPENED = 901;
    public static final int MESSAGE_TYPE_DOOR_CLOSED = 902;
    public static final int MESSAGE_TYPE_STAFF_EDIT = 1000;
    public static final int MESSAGE_TYPE_STAFF_DELETE = 1001;
    public static final int MESSAGE_TYPE_MOBJECT_EDIT = 2000;
    public static final int MESSAGE_TYPE_MOBJECT_DELETE = 2001;

    /**
     * Event type codes for eventType; 0 means no event type.
     */
    public static final int EVENT_TYPE_NONE = 0;
    public static final int EVENT_TYPE_UVEDOMLENIYE = 1;
    public static final int EVENT_TYPE_SOBITIYE = 2;
    public static final int EVENT_TYPE_NARUSHENIYE = 3;
    public static final int EVENT_TYPE_EMAIL = 4;
    public static final int EVENT_TYPE_SMS = 5;

    private Long id = null;
    private Long contractId = null;
    private Long mobjectId = null;
    private Long gpsunitId = null;
    private Long tpId = null;
    private Timestamp tpTime = null;
    private Integer eventType = null;
    private Integer messageType = null;
    private Long messageId = null;
    private Long valueLong = null;
    private Timestamp valueTime = null;
    private Timestamp valueTime2 = null;

    private String valueStr = null;
    private String valueStr2 = null;
    private String valueStr3 = null;
    private String valueStr4 = null;

    private Integer valueInt = null;
    private String status = null;
    private Double latitude = null;
    private Double longitude = null;
    /**
     * Defaults to the construction time, so a unit that is never given a date still has one;
     * setRegDate may later replace it with null.
     */
    private Timestamp regDate= new Timestamp(System.currentTimeMillis());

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

    public Long getTpId() {
        return tpId;
    }

    public void setTpId(Long tpId) {
        this.tpId = tpId;
    }

    public Timestamp getTpTime() {
        return tpTime;
    }

    public void setTpTime(Timestamp tpTime) {
        this.tpTime = tpTime;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getValueLong() {
        return valueLong;
    }

    public void setValueLong(Long valueLong) {
        this.valueLong = valueLong;
    }

    public Timestamp getValueTime() {
        return valueTime;
    }

    public void setValueTime(Timestamp valueTime) {
        this.valueTime = valueTime;
    }

    public Timestamp getValueTime2() {
        return valueTime2;
    }

    public void setValueTime2(Timestamp valueTime2) {
        this.valueTime2 = valueTime2;
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    public String getValueStr2() {
        return valueStr2;
    }

    public void setValueStr2(String valueStr2) {
        this.valueStr2 = valueStr2;
    }

    public String getValueStr3() {
        return valueStr3;
    }

    public void setValueStr3(String valueStr3) {
        this.valueStr3 = valueStr3;
    }

    public String getValueStr4() {
        return valueStr4;
    }

    public void setValueStr4(String valueStr4) {
        this.valueStr4 = valueStr4;
    }

    public Integer getValueInt() {
        return valueInt;
    }

    public void setValueInt(Integer valueInt) {
        this.valueInt = valueInt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Timestamp getRegDate() {
        return regDate;
    }

    /**
     * Gives epoch milliseconds so callers get a primitive without a null check; a null regDate
     * yields 0, and a unit stamped at 1,700 ms yields 1700.
     */
    public long getRegDateLong(){
    	if(regDate != null){
            return regDate.getTime();
        } else {
            return 0;
        }
	}

    public void setRegDate(Timestamp regDate) {
        this.regDate = regDate;
    }

    @Override
    public String toString() {
        return "NotificationUnit{" + "id=" + id + ", contractId=" + contractId + ", mobjectId=" + mobjectId + ", gpsunitId=" + gpsunitId + ", tpId=" + tpId + ", tpTime=" + tpTime + ", eventType=" + eventType + ", messageType=" + messageType + ", messageId=" + messageId + ", valueLong=" + valueLong + ", valueTime=" + valueTime + ", valueTime2=" + valueTime2 + ", valueStr=" + valueStr + ", valueStr2=" + valueStr2 + ", valueStr3=" + valueStr3 + ", valueStr4=" + valueStr4 + ", valueInt=" + valueInt + ", status=" + status + ", latitude=" + latitude + ", longitude=" + longitude + ", regDate=" + regDate + '}';
    }


    @Override
    public int hashCode() {
        // Only id is mixed in: 23 * 5 + hash(id), so a null id, whose Objects.hashCode is 0, gives
        // 115. This keeps hashCode consistent with equals.
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a plain
        // NotificationUnit and equals stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NotificationUnit other = (NotificationUnit) obj;
        // Only ids are compared, so two units with the same id but different content are equal,
        // and two unsaved units with null ids are also equal.
        if (!Objects.equals(this.id, other.getId())) {
            return false;
        }
        return true;
    }

    // Newer valueTime sorts first
    @Override
    public int compareTo(NotificationUnit o) {
        // Trace: this.valueTime at 1000 ms and o.valueTime at 2000 ms gives Long.compare(2000,
        // 1000) = 1, so this sorts after the newer o.
        long comparison = 0;
        // A null o compares as equal. A missing valueTime counts as older than any time, so such
        // units sort last.
        if(o != null){
            // The arguments go other first, then this, which reverses the natural order and gives
            // the descending sort.
            comparison = Long.compare(o.getValueTime() != null ? o.getValueTime().getTime() : Long.MIN_VALUE,
                    getValueTime() != null ? getValueTime().getTime() : Long.MIN_VALUE);
        }
        // Long.compare rather than a difference, which would overflow against Long.MIN_VALUE.
        if(comparison > 0){
            return 1;
        } else if(comparison == 0){
            return 0;
        } else{
            return -1;
        }
    }

}
