/*
 * Replacement for the outside SMPP client library (com.apus, served by no registry), written for this
 * project from its callers; the SMPP work is handed on to jsmpp.
 */
package com.apus.client;

import com.apus.bean.smpp.BindResponse;
import com.apus.bean.smpp.DeliverRequest;
import com.apus.bean.smpp.EnquireLinkRequest;
import com.apus.bean.smpp.EnquireLinkResponse;
import com.apus.bean.smpp.Report;
import com.apus.bean.smpp.UnbindRequest;
import com.apus.client.interfaces.smpp.BindReceiver;
import com.apus.client.interfaces.smpp.SmppReceiver;
import com.apus.client.interfaces.smpp.impl.SmppSender;
import com.apus.exceptions.NotConnectedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.jsmpp.DefaultPDUReader;
import org.jsmpp.InvalidResponseException;
import org.jsmpp.SMPPConstant;
import org.jsmpp.bean.AlertNotification;
import org.jsmpp.bean.BindType;
import org.jsmpp.bean.DataSm;
import org.jsmpp.bean.DeliverSm;
import org.jsmpp.bean.EnquireLink;
import org.jsmpp.bean.InterfaceVersion;
import org.jsmpp.bean.NumberingPlanIndicator;
import org.jsmpp.bean.OptionalParameter;
import org.jsmpp.bean.TypeOfNumber;
import org.jsmpp.extra.NegativeResponseException;
import org.jsmpp.extra.ProcessRequestException;
import org.jsmpp.extra.ResponseTimeoutException;
import org.jsmpp.extra.SessionState;
import org.jsmpp.session.BindParameter;
import org.jsmpp.session.DataSmResult;
import org.jsmpp.session.MessageReceiverListener;
import org.jsmpp.session.SMPPSession;
import org.jsmpp.session.Session;
import org.jsmpp.session.SessionStateListener;
import org.jsmpp.session.connection.socket.SocketConnectionFactory;

/**
 * Keeps one SMPP session to the SMSC of the account. jsmpp answers deliver_sm, enquire_link and
 * unbind, and sends an enquire_link every 30 seconds. When a bound session is lost, onDisconnection
 * is called on a new thread; the manager does not reconnect by itself. Receiver callbacks that throw
 * are logged and do not affect the session.
 */
public class SmppManager {
	private static final Logger log = Logger.getLogger(SmppManager.class);
	private static final int ENQUIRE_LINK_MILLIS = 30 * 1000;
	private static final long TRANSACTION_MILLIS = 10 * 1000;

	private SmppAccount account;
	private BindReceiver bindReceiver;
	private SmppReceiver smppReceiver;
	private final AtomicReference<SMPPSession> session = new AtomicReference<>();

	public void setAccount(SmppAccount account) {
		this.account = account;
	}

	public void addBindReceiver(BindReceiver bindReceiver) {
		this.bindReceiver = bindReceiver;
	}

	public void addSmppReceiver(SmppReceiver smppReceiver) {
		this.smppReceiver = smppReceiver;
	}

	/**
	 * Closes any previous session (without reporting it), connects and binds. The bind outcome goes
	 * to onBindResponseReceive; a refused bind or a failed connection is also thrown.
	 */
	public synchronized void connect() throws IOException {
		SMPPSession old = session.getAndSet(null);
		if (old != null) {
			old.close();
		}
		SMPPSession s = new LinkSession();
		s.setEnquireLinkTimer(ENQUIRE_LINK_MILLIS);
		s.setTransactionTimer(TRANSACTION_MILLIS);
		s.setMessageReceiverListener(new Receiver());
		StateListener stateListener = new StateListener();
		s.addSessionStateListener(stateListener);
		session.set(s);
		BindParameter bindParameter = new BindParameter(BindType.valueOf(account.getBindingType()),
				account.getSystemId(), account.getPassword(), account.getSystemType(),
				TypeOfNumber.valueOf(account.getBindAddressTon()),
				NumberingPlanIndicator.valueOf(account.getBindAddressNpi()), account.getAddressRange(),
				InterfaceVersion.valueOf(account.getInterfaceVersion()));
		try {
			s.connectAndBind(account.getSmscIp(), account.getPort(), bindParameter);
		} catch (IOException ex) {
			session.compareAndSet(s, null);
			s.close();
			if (ex.getCause() instanceof NegativeResponseException) {
				bindResponse(((NegativeResponseException) ex.getCause()).getCommandStatus());
			}
			throw ex;
		}
		// from here on a lost session is reported; whoever takes it out of session first reports it
		stateListener.bindDone = true;
		if (!s.getSessionState().isBound() && session.compareAndSet(s, null)) {
			throw new IOException("SMPP link lost right after the bind");
		}
		log.info("bound to " + account.getSmscIp() + ":" + account.getPort() + " as " + account.getSystemId());
		bindResponse(SMPPConstant.STAT_ESME_ROK);
	}

