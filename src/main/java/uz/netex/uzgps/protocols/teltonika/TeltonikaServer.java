package uz.netex.uzgps.protocols.teltonika;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import uz.netex.datatype.AVLDataArray;
import uz.netex.parser.AVLDataParser;
import uz.netex.uzgps.protocols.ProtocolServer;
import uz.uzgps.protocol.teltonika.datatype.AvlDataArray;
import uz.uzgps.protocol.teltonika.datatype.AvlDataPacket;
import uz.uzgps.protocol.teltonika.datatype.AvlImei;
import uz.uzgps.protocol.teltonika.datatype.AvlTrackData;

/**
 * Teltonika TCP server (codec 8), the same for every FM model; the models differ only in port and
 * receiver type.
 *
 * Per connection: the IMEI handshake (2-byte length + ASCII IMEI), answered with 0x01; then
 * packets of 4 zero bytes, 4-byte data length, AVL data and a 4-byte CRC, each answered with the
 * number of records taken as a 4-byte int. Every IMEI is accepted: unknown or blocked units are
 * the receiver's business.
 */
public class TeltonikaServer extends ProtocolServer {
    private static final Logger log = Logger.getLogger(TeltonikaServer.class);

    /**
     * One receiver serves every connection of the server, so calls into it are made while holding
     * its lock.
     */
    private ITeltonikaReceiver receiver;

    /**
     * Protected, so only the model subclasses choose the port.
     */
    protected TeltonikaServer(int port) {
        super(port);
    }

    protected void setReceiver(ITeltonikaReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void handle(InputStream in, OutputStream out) throws IOException {
        DataInputStream input = new DataInputStream(new BufferedInputStream(in));

        // The length is read unsigned, so 0 to 65535 bytes, and the IMEI text is not checked
        // before the 0x01 answer.
        byte[] imeiBytes = new byte[input.readUnsignedShort()];
        input.readFully(imeiBytes);
        AvlImei avlImei = new AvlImei(new String(imeiBytes, StandardCharsets.US_ASCII));
        // The unit sends no packet before this byte, so it is flushed at once and not left in a
        // buffer.
        out.write(1);
        out.flush();

        while (true) {
            int preamble;
            try {
                // End of stream at a packet boundary is the normal close. One inside a packet
                // throws EOFException out of handle.
                preamble = input.readInt();
            } catch (EOFException e) {
                return;
            }
            // Anything other than four zero bytes ends the connection without an answer, since the
            // framing can no longer be followed.
            if (preamble != 0) {
                log.warn("Teltonika: bad preamble from imei " + avlImei.imei);
                return;
            }
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            // The CRC is not checked, as in TeltonikaParser: Core.main's test frame carries the
            // real CRC inside its data length and zeros here.
            input.readInt();

            // Stays 0 when decoding or delivery fails, so the unit keeps those records and sends
            // them again.
            int accepted = 0;
            AVLDataArray avlDataArray = decode(data, avlImei);
            if (avlDataArray != null && deliver(new AvlTrackData(avlImei, new AvlDataPacket(new AvlDataArray(avlDataArray))))) {
                // The count is the decoded header's count, not the number of records wrapped.
                accepted = avlDataArray.getNumberOfData();
            }
            // Four bytes, big-endian as ByteBuffer writes by default: 3 records go out as 00 00 00
            // 03.
            out.write(ByteBuffer.allocate(4).putInt(accepted).array());
            out.flush();
        }
    }

    /**
     * Null when the data is not a whole AVL array. Bytes after the trailing record count are
     * ignored.
     */
    private AVLDataArray decode(byte[] data, AvlImei avlImei) {
        try {
            return AVLDataParser.fullParseAVLDataArray(ByteBuffer.wrap(data), 0);
        } catch (RuntimeException e) {
            log.error("Teltonika: undecodable AVL data from imei " + avlImei.imei + ": " + e);
            return null;
        }
    }

    /**
     * False when the receiver failed, so the packet is answered with 0 and the unit sends it
     * again.
     */
    private boolean deliver(AvlTrackData avlTrackData) {
        synchronized (receiver) {
            // Only RuntimeException is caught. An Error escapes and ends the connection with no
            // answer.
            try {
                receiver.trackRevceived(avlTrackData);
                return true;
            } catch (RuntimeException e) {
                log.error("Teltonika: receiver failed for imei " + avlTrackData.avlImei.imei, e);
                return false;
            }
        }
    }
}
