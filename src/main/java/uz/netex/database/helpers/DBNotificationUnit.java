/*
 * Reads and writes rows of the uzgps_notification table through the shared DBCore's JDBC facade,
 * behind a lazily created singleton. Each query method checks its arguments, binds them by
 * position to a fixed or built-up SQL string and passes a row mapper that turns the result set
 * into NotificationUnit objects, a single time or a count. Time-window lookups raise a start time
 * that is too old, so they never look back further than a fixed span. The criteria search pairs a
 * page query with a page-count query that share the same filters and a page size of 20. A query
 * that throws SQLException is logged and returns null, while an insert returns an error code
 * instead.
 */
package uz.netex.database.helpers;

import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.common.Errors;
import uz.netex.database.DBCore;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.NotificationUnit;

public class DBNotificationUnit {
    private Logger log = Logger.getLogger(DBNotificationUnit.class);
    //Create instance
    private static DBNotificationUnit instance;
    //Data source
    private DBCore dbCore;

    /**
     * The data source is taken once here, so every method of the singleton uses the same DBCore
     * instance.
     */
    private DBNotificationUnit() {
        dbCore = DBCore.getInstance();
    }

    /**
     * Create singleton instance.
     */
    public static synchronized DBNotificationUnit getInstance() {
        // Because getInstance is synchronized, the null check and the creation happen together, so
        // concurrent first callers still share one instance.
        if (instance == null) {
            instance = new DBNotificationUnit();
        }
        return instance;
    }
    //insert query
    private static final String INSERT_NOTIFICATION = "INSERT INTO uzgps_notification("
            + "             n_contract_id, n_mobject_id, n_gpsunit_id,"
            + "             n_tp_id, n_tp_time,"
            + "             n_event_type, n_message_type, n_message_id,"
            + "             n_value_long, n_value_time, n_value_time2,"
            + "             n_value_str, n_value_str2, n_value_str3, n_value_str4,"
            + "             n_value_int,"
            + "             n_latitude, n_logitude,"
            + "             n_status, n_reg_date)"
            + "      VALUES (?, ?, ?, "
            + "             ?, ?, "
            + "             ?, ?, ?, "
            + "             ?, ?, ?, "
            + "             ?, ?, ?, ?, "
            + "             ?, "
            + "             ?, ?, "
            + "             ?, ?);";

    /**
     * initialization
     *
     * @return always 0
     */
    public int init() {
        return 0;
    }

    /**
     * get Notifications list
     *
     * @return List of NotificationUnit
     */
    public List<NotificationUnit> getNotificationList(Long pageNum, Long perPage) {
        // A null page means the first page. Pages are zero-based because the offset is page times
        // page size: page 2 with 100 per page binds LIMIT 100 OFFSET 200.
        if (pageNum == null) {
            pageNum = 0L;
        }
        if (perPage == null) {
            perPage = 100L;
        }
        try {
            // The array order must match the placeholders of SELECT_NOTIFICATION_LIST, with the
            // limit first and then the offset.
            return dbCore.getJdbcFacade().select(SELECT_NOTIFICATION_LIST, notificationRowMapper,
                            new Object[]{perPage, perPage * pageNum});
        } catch (SQLException e) {
            log.error(e);
        }
        // Null signals a failed query, since the mapper itself builds an empty list when no row
        // matches.
        return null;
    }

    /**
     * Only rows with status 'A' are listed, which is the status saveNotification fills in when
     * none is set.
     */
    private static final String SELECT_NOTIFICATION_LIST = "SELECT id, n_contract_id, n_mobject_id, n_gpsunit_id, n_tp_id, n_tp_time,"
            + "        n_event_type, n_message_type, n_message_id, n_value_long, n_value_time, n_value_time2,"
            + "        n_value_str, n_value_str2, n_value_str3, n_value_str4, n_value_int, n_status, n_latitude, n_logitude,"
            + "        n_reg_date   FROM uzgps_notification" + "  WHERE n_status = 'A'" + "  LIMIT ? OFFSET ?";

