package uz.netex.License;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.License.modal.Serial;

/**
 * Checks the licence in ./LisenceSettings.ini against this machine's key. Only a valid licence
 * gives 0 and a serial; every other outcome gives a non-zero code and no serial.
 */
public class CheckLicense {
    private final Logger log = Logger.getLogger(CheckLicense.class);
    private static final String FILE_NAME = "./LisenceSettings.ini";

    /*
     * Codes of this class; the non-zero codes of Serial.parseOpenCode (1..20) are passed on as they are.
     */
    private static final int ERR_FILE_NOT_FOUND = 41;
    private static final int ERR_FILE_EMPTY = 42;
    private static final int ERR_FILE_NOT_HEX = 43;
    private static final int ERR_NO_NETWORK = 44;
    private static final int ERR_SERIAL_NOT_MATCH = 45;
    private static final int ERR_SERIAL_EXPIRED = 46;
    private static final int ERR_EXCEPTION = 47;

    private Serial serial = null;

    public CheckLicense() {
    }

    /**
     * Returns 0 for a valid licence, after which getSerial() gives the serial; otherwise a non-zero
     * code and getSerial() gives null.
     */
    public int checkLicese() {
        // Cleared first, so after a failed check getSerial() is null even if an earlier check
        // succeeded.
        serial = null;
        int errorCode;
        Serial checked = null;
        // Any exception from here on, including one from the Generator constructor, ends as
        // ERR_EXCEPTION.
        try {
            Generator generator = new Generator(FILE_NAME);
            if (!new File(FILE_NAME).isFile()) {
                errorCode = ERR_FILE_NOT_FOUND;
            } else {
                // Trimmed so that a trailing newline or spaces in the file do not fail the hex
                // test.
                String keyIni = generator.readKeyFromFile(FILE_NAME).trim();
                String keySystem = generator.getKeySystem();
                if (keyIni.length() == 0) {
                    errorCode = ERR_FILE_EMPTY;
                } else if (!keyIni.matches("[0-9A-Fa-f]+")) {
                    errorCode = ERR_FILE_NOT_HEX;
                } else if (keySystem == null || keySystem.length() <= 32) {
                    // no interface with a MAC and an IPv4 address: the key is md5("") alone
                    errorCode = ERR_NO_NETWORK;
                } else {
                    Serial s = new Serial();
                    String openCode = s.encript(s.encriptPrivate(keyIni), keySystem);
                    s = s.parseOpenCode(openCode);
                    if (s.getErrorCode() != 0) {
                        errorCode = s.getErrorCode();
                    } else if (s.getExpTime() == null || !openCode.equals(s.getOpenSerial())) {
                        errorCode = ERR_SERIAL_NOT_MATCH;
                    } else if (s.getExpTime().getTime() <= System.currentTimeMillis()) {
                        errorCode = ERR_SERIAL_EXPIRED;
                    } else {
                        errorCode = 0;
                        checked = s;
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception's text is logged, not its stack trace.
            log.error("checkLicese Exception " + e);
            errorCode = ERR_EXCEPTION;
        }

        // The serial is published only here, so getSerial() never returns one that failed a later
        // check.
        if (errorCode == 0) {
            serial = checked;
        } else {
            log.info("checkLicese error (" + errorCode + ")");
        }
        return errorCode;
    }

    public Serial getSerial() {
        return serial;
    }

    /**
     * Lists this machine's network interfaces with their MAC (XX-XX-XX-XX-XX-XX, null when the
     * interface has none) and their IP addresses, unfiltered.
     */
    public List<NetworkInfo> getNetworkInfo() {
        List<NetworkInfo> list = new ArrayList<NetworkInfo>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                NetworkInfo networkInfo = new NetworkInfo();
                // Null for interfaces without a hardware address, such as loopback; those keep a
                // null MAC.
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        if (i > 0)
                            sb.append('-');
                        // %02X prints a byte as its unsigned value, so bytes 0x0A and 0xFF give
                        // "0A-FF".
                        sb.append(String.format("%02X", mac[i]));
                    }
                    networkInfo.setMacAddress(sb.toString());
                }
                List<String> ipList = new ArrayList<String>();
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    ipList.add(inetAddress.getHostAddress());
                }
                networkInfo.setIpAdreesList(ipList);
                list.add(networkInfo);
            }
        } catch (SocketException e) {
            // Whatever was gathered before the exception is returned, which may be nothing.
            log.error("getNetworkInfo SocketException " + e);
        }
        return list;
    }

    /**
     * True only for a dotted IPv4 address: four decimal parts, each 0..255.
     */
    public static boolean validIP(String ip) {
        // A trailing dot must be caught here because split drops trailing empty strings, so
        // "1.2.3.4." would split into four parts.
        if (ip == null || ip.length() == 0 || ip.endsWith("."))
            return false;
        String[] parts = ip.split("\\.");
        if (parts.length != 4)
            return false;
        for (String part : parts) {
            // At most three characters, all 0-9, so parseInt below cannot throw. Signs are
            // rejected, and leading zeros such as "001" are accepted.
            if (part.length() == 0 || part.length() > 3)
                return false;
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9')
                    return false;
            }
            if (Integer.parseInt(part) > 255)
                return false;
        }
        return true;
    }
}
