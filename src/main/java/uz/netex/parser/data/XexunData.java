/*
 * Holds one Xexun GPRMC report after XexunParser has converted the numbers and time: coordinates,
 * altitude, speed, course and power as Double, time as Date, while signal, alarm, imei and
 * satellites stay Strings. Boxed fields start null, so an unset value reads as null, while
 * validity starts false.
 */
package uz.netex.parser.data;

import java.util.Date;

/**
 * Fields of one Xexun GPRMC line as XexunParser reads them. speed is in knots as sent,
 * latitude/longitude in signed degrees, power in volts.
 */
public class XexunData {
    /**
     * serialNumber, phoneNumber, validity and alarm have setters only; outside this class they are
     * seen only through toString.
     */
    private String serialNumber = null;
    private String phoneNumber = null;
    private boolean validity = false;
    private Double latitude = null;
    private Double longitude = null;
    private Double altitude = null;
    /**
     * Knots, not converted here: 10.0 stands for 10 * 1.852 = 18.52 km/h.
     */
    private Double speed = null;
    private Double course = null;
    /**
     * The getter returns this stored Date object itself, so changing the returned Date changes
     * this record.
     */
    private Date time = null;
    private String signal = null;
    private String alarm = null;
    private String imei = null;
    /**
     * Satellite count kept as the String read, not parsed to a number.
     */
    private String satellites = null;
    private Double power = null;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getCourse() {
        return course;
    }

    public void setCourse(Double course) {
        this.course = course;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSatellites() {
        return satellites;
    }

    public void setSatellites(String satellites) {
        this.satellites = satellites;
    }

    public Double getPower() {
        return power;
    }

    public void setPower(Double power) {
        this.power = power;
    }

    @Override
    public String toString() {
        // Prints every field for logging; unset fields print as "null".
        return "XexunData{" + "serialNumber=" + serialNumber + ", phoneNumber=" + phoneNumber + ", validity=" + validity + ", latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + ", speed=" + speed + ", course=" + course + ", time=" + time + ", signal=" + signal + ", alarm=" + alarm + ", imei=" + imei + ", satellites=" + satellites + ", power=" + power + '}';
    }
}
