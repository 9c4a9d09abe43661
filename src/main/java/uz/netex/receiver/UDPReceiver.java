/*
 * Callback that accepts each received UDP datagram for handling.
 */
package uz.netex.receiver;

import java.net.DatagramPacket;

public interface UDPReceiver {

    public void handlePacket(DatagramPacket packet);
}
