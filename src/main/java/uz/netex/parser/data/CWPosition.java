/*
 * Holds one decoded CW601 position as plain ints and the time as its raw String, with no
 * conversion here. Every int starts at 0 and the time at null, so a field the parser never sets
 * reads as 0 or null. status has a setter only and is seen only through toString.
 */
package uz.netex.parser.data;

/**
 * Position report of a CW601 tracker, in wire order: status, time (12 ASCII characters
 * yyMMddHHmmss), longitude and latitude (1e-5 degree), speed, direction, altitude, odometer.
 */
public class CWPosition {
    private int status = 0;
    private String timeString = null;
    /**
     * Example: 6930150 here means 6930150 / 100000 = 69.30150 degrees.
     */
    private int longitude = 0;
    private int latitude = 0;
    private int speed = 0;
    private int direction = 0;
    private int altitude = 0;
    private int odometer = 0;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getOdometer() {
        return odometer;
    }

    public void setOdometer(int odometer) {
        this.odometer = odometer;
    }

    /**
     * Prints every field, status included, for logging.
     */
    @Override
    public String toString() {
        return "CWPosition{" + "status=" + status + ", timeString=" + timeString + ", longitude=" + longitude + ", latitude=" + latitude + ", speed=" + speed + ", direction=" + direction + ", altitude=" + altitude + ", odometer=" + odometer + '}';
    }
}
