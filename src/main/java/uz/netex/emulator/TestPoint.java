/*
 * Test point whose GPS values all live in the element returned by the inherited getGpsElement.
 * Each overridden getter and setter here forwards to that element, so changes through either the
 * point or the element affect the same data. Only the IMEI is held in this class. Emulator reads
 * the position, altitude, angle, satellites, speed and IMEI to build a packet, and writes the
 * angle just before encoding.
 */
package uz.netex.emulator;

import java.sql.Timestamp;

import uz.netex.datatype.GPSTrackPoint;

public class TestPoint extends GPSTrackPoint {
	
	/**
	 * Starts as an empty string rather than null, so encode can take its length even if setImei
	 * was never called.
	 */
	private String imei = "";

	@Override
	public short getAngle() {
		return getGpsElement().getAngle();
	}

	@Override
	public void setAngle(short angle)
	{
		// Emulator stores the point's list index here before each encode.
		getGpsElement().setAngle(angle);
	}

	@Override
	public byte getSatellites() {
		return getGpsElement().getSatellites();
	}
	
	@Override
	public void setSatellites(byte val)
	{
		getGpsElement().setSatellites(val);
	}

	@Override
	public Integer getSpeed() {
		return getGpsElement().getSpeed();
	}
	
	@Override
	public void setSpeed(Integer val)
	{
		getGpsElement().setSpeed(val);
	}

	@Override
	public long getTimestamp() {
		return getGpsElement().getTimestamp();
	}
	
	@Override
	public void setTimestamp(long val)
	{
		getGpsElement().setTimestamp(val);
	}

	@Override
	public Timestamp getDate() {
		return getGpsElement().getDate();
	}
	
	@Override
	public String toString() {
		return getGpsElement().toString();
	}
	@Override
	public int getLongitudeInt() {
		return getGpsElement().getLongitudeInt();
	}
	
	@Override
	public void setLongitudeInt(int value)
	{
		getGpsElement().setLongitudeInt(value);
	}
	
	@Override
	public double getLongitude() {
		return getGpsElement().getLongitude();
	}
	
	@Override
	public void setLongitude(double value)
	{
		getGpsElement().setLongitude(value);
	}

	@Override
	public int getLatitudeInt() {
		return getGpsElement().getLatitudeInt();
	}
	
	@Override
	public void setLatitudeInt(int value)
	{
		getGpsElement().setLatitudeInt(value);
	}
	
	@Override
	public double getLatitude() {
		return getGpsElement().getLatitude();
	}
	
	@Override
	public void setLatitude(double value)
	{
		getGpsElement().setLatitude(value);
	}
	
	@Override
	public short getAltitude() {
		return getGpsElement().getAltitude();
	}
	
	@Override
	public void setAltitude(short value)
	{
		getGpsElement().setAltitude(value);
	}

	public void setImei(String imei)
	{
		this.imei = imei;
	}

	public String getImei()
	{
		return this.imei;
	}

}
