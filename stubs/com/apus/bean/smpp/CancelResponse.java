/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.bean.smpp;

/**
 * Passed to a receiver callback; the callers read none of its members.
 */
public class CancelResponse {
}
