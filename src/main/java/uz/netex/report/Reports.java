/*
 * Builds a general report for one tracked object over a time window. Reports is a lazily created
 * singleton. Its reportCommon method puts the id and dates on a new ReportCommonType, then reads
 * the object and its GPS unit through the DBSelector singleton. If track points exist for that
 * unit in the window, it sets a total time span and a percentage; otherwise those fields keep
 * their defaults.
 */
package uz.netex.report;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import uz.netex.common.Common;
import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.Mobject;
import uz.netex.report.datatypes.ReportCommonType;

/**
 * @Description: Report object
 *  */
public class Reports {

    private Logger log = Logger.getLogger(Reports.class);

    private static Reports instance;

    private Reports() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static Reports getInstance() {
        if (instance == null)
            instance = new Reports();

        return instance;
    }

    public ReportCommonType reportCommon(int mObjectId, Timestamp dateFrom, Timestamp dateTo) {

        ReportCommonType reportCommon = new ReportCommonType();

        reportCommon.setmObjectId(mObjectId);
        reportCommon.setDateFrom(dateFrom);
        reportCommon.setDateTo(dateTo);

        Mobject mobject = DBSelector.getInstance().getMobjectById(mObjectId);

        // With no matching object, the result carries only the id and the two dates, and every
        // text field stays empty.
        if (mobject != null) {

            reportCommon.setObjectName(mobject.getName());
            reportCommon.setMarkaName(mobject.getType());
            reportCommon.setPlateNumber(mobject.getPlateNumber());
            reportCommon.setDateFromStr(Common.getFromattedDateString(reportCommon.getDateFrom()));
            reportCommon.setDateToStr(Common.getFromattedDateString(reportCommon.getDateTo()));

            MobjectBig mobjectBig = DBSelector.getInstance().getMobjectBigById((long) mObjectId);
            // A missing MobjectBig leaves points null, so no time total is set.
            ArrayList<GPSTrackPoint> points = mobjectBig == null ? null
                    : DBSelector.getInstance().getReportPointsByDate(mobjectBig.getGpsUnitId().intValue(),
                    reportCommon.getDateFrom(),
                    reportCommon.getDateTo());
            if (points != null && points.size() > 0) {
                int pointsCount = points.size();
                // The span runs from the first point to the last, so it is only meaningful if the
                // list is in time order.
                Timestamp timeDifference = new Timestamp(points.get(pointsCount - 1).getTimestamp() - points.get(0).getTimestamp());
                String timeTotal = Common.getFromattedTimeDifference(timeDifference);
                long timeDifferencelong = timeDifference.getTime();
                // Integer division by 3,600,000 keeps whole hours: a span of 9,000,000 ms gives 2.
                timeDifferencelong = timeDifferencelong / (1000 * 60 * 60);
                // The whole hour count is put in front of the formatted difference text.
                timeTotal = timeDifferencelong + timeTotal;
                reportCommon.setTimeTotal(timeTotal);
                // Set to 100 whenever at least one point exists in the window.
                reportCommon.setPercentTotal(100);
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Report Common data: " + reportCommon);
        }

        return reportCommon;
    }
}
