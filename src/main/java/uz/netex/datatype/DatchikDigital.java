/*
 * Mutable holder of one row of digital sensor settings: every field starts null and the setters
 * store values as given with no range check, so a flag may hold any integer, not only 0 or 1.
 */
package uz.netex.datatype;

import java.sql.Timestamp;

/**
 * Digital sensor settings of a mobject. useIgnitionSensor, useButtonSos, useDoorsSensor and
 * useAudioCall switch a function on with 1; digitalInput1..4 say which function (an event id) each
 * digital input serves. All are boxed, so null means not set.
 */
public class DatchikDigital {
    private Long id = null;
    /**
     * Links the settings to their mobject; null until set.
     */
    private Long mobjectId = null;
    /**
     * Reading a flag into an int unboxes it and throws NullPointerException when it is null, so
     * check for null first; for example useIgnitionSensor == 1 throws on an unset row.
     */
    private Integer useIgnitionSensor = null;
    private Integer useButtonSos = null;
    private Integer useDoorsSensor = null;
    private Integer useAudioCall = null;
    /**
     * Each input holds an event id; nothing here stops two inputs from holding the same id.
     */
    private Integer digitalInput1 = null;
    private Integer digitalInput2 = null;
    private Integer digitalInput3 = null;
    private Integer digitalInput4 = null;
    /**
     * A free string; no set of allowed values is enforced here.
     */
    private String status = null;
    /**
     * regDate can be set but not read through this class, while modDate and expDate have both
     * accessors.
     */
    private Timestamp regDate = null;
    private Timestamp modDate = null;
    private Timestamp expDate = null;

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

    public Integer getUseIgnitionSensor() {
        return useIgnitionSensor;
    }

    public void setUseIgnitionSensor(Integer useIgnitionSensor) {
        this.useIgnitionSensor = useIgnitionSensor;
    }

    public Integer getUseButtonSos() {
        return useButtonSos;
    }

    public void setUseButtonSos(Integer useButtonSos) {
        this.useButtonSos = useButtonSos;
    }

    public Integer getUseDoorsSensor() {
        return useDoorsSensor;
    }

    public void setUseDoorsSensor(Integer useDoorsSensor) {
        this.useDoorsSensor = useDoorsSensor;
    }

    public Integer getUseAudioCall() {
        return useAudioCall;
    }

    public void setUseAudioCall(Integer useAudioCall) {
        this.useAudioCall = useAudioCall;
    }

    public Integer getDigitalInput1() {
        return digitalInput1;
    }

    public void setDigitalInput1(Integer digitalInput1) {
        this.digitalInput1 = digitalInput1;
    }

    public Integer getDigitalInput2() {
        return digitalInput2;
    }

    public void setDigitalInput2(Integer digitalInput2) {
        this.digitalInput2 = digitalInput2;
    }

    public Integer getDigitalInput3() {
        return digitalInput3;
    }

    public void setDigitalInput3(Integer digitalInput3) {
        this.digitalInput3 = digitalInput3;
    }

    public Integer getDigitalInput4() {
        return digitalInput4;
    }

    public void setDigitalInput4(Integer digitalInput4) {
        this.digitalInput4 = digitalInput4;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
