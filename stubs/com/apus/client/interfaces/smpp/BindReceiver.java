/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.client.interfaces.smpp;

import com.apus.bean.smpp.BindResponse;
import com.apus.bean.smpp.EnquireLinkRequest;
import com.apus.bean.smpp.EnquireLinkResponse;
import com.apus.bean.smpp.UnbindRequest;
import com.apus.bean.smpp.UnbindResponse;

/**
 * Session events. onDisconnection is called on a thread of its own, which may block and may call
 * SmppManager.connect() again.
 */
public interface BindReceiver {

	void onDisconnection();

	void onBindResponseReceive(BindResponse bindResponse);

	void onUnbindReceive(UnbindRequest unbindRequest);

	void onUnbindResponseReceive(UnbindResponse unbindResponse);

	void onEnquireLinkReceive(EnquireLinkRequest enquireLinkRequest);

	void onEnquireLinkResponseReceive(EnquireLinkResponse enquireLinkResponse);
}
