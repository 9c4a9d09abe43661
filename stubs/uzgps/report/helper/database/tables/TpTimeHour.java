/*
 * Plain stand-in for the separate report engine, which is not part of this code: one stored point's
 * time and parsing time, as uz.netex.core.GPSUnitMap.sendToReportTimeHourUpdater fills it. Written
 * for this project from its caller.
 */
package uzgps.report.helper.database.tables;

import java.sql.Timestamp;

public class TpTimeHour {
	private Long mobjectId;
	private Timestamp timeLast;
	private Timestamp tpParsingDate;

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

	public Timestamp getTpParsingDate() {
		return tpParsingDate;
	}

	public void setTpParsingDate(Timestamp tpParsingDate) {
		this.tpParsingDate = tpParsingDate;
	}
}
