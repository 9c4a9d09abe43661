/*
 * A local stand-in for the SMSC (there is none here), for tests and local runs; built on jsmpp's
 * server side. Run: java smsc.LocalSmsc PORT SYSTEM_ID PASSWORD
 */
package smsc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.jsmpp.PDUStringException;
import org.jsmpp.SMPPConstant;
import org.jsmpp.bean.BroadcastSm;
import org.jsmpp.bean.CancelBroadcastSm;
import org.jsmpp.bean.CancelSm;
import org.jsmpp.bean.DataSm;
import org.jsmpp.bean.ESMClass;
import org.jsmpp.bean.NumberingPlanIndicator;
import org.jsmpp.bean.OptionalParameter;
import org.jsmpp.bean.QueryBroadcastSm;
import org.jsmpp.bean.QuerySm;
import org.jsmpp.bean.RawDataCoding;
import org.jsmpp.bean.RegisteredDelivery;
import org.jsmpp.bean.ReplaceSm;
import org.jsmpp.bean.SubmitMulti;
import org.jsmpp.bean.SubmitSm;
import org.jsmpp.bean.TypeOfNumber;
import org.jsmpp.extra.ProcessRequestException;
import org.jsmpp.session.BindRequest;
import org.jsmpp.session.BroadcastSmResult;
import org.jsmpp.session.DataSmResult;
import org.jsmpp.session.QueryBroadcastSmResult;
import org.jsmpp.session.QuerySmResult;
import org.jsmpp.session.SMPPServerSession;
import org.jsmpp.session.SMPPServerSessionListener;
import org.jsmpp.session.ServerMessageReceiverListener;
import org.jsmpp.session.Session;
import org.jsmpp.session.SubmitMultiResult;
import org.jsmpp.session.SubmitSmResult;
import org.jsmpp.util.MessageId;

/**
 * Listens on PORT, accepts a bind only with the configured system id and
 * password, answers every submit_sm with a fresh message id and keeps it in getReceived(). The last
 * bound session can be sent deliver_sm (deliver, deliverText) and can be dropped (dropLink).
 */
public class LocalSmsc {
	private static final Logger log = Logger.getLogger(LocalSmsc.class);

	private final int port;
	private final String systemId;
	private final String password;
	private final List<SubmitSm> received = new CopyOnWriteArrayList<>();
	private final AtomicInteger messageIds = new AtomicInteger();
	private final AtomicInteger bindCount = new AtomicInteger();
	private volatile SMPPServerSession session;
	private volatile SMPPServerSessionListener listener;

