/*
 * Decodes UDP datagrams from trackers into location events through a producer and consumer pair.
 * handlePacket only queues the packet on an unbounded queue. run, on its own thread, takes packets
 * in arrival order and parses each one in sequence from a single buffer: UDP channel header, AVL
 * packet header with the IMEI, AVL data array and a trailing count byte. The filled LocationEntity
 * is posted through the shared EventManager, and a packet that fails to parse is logged and
 * skipped without stopping the loop.
 */
package uz.netex.receiver;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.datatype.AVLDataArray;
import uz.netex.datatype.AVLPacketHeader;
import uz.netex.datatype.LocationEntity;
import uz.netex.datatype.UDPChannelHeader;
import uz.netex.event.EventManager;
import uz.netex.helper.Trace;
import uz.netex.observer.LocationEvent;
import uz.netex.parser.AVLDataParser;
import uz.netex.parser.UDPParser;

public class UDPReceiverImpl implements UDPReceiver, Runnable {

    private final Logger log = Logger.getLogger(UDPReceiverImpl.class);
    private static final EventManager eventManager = EventManager.getInstance();
    
    
    /**
     * Holds the packet objects themselves, so each buffer is read only when run takes it from the
     * queue.
     */
    private final LinkedBlockingQueue<DatagramPacket> packets = new LinkedBlockingQueue<>();

    @Override
    public void handlePacket(DatagramPacket packet) {
        try {
            // With no capacity limit, put does not wait for space; only an interrupt makes it
            // fail, and then the exception is logged and the packet dropped.
            packets.put(packet);
        } catch (InterruptedException ex) {
            log.error(ex);
            log.error(Trace.getStackTrace(ex));
        }
    }

    @Override
    public void run() {
        log.info("starting UDP packet receiver");
        // The loop never ends; an interrupt during take is caught by the handler below and the
        // loop goes on.
        for (;;) {
            try {
                DatagramPacket packet = packets.take();
                if (log.isDebugEnabled()) {
                    log.debug("parsing incoming packet...");
                }
                // getData returns the whole backing array, so only the received bytes, from the
                // packet's offset, are parsed.
                byte[] data = packet.getData();

                ByteBuffer bf = ByteBuffer.wrap(data, packet.getOffset(), packet.getLength());

                LocationEntity le = new LocationEntity();
                le.setType(LocationEntity.AVL_DATA_UDP);

                // Each parser advances the shared buffer's position, so the headers and the array
                // must be parsed in this order.
                UDPChannelHeader uchh = UDPParser.parseUDPChannelHeader(bf);
                le.setUdpChannelHeader(uchh);
                if (log.isDebugEnabled()) {
                    log.debug("UDP Channel Header: " + uchh);
                }

                AVLPacketHeader aph = AVLDataParser.parseAVLPacketHeader(bf);
                le.setAvlPacketHeader(aph);
                le.setImei(aph.getIMEI());

                if (log.isDebugEnabled()) {
                    log.debug("AVL Packet Header: " + aph);
                }

                AVLDataArray ada = AVLDataParser.fullParseAVLDataArray(bf);
                le.setAvlDataArray(ada);
                
                // The trailing count byte is only logged; a datagram that ends right after the
                // array throws BufferUnderflowException here, and no event is posted for it.
                byte numberOfData = bf.get();
                if (log.isDebugEnabled()) {
                    log.debug("number of data: " + numberOfData);
                }

                // hand the entity to the registered LocationListeners
                eventManager.postEvent(new LocationEvent(this, le));
            } catch (Exception ex) {
                log.error(ex);
                log.error(Trace.getStackTrace(ex));

            }
        }
    }
}
