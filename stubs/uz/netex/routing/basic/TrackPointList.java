/*
 * Plain stand-in for the separate trip-routing engine, which is not part of this code: the batch
 * uz.netex.core.GPSUnitMap hands to TripRunnerService. Written for this project from its caller.
 */
package uz.netex.routing.basic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackPointList {
	private final List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();

	public void addTrackPoint(TrackPoint trackPoint) {
		trackPoints.add(trackPoint);
	}

	/** Puts the points in time order, oldest first. */
	public void sortList() {
		Collections.sort(trackPoints, new Comparator<TrackPoint>() {
			@Override
			public int compare(TrackPoint a, TrackPoint b) {
				return Long.compare(a.getTimestamp(), b.getTimestamp());
			}
		});
	}

	public List<TrackPoint> getTrackPoints() {
		return trackPoints;
	}
}