	public LocalSmsc(int port, String systemId, String password) {
		this.port = port;
		this.systemId = systemId;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: java smsc.LocalSmsc PORT SYSTEM_ID PASSWORD");
			System.exit(2);
		}
		BasicConfigurator.configure();
		new LocalSmsc(Integer.parseInt(args[0]), args[1], args[2]).start();
		try {
			Thread.currentThread().join();
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Opens the port and accepts connections on a background thread until stop().
	 */
	public void start() throws IOException {
		listener = new SMPPServerSessionListener(port);
		listener.setMessageReceiverListener(new Receiver());
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "local-smsc-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		log.info("LocalSmsc listening on port " + port + ", system id " + systemId);
	}

	public void stop() {
		try {
			if (listener != null) {
				listener.close();
			}
		} catch (IOException ex) {
			log.warn("close listener: " + ex);
		}
		dropLink();
	}

	/** submit_sm received so far, in order of arrival. */
	public List<SubmitSm> getReceived() {
		return received;
	}

	/** Number of accepted binds so far. */
	public int getBindCount() {
		return bindCount.get();
	}

	/** Waits until at least count binds were accepted; false on timeout. */
	public boolean awaitBindCount(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (bindCount.get() < count) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** Waits until at least count submit_sm were received; false on timeout. */
	public boolean awaitReceived(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (received.size() < count) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/**
	 * Sends a deliver_sm with the given data coding and raw short message to the bound client and
	 * waits for its deliver_sm_resp.
	 */
	public void deliver(String src, String dest, byte dataCoding, byte[] shortMessage) throws Exception {
		SMPPServerSession s = session;
		if (s == null || !s.getSessionState().isBound()) {
			throw new IllegalStateException("no bound client");
		}
		s.deliverShortMessage(null, TypeOfNumber.INTERNATIONAL, NumberingPlanIndicator.ISDN, src,
				TypeOfNumber.UNKNOWN, NumberingPlanIndicator.UNKNOWN, dest, new ESMClass(), (byte) 0, (byte) 0,
				new RegisteredDelivery(0), new RawDataCoding(dataCoding), shortMessage);
	}

	/** A text deliver_sm: data coding 0, one octet per character. */
	public void deliverText(String src, String dest, String text) throws Exception {
		deliver(src, dest, (byte) 0x00, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Closes the bound client's connection without an unbind. */
	public void dropLink() {
		SMPPServerSession s = session;
		session = null;
		if (s != null) {
			s.close();
		}
	}

	private void acceptLoop() {
		while (true) {
			final SMPPServerSession s;
			try {
				s = listener.accept();
			} catch (IOException ex) {
				log.info("LocalSmsc stops accepting: " + ex);
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					handleBind(s);
				}
			}, "local-smsc-bind").start();
		}
	}

	/**
	 * A refused client is left to close the connection itself: closing it here at once can make
	 * jsmpp's client drop the bind_resp it has just read.
	 */
	private void handleBind(SMPPServerSession s) {
		try {
			BindRequest request = s.waitForBind(5000);
			if (!systemId.equals(request.getSystemId())) {
				log.info("bind refused, system id " + request.getSystemId());
				request.reject(SMPPConstant.STAT_ESME_RINVSYSID);
			} else if (!password.equals(request.getPassword())) {
				log.info("bind refused, bad password for " + request.getSystemId());
				request.reject(SMPPConstant.STAT_ESME_RINVPASWD);
			} else {
				request.accept("LocalSmsc");
				session = s;
				bindCount.incrementAndGet();
				log.info("bound " + request.getBindType() + " " + request.getSystemId());
			}
		} catch (TimeoutException ex) {
			log.info("no bind in time, closing");
			s.close();
		} catch (Exception ex) {
			log.warn("bind handling failed: " + ex);
			s.close();
		}
	}

	private class Receiver implements ServerMessageReceiverListener {

		@Override
		public SubmitSmResult onAcceptSubmitSm(SubmitSm submitSm, SMPPServerSession source) throws ProcessRequestException {
			received.add(submitSm);
			log.info("submit_sm seq " + submitSm.getSequenceNumber() + " to " + submitSm.getDestAddress()
					+ ", data coding " + submitSm.getDataCoding() + ", esm_class " + submitSm.getEsmClass()
					+ ", " + submitSm.getShortMessage().length + " octets");
			try {
				return new SubmitSmResult(new MessageId(Integer.toHexString(messageIds.incrementAndGet())), new OptionalParameter[0]);
			} catch (PDUStringException ex) {
				throw new ProcessRequestException("message id", SMPPConstant.STAT_ESME_RSYSERR, ex);
			}
		}

		@Override
		public SubmitMultiResult onAcceptSubmitMulti(SubmitMulti submitMulti, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public QuerySmResult onAcceptQuerySm(QuerySm querySm, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public void onAcceptReplaceSm(ReplaceSm replaceSm, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public void onAcceptCancelSm(CancelSm cancelSm, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public BroadcastSmResult onAcceptBroadcastSm(BroadcastSm broadcastSm, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public void onAcceptCancelBroadcastSm(CancelBroadcastSm cancelBroadcastSm, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public QueryBroadcastSmResult onAcceptQueryBroadcastSm(QueryBroadcastSm queryBroadcastSm, SMPPServerSession source) throws ProcessRequestException {
			throw unsupported();
		}

		@Override
		public DataSmResult onAcceptDataSm(DataSm dataSm, Session source) throws ProcessRequestException {
			throw unsupported();
		}

		private ProcessRequestException unsupported() {
			return new ProcessRequestException("not supported by LocalSmsc", SMPPConstant.STAT_ESME_RINVCMDID);
		}
	}
}