    /**
     * Every list query shares this mapper. It reads columns by name, so each query must select at
     * least these columns, and extra ones such as n_mod_date and n_exp_date are ignored. Per JDBC,
     * SQL NULL in a numeric column reads as 0 here, while null timestamps and strings stay null.
     */
    RowMapper<ArrayList<NotificationUnit>> notificationRowMapper = new RowMapper<ArrayList<NotificationUnit>>() {
        public ArrayList<NotificationUnit> doMapping(ResultSet resultSet) throws SQLException {
            // notification list
            ArrayList<NotificationUnit> notifications = new ArrayList<NotificationUnit>();
            // Consumes the whole result set and keeps the row order the query's ORDER BY gave.
            while (resultSet.next()) {
                NotificationUnit item = new NotificationUnit();
                item.setId(resultSet.getLong("id"));
                item.setContractId(resultSet.getLong("n_contract_id"));
                item.setMobjectId(resultSet.getLong("n_mobject_id"));
                item.setGpsunitId(resultSet.getLong("n_gpsunit_id"));
                item.setTpId(resultSet.getLong("n_tp_id"));
                item.setTpTime(resultSet.getTimestamp("n_tp_time"));
                item.setEventType(resultSet.getInt("n_event_type"));
                item.setMessageType(resultSet.getInt("n_message_type"));
                item.setMessageId(resultSet.getLong("n_message_id"));
                item.setValueLong(resultSet.getLong("n_value_long"));
                item.setValueTime(resultSet.getTimestamp("n_value_time"));
                item.setValueTime2(resultSet.getTimestamp("n_value_time2"));
                item.setValueStr(resultSet.getString("n_value_str"));
                item.setValueStr2(resultSet.getString("n_value_str2"));

                item.setValueStr3(resultSet.getString("n_value_str3"));
                item.setValueStr4(resultSet.getString("n_value_str4"));
                item.setValueInt(resultSet.getInt("n_value_int"));
                item.setStatus(resultSet.getString("n_status"));
                item.setLatitude(resultSet.getDouble("n_latitude"));
                // The table column is spelled n_logitude, and the insert and every select use that
                // same spelling.
                item.setLongitude(resultSet.getDouble("n_logitude"));
                item.setRegDate(resultSet.getTimestamp("n_reg_date"));
                notifications.add(item);
            }
            return notifications;
        }
    };
    // SELECT_NOTIFICATION_LIST_BY_MOBJECT_EVENT_LIMIT
    private static final String SELECT_NOTIFICATION_LIST_BY_MOBJECT_EVENT_LIMIT = "SELECT id, n_contract_id, n_mobject_id, n_gpsunit_id, n_tp_id, n_tp_time,"
            + "        n_event_type, n_message_type, n_message_id, n_value_long, n_value_time, n_value_time2,"
            + "        n_value_str, n_value_str2, n_value_str3, n_value_str4,"
            + "        n_value_int, n_status, n_reg_date, n_mod_date, n_exp_date,"
            + "        n_latitude, n_logitude" + "   FROM uzgps_notification" + "  WHERE n_mobject_id = ?"
            + "    AND n_event_type = ?" + "  ORDER BY n_value_time DESC LIMIT ?";

