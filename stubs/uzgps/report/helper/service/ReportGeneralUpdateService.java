/*
 * Plain stand-in for the separate report engine, which is not part of this code: it rebuilds no
 * reports and only keeps, per vehicle, the TpTimeHour records it is handed by
 * uz.netex.core.GPSUnitMap.sendToReportTimeHourUpdater. Written for this project from its caller.
 */
package uzgps.report.helper.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uzgps.report.helper.database.tables.TpTimeHour;

public class ReportGeneralUpdateService {
	private final Map<Long, List<TpTimeHour>> handledByMobjectId = new HashMap<Long, List<TpTimeHour>>();

	public synchronized void handle(TpTimeHour tpTimeHour) {
		if (tpTimeHour != null) {
			List<TpTimeHour> list = handledByMobjectId.get(tpTimeHour.getMobjectId());
			if (list == null) {
				list = new ArrayList<TpTimeHour>();
				handledByMobjectId.put(tpTimeHour.getMobjectId(), list);
			}
			list.add(tpTimeHour);
		}
	}

	/** The records handed for the vehicle so far, in the order they came; empty when none. */
	public synchronized List<TpTimeHour> getHandledByMobjectId(Long mobjectId) {
		List<TpTimeHour> list = handledByMobjectId.get(mobjectId);
		return list == null ? new ArrayList<TpTimeHour>() : new ArrayList<TpTimeHour>(list);
	}
}
