/*
 * Decodes one AAA position line from the groups of MeiTrackParser.patternAAA into typed values in
 * its constructor, which MeiServer.decode calls. A bad number or date throws NumberFormatException
 * or ParseException, and decode turns either into a skipped line. Values read from the line are
 * final; gpsunitId and mobjectId start null and are filled only through their setters. The cell,
 * IO and AD fields stay null when their part of the line is empty or has an unexpected shape.
 */
package uz.netex.uzgps.protocols.meitrack.t1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * One decoded Meitrack position (AAA) line. Values the line leaves empty are null.
 */
public class MeiTrackData {
    /**
     * Taken from the line header, not from the AAA groups.
     */
    private final String imei;
    private final Integer eventCode;
    private final Double latitude;
    private final Double longitude;
    /**
     * Device time, sent in UTC.
     */
    private final Date timestamp;
    private final Integer satellites;
    private final Integer gsmSignalLevel;
    /**
     * km/h.
     */
    private final Integer speed;
    private final Integer angle;
    /**
     * Tenths, as MeiTrackParser and the Teltonika HDOP IO hold it.
     */
    private final Integer gpsHdop;
    private final Integer altitude;
    /**
     * Mileage in meters.
     */
    private final Integer odometer;
    /**
     * MCC followed by the two-digit MNC, as the Teltonika operator code IO: 413|1 gives 41301.
     */
    private Integer operatorCode;
    private Integer areaCode;
    private Integer cellId;
    /**
     * Bits 0-3 of the IO status's first byte (inputs) and second byte (outputs), 0 or 1.
     */
    private Integer digital1, digital2, digital3, digital4;
    private Integer digitalOutputStatus1, digitalOutputStatus2, digitalOutputStatus3, digitalOutputStatus4;
    /**
     * Raw AD readings as sent (hex).
     */
    private final Integer analog1, analog2, analog3, batteryVoltage, externalPowerVoltage;
    /**
     * When the server decoded the line, epoch ms.
     */
    private final long timeParser;
    private Long gpsunitId;
    private Long mobjectId;

    /**
     * From the groups of MeiTrackParser.patternAAA.
     */
    MeiTrackData(String imei, Matcher aaa, long timeParser) throws ParseException {
        this.imei = imei;
        this.eventCode = Integer.valueOf(aaa.group(1));
        this.latitude = Double.valueOf(aaa.group(2));
        this.longitude = Double.valueOf(aaa.group(3));
        // A new formatter on each call keeps the per-connection threads from sharing one
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The line carries a two-digit year, so "20" is prefixed to fit the yyyy pattern:
        // yyMMddHHmmss becomes 20yyMMddHHmmss, read as UTC.
        this.timestamp = format.parse("20" + aaa.group(4));
        this.satellites = Integer.valueOf(aaa.group(6));
        this.gsmSignalLevel = Integer.valueOf(aaa.group(7));
        this.speed = Integer.valueOf(aaa.group(8));
        this.angle = Integer.valueOf(aaa.group(9));
        // HDOP text is scaled by ten and rounded: 1.25 gives 12.5, which Math.round turns into 13.
        this.gpsHdop = Math.round(Float.parseFloat(aaa.group(10)) * 10);
        this.altitude = Integer.valueOf(aaa.group(11));
        this.odometer = Integer.valueOf(aaa.group(12));

        // Limit -1 keeps trailing empty parts, so a cell part ending in an empty field still
        // splits into 4 pieces and passes the length check.
        String[] cell = aaa.group(14).split("\\|", -1);
        if (cell.length == 4) {
            if (!cell[0].isEmpty() && !cell[1].isEmpty()) {
                // An MNC of one digit gets a leading 0: 413 and 1 give 41301, while 413 and 10
                // give 41310.
                this.operatorCode = Integer.valueOf(cell[0] + (cell[1].length() == 1 ? "0" : "") + cell[1]);
            }
            // Area code and cell id are hex: "A1" gives 161; an empty part gives null.
            this.areaCode = hex(cell, 2);
            this.cellId = hex(cell, 3);
        }

        String io = aaa.group(15);
        // Only a four-hex-digit status is read; any other length leaves all eight input and output
        // bits null.
        if (io.length() == 4) {
            int inputs = Integer.parseInt(io.substring(0, 2), 16);
            int outputs = Integer.parseInt(io.substring(2, 4), 16);
            // Example: inputs 0x05 (binary 0101) gives digital1 1, digital2 0, digital3 1,
            // digital4 0.
            this.digital1 = inputs & 1;
            this.digital2 = (inputs >> 1) & 1;
            this.digital3 = (inputs >> 2) & 1;
            this.digital4 = (inputs >> 3) & 1;
            this.digitalOutputStatus1 = outputs & 1;
            this.digitalOutputStatus2 = (outputs >> 1) & 1;
            this.digitalOutputStatus3 = (outputs >> 2) & 1;
            this.digitalOutputStatus4 = (outputs >> 3) & 1;
        }

        // Each AD part goes through hex: "FF" gives 255, and a missing or empty part gives null.
        String[] ad = aaa.group(16).split("\\|", -1);
        this.analog1 = hex(ad, 0);
        this.analog2 = hex(ad, 1);
        this.analog3 = hex(ad, 2);
        this.batteryVoltage = hex(ad, 3);
        this.externalPowerVoltage = hex(ad, 4);
        this.timeParser = timeParser;
    }

