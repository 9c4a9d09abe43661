/*
 * Holds the pieces of one MeiTrack line as unconverted Strings, each null until its setter runs,
 * so a field the parser did not reach stays null and a caller must check before turning it into a
 * number or date. Several fields (the full line, flag, length, code, z, runtime, base id, state
 * and ad) have setters only and leave the object through toString alone.
 */
package uz.netex.parser.data;

/**
 * Raw String fields of one MeiTrack text line ($$<flag><length>,<imei>,<command>,...) as
 * MeiTrackParser cuts them out: the header, then for AAA the event code, latitude, longitude,
 * time (yyMMddHHmmss), z (A/V), n (satellites), g (GSM signal), speed, heading, hdop, altitude,
 * mileage, runtime, base station id, state and analog inputs (ad).
 */
public class MeiTrackData {
    /**
     * The whole line as received; it reaches only toString, so a log shows the source line next to
     * the fields cut from it.
     */
    private String fullTrackString = null;
    private String packageFlag = null;
    /**
     * Length as its text; nothing in this class checks it against the line.
     */
    private String length = null;
    private String imei = null;
    private String command = null;
    private String code = null;
    private String latitude = null;
    private String longitude = null;
    /**
     * Kept as text in yyMMddHHmmss form; turning it into a Date is left to the caller.
     */
    private String timeLong = null;
    private String z = null;
    private String n = null;
    private String g = null;
    /**
     * Speed, heading, hdop, altitude and mileage are kept exactly as sent; any unit conversion or
     * number parsing happens in the caller.
     */
    private String speed = null;
    private String heading = null;
    private String hdop = null;
    private String altitude = null;
    private String mileage = null;
    private String runtime = null;
    private String baseID = null;
    private String state = null;
    /**
     * The analog inputs as one unsplit String, seen only in toString.
     */
    private String ad = null;

    public void setFullTrackString(String fullTrackString) {
        this.fullTrackString = fullTrackString;
    }

    public void setPackageFlag(String packageFlag) {
        this.packageFlag = packageFlag;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(String timeLong) {
        this.timeLong = timeLong;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHdop() {
        return hdop;
    }

    public void setHdop(String hdop) {
        this.hdop = hdop;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public void setBaseID(String baseID) {
        this.baseID = baseID;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    @Override
    public String toString() {
        // Joins every field into one line for logs; a field never set prints as "null".
        return "MeiTrackData{" + "fullTrackString=" + fullTrackString + ", packageFlag=" + packageFlag + ", length=" + length + ", imei=" + imei + ", command=" + command + ", code=" + code + ", latitude=" + latitude + ", longitude=" + longitude + ", timeLong=" + timeLong + ", z=" + z + ", n=" + n + ", g=" + g + ", speed=" + speed + ", heading=" + heading + ", hdop=" + hdop + ", altitude=" + altitude + ", mileage=" + mileage + ", runtime=" + runtime + ", baseID=" + baseID + ", state=" + state + ", ad=" + ad + '}';
    }
}
