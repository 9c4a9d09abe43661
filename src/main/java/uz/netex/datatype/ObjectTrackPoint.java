/*
 * Extends a GPS track point with a unit id and an object id, and exposes flat accessors over its
 * two parts. Position, angle, speed, altitude, satellites and time go to the object returned by
 * getGpsElement(). The movement, engine, online and dat flags go to the object returned by
 * getIoData(). Only the two ids are stored here, and every other getter and setter reads or writes
 * through those parts. Both parts must therefore be present, for example set through
 * setGPSTrackPoint, before any of these accessors is called.
 */
package uz.netex.datatype;

import java.sql.Timestamp;

public class ObjectTrackPoint extends GPSTrackPoint{
    private int unitId=0;
    private int objectId=0;

    public ObjectTrackPoint() {

    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Takes the other point's GPS element and IO data through the inherited setters and leaves
     * unitId and objectId unchanged; a null argument throws NullPointerException.
     */
    public void setGPSTrackPoint(GPSTrackPoint gpsTrackPoint){
        setGpsElement(gpsTrackPoint.getGpsElement());
        setIoData(gpsTrackPoint.getIoData());
    }

    public short getAngle(){
        return getGpsElement().getAngle();
    }

    public void setAngle(short angle){getGpsElement().setAngle(angle);}

    public byte getSatellites(){
        return getGpsElement().getSatellites();
    }

    public void setSatellites(byte satellites){getGpsElement().setSatellites(satellites);}

    public Integer getSpeed() {             return getGpsElement().getSpeed();  }

    public void setSpeed(Integer speed) {
        getGpsElement().setSpeed(speed);;
    }

    public long getTimestamp() {   return getGpsElement().getTimestamp(); }

    public void setTimestamp(long timestamp) {
        getGpsElement().setTimestamp(timestamp);
    }

    public Timestamp getDate(){
        return getGpsElement().getDate();
    }

    /**
     * Prints only the GPS element, so unitId and objectId do not appear in the text.
     */
    public String toString(){
      return getGpsElement().toString();
    }

    public double getLongitude() {   return getGpsElement().getLongitude(); }

    public void setLongitude(double longitudeDouble) {
        getGpsElement().setLongitude(longitudeDouble);
    }

    public double getLatitude() {  return getGpsElement().getLatitude(); }

    public void setLatitude(double latitudeDouble) {
        getGpsElement().setLatitude(latitudeDouble);
    }

    public short getAltitude() {
        return getGpsElement().getAltitude();
    }

    public void setAltitude(short altitude) {
        getGpsElement().setAltitude(altitude);
    }



    public byte getMovement() {        return getIoData().getMovement();    }

    public void setMovement(byte movement) {
        getIoData().setMovement(movement);
    }


    public byte getEngineOn() {       return getIoData().getEngineOn();     }

    public void setEngineOn(byte engineOn) {
        getIoData().setEngineOn(engineOn);
    }

    public byte getOnline() {
        return  getIoData().getOnline();
    }
    public void setOnline(byte online) {
        getIoData().setOnline(online);;
    }

    public byte getDat() {
        return getIoData().getDat();

    }

    public void setDat(byte dat) {
        getIoData().setDat(dat);;
    }



}
