/*
 * Holds one staff-to-mobject assignment row as a mutable bean: three ids, a start and an end
 * Timestamp, and an endless flag, each null or false until set. clone overwrites all six fields
 * from another instance in place, and toString prints them on one line.
 */
package uz.netex.dbtables;

import java.sql.Timestamp;

/**
 * Assignment of a staff member to a mobject from dateStart until dateEnd, or from dateStart on
 * when endless is set.
 */
public class MobjectStaff {
    private Long id = null;
    private Long mobjectId = null;
    private Long staffId = null;
    private Timestamp dateStart = null;
    private Timestamp dateEnd = null;
    /**
     * Starts false, so a fresh assignment is bounded by dateEnd until setEndless(true); nothing in
     * the class checks dateEnd against this flag.
     */
    private boolean endless = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public Timestamp getDateStart() {
        return dateStart;
    }

    public void setDateStart(Timestamp dateStart) {
        this.dateStart = dateStart;
    }

    public Timestamp getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Timestamp dateEnd) {
        this.dateEnd = dateEnd;
    }

    public boolean isEndless() {
        return endless;
    }

    public void setEndless(boolean endless) {
        this.endless = endless;
    }

    /**
     * Copies every field of the given assignment into this one.
     */
    public void clone(MobjectStaff mobjectStaff) {
        // Overloads rather than overrides Object.clone: it fills the receiver instead of making a
        // new object. The Timestamp references are shared, so Timestamp.setTime on one instance
        // shows in the other. A null argument throws NullPointerException here.
        this.id = mobjectStaff.getId();
        this.mobjectId = mobjectStaff.getMobjectId();
        this.staffId = mobjectStaff.getStaffId();
        this.dateStart = mobjectStaff.getDateStart();
        this.dateEnd = mobjectStaff.getDateEnd();
        this.endless = mobjectStaff.isEndless();
    }

    @Override
    public String toString() {
        return "MobjectStaff{" + "id=" + id + ", mobjectId=" + mobjectId + ", staffId=" + staffId + ", dateStart=" + dateStart + ", dateEnd=" + dateEnd + ", endless=" + endless + '}';
    }
}
