/*
 * Static helpers for report date strings, great-circle distance in metres, socket endpoint text,
 * and single-bit reads and writes on an int. The date helpers take their patterns from Constants.
 * hasBitInValue is the only instance method; it wraps getBitValue and treats null as 0.
 */
package uz.netex.common;

import java.net.Socket;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

    /**
     * Mean Earth radius in metres, so calculateDistance returns metres.
     */
    private static final double AVERAGE_RADIUS_OF_EARTH = 6371009;

    /**
     * Parses the dd.MM.yyyy HH:mm pattern in the default time zone. Text that does not parse
     * yields null rather than an exception.
     */
    public static Timestamp dateFormatterTimestamp(String dateFrom) {
        SimpleDateFormat dateFormatterFrom = new SimpleDateFormat(Constants.REPORT_DATE_FORMATTER_FROM);
        SimpleDateFormat dateFormatterTo = new SimpleDateFormat(Constants.REPORT_DATE_FORMATTER_TO);
        Date convertedCurrentDate = null;
        Timestamp timestamp = null;
        try {
            convertedCurrentDate = dateFormatterFrom.parse(dateFrom);
            timestamp = new java.sql.Timestamp(convertedCurrentDate.getTime());
        } catch (java.text.ParseException e) {
        }
        return timestamp;
    }

    public static String getFromattedDateString(Timestamp date) {
        SimpleDateFormat dateFormatterTo = new SimpleDateFormat(Constants.REPORT_DATE_FORMATTER_TO);
        return dateFormatterTo.format(date);
    }

    /**
     * The :mm:ss pattern drops hours, so only the minutes and seconds of the timestamp appear,
     * after a leading colon.
     */
    public static String getFromattedTimeDifference(Timestamp date) {
        SimpleDateFormat dateFormatterTo = new SimpleDateFormat(Constants.REPORT_DATE_FORMATTER_TIME_DIFFERENCE);
        return dateFormatterTo.format(date);
    }

    /**
     * Haversine formula on a sphere, with inputs in degrees. Example: two points one degree of
     * latitude apart on the same meridian give c of about 0.017453 radians, which times the radius
     * is about 111195 metres.
     */
    public static double calculateDistance(double userLat, double userLng, double venueLat, double venueLng) {

        double latDistance = Math.toRadians(userLat - venueLat);
        double lngDistance = Math.toRadians(userLng - venueLng);

        double a = (Math.sin(latDistance / 2) * Math.sin(latDistance / 2))
                + (Math.cos(Math.toRadians(userLat))) * (Math.cos(Math.toRadians(venueLat)))
                * (Math.sin(lngDistance / 2)) * (Math.sin(lngDistance / 2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * AVERAGE_RADIUS_OF_EARTH;
    }

    public static double distancePointToSegment(double pLat, double pLng,
            double aLat, double aLng, double bLat, double bLng) {

        double vx = bLat - aLat;

        return 0;
    }

    public static String getIpAddr(Socket socket) {
        String ipAddr = "";
        if (socket != null) {
            if (socket.getInetAddress() != null) {
                ipAddr += socket.getInetAddress().toString();
            }
            // The port is appended whenever the socket is non-null, even if the address part is
            // empty. A null socket yields an empty string.
            ipAddr += ":" + socket.getPort();
        }
        return ipAddr;
    }

    public static String getIpServer(Socket socket) {
        String ipAddr = "";
        if (socket != null) {
            if (socket.getLocalAddress() != null) {
                ipAddr += socket.getLocalAddress().toString();
            }
            ipAddr += ":" + socket.getLocalPort();
        }
        return ipAddr;
    }

    public static int getBitValue(int in, int position) {
        // Example: in 5 (binary 101) at position 2 gives 1, and at position 1 gives 0.
        return (in >> position) & 1;
    }

    public static int setBitValue(int in, int position, int value) {
        // Positions 0 and below, and 31 and above, return the input unchanged, so this method
        // never changes the lowest bit or the sign bit.
        if (position <= 0 || position >= (Integer.SIZE - 1)) {
            return in;
        }
        // Example: in 0, position 3, value 1 gives 8. Any value other than 1 clears the bit
        // instead.
        if (value == 1) {
            return in | (1 << position);
        } else {
            return in & (~(1 << position));
        }
    }

    /**
     * Byte value bitdagi holatini qayatradi
     *
     * @param value checked value, null is treated as 0
     * @param position bit position
     * @return bit value (0 or 1)
     */
    public int hasBitInValue(Integer value, int position) {
        int valueInt = (value == null ? 0 : value);
        return getBitValue(valueInt, position);
    }
}
