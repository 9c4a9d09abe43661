/*
 * Receives UDP datagrams on one port and passes each to the configured UDPReceiver. run opens the
 * socket and loops forever. It records the first port seen for each new sender address and
 * hex-dumps the buffer at debug level. A runtime failure in the receiver is logged and the loop
 * continues. Listener registration goes to the EventManager singleton.
 */
package uz.netex.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

import org.apache.log4j.Logger;

import uz.netex.event.EventManager;
import uz.netex.observer.LocationListener;
import uz.netex.observer.LocationObserver;
import uz.netex.receiver.UDPReceiver;

/**
 * @Description: UDP server passing received packets to a UDPReceiver
 *
 */
public class UDPServer implements LocationObserver, Runnable {

    private final Logger log = Logger.getLogger(UDPServer.class);

    private UDPReceiver receiver;
    /**
     * Keyed by address only: the stored port is the one from that address's first datagram, and
     * later ports are not recorded.
     */
    private final HashMap<InetAddress, Integer> ipAddresses = new HashMap<>();
    private int port = 9501;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Must be set before run; without a receiver every packet fails with a NullPointerException
     * that is only logged.
     */
    public void setReceiver(UDPReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {

            log.info("starting UPD Server, port: " + port);

            DatagramSocket UDPServerSocket = new DatagramSocket(port);
            byte[] receiveData = null;

            while (true) {
                // A fresh 8192-byte buffer each round means the next receive never overwrites a
                // packet already handed on; larger datagrams are cut to 8192 bytes.
                receiveData = new byte[8192];
                DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
                UDPServerSocket.receive(packet);

                if (!ipAddresses.containsKey(packet.getAddress())) {

                    if (log.isDebugEnabled()) {
                        log.debug("UDP packet came from new address, ip: "
                                + packet.getAddress() + ", port: " + packet.getPort());
                    }

                    ipAddresses.put(packet.getAddress(), packet.getPort());
                }

                if (log.isDebugEnabled()) {
                    // getData returns the whole buffer, so the dump also covers the unused bytes
                    // after the packet's length.
                    log.debug("data: " + bytesToHex(packet.getData()));
                }

                try {
                    receiver.handlePacket(packet);
                } catch (RuntimeException ex) {
                    // One failed packet does not end the receive loop.
                    log.error("UDP receiver failed on a packet from " + packet.getAddress(), ex);
                }
            }

        } catch (Exception ex) {
            // Failing to open the port, or an I/O error from receive, ends the loop for good.
            log.error("can't start UPD Server, port: " + port);
            ex.printStackTrace();
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. The mask makes negative
     * bytes positive, so {0x0A, -1} gives "0AFF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void addLocationListener(LocationListener listener) {
        EventManager.getInstance().addLocationListener(listener);
    }

    @Override
    public void removeLocationListener(LocationListener listener) {
        EventManager.getInstance().removeLocationListener(listener);
    }

}
