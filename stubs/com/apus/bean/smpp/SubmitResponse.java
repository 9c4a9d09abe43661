/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.bean.smpp;

/**
 * A submit_sm_resp: the sequence number of the submit_sm it answers and the SMSC's message id.
 */
public class SubmitResponse {
	private final int sequenceNumber;
	private final String messageId;

	public SubmitResponse(int sequenceNumber, String messageId) {
		this.sequenceNumber = sequenceNumber;
		this.messageId = messageId;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public String getMessageId() {
		return messageId;
	}
}
