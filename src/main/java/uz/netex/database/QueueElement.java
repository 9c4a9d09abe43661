/*
 * Carries one of three payloads through a queue, with type telling the consumer which getter holds
 * the data.
 */
package uz.netex.database;

import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.LocationEntity;

public class QueueElement {
	public static final byte QUEUE_ELEMMENT_LOCATION = 1; // Location
	public static final byte QUEUE_ELEMMENT_TRACK_POINT = 2; // Track point list
	public static final byte QUEUE_ELEMMENT_GPS = 3; // GPSElement

	private LocationEntity locationEntity = null;
	private GPSTrackPointList gpsTrackPointList = null;
	private GPSElement gpsElement = null;
	/**
	 * Stays 0 until a setter runs; each setter sets its own constant but leaves the other payload
	 * fields unchanged, so after two setters type names only the last payload set.
	 */
	public byte type = 0;

	public LocationEntity getLocationEntity() {
		return locationEntity;
	}

	public void setLocationEntity(LocationEntity locationEntity) {
		this.locationEntity = locationEntity;
		this.type = QUEUE_ELEMMENT_LOCATION;
	}

	public GPSTrackPointList getGpsTrackPointList() {
		return gpsTrackPointList;
	}

	public void setGpsTrackPointList(GPSTrackPointList gpsTrackPointList) {
		this.gpsTrackPointList = gpsTrackPointList;
		this.type = QUEUE_ELEMMENT_TRACK_POINT;
	}

	public GPSElement getGpsElement() {
		return gpsElement;
	}

	public void setGpsElement(GPSElement gpsElement) {
		this.gpsElement = gpsElement;
		this.type = QUEUE_ELEMMENT_GPS;
	}
}
