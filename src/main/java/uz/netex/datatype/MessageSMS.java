/*
 * Carries one SMS message row as a bean that is only written here: each field starts at 0 or null
 * and is filled by its own setter, and this file has no getters.
 */
package uz.netex.datatype;

import java.sql.Timestamp;

/**
 * One stored SMS message of a unit with the mobject and group it belongs to, as listed for a
 * contract.
 */
public class MessageSMS {
    /**
     * The ids are primitive ints, so an id never set reads 0.
     */
    private int id = 0;
    private int mObjectId = 0;
    private String mObjectName = null;
    private int groupId = 0;
    private int gpsUnitId = 0;
    private String gpsUnitName = null;
    private Timestamp dateTime = null;
    private String text = null;
    private String phone = null;

    public void setId(int id) {
        this.id = id;
    }

    public void setmObjectId(int mObjectId) {
        this.mObjectId = mObjectId;
    }

    public void setmObjectName(String mObjectName) {
        this.mObjectName = mObjectName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGpsUnitId(int gpsUnitId) {
        this.gpsUnitId = gpsUnitId;
    }

    public void setGpsUnitName(String gpsUnitName) {
        this.gpsUnitName = gpsUnitName;
    }

    /**
     * java.sql.Timestamp is mutable and the setter keeps the caller's object, so later changes to
     * that object show here too.
     */
    public void setDateTime(Timestamp dateTime) {
        this.dateTime = dateTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
