/*
 * Holds a position in two independent forms, integer longitude and latitude fields and separate
 * double fields, plus an altitude. The int setters and the double setters never update each other,
 * so a caller must set the same form it later reads.
 */
package uz.netex.datatype;

public class GpsPoint {

    protected int longitude;
    protected int latitude;
    protected short altitude;
    protected double longitudeDouble;
    protected double latitudeDouble;

    public GpsPoint() {
        longitude = 0;
        latitude = 0;
        altitude = 0;
        longitudeDouble = 0.0;
        latitudeDouble = 0.0;
    }

    public int getLongitudeInt() {
        return longitude;
    }

    public void setLongitudeInt(int longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns only the double field, so a value stored through setLongitudeInt is not seen here
     * and the result stays 0.0; the same holds for latitude.
     */
    public double getLongitude() {
        return (longitudeDouble);
    }

    public void setLongitude(double longitudeDouble) {
        this.longitudeDouble = longitudeDouble;
    }

    public int getLatitudeInt() {
        return latitude;
    }

    public void setLatitudeInt(int latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return (latitudeDouble);
    }

    public void setLatitude(double latitudeDouble) {
        this.latitudeDouble = latitudeDouble;
    }

    public short getAltitude() {
        return altitude;
    }

    public void setAltitude(short altitude) {
        this.altitude = altitude;
    }

    /**
     * Prints the integer coordinates, not the double ones.
     */
    public String toString() {
        return "longitude=" + longitude + ", latitude=" + latitude + ", altitude=" + altitude;
    }
}
