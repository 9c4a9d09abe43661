/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.bean.smpp;

/**
 * An incoming deliver_sm. The message is hex text for the binary data codings 0x02 and 0x04, UCS2
 * decoded for 0x08, and one character per octet otherwise.
 */
public class DeliverRequest {
	private final int commandLength;
	private final int commandId;
	private final int commandStatus;
	private final int sequenceNumber;
	private final String sourceAddress;
	private final String destinationAddress;
	private final byte datacoding;
	private final String message;
	private final String receiptedMessageId;

	public DeliverRequest(int commandLength, int commandId, int commandStatus, int sequenceNumber,
			String sourceAddress, String destinationAddress, byte datacoding, String message,
			String receiptedMessageId) {
		this.commandLength = commandLength;
		this.commandId = commandId;
		this.commandStatus = commandStatus;
		this.sequenceNumber = sequenceNumber;
		this.sourceAddress = sourceAddress;
		this.destinationAddress = destinationAddress;
		this.datacoding = datacoding;
		this.message = message;
		this.receiptedMessageId = receiptedMessageId;
	}

	public int getCommandLength() {
		return commandLength;
	}

	public int getCommandId() {
		return commandId;
	}

	public int getCommandStatus() {
		return commandStatus;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public byte getDatacoding() {
		return datacoding;
	}

	public String getMessage() {
		return message;
	}

	public String getReceiptedMessageId() {
		return receiptedMessageId;
	}

	@Override
	public String toString() {
		return "DeliverRequest{seq=" + sequenceNumber + ", src=" + sourceAddress + ", dest=" + destinationAddress
				+ ", datacoding=" + datacoding + ", message=" + message + ", receiptedMessageId=" + receiptedMessageId + "}";
	}
}
