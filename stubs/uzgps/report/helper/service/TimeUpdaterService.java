/*
 * Plain stand-in for the separate report engine, which is not part of this code: it rebuilds no
 * reports and only keeps, per vehicle, the TpLastTime records it is handed by
 * uz.netex.core.GPSUnitMap.sendToReportTimeUpdater. Written for this project from its caller.
 */
package uzgps.report.helper.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uzgps.report.helper.database.tables.TpLastTime;

public class TimeUpdaterService {
	private final Map<Long, List<TpLastTime>> handledByMobjectId = new HashMap<Long, List<TpLastTime>>();

	public synchronized void handle(TpLastTime tpLastTime) {
		if (tpLastTime != null) {
			List<TpLastTime> list = handledByMobjectId.get(tpLastTime.getMobjectId());
			if (list == null) {
				list = new ArrayList<TpLastTime>();
				handledByMobjectId.put(tpLastTime.getMobjectId(), list);
			}
			list.add(tpLastTime);
		}
	}

	/** The records handed for the vehicle so far, in the order they came; empty when none. */
	public synchronized List<TpLastTime> getHandledByMobjectId(Long mobjectId) {
		List<TpLastTime> list = handledByMobjectId.get(mobjectId);
		return list == null ? new ArrayList<TpLastTime>() : new ArrayList<TpLastTime>(list);
	}
}
