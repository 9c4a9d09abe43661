/*
 * Serves one tracker connection on its own thread. run reads the first byte, and for most values a
 * second one, picks a parser from them, and lets that parser read and answer on the socket
 * streams. The connection details, chosen protocol and any failure are recorded in one
 * LogProtocolHex. That record goes to the DBLogProtocolHexHandler singleton once the parser
 * returns or throws, and the socket is then closed. The read timeout must be set before start so
 * that it covers the first read.
 */
package uz.netex.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import uz.netex.common.Common;
import uz.netex.common.Constants;
import uz.netex.helper.Trace;
import uz.netex.parser.Cw601;
import uz.netex.parser.Elock;
import uz.netex.parser.MeiTrackParser;
import uz.netex.parser.TeltonikaParser;
import uz.netex.parser.XexunParser;
import uz.netex.parser.db.DBLogProtocolHexHandler;
import uz.netex.parser.db.table.LogProtocolHex;

public class TCPSession extends Thread {


    private static final Logger log = Logger.getLogger(TCPSession.class);

    private Socket socket = null;
    /**
     * Written only by the Teltonika parser's result and the not-found case; it also appears in
     * error log text.
     */
    private int error_num = 0;

    /**
     * In milliseconds; applied to the socket in the constructor and replaced by
     * setTcpConnectionTimeout.
     */
    private int tcpConnectionTimeout = 1200000;

    /**
     * One record per session, created at the start of run and saved at its end.
     */
    LogProtocolHex logProtocolHex = null;
    DBLogProtocolHexHandler dbLogProtocolHexHandler;

    public TCPSession(Socket socket) {
        this.socket = socket;
        try {
            // SO_TIMEOUT bounds each blocking read; if setting it fails, the failure is logged and
            // the socket keeps its previous timeout.
            this.socket.setSoTimeout(tcpConnectionTimeout);
        } catch (SocketException e) {
            log.warn("TimeOut not set");
        }
    }

