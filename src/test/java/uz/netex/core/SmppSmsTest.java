/*
 * Runs SMS in and out over SMPP against a LocalSmsc on a free local port, with the core wired to
 * the test database by CoreTestWiring and one SmppClient feeding CoreSmsIn and CoreSmsOut on their
 * own threads. setUp waits for the bind, for LINK_UP and for CoreSmsOut's started flag, since
 * handleSmsOut drops messages before that flag is set. The static smsc, smppClient and coreSmsOut
 * are shared by every test. One test swaps the client out and restores it, and another stops the
 * SMSC and replaces smsc with a fresh instance on the same port. The checks cover long UCS-2 text
 * split into linked parts, rows in uzgps_sms_out and uzgps_sms_in, binary AVL reaching the
 * location listeners, and rebinding after the link drops.
 */
package uz.netex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jsmpp.bean.SubmitSm;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.apus.client.SmppAccount;
import com.apus.client.interfaces.smpp.BindReceiver;
import com.apus.client.interfaces.smpp.SmppReceiver;

import smsc.LocalSmsc;
import uz.netex.TestDb;
import uz.netex.client.SmppClient;
import uz.netex.core.helper.CoreSmsIn;
import uz.netex.core.helper.CoreSmsOut;
import uz.netex.datatype.AVLData;
import uz.netex.datatype.LocationEntity;
import uz.netex.dbtables.SmsOut;
import uz.netex.event.EventManager;
import uz.netex.observer.LocationEvent;
import uz.netex.receiver.BindReceiverImpl;
import uz.netex.receiver.SmppReceiverImpl;

/**
 * SMS over SMPP against the local SMSC stand-in, with the SMPP part wired as CoreMain.start() wires
 * it when useSmppClient is set.
 */
public class SmppSmsTest {
	private static final String SYSTEM_ID = "netex";
	private static final String PASSWORD = "secret";
	private static int port;
	private static LocalSmsc smsc;
	private static SmppClient smppClient;
	private static CoreSmsOut coreSmsOut;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.create();
		// Reserves a free port number and releases it at once so that LocalSmsc can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Built with the same system id and password the account below binds with.
		smsc = new LocalSmsc(port, SYSTEM_ID, PASSWORD);
		smsc.start();
		CoreTestWiring.start(CoreTestWiring.serial(100));

		// CoreMain.start(), SMPP block, with CoreMain's default settings but host, port and account
		SmppAccount smppAccount = new SmppAccount();
		smppAccount.setSmscIp("127.0.0.1");
		smppAccount.setPort(port);
		smppAccount.setSystemId(SYSTEM_ID);
		smppAccount.setPassword(PASSWORD);
		smppAccount.setSystemType("systemtype");
		smppAccount.setAddressRange("");
		smppAccount.setBindAddressNpi((byte) 1);
		smppAccount.setBindAddressTon((byte) 1);
		smppAccount.setBindingType(9);
		smppAccount.setInterfaceVersion((byte) 52);
		smppAccount.setDestinationAddressNpi((byte) 1);
		smppAccount.setDestinationAddressTon((byte) 1);
		smppAccount.setSourceAddressNpi((byte) 1);
		smppAccount.setSourceAddressTon((byte) 5);
		smppClient = new SmppClient(smppAccount);
		BindReceiver br = new BindReceiverImpl(smppClient);
		SmppReceiver sr = new SmppReceiverImpl(smppClient);
		smppClient.addBindReceiver(br);
		smppClient.addSmppReceiver(sr);
		new Thread(smppClient).start();
		CoreSmsIn coreSmsIn = CoreSmsIn.getInstance();
		coreSmsIn.setSmppClient(smppClient);
		new Thread(coreSmsIn).start();
		coreSmsOut = CoreSmsOut.getInstance();
		coreSmsOut.setSmppClient(smppClient);
		// "895" comes back as the source address of sent parts and as s_src_addr in stored rows.
		coreSmsOut.setSourceAddress("895");
		new Thread(coreSmsOut).start();

