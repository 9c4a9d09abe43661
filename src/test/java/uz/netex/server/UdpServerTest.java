/*
 * Checks the UDP path from socket to listeners. The first test starts the core, registers a
 * LocationListener that queues each LocationEvent, and runs UDPServer and UDPReceiverImpl on their
 * own threads. It then sends a Teltonika AVL datagram behind a UDP channel header, resending until
 * an event arrives, and compares every decoded field with what was written. The second test gives
 * the server a receiver that always throws and checks that it still handles later packets.
 */
package uz.netex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import uz.netex.TestDb;
import uz.netex.core.CoreTestWiring;
import uz.netex.datatype.AVLData;
import uz.netex.datatype.LocationEntity;
import uz.netex.event.EventManager;
import uz.netex.observer.LocationEvent;
import uz.netex.receiver.UDPReceiverImpl;

/** UDPServer + UDPReceiverImpl: a Teltonika AVL datagram reaches the registered LocationListeners. */
public class UdpServerTest {
	private static final String IMEI = "356173062723098";

	@Test
	public void teltonikaDatagramReachesLocationListener() throws Exception {
		TestDb.create();
		CoreTestWiring.start(CoreTestWiring.serial(100));
		LinkedBlockingQueue<LocationEvent> events = new LinkedBlockingQueue<LocationEvent>();
		// The listener stays registered in the EventManager singleton, and each event waits in the
		// queue for poll below.
		EventManager.getInstance().addLocationListener(events::add);
		int port;
		// Port 0 lets the system pick a free port; the probe is closed so the server can bind it.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		UDPServer udpServer = new UDPServer();
		UDPReceiverImpl udpReceiver = new UDPReceiverImpl();
		udpServer.setPort(port);
		udpServer.setReceiver(udpReceiver);
		new Thread(udpServer).start();
		new Thread(udpReceiver).start();

		// AVL packet: id, IMEI length, IMEI, codec 8, two records (longitude first), count again.
		ByteArrayOutputStream avl = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(avl);
		out.writeByte(0x05);
		out.writeShort(IMEI.length());
		out.write(IMEI.getBytes(StandardCharsets.US_ASCII));
		out.writeByte(8);
		out.writeByte(2);
		for (int i = 0; i < 2; i++) {
			out.writeLong(1704110400000L + i * 10000L);
			// Priority 1 here, and the speed 13 + i below tells the two records apart in the
			// checks.
			out.writeByte(1);
			out.writeInt(692797370);
			out.writeInt(413110810);
			out.writeShort(468);
			out.writeShort(305);
			out.writeByte(11);
			out.writeShort(13 + i);
			// Event IO 0 and 2 elements: one N1 (240 = 1), no N2, one N4 (199 = 1234) and no N8.
			out.write(new byte[] { 0, 2, 1, (byte) 240, 1, 0, 1, (byte) 199, 0, 0, 0x04, (byte) 0xD2, 0 });
		}
		out.writeByte(2);
		// UDP channel header: length of what follows, packet id, type 0x01 (no ACK wanted).
		ByteArrayOutputStream datagram = new ByteArrayOutputStream();
		DataOutputStream channel = new DataOutputStream(datagram);
		// The length covers the 2-byte packet id, the type byte and the AVL bytes.
		channel.writeShort(avl.size() + 3);
		channel.writeShort(0x0CAF);
		channel.writeByte(1);
		avl.writeTo(channel);
		byte[] data = datagram.toByteArray();

		LocationEvent event = null;
		try (DatagramSocket client = new DatagramSocket()) {
			// the server binds on its own thread: resend until the event arrives
			for (int i = 0; i < 50 && event == null; i++) {
				client.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
				// Up to 50 tries of 200 ms, about 10 s in all; datagrams sent before the server
				// binds are lost.
				event = events.poll(200, TimeUnit.MILLISECONDS);
			}
		}
		assertNotNull("no LocationEvent", event);
		LocationEntity location = event.getLocation();
		assertEquals(LocationEntity.AVL_DATA_UDP, location.getType());
		// The packet id written in the channel header comes back on the location.
		assertEquals(0x0CAF, location.getUdpChannelHeader().getPacketID());
		assertEquals(IMEI, location.getImei());
		assertEquals(2, location.getAvlDataArray().getNumberOfData());
		for (int i = 0; i < 2; i++) {
			AVLData record = location.getAvlDataArray().getAvlData()[i];
			assertEquals(1704110400000L + i * 10000L, record.getTimestamp());
			// 413110810 and 692797370 were written as degrees × 1e7, so they read back as
			// 41.311081 and 69.279737.
			assertEquals(41.311081, record.getGpsElement().getLatitude(), 1e-9);
			assertEquals(69.279737, record.getGpsElement().getLongitude(), 1e-9);
			assertEquals(13 + i, record.getGpsElement().getSpeed().intValue());
			assertEquals(Byte.valueOf((byte) 1), record.getIoElement().getN1Value((byte) 240));
			assertEquals(Integer.valueOf(1234), record.getIoElement().getN4Value((byte) 199));
		}
	}

	@Test
	public void receiverFailureOnOnePacketDoesNotStopTheServer() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		AtomicInteger handled = new AtomicInteger();
		UDPServer udpServer = new UDPServer();
		udpServer.setPort(port);
		// The receiver counts every packet it gets and then throws.
		udpServer.setReceiver(packet -> {
			handled.incrementAndGet();
			throw new IllegalStateException("receiver failed");
		});
		new Thread(udpServer).start();

		// Channel header only: length 3, packet id 1 and type 1, with no AVL data after it.
		byte[] data = { 0, 3, 0, 1, 1 };
		try (DatagramSocket client = new DatagramSocket()) {
			// the server binds on its own thread: resend until a second packet is handled
			for (int i = 0; i < 50 && handled.get() < 2; i++) {
				client.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
				Thread.sleep(100);
			}
		}
		// Two handled packets show the server kept receiving after the first exception.
		assertTrue("only " + handled.get() + " packet(s) handled", handled.get() >= 2);
	}
}
