/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.exceptions;

/**
 * Thrown when there is no bound SMPP session to send through, or a send over it fails.
 */
public class NotConnectedException extends Exception {

	public NotConnectedException(String message) {
		super(message);
	}

	public NotConnectedException(String message, Throwable cause) {
		super(message, cause);
	}
}
