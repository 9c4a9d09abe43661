package uz.netex.uzgps.protocols.meitrack.t1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

import uz.netex.parser.MeiTrackParser;
import uz.netex.uzgps.protocols.ProtocolServer;

/**
 * Meitrack T1 server, port 4100 unless set otherwise. Reads CRLF-terminated "$$" lines; each
 * position (AAA) line goes to the receiver, any other line (another command, a broken line) is
 * skipped. Nothing is answered: AAA needs no reply.
 */
public class MeiServer extends ProtocolServer {
    private static final Logger log = Logger.getLogger(MeiServer.class);

    /**
     * One receiver serves every connection of the server, so calls into it are made while holding
     * its lock.
     */
    private IMeiReceiver iMeiReceiver;

    public MeiServer() {
        super(4100);
    }

    public void setiMeiReceiver(IMeiReceiver iMeiReceiver) {
        this.iMeiReceiver = iMeiReceiver;
    }

    @Override
    protected void handle(InputStream in, OutputStream out) throws IOException {
        // ISO-8859-1 maps each byte to one char, so no byte is rejected or merged and the line
        // keeps its byte length.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String line;
        // readLine ends a line at CR, LF or CRLF. Null at end of stream returns, which closes the
        // connection.
        while ((line = reader.readLine()) != null) {
            MeiTrackData meiTrackData = decode(line);
            if (meiTrackData == null) {
                if (log.isDebugEnabled()) {
                    log.debug("MeiServer: skipped line " + line);
                }
                continue;
            }
            // The receiver's lock serializes calls coming from every connection thread.
            synchronized (iMeiReceiver) {
                try {
                    iMeiReceiver.trackRevceived(meiTrackData);
                } catch (RuntimeException e) {
                    log.error("MeiServer: receiver failed for imei " + meiTrackData.getImei(), e);
                }
            }
        }
    }

    /**
     * Null unless the line is a whole AAA line.
     */
    static MeiTrackData decode(String line) {
        if (!line.startsWith("$$")) {
            return null;
        }
        // The matcher works on the line without "$$". Group 3 is the imei, group 4 the command and
        // group 5 the rest.
        Matcher header = MeiTrackParser.pattern.matcher(line.substring(2));
        if (!header.matches() || !header.group(4).equalsIgnoreCase("AAA")) {
            return null;
        }
        Matcher aaa = MeiTrackParser.patternAAA.matcher(header.group(5));
        if (!aaa.matches()) {
            return null;
        }
        try {
            // The decode time is taken here, once per line.
            return new MeiTrackData(header.group(3), aaa, System.currentTimeMillis());
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }
}