    /**
     * Returns null when the index is past the array or the part is empty; otherwise parses base
     * 16, so a non-hex part throws NumberFormatException out of the constructor.
     */
    private static Integer hex(String[] fields, int index) {
        if (index < fields.length && !fields[index].isEmpty()) {
            return Integer.valueOf(fields[index], 16);
        }
        return null;
    }

    public String getImei() {
        return imei;
    }

    public Integer getEventCode() {
        return eventCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getSatellites() {
        return satellites;
    }

    public Integer getGsmSignalLevel() {
        return gsmSignalLevel;
    }

    public Integer getSpeed() {
        return speed;
    }

    public Integer getAngle() {
        return angle;
    }

    public Integer getGpsHdop() {
        return gpsHdop;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public Integer getOperatorCode() {
        return operatorCode;
    }

    public Integer getAreaCode() {
        return areaCode;
    }

    public Integer getCellId() {
        return cellId;
    }

    public Integer getDigital1() {
        return digital1;
    }

    public Integer getDigital2() {
        return digital2;
    }

    public Integer getDigital3() {
        return digital3;
    }

    public Integer getDigital4() {
        return digital4;
    }

    public Integer getDigitalOutputStatus1() {
        return digitalOutputStatus1;
    }

    public Integer getDigitalOutputStatus2() {
        return digitalOutputStatus2;
    }

    public Integer getDigitalOutputStatus3() {
        return digitalOutputStatus3;
    }

    public Integer getDigitalOutputStatus4() {
        return digitalOutputStatus4;
    }

    public Integer getAnalog1() {
        return analog1;
    }

    public Integer getAnalog2() {
        return analog2;
    }

    public Integer getAnalog3() {
        return analog3;
    }

    public Integer getBatteryVoltage() {
        return batteryVoltage;
    }

    public Integer getExternalPowerVoltage() {
        return externalPowerVoltage;
    }

    public long getTimeParser() {
        return timeParser;
    }

    public Long getGpsunitId() {
        return gpsunitId;
    }

    public void setGpsunitId(Long gpsunitId) {
        this.gpsunitId = gpsunitId;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    @Override
    public String toString() {
        // Prints only the main position fields, not the cell, IO or AD values.
        return "MeiTrackData{imei=" + imei + ", eventCode=" + eventCode + ", latitude=" + latitude
                + ", longitude=" + longitude + ", timestamp=" + timestamp + ", speed=" + speed + "}";
    }
}
