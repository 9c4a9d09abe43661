/*
 * Mutable row holder for uzgps_email_out: every field starts null and each setter stores its value
 * as given, with no checks.
 */
package uz.netex.database.tables;

import java.sql.Timestamp;

/**
 * One row of the outgoing e-mail queue uzgps_email_out. Status "A" marks a mail still to be sent.
 */
public class EmailOut {
    /**
     * Boxed, so null means no id has been set.
     */
    private Long id = null;
    private String fromEmail = null;
    /**
     * Each recipient field is a single string; this class neither splits nor checks the addresses
     * in it.
     */
    private String toEmail = null;
    private String ccEmail = null;
    private String bccEmail = null;
    private String subject = null;
    private String message = null;
    /**
     * Held as a Timestamp, so it carries date and time together; null until set.
     */
    private Timestamp sendTime = null;
    /**
     * Optional links to the mobject and the gps unit the mail concerns; boxed, so null means none.
     */
    private Long mobjectId = null;
    private Long gpsunitId = null;
    private String status = null;
    /**
     * regDate, modDate and expDate are all Timestamps; modDate and expDate can be set but have no
     * getter in this class.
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

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getToEmail() {
        return toEmail;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public String getCcEmail() {
        return ccEmail;
    }

    public void setCcEmail(String ccEmail) {
        this.ccEmail = ccEmail;
    }

    public String getBccEmail() {
        return bccEmail;
    }

    public void setBccEmail(String bccEmail) {
        this.bccEmail = bccEmail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Timestamp getSendTime() {
        return sendTime;
    }

    public void setSendTime(Timestamp sendTime) {
        this.sendTime = sendTime;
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

    public void setModDate(Timestamp modDate) {
        this.modDate = modDate;
    }

    public void setExpDate(Timestamp expDate) {
        this.expDate = expDate;
    }
}
