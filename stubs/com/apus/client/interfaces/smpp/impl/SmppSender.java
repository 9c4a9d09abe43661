/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.client.interfaces.smpp.impl;

import com.apus.bean.smpp.SubmitResponse;
import com.apus.client.SmppAccount;
import com.apus.client.interfaces.smpp.SmppReceiver;
import com.apus.exceptions.NotConnectedException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jsmpp.DefaultPDUSender;
import org.jsmpp.PDUSender;
import org.jsmpp.PDUStringException;
import org.jsmpp.SynchronizedPDUSender;
import org.jsmpp.bean.DataCoding;
import org.jsmpp.bean.ESMClass;
import org.jsmpp.bean.NumberingPlanIndicator;
import org.jsmpp.bean.OptionalParameter;
import org.jsmpp.bean.RawDataCoding;
import org.jsmpp.bean.RegisteredDelivery;
import org.jsmpp.bean.TypeOfNumber;
import org.jsmpp.session.SMPPSession;
import org.jsmpp.session.SubmitSmResult;

/**
 * Sends texts over a bound session. A text that fits the GSM-safe characters goes out one octet per
 * character with data coding 0 (160 per SMS, 153 per part), any other text as UCS2 with data coding
 * 8 (70 characters per SMS, 67 per part). Longer texts are split into parts joined by an 8-bit
 * concatenation header (esm_class 0x40).
 */
public class SmppSender {
	private static final Logger log = Logger.getLogger(SmppSender.class);
	private static final String GSM_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 \r\n!\"#%&'()*+,-./:;<=>?";
	private static final AtomicInteger concatRef = new AtomicInteger();
	// sequence number of the last submit_sm written by the current thread
	private static final ThreadLocal<Integer> lastSubmitSeq = new ThreadLocal<>();

	private final SMPPSession session;
	private final SmppAccount account;
	private final SmppReceiver smppReceiver;

	public SmppSender(SMPPSession session, SmppAccount account, SmppReceiver smppReceiver) {
		this.session = session;
		this.account = account;
		this.smppReceiver = smppReceiver;
	}

	/**
	 * The PDU sender for sessions whose submits go through this class: it notes the sequence number
	 * of each submit_sm on the submitting thread.
	 */
	public static PDUSender newPduSender() {
		return new SynchronizedPDUSender(new DefaultPDUSender() {
			@Override
			public byte[] sendSubmitSm(OutputStream os, int sequenceNumber, String serviceType,
					TypeOfNumber sourceAddrTon, NumberingPlanIndicator sourceAddrNpi, String sourceAddr,
					TypeOfNumber destAddrTon, NumberingPlanIndicator destAddrNpi, String destinationAddr,
					ESMClass esmClass, byte protocolId, byte priorityFlag, String scheduleDeliveryTime,
					String validityPeriod, RegisteredDelivery registeredDelivery, byte replaceIfPresentFlag,
					DataCoding dataCoding, byte smDefaultMsgId, byte[] shortMessage,
					OptionalParameter... optionalParameters) throws PDUStringException, IOException {
				lastSubmitSeq.set(sequenceNumber);
				return super.sendSubmitSm(os, sequenceNumber, serviceType, sourceAddrTon, sourceAddrNpi,
						sourceAddr, destAddrTon, destAddrNpi, destinationAddr, esmClass, protocolId,
						priorityFlag, scheduleDeliveryTime, validityPeriod, registeredDelivery,
						replaceIfPresentFlag, dataCoding, smDefaultMsgId, shortMessage, optionalParameters);
			}
		});
	}

	/**
	 * Submits the text, in parts when it is too long for one SMS, and waits for each submit_sm_resp.
	 * Returns the sequence number of the (first) submit_sm. Any failure is a NotConnectedException.
	 */
	public int sendBigSM(String src, String dest, String text) throws NotConnectedException {
		try {
			byte[] body;
			byte dataCoding;
			int single;
			int part;
			if (isGsmSafe(text)) {
				body = text.getBytes(StandardCharsets.ISO_8859_1);
				dataCoding = 0x00;
				single = 160;
				part = 153;
			} else {
				body = text.getBytes(StandardCharsets.UTF_16BE);
				dataCoding = 0x08;
				single = 140;
				part = 134;
			}
			if (body.length <= single) {
				return submit(src, dest, new ESMClass(), dataCoding, body);
			}
			int total = (body.length + part - 1) / part;
			byte ref = (byte) concatRef.incrementAndGet();
			int firstSeq = 0;
			for (int i = 0; i < total; i++) {
				int from = i * part;
				int len = Math.min(part, body.length - from);
				byte[] sm = new byte[6 + len];
				sm[0] = 0x05;
				sm[1] = 0x00;
				sm[2] = 0x03;
				sm[3] = ref;
				sm[4] = (byte) total;
				sm[5] = (byte) (i + 1);
				System.arraycopy(body, from, sm, 6, len);
				int seq = submit(src, dest, new ESMClass(0x40), dataCoding, sm);
				if (i == 0) {
					firstSeq = seq;
				}
			}
			return firstSeq;
		} catch (Exception ex) {
			log.error("sendBigSM to " + dest + " failed: " + ex);
			throw new NotConnectedException("submit_sm failed: " + ex, ex);
		}
	}

	private int submit(String src, String dest, ESMClass esmClass, byte dataCoding, byte[] sm) throws Exception {
		SubmitSmResult result = session.submitShortMessage(null,
				TypeOfNumber.valueOf(account.getSourceAddressTon()),
				NumberingPlanIndicator.valueOf(account.getSourceAddressNpi()), src,
				TypeOfNumber.valueOf(account.getDestinationAddressTon()),
				NumberingPlanIndicator.valueOf(account.getDestinationAddressNpi()), dest,
				esmClass, (byte) 0, (byte) 0, null, null, new RegisteredDelivery(0), (byte) 0,
				new RawDataCoding(dataCoding), (byte) 0, sm);
		int seq = lastSubmitSeq.get();
		try {
			smppReceiver.onSubmitSmResponseReceive(new SubmitResponse(seq, result.getMessageId()));
		} catch (RuntimeException ex) {
			log.warn("onSubmitSmResponseReceive: " + ex);
		}
		return seq;
	}

	private static boolean isGsmSafe(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (GSM_SAFE.indexOf(text.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
