package uz.netex.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.common.Errors;
import uz.netex.parser.db.DBLogProtocolHexHandler;
import uz.netex.parser.db.table.LogProtocolHex;

/**
 * Elock tracker connection (first byte 0xFE, already consumed by TCPSession). Nothing of the Elock
 * wire format is known beyond that byte, so nothing is decoded or answered: the bytes the tracker
 * sends are read until the stream ends or the socket times out and are kept, as hex, in a
 * protocol log row of their own (protocol 5).
 */
public class Elock {

    private static final Logger log = Logger.getLogger(Elock.class);

    private final InputStream inputStream;
    private final OutputStream outputStream;
    /**
     * Taken when the session hands over the streams, so the log row keeps the connect time rather
     * than the time reading ended.
     */
    private Timestamp conntectionTime;

    LogProtocolHex logProtocolHex = null;
    DBLogProtocolHexHandler dbLogProtocolHexHandler;

    public Elock(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        conntectionTime = new Timestamp(System.currentTimeMillis());
    }

    public int parse() {
        int errornum = 0;

        logProtocolHex = new LogProtocolHex();
        logProtocolHex.setTime(conntectionTime);
        logProtocolHex.setThreadId(Thread.currentThread().getId());
        logProtocolHex.setProtocol(Constants.PARSER_ELOCK);
        // Stays 0 unless reading ends in an error.
        logProtocolHex.setDropCode(0);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (inputStream != null) {
            try {
                int reads;
                // Reads byte by byte until end of stream. With no known length field, end of
                // stream or a timeout is the only end the data has.
                while ((reads = inputStream.read()) != -1) {
                    baos.write(reads);
                }
            } catch (SocketTimeoutException e) {
                logProtocolHex.setDropCode(LogProtocolHex.DROP_SOCKET_TIMEOUT);
            } catch (IOException e) {
                logProtocolHex.setDropCode(LogProtocolHex.DROP_SOCKET_IO_ERROR);
            }
        }

        byte[] data = baos.toByteArray();
        logProtocolHex.setHexData(TeltonikaParser.bytesToHex(data));
        // The hex status holds the byte count.
        logProtocolHex.setHexStatus(data.length);
        // A connection that sent nothing is reported as not enough data, but its row is still
        // saved.
        if (data.length == 0) {
            errornum = Errors.ERR_NOT_ENOUGHT_DATA;
        }
        if (log.isDebugEnabled()) {
            log.debug("Elock received " + data.length + " bytes: " + logProtocolHex.getHexData());
        }

        // Saved in every case, including timeouts, errors and empty reads.
        saveLogProtocolHex(logProtocolHex);
        return errornum;
    }

    private void saveLogProtocolHex(LogProtocolHex logProtocolHex) {
        try {
            // The handler is fetched on first use and then reused for this connection.
            if (dbLogProtocolHexHandler == null) {
                dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();
            }
            dbLogProtocolHexHandler.handle(logProtocolHex);
        } catch (InterruptedException ex) {
            log.error("Cannot save " + logProtocolHex);
        }
    }
}