	public SmppSender getSmppSender() throws NotConnectedException {
		SMPPSession s = session.get();
		if (s == null || !s.getSessionState().isBound()) {
			throw new NotConnectedException("not bound to the SMSC");
		}
		return new SmppSender(s, account, smppReceiver);
	}

	private void bindResponse(int commandStatus) {
		try {
			bindReceiver.onBindResponseReceive(new BindResponse(commandStatus));
		} catch (RuntimeException ex) {
			log.warn("onBindResponseReceive: " + ex);
		}
	}

	private static String messageText(DeliverSm deliverSm) {
		byte[] sm = deliverSm.getShortMessage();
		if (sm == null) {
			return "";
		}
		byte dataCoding = deliverSm.getDataCoding();
		if (dataCoding == 0x02 || dataCoding == 0x04) {
			StringBuilder hex = new StringBuilder();
			for (byte b : sm) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		}
		if (dataCoding == 0x08) {
			return new String(sm, StandardCharsets.UTF_16BE);
		}
		return new String(sm, StandardCharsets.ISO_8859_1);
	}

	/**
	 * A session that also reports the answer to its own enquire_link.
	 */
	private class LinkSession extends SMPPSession {
		LinkSession() {
			super(SmppSender.newPduSender(), new DefaultPDUReader(), SocketConnectionFactory.getInstance());
		}

		@Override
		protected void sendEnquireLink() throws ResponseTimeoutException, InvalidResponseException, IOException {
			super.sendEnquireLink();
			try {
				bindReceiver.onEnquireLinkResponseReceive(new EnquireLinkResponse());
			} catch (RuntimeException ex) {
				log.warn("onEnquireLinkResponseReceive: " + ex);
			}
		}
	}

	/**
	 * Reports the unbind and the loss of a session once its bind has succeeded, unless the session
	 * was already replaced. (jsmpp also marks a session bound on a refused bind before closing it.)
	 */
	private class StateListener implements SessionStateListener {
		private volatile boolean bindDone;

		@Override
		public void onStateChange(SessionState newState, SessionState oldState, Session source) {
			if (!bindDone) {
				return;
			}
			if (newState == SessionState.UNBOUND && session.get() == source) {
				try {
					bindReceiver.onUnbindReceive(new UnbindRequest());
				} catch (RuntimeException ex) {
					log.warn("onUnbindReceive: " + ex);
				}
			} else if (newState == SessionState.CLOSED && session.compareAndSet((SMPPSession) source, null)) {
				log.warn("SMPP link to " + account.getSmscIp() + ":" + account.getPort() + " lost");
				new Thread(new Runnable() {
					@Override
					public void run() {
						bindReceiver.onDisconnection();
					}
				}, "smpp-disconnection").start();
			}
		}
	}

	private class Receiver implements MessageReceiverListener {

		@Override
		public void onAcceptDeliverSm(DeliverSm deliverSm) throws ProcessRequestException {
			try {
				if (deliverSm.isSmscDeliveryReceipt()) {
					smppReceiver.onReportReceive(new Report());
				} else {
					OptionalParameter receipted = deliverSm.getOptionalParameter(OptionalParameter.Tag.RECEIPTED_MESSAGE_ID);
					String receiptedMessageId = receipted instanceof OptionalParameter.COctetString
							? ((OptionalParameter.COctetString) receipted).getValueAsString() : null;
					smppReceiver.onDeliverSMReceive(new DeliverRequest(deliverSm.getCommandLength(),
							deliverSm.getCommandId(), deliverSm.getCommandStatus(), deliverSm.getSequenceNumber(),
							deliverSm.getSourceAddr(), deliverSm.getDestAddress(), deliverSm.getDataCoding(),
							messageText(deliverSm), receiptedMessageId));
				}
			} catch (RuntimeException ex) {
				log.warn("deliver_sm callback: " + ex);
			}
		}

		@Override
		public void onAcceptAlertNotification(AlertNotification alertNotification) {
		}

		@Override
		public DataSmResult onAcceptDataSm(DataSm dataSm, Session source) throws ProcessRequestException {
			throw new ProcessRequestException("data_sm not supported", SMPPConstant.STAT_ESME_RINVCMDID);
		}

		@Override
		public void onAcceptEnquireLink(EnquireLink enquireLink, Session source) {
			try {
				bindReceiver.onEnquireLinkReceive(new EnquireLinkRequest());
			} catch (RuntimeException ex) {
				log.warn("onEnquireLinkReceive: " + ex);
			}
		}
	}
}
