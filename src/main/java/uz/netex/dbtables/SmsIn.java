/*
 * Mutable bean for one received SMS row: the decoded text and addresses, a data-coding byte, the
 * raw packet, four SMPP header integers, a status and three timestamps. Every field is a nullable
 * wrapper, so an unset value stays null instead of reading as 0.
 */
package uz.netex.dbtables;

import java.sql.Timestamp;

/**
 * An incoming SMS (uzgps_sms_in) with the SMPP deliver_sm header values.
 */
public class SmsIn {
    private Long id = null;
    private String messageId = null;
    private String message = null;
    private String srcAddr = null;
    private String destAddr = null;
    /**
     * Byte wrapper, so an unset data coding can be told apart from coding 0.
     */
    private Byte datacoding = null;
    /**
     * Getter and setter pass the same array reference through, so changing the returned bytes
     * changes this object's packet too.
     */
    private byte[] packet = null;
    /**
     * In SMPP these four are the 32-bit header fields, in header order; held as a Java int, a
     * value with the top bit set reads as negative.
     */
    private Integer cmdLen = null;
    private Integer cmdId = null;
    private Integer cmdStatus = null;
    private Integer seqNum = null;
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

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public Byte getDatacoding() {
        return datacoding;
    }

    public void setDatacoding(Byte datacoding) {
        this.datacoding = datacoding;
    }

    public byte[] getPacket() {
        return packet;
    }

    public void setPacket(byte[] packet) {
        this.packet = packet;
    }

    public Integer getCmdLen() {
        return cmdLen;
    }

    public void setCmdLen(Integer cmdLen) {
        this.cmdLen = cmdLen;
    }

    public void setCmdId(Integer cmdId) {
        this.cmdId = cmdId;
    }

    public Integer getCmdStatus() {
        return cmdStatus;
    }

    public void setCmdStatus(Integer cmdStatus) {
        this.cmdStatus = cmdStatus;
    }

    public Integer getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(Integer seqNum) {
        this.seqNum = seqNum;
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

    @Override
    public String toString() {
        // The packet prints as its length: a 40-byte array gives packet=40 bytes and a null one
        // gives packet=null. Every other field prints in full, with null printed as the text null.
        return "SmsIn{" + "id=" + id + ", messageId=" + messageId + ", message=" + message + ", srcAddr=" + srcAddr + ", destAddr=" + destAddr + ", datacoding=" + datacoding + ", packet=" + (packet == null ? null : packet.length + " bytes") + ", cmdLen=" + cmdLen + ", cmdId=" + cmdId + ", cmdStatus=" + cmdStatus + ", seqNum=" + seqNum + ", status=" + status + ", regDate=" + regDate + ", modDate=" + modDate + ", expDate=" + expDate + '}';
    }
}
