package uz.uzgps.protocol.teltonika.datatype;

/**
 * The IMEI a unit sends in the handshake of its connection.
 */
public class AvlImei {
    public final String imei;

    public AvlImei(String imei) {
        // Stored as sent. The server accepts every IMEI, so nothing checks its form.
        this.imei = imei;
    }
}