    /**
     * Returns up to limit notifications of one event type for one moving object, newest value time
     * first. If any argument is null it returns null without querying.
     */
    public List<NotificationUnit> getListByMobjectEventLimit(Long mobjectId, Integer eventType, Long limit) {
        if ((mobjectId == null) || (eventType == null) || (limit == null))
            return null;
        try {
            return dbCore.getJdbcFacade().select(
                            SELECT_NOTIFICATION_LIST_BY_MOBJECT_EVENT_LIMIT, notificationRowMapper,
                            new Object[]{mobjectId, eventType, limit});
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    private static final String SELECT_NOTIFICATION_LIST_BY_MOBJECT = "SELECT id, n_contract_id, n_mobject_id, n_gpsunit_id, n_tp_id, n_tp_time,"
            + "        n_event_type, n_message_type, n_message_id, n_value_long, n_value_time, n_value_time2,"
            + "        n_value_str, n_value_str2, n_value_str3, n_value_str4,"
            + "        n_value_int, n_status, n_reg_date, n_mod_date, n_exp_date,"
            + "        n_latitude, n_logitude" + "   FROM uzgps_notification" + "  WHERE n_mobject_id = ?"
            + "    AND n_value_time > ?" + "  ORDER BY n_value_time DESC LIMIT 100";

    /**
     * The time is in epoch milliseconds. Only rows with a value time strictly after it are
     * returned, newest first and at most 100 by the query's own limit.
     */
    public List<NotificationUnit> getListByMobjectTime(Long mobjectId, Long time) {
        if ((mobjectId == null) || (time == null))
            return null;
        try {
            Timestamp timeDate = new Timestamp(time);
            return dbCore.getJdbcFacade().select(SELECT_NOTIFICATION_LIST_BY_MOBJECT,
                            notificationRowMapper, new Object[]{mobjectId, timeDate});
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    public List<NotificationUnit> getListByMobjectListTime(List<MobjectBig> mobjectBigList, Long time) {
        if ((mobjectBigList == null) || (time == null))
            return null;
        // The SQL is built on each call because the IN list depends on the objects passed in.
        String queryNotificationListByMobjectList = "SELECT id, n_contract_id, n_mobject_id, n_gpsunit_id, n_tp_id, n_tp_time,"
                + "        n_event_type, n_message_type, n_message_id, n_value_long, n_value_time, n_value_time2,"
                + "        n_value_str, n_value_str2, n_value_str3, n_value_str4,"
                + "        n_value_int, n_status, n_reg_date, n_mod_date, n_exp_date,"
                + "        n_latitude, n_logitude" + "   FROM uzgps_notification ";
        // Starting the IN list with -1 keeps the SQL valid when the input is empty or holds only
        // null objects or ids. For example, ids 5 and 9 give "-1,5,9".
        String mobjectBigListString = "-1";
        for (MobjectBig mobjectBig : mobjectBigList) {
            // Null entries and entries without an id are skipped.
            if ((mobjectBig != null) && (mobjectBig.getId() != null))
                mobjectBigListString += "," + mobjectBig.getId();
        }
        queryNotificationListByMobjectList += " WHERE n_mobject_id in (" + mobjectBigListString + ") "
                + "   AND n_value_time > ? " + " ORDER BY n_value_time DESC" + " LIMIT 100";
        try {
            Timestamp timeDate = new Timestamp(time);
            Calendar yesterday = Calendar.getInstance(); // today
            yesterday.add(Calendar.DAY_OF_YEAR, -1); // yesterday
            // A start older than one day before now is raised to exactly one day ago, so a time
            // from a week back still only returns the last 24 hours. Newer starts are used as
            // given.
            if (timeDate.before(yesterday.getTime())) {
                timeDate.setTime(yesterday.getTimeInMillis());
            }
            // Only the time is bound, because the ids are already inside the SQL text.
            return dbCore.getJdbcFacade().select(queryNotificationListByMobjectList,
                            notificationRowMapper, new Object[]{timeDate});
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    private static final String SELECT_NOTIFICATION_LIST_BY_CONTRACT = "SELECT id, n_contract_id, n_mobject_id, n_gpsunit_id, n_tp_id, n_tp_time, "
            + "        n_event_type, n_message_type, n_message_id, n_value_long, n_value_time, n_value_time2,"
            + "        n_value_str, n_value_str2, n_value_str3, n_value_str4,"
            + "        n_value_int, n_status, n_reg_date, n_mod_date, n_exp_date,"
            + "        n_latitude, n_logitude" + "   FROM uzgps_notification" + "  WHERE n_contract_id = ?"
            + "    AND n_value_time > ?" + "  ORDER BY n_value_time desc LIMIT 100;";

    /**
     * Returns up to 100 notifications of a contract with a value time after the given epoch
     * milliseconds, newest first. A null argument returns null without querying.
     */
    public List<NotificationUnit> getNotificationUnitByContract(Long contractId, Long time) {
        if ((contractId == null) || (time == null))
            return null;
        try {
            Timestamp timeDate = new Timestamp(time);
            Calendar fiveMinutesAgo = Calendar.getInstance(); // now
            fiveMinutesAgo.add(Calendar.MINUTE, -5); // five minutes ago
            // Here the window is five minutes. A start from ten minutes ago is moved up to five
            // minutes ago, while one from two minutes ago is kept.
            if (timeDate.before(fiveMinutesAgo.getTime())) {
                timeDate.setTime(fiveMinutesAgo.getTimeInMillis());
            }
            return dbCore.getJdbcFacade().select(SELECT_NOTIFICATION_LIST_BY_CONTRACT,
                            notificationRowMapper, new Object[]{contractId, timeDate});
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    /**
     * MAX over no matching rows still yields one row holding NULL, which longRowMapper turns into
     * null.
     */
    private static final String SELECT_NOTIFICATION_LAST_TIME = " SELECT max(n_value_time) max_time   "
            + " FROM uzgps_notification  " + " WHERE n_contract_id = ? ";

    /**
     * Returns the newest value time of a contract as epoch milliseconds. It returns null when the
     * id is null, when the contract has no rows, or when the query fails.
     */
    public Long getLastTime(Long contractId) {
        if (contractId == null)
            return null;
        try {
            return dbCore.getJdbcFacade().select(SELECT_NOTIFICATION_LAST_TIME, longRowMapper,
                    new Object[]{contractId});
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    /**
     * The fourth placeholder takes a boolean. When it is true, the upper bound on n_tp_time is
     * bypassed, which is why callers may pass a null end date while isContinues is set. The start
     * bound is exclusive and the end bound inclusive.
     */
    private static final String SELECT_NOTIFICATION_LIST_BY_CRITERIA_CAPTIONS = "SELECT id, n_contract_id, n_mobject_id, n_gpsunit_id, n_tp_id, n_tp_time,"
            + "        n_event_type, n_message_type, n_message_id, n_value_long, n_value_time, n_value_time2,"
            + "        n_value_str, n_value_str2, n_value_str3, n_value_str4,"
            + "        n_value_int, n_status, n_reg_date, n_mod_date, n_exp_date,"
            + "        n_latitude, n_logitude" + "   FROM uzgps_notification" + "  WHERE n_status = 'A'"
            + "    AND n_event_type = ?" + "    AND n_tp_time > ?" + "    AND (n_tp_time <= ? or ? ) ";

    /**
     * This has the same filters as the captions query but counts rows. The counts match the listed
     * pages only while both WHERE clauses and their appended conditions stay the same.
     */
    private static final String SELECT_NOTIFICATION_LIST_BY_CRITERIA_PAGES = "SELECT count(*)" +
            "   FROM uzgps_notification" +
            "  WHERE n_status = 'A'" +
            "    AND n_event_type = ?" +
            "    AND n_tp_time > ?" +
            "    AND (n_tp_time <= ? or ? ) ";

    /**
     * Returns one page of 20 active notifications of one event type for the given moving objects,
     * newest track-point time first. Either contractId or userId must be non-null, but only
     * contractId narrows the query.
     */
    public List<NotificationUnit> getNotificationList(
            Long contractId, Long userId,
            Integer eventType,
            Timestamp startDate, Timestamp endDate, boolean isContinues,
            List<Long> mobjectIds, Integer page) {
        // The end date may be null only when isContinues is true, since the query then ignores it.
        if (((contractId == null) && (userId == null)) || (eventType == null) || (mobjectIds == null)
                || (startDate == null) || ((endDate == null) && (!isContinues)))
            return null;

        String query = SELECT_NOTIFICATION_LIST_BY_CRITERIA_CAPTIONS;
        // The appended clauses add no placeholders, so the bind order stays event type, start,
        // end, flag, limit, offset.
        if (contractId != null)
            query += " AND n_contract_id = " + contractId;
        // mobjectId
        String mobjectIdStr = " ( -1";
        // The list is seeded with -1 as in the other id lists: an empty list gives "( -1 )", and
        // ids 3 and 7 give "( -1 , 3 , 7 )".
        for (Long item : mobjectIds) {
            if (item != null)
                mobjectIdStr += " , " + item;
        }
        mobjectIdStr += " )";
        query += " AND n_mobject_id in " + mobjectIdStr;
        // for query paginations
        int pageNumLocal = 0;
        if (page != null) {
            pageNumLocal = page.intValue();
        }
        // The page size is fixed at 20 and must equal the one in getNotificationListPages for page
        // numbers to line up.
        Long perPageLocal = 20L;
        // append for order by numbers
        query += " ORDER BY n_tp_time DESC ";
        // Pages are zero-based. Page 1 binds LIMIT 20 OFFSET 20, and a null page gives the first
        // 20 rows.
        query += " LIMIT ? OFFSET ? ";
        try {
            return dbCore.getJdbcFacade().select(query, notificationRowMapper,
                            new Object[]{eventType, startDate, endDate, isContinues, perPageLocal,
                            perPageLocal * pageNumLocal});
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    /**
     * Counts the rows the criteria search would match and turns that into a number of 20-row
     * pages. It takes the same argument checks and filters as the page query.
     */
    public Long getNotificationListPages(
            Long contractId, Long userId,
            Integer eventType,
            Timestamp startDate, Timestamp endDate, boolean isContinues,
            List<Long> mobjectIds) {
        if (((contractId == null) && (userId == null)) || (eventType == null) || (mobjectIds == null)
                || (startDate == null) || ((endDate == null) && (!isContinues)))
            return null;

        String query = SELECT_NOTIFICATION_LIST_BY_CRITERIA_PAGES;
        if (contractId != null)
            query += " AND n_contract_id = " + contractId;
        // mobjectId
        String mobjectIdStr = " ( -1";
        for (Long item : mobjectIds) {
            if (item != null)
                mobjectIdStr += " , " + item;
        }
        mobjectIdStr += " )";
        query += " AND n_mobject_id in " + mobjectIdStr;
        // rows per page
        Long perPageLocal = 20L;
        try {
            Long rows = dbCore.getJdbcFacade().select(query, long0RowMapper,
                    new Object[]{eventType, startDate, endDate, isContinues});
            if (rows == null) {
                return null;
            }
            // The count is rounded up: 45 matching rows give ceil(45 / 20) = 3 pages, 40 give 2,
            // and 0 give 0.
            return (long) Math.ceil(rows.floatValue() / perPageLocal.longValue());
        } catch (SQLException e) {
            log.error(e);
        }
        return null;
    }

    /**
     * The method is synchronized on the singleton, so inserts run one at a time. It returns 0 on
     * success or when the notification is null, and Errors.ERR_NOTIFICATION_INSERT when the insert
     * throws.
     */
    public synchronized int saveNotification(NotificationUnit notification) {
        if (notification == null) {
            return 0;
        }
        try {
            // The registration date is the moment of insert, not a value taken from the
            // notification.
            Timestamp regDate = new Timestamp(System.currentTimeMillis());
            // A missing status is set to 'A' on the caller's own object. That makes the row
            // visible to the 'A' status filters of the list queries.
            if (notification.getStatus() == null) {
                notification.setStatus("A");
            }
            // The values are bound in the column order of INSERT_NOTIFICATION, so a column added
            // to one must be added to the other at the same position.
            dbCore.getJdbcFacade().insert(
                    INSERT_NOTIFICATION,
                    new Object[]{notification.getContractId(), notification.getMobjectId(), notification.getGpsunitId(),
                    notification.getTpId(), notification.getTpTime(), notification.getEventType(),
                    notification.getMessageType(), notification.getMessageId(), notification.getValueLong(),
                    notification.getValueTime(), notification.getValueTime2(), notification.getValueStr(),
                    notification.getValueStr2(), notification.getValueStr3(), notification.getValueStr4(),
                    notification.getValueInt(), notification.getLatitude(), notification.getLongitude(),
                    notification.getStatus(), regDate});
        } catch (SQLException ex) {
            return Errors.ERR_NOTIFICATION_INSERT;
        }
        return 0;
    }

    /**
     * Maps only the first row to one NotificationUnit, or returns null when the result set is
     * empty. Columns are handled the same way as in notificationRowMapper.
     */
    RowMapper<NotificationUnit> notificationUnitRowMapper = new RowMapper<NotificationUnit>() {
        public NotificationUnit doMapping(ResultSet resultSet) throws SQLException {
            // check if exist item
            if (resultSet.next()) {
                // item exist
                NotificationUnit item = new NotificationUnit();

                item.setId(resultSet.getLong("id"));
                item.setContractId(resultSet.getLong("n_contract_id"));
                item.setMobjectId(resultSet.getLong("n_mobject_id"));
                item.setGpsunitId(resultSet.getLong("n_gpsunit_id"));
                item.setTpId(resultSet.getLong("n_tp_id"));
                item.setTpTime(resultSet.getTimestamp("n_tp_time"));
                item.setEventType(resultSet.getInt("n_event_type"));
                item.setMessageType(resultSet.getInt("n_message_type"));
                item.setMessageId(resultSet.getLong("n_message_id"));
                item.setValueLong(resultSet.getLong("n_value_long"));
                item.setValueTime(resultSet.getTimestamp("n_value_time"));
                item.setValueTime2(resultSet.getTimestamp("n_value_time2"));
                item.setValueStr(resultSet.getString("n_value_str"));
                item.setValueStr2(resultSet.getString("n_value_str2"));

                item.setValueStr3(resultSet.getString("n_value_str3"));
                item.setValueStr4(resultSet.getString("n_value_str4"));
                item.setValueInt(resultSet.getInt("n_value_int"));
                item.setStatus(resultSet.getString("n_status"));
                item.setLatitude(resultSet.getDouble("n_latitude"));
                item.setLongitude(resultSet.getDouble("n_logitude"));
                item.setRegDate(resultSet.getTimestamp("n_reg_date"));

                return item;
            }
            return null;
        }
    };
    /**
     * Reads max_time from the first row as epoch milliseconds. It returns null when there is no
     * row or the maximum is NULL.
     */
    RowMapper<Long> longRowMapper = new RowMapper<Long>() {
        public Long doMapping(ResultSet resultSet) throws SQLException {
            // check if exist item
            if (resultSet.next()) {
                // item exist
                Timestamp timestamp = resultSet.getTimestamp("max_time");
                if (timestamp != null) {
                    return timestamp.getTime();
                }
            }
            return null;
        }
    };

    /**
     * Reads the first column of the first row as a long, which is what the count query produces.
     * It returns null only when no row comes back.
     */
    RowMapper<Long> long0RowMapper = new RowMapper<Long>() {
        public Long doMapping(ResultSet resultSet) throws SQLException {
            // check if exist item
            if (resultSet.next()) {
                // item exist
                return resultSet.getLong(1);
            }
            return null;
        }
    };



}
