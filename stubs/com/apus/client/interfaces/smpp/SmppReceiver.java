/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.client.interfaces.smpp;

import com.apus.bean.smpp.CancelResponse;
import com.apus.bean.smpp.DeliverRequest;
import com.apus.bean.smpp.LongMessage;
import com.apus.bean.smpp.Outbind;
import com.apus.bean.smpp.Report;
import com.apus.bean.smpp.SubmitResponse;

/**
 * Message events. The deliver_sm is answered by the library whatever the callback does.
 */
public interface SmppReceiver {

	void onConcatSmReceive(LongMessage message);

	void onReportReceive(Report report);

	void onLongReportReceive(Report report);

	void onCancelSMResponseReceive(CancelResponse cancelResponse);

	void onDeliverSMReceive(DeliverRequest request);

	void onSubmitSmResponseReceive(SubmitResponse response);

	void onOutbindReceive(Outbind outbind);
}
