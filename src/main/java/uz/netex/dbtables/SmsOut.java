/*
 * Mutable bean for one outgoing SMS row: text, addresses, the mobject and GPS unit it targets, a
 * status, an SMPP sequence number and three timestamps. compareTo looks at regDate alone, so
 * messages with equal dates, or with both dates null, compare as 0 whatever their ids. A stable
 * sort such as Collections.sort keeps such messages in their input order.
 */
package uz.netex.dbtables;

import java.sql.Timestamp;

/**
 * An outgoing SMS (uzgps_sms_out). Status "A" = queued, "S" = sent; seqNum is the SMPP sequence
 * number, null when the message was not submitted. Natural order: newest first.
 */
public class SmsOut implements Comparable<SmsOut> {
    private Long id = null;
    private String message = null;
    private String srcAddr = null;
    private String destAddr = null;
    private Integer seqNum = null;
    private Long mobjectId = null;
    private Long gpsUnitId = null;
    private String status = null;
    private Timestamp regDate = null;
    private Timestamp modDate = null;
    private Timestamp expDate = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSrcAddr() {
        return srcAddr;
    }

    public void setSrcAddr(String srcAddr) {
        this.srcAddr = srcAddr;
    }

    public String getDestAddr() {
        return destAddr;
    }

    public void setDestAddr(String destAddr) {
        this.destAddr = destAddr;
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    public Long getGpsUnitId() {
        return gpsUnitId;
    }

    public void setGpsUnitId(Long gpsUnitId) {
        this.gpsUnitId = gpsUnitId;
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

    /**
     * Newest regDate first, the order of the "ORDER BY s_reg_date DESC" queries whose results are
     * merged and sorted. A missing regDate counts as older than any date.
     */
    @Override
    public int compareTo(SmsOut o) {
        // A null regDate maps to Long.MIN_VALUE, which is below any real millisecond value,
        // including the negative values of times before 1970.
        long thisTime = (regDate != null) ? regDate.getTime() : Long.MIN_VALUE;
        long otherTime = (o.getRegDate() != null) ? o.getRegDate().getTime() : Long.MIN_VALUE;
        // Explicit comparisons instead of subtracting the longs: otherTime - thisTime overflows
        // when one side is Long.MIN_VALUE and could flip the sign. Example: this at 2000 ms and
        // other at 1000 ms give -1, so this sorts ahead.
        if (otherTime > thisTime) {
            return 1;
        } else if (otherTime == thisTime) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        // Prints all eleven fields, with the message text in full.
        return "SmsOut{" + "id=" + id + ", message=" + message + ", srcAddr=" + srcAddr + ", destAddr=" + destAddr + ", seqNum=" + seqNum + ", mobjectId=" + mobjectId + ", gpsUnitId=" + gpsUnitId + ", status=" + status + ", regDate=" + regDate + ", modDate=" + modDate + ", expDate=" + expDate + '}';
    }
}
