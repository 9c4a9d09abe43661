/*
 * Plain stand-in for the separate report engine, which is not part of this code: the earliest point
 * time of a stored batch of one vehicle, as uz.netex.core.GPSUnitMap.sendToReportTimeUpdater fills
 * it. Written for this project from its caller.
 */
package uzgps.report.helper.database.tables;

import java.sql.Timestamp;

public class TpLastTime {
	private Long mobjectId;
	private Timestamp timeLast;

	public Long getMobjectId() {
		return mobjectId;
	}

	public void setMobjectId(Long mobjectId) {
		this.mobjectId = mobjectId;
	}

	public Timestamp getTimeLast() {
		return timeLast;
	}

	public void setTimeLast(Timestamp timeLast) {
		this.timeLast = timeLast;
	}
}
