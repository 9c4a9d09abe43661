/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.bean.smpp;

/**
 * Outcome of a bind: command status 0 means bound.
 */
public class BindResponse {
	private final int commandStatus;

	public BindResponse(int commandStatus) {
		this.commandStatus = commandStatus;
	}

	public int getCommandStatus() {
		return commandStatus;
	}
}
