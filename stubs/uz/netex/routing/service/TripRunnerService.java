/*
 * Plain stand-in for the separate trip-routing engine, which is not part of this code: it runs no
 * trips and only keeps, per vehicle, the routing points it is handed by
 * uz.netex.core.GPSUnitMap.sendToTripRouting. Written for this project from its caller.
 */
package uz.netex.routing.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uz.netex.routing.basic.TrackPoint;
import uz.netex.routing.basic.TrackPointList;

public class TripRunnerService {
	private final Map<Long, List<TrackPoint>> trackPointsByMobjectId = new HashMap<Long, List<TrackPoint>>();

	public synchronized void handle(TrackPointList trackPointList) {
		if (trackPointList != null) {
			for (TrackPoint trackPoint : trackPointList.getTrackPoints()) {
				List<TrackPoint> list = trackPointsByMobjectId.get(trackPoint.getMobjectId());
				if (list == null) {
					list = new ArrayList<TrackPoint>();
					trackPointsByMobjectId.put(trackPoint.getMobjectId(), list);
				}
				list.add(trackPoint);
			}
		}
	}

	/** The points handed for the vehicle so far, in the order they came; empty when none. */
	public synchronized List<TrackPoint> getTrackPointsByMobjectId(Long mobjectId) {
		List<TrackPoint> list = trackPointsByMobjectId.get(mobjectId);
		return list == null ? new ArrayList<TrackPoint>() : new ArrayList<TrackPoint>(list);
	}
}
