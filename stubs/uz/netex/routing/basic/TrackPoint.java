/*
 * Plain stand-in for the separate trip-routing engine, which is not part of this code: a routing
 * point with the members uz.netex.core.GPSUnitMap.makeTrackPointList sets, and getters to read them.
 * Written for this project from its caller.
 */
package uz.netex.routing.basic;

public class TrackPoint {
	private Long id;
	private double latitude;
	private double longitude;
	private int angle;
	private int satellites;
	private Integer speed;
	private long timestamp;
	private Long gpsUnitId;
	private Long mobjectId;
	// GPSUnitMap fills the IO values of a new point without a null check.
	private IoData ioData = new IoData();

	public void setId(Long id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getGpsUnitId() {
		return gpsUnitId;
	}

	public void setGpsUnitId(Long gpsUnitId) {
		this.gpsUnitId = gpsUnitId;
	}

	public Long getMobjectId() {
		return mobjectId;
	}

	public void setMobjectId(Long mobjectId) {
		this.mobjectId = mobjectId;
	}

	public IoData getIoData() {
		return ioData;
	}
}