		// One bind within 10 s, then the client's own state must reach LINK_UP.
		assertTrue(smsc.awaitBindCount(1, 10000));
		awaitLinkUp();
		// handleSmsOut drops messages until the sender thread runs
		Field started = CoreSmsOut.class.getDeclaredField("started");
		started.setAccessible(true);
		CoreTestWiring.await("the CoreSmsOut thread", () -> started.getBoolean(coreSmsOut));
	}

	@AfterClass
	public static void tearDown() {
		// Stops whichever SMSC is current, including the one the rebind test creates.
		smsc.stop();
	}

	private static void awaitLinkUp() throws Exception {
		CoreTestWiring.await("the link up", () -> smppClient.getState() == SmppClient.LINK_UP);
	}

	private static SmsOut sms(String dest, String text) {
		SmsOut smsOut = new SmsOut();
		smsOut.setDestAddr(dest);
		smsOut.setMessage(text);
		return smsOut;
	}

	@Test
	public void longCyrillicTextGoesOutInPartsAndIsRecordedWithItsSequenceNumber() throws Exception {
		String text = "Внимание: автомобиль 01A10 покинул зону «Склад», скорость 85 км/ч, водитель Иванов.";
		// 83 characters is more than the 70 that fit in one UCS-2 message. At 166 bytes, it needs
		// 2 parts of at most 134 bytes after a 6-byte header (67 characters each).
		assertTrue(text.length() > 70);
		int before = smsc.getReceived().size();

		// The dotted, spaced and bracketed number must arrive as the digits 998901234567.
		coreSmsOut.handleSmsOut(sms("+998 (90) 123-45-67", text));

		assertTrue(smsc.awaitReceived(before + 2, 10000));
		// Lets any extra part arrive, so that the count of exactly 2 below is meaningful.
		Thread.sleep(200);
		List<SubmitSm> parts = smsc.getReceived().subList(before, smsc.getReceived().size());
		assertEquals(2, parts.size());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			SubmitSm part = parts.get(i);
			byte[] sm = part.getShortMessage();
			assertEquals("998901234567", part.getDestAddress());
			assertEquals("895", part.getSourceAddr());
			assertEquals(0x08, part.getDataCoding());
			// 0x40 is the UDHI bit of esm_class, which marks a user data header in front of the
			// text.
			assertEquals(0x40, part.getEsmClass() & 0x40);
			// Concatenation header: length 5, IEI 0 (8-bit reference), length 3, the reference
			// shared by both parts, total 2, part number 1 or 2.
			assertArrayEquals(new byte[] { 5, 0, 3, parts.get(0).getShortMessage()[3], 2, (byte) (i + 1) },
					java.util.Arrays.copyOf(sm, 6));
			body.write(sm, 6, sm.length - 6);
		}
		// Data coding 0x08 is UCS-2, so the joined bodies decode as UTF-16BE back to the original
		// text.
		assertEquals(text, new String(body.toByteArray(), StandardCharsets.UTF_16BE));

		String row = "SELECT count(*) FROM uzgps_sms_out WHERE s_message = ? AND s_seq_num = ?"
				+ " AND s_dest_addr = '998901234567' AND s_src_addr = '895' AND s_status = 'A'";
		// The stored row carries the sequence number of the first part and status 'A'.
		CoreTestWiring.await("the uzgps_sms_out row", () -> TestDb.count(row, text, parts.get(0).getSequenceNumber()) == 1);
	}

	@Test
	public void incomingTextIsStoredAndBinaryAvlReachesTheLocationListeners() throws Exception {
		smsc.deliverText("998901234567", "895", "GPS OK 41.28 69.25");
		CoreTestWiring.await("the uzgps_sms_in row", () -> TestDb.count("SELECT count(*) FROM uzgps_sms_in"
				+ " WHERE s_message = 'GPS OK 41.28 69.25' AND s_src_addr = '998901234567' AND s_dest_addr = '895'"
				+ " AND s_datacoding = 0 AND s_status = 'A'") == 1);

		LinkedBlockingQueue<LocationEvent> events = new LinkedBlockingQueue<>();
		EventManager.getInstance().addLocationListener(events::add);
		long time = 1700000000000L;
		// 42 bytes in all: codec and record count (2), timestamp and priority (9), GPS element
		// (15), IO block (8), IMEI (8).
		ByteBuffer avl = ByteBuffer.allocate(2 + 9 + 15 + 8 + 8);
		avl.put((byte) 0x08).put((byte) 1); // codec 8, one record
		avl.putLong(time).put((byte) 0); // timestamp, priority
		// Coordinates are degrees times 10^7, so 692500000 reads back as 69.25 and 412800000 as
		// 41.28.
		avl.putInt(692500000).putInt(412800000).putShort((short) 450).putShort((short) 90).put((byte) 7)
				.putShort((short) 35); // longitude, latitude (codec 8 order), altitude, angle, satellites, speed
		avl.put((byte) 0).put((byte) 1).put((byte) 1).put((byte) 1).put((byte) 1) // event id, 1 IO: id 1 = 1
				.put((byte) 0).put((byte) 0).put((byte) 0);
		avl.putLong(356173062723098L); // IMEI
		// Data coding 0x04 marks an 8-bit binary payload, unlike the text message above, which
		// uses 0.
		smsc.deliver("998901234567", "895", (byte) 0x04, avl.array());

		LocationEvent event = events.poll(10, TimeUnit.SECONDS);
		assertTrue(event != null);
		LocationEntity location = event.getLocation();
		assertEquals(LocationEntity.AVL_DATA_SMS, location.getType());
		assertEquals("356173062723098", location.getImei());
		AVLData record = location.getAvlDataArray().getAvlData()[0];
		assertEquals(time, record.getTimestamp());
		assertEquals(41.28, record.getGpsElement().getLatitude(), 1e-9);
		assertEquals(69.25, record.getGpsElement().getLongitude(), 1e-9);
		assertEquals(Integer.valueOf(35), record.getGpsElement().getSpeed());
	}

	@Test
	public void senderGoesOnAfterAMessageItCouldNotHandOver() throws Exception {
		// With no client, the first message cannot be handed over.
		coreSmsOut.setSmppClient(null);
		try {
			coreSmsOut.handleSmsOut(sms("998901234567", "no client"));
			// a three-digit number is stored without being sent, so it needs no client
			coreSmsOut.handleSmsOut(sms("112", "short number"));
			// The second message's row shows that the sender thread kept running after the first
			// failed.
			CoreTestWiring.await("the short number's row", () -> TestDb.count(
					"SELECT count(*) FROM uzgps_sms_out WHERE s_message = 'short number' AND s_dest_addr = '112'") == 1);
		} finally {
			coreSmsOut.setSmppClient(smppClient);
		}
	}

	/** The SMSC away for a while: the client's retry comes 60 seconds after the failed connect. */
	@Test
	public void messageWhileLinkDownIsStoredWithoutSequenceNumberAndTheClientBindsAgain() throws Exception {
		int binds = smsc.getBindCount();
		// The client must bind again on its own, which raises the bind count by one.
		smsc.dropLink();
		assertTrue(smsc.awaitBindCount(binds + 1, 10000));
		awaitLinkUp();

		smsc.stop();
		CoreTestWiring.await("the link down", () -> smppClient.getState() == SmppClient.LINK_DOWN);
		coreSmsOut.handleSmsOut(sms("998901234567", "while down"));
		// A message handled while the link is down still gets a row, with a null s_seq_num.
		CoreTestWiring.await("the unsent row", () -> TestDb.count("SELECT count(*) FROM uzgps_sms_out"
				+ " WHERE s_message = 'while down' AND s_seq_num IS NULL AND s_dest_addr = '998901234567'") == 1);

		// The new instance counts binds and received messages from zero. Its 75 s wait covers the
		// client's 60 s retry.
		smsc = new LocalSmsc(port, SYSTEM_ID, PASSWORD);
		smsc.start();
		assertTrue(smsc.awaitBindCount(1, 75000));
		awaitLinkUp();
		coreSmsOut.handleSmsOut(sms("998901234567", "after rebind"));
		assertTrue(smsc.awaitReceived(1, 10000));
		// Plain ASCII text goes out one byte per character, so ISO-8859-1 decodes it unchanged.
		assertEquals("after rebind", new String(smsc.getReceived().get(0).getShortMessage(), StandardCharsets.ISO_8859_1));
	}
}