    @Override
    public void run() {

        // make ready database session / handler
        dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();

        logProtocolHex = new LogProtocolHex();

        try {

            if (socket != null) {
                logProtocolHex.setIp(Common.getIpAddr(socket));
                logProtocolHex.setIpServer(Common.getIpServer(socket));
                logProtocolHex.setThreadId(Thread.currentThread().getId());

                int round = 1;
                // This block runs once, so round is only ever logged as 1 and each session makes a
                // single parser run.
                if (!socket.isClosed()) {

                    if (log.isDebugEnabled())
                        log.debug("round = " + round);
                    round++;

                    if (log.isInfoEnabled())
                        log.info("" + logProtocolHex.getThreadId() + " Connection from:" + logProtocolHex.getIp() + " server:" + logProtocolHex.getIpServer());

                    InputStream inputStream = socket.getInputStream();
                    OutputStream outputStream = socket.getOutputStream();

                    int protocol = Constants.PARSER_NONE;

                    int byte1 = 0;
                    // Blocks until a byte arrives, the stream ends or the timeout fires; an ended
                    // stream gives -1, which matches no marker and falls through to the Xexun
                    // parser.
                    byte1 = inputStream.read();
                    int byte2 = -1;

                    // detect the tracker protocol from the first one or two bytes
                    if (error_num == 0) {

                        // A single 0xFE byte is enough here, so byte2 stays -1 and is never read.
                        if (byte1 == 0xFE) protocol = Constants.PARSER_ELOCK;
                        else {
                            byte2 = inputStream.read();

                            // The AVL case needs a zero first byte and a positive second byte; the
                            // second byte is passed to TeltonikaParser because it has already been
                            // consumed.
                            if (byte1 == 0 && byte2 > 0) protocol = Constants.PARSER_AVL;
                            else if (byte1 == 0x24 && byte2 == 0x24) protocol = Constants.PARSER_MEITRACK;
                            else if (byte1 == 0xC0 && byte2 == 0xAA) protocol = Constants.PARSER_CHAINWAY;
                            else {
                                // Any other pair, including end of stream, selects Xexun.
                                protocol = Constants.PARSER_XEXUN;
                                if (log.isInfoEnabled()) {
                                    log.info("" + String.format("Byte:1 ==> %02X ", byte1));
                                    log.info("" + String.format("Byte:2 ==> %02X ", byte2));
                                }
                            }
                        }
                    } else {
                        log.warn("" + logProtocolHex.getThreadId() + "Data Incorrect from " + logProtocolHex.getIp());
                    }

                    logProtocolHex.setProtocol(protocol);

                    // Keeps the consumed marker bytes for the parsers; the cast keeps only the low
                    // 8 bits, so a byte2 of -1 becomes 0xFF.
                    byte[] fm_cmd = new byte[2];
                    fm_cmd[0] = (byte) byte1;
                    fm_cmd[1] = (byte) byte2;

                    switch (protocol) {
                        case Constants.PARSER_AVL:
                            TeltonikaParser teltonikaParser
                                    = new TeltonikaParser(socket, byte2, inputStream, outputStream);
                            // Only this parser's result is kept in error_num.
                            error_num = teltonikaParser.parse();
                            break;
                        case Constants.PARSER_MEITRACK:
                            MeiTrackParser meiTrackParser
                                    = new MeiTrackParser(inputStream, outputStream);
                            meiTrackParser.parse();
                            break;
                        case Constants.PARSER_CHAINWAY:
                            log.debug("CHAINWAY PARSER_CHAINWAY");
                            log.debug(String.format("0xC2 ==> %02X ", fm_cmd[0]));
                            log.debug(String.format("0xAA ==> %02X ", fm_cmd[1]));

                            Cw601 cw601 = new Cw601(inputStream, outputStream);
                            cw601.parse();
                            break;
                        case Constants.PARSER_XEXUN:
                            // The two consumed bytes are rebuilt as a string prefix; a byte of
                            // 0x80 or above sign-extends to a char in the 0xFF80–0xFFFF range
                            // rather than its own value.
                            XexunParser xexunParser
                                    = new XexunParser(inputStream, outputStream, "" + (char) fm_cmd[0] + (char) fm_cmd[1]);
                            xexunParser.parse();
                            break;
                        case Constants.PARSER_ELOCK:
                            log.debug("ELOCK PARSER_ELOCK");
                            log.debug(String.format("0xFE ==> %02X ", fm_cmd[0]));

                            Elock elock = new Elock(inputStream, outputStream);
                            elock.parse();
                            break;
                        default:
                            // Reached only when protocol is PARSER_NONE, i.e. when error_num was
                            // already non-zero. ERR_PARSER_NOT_FOUND marks the session as rejected.
                            error_num = Constants.ERR_PARSER_NOT_FOUND;
                            protocol = Constants.PARSER_NONE;
                            logProtocolHex.setProtocol(protocol);
                            break;
                    }
                }
            }
        } catch (SocketException se) {
            // Catches SocketException, such as a reset or closed connection, and records the time,
            // drop code and message.
            log.error("Socket Timeuot");
            log.error(Trace.getStackTrace(se));
            logProtocolHex.setTime(new Timestamp(System.currentTimeMillis()));
            logProtocolHex.setDropCode(LogProtocolHex.DROP_SOCKET_TIMEOUT);
            logProtocolHex.setHexData(se.getMessage());
        } catch (IOException ioe) {
            // Read timeouts arrive here, because SocketTimeoutException is an
            // InterruptedIOException and not a SocketException, so they are recorded as an I/O
            // drop.
            log.error("Session exception in ERR:" + error_num);
            log.error(Trace.getStackTrace(ioe));
            logProtocolHex.setTime(new Timestamp(System.currentTimeMillis()));
            logProtocolHex.setDropCode(LogProtocolHex.DROP_SOCKET_IO_ERROR);
            logProtocolHex.setHexData(ioe.getMessage());
        } catch (RuntimeException re) {
            // A parser that fails on a malformed packet is recorded as a parsing exception.
            log.error("Session exception in ERR:" + error_num);
            log.error(Trace.getStackTrace(re));
            logProtocolHex.setTime(new Timestamp(System.currentTimeMillis()));
            logProtocolHex.setDropCode(LogProtocolHex.DROP_PARSING_EXCEPTION);
            logProtocolHex.setHexData(re.getMessage());
        }

        // main readers finished and saving the result connections
        saveLogProtocolHex(logProtocolHex);

        // Reached after the parser returns or after any caught exception, so the record is saved
        // and the socket closed in both cases; an Error thrown by a parser skips both steps.
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException ex) {
                log.error("Socket close in ERR:" + error_num);
            }
        }

    }

    /**
     * Updates the field and the live socket at once; the servers call it after construction and
     * before start.
     */
    public void setTcpConnectionTimeout(int tcpConnectionTimeout) {
        this.tcpConnectionTimeout = tcpConnectionTimeout;
        if (socket != null) {
            try {
                this.socket.setSoTimeout(tcpConnectionTimeout);
            } catch (SocketException ex) {
                log.warn("TimeOut not set");
            }
        }
    }

    /**
     * Reads at most length bytes one at a time and returns what it got, stopping early at end of
     * stream; a read IOException is treated as end of stream. Because the loop tests after
     * reading, a length of 0 still reads one byte.
     */
    public byte[] toByteArrayUsingJava(InputStream is, int length) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (log.isDebugEnabled())
            log.debug("TCP start reading input stream to read " + length + " data");

        int cou = 0;
        int reads = 0;
        String logData = "";
        do {

            try {
                reads = is.read();
            } catch (IOException e) {
                reads = -1;
            }

            if (reads != -1) {
                baos.write(reads);

            }

            // Also logs the -1 end marker, which %02X prints as FFFFFFFF. With length 3 and two
            // bytes available, two bytes are returned and three entries are logged.
            logData = logData + String.format(" => %02X ", reads);

            if (log.isDebugEnabled())
                log.debug(cou + ":" + reads + String.format(" => %02X ", reads));
            cou++;

        } while (reads != -1 && cou < length);

        // Logged at info level on every call, not only on errors.
        log.info("err log " + logData);
        return baos.toByteArray();
    }

    /**
     * Fetches the handler again if run never assigned it; if saving is interrupted, that is logged
     * and the record is dropped.
     */
    private void saveLogProtocolHex(LogProtocolHex logProtocolHex) {
        try {
            if (dbLogProtocolHexHandler == null) {
                dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();
            }
            dbLogProtocolHexHandler.handle(logProtocolHex);
        } catch (InterruptedException ex) {
            log.error("Cannot save " + logProtocolHex);
        }
    }
}
