/*
 * Reads and writes SMS records for incoming and outgoing messages, and adds rows to the inbound
 * and outbound message tables. A single shared instance comes from getInstance, and every
 * statement runs through the JDBC facade of the DBCore instance it holds. Reads turn rows into
 * SmsIn or SmsOut lists through the row mapper fields. Writes return 0 on success or when input is
 * missing, and an Errors code when the facade throws SQLException. The per-mobject message history
 * uses a fixed page size of 20 in both the list method and the page count method, so the two must
 * be changed together.
 */
package uz.netex.database.helpers;

import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.common.Errors;
import uz.netex.database.DBCore;
import uz.netex.dbtables.SmsBound;
import uz.netex.dbtables.SmsIn;
import uz.netex.dbtables.SmsOut;

public class DBSmsc {

    /**
     * Each instance has its own logger, but getInstance allows only one instance, so there is a
     * single logger in practice.
     */
    private Logger log = Logger.getLogger(DBSmsc.class);
    private static DBSmsc instance = null;
    private DBCore dbCore;

    /**
     * The constructor is private so that getInstance is the only way to get an instance; DBCore
     * must already be obtainable when the first call is made.
     */
    private DBSmsc() {
        dbCore = DBCore.getInstance();
    }

    /**
     * Synchronized lazy creation, so threads that call this at the same time still share a single
     * instance.
     */
    public static synchronized DBSmsc getInstance() {
        if (instance == null) {
            instance = new DBSmsc();
        }
        return instance;
    }

    /**
     * Does no work and always returns 0, so callers can treat it as an initialization step that
     * cannot fail.
     */
    public int init() {
        return 0;
    }


    //SMS IN

    private static final String SELECT_SMS_IN_BY_ID =
            "SELECT id, s_message_id, s_message, s_src_addr, s_dest_addr, s_datacoding,"
                    + "        s_packet, s_cmd_len, s_cmd_status, s_seq_num, s_status, s_reg_date,"
                    + "        s_mod_date, s_exp_date"
                    + "   FROM uzgps_sms_in"
                    + "  WHERE s_status = 'A'"
                    + "  LIMIT ? OFFSET ?";

    /**
     * Pages are counted from zero: the offset is pageNum times perPage, so pageNum 3 with perPage
     * 100 binds LIMIT 100 OFFSET 300. A null pageNum becomes 0 and a null perPage becomes 100. The
     * method returns null only when the query throws; the error is logged and not rethrown.
     */
    public List<SmsIn> getSmsInList(Long pageNum, Long perPage) {

        Long pageNumLocal = pageNum;
        Long perPageLocal = perPage;
        List<SmsIn> smsInList = null;

        if (pageNumLocal == null) {
            pageNumLocal = 0L;
        }

        if (perPageLocal == null) {
            perPageLocal = 100L;
        }

        try {

            // The LIMIT value is bound first and the offset second, in the order of the
            // placeholders in the query.
            smsInList = dbCore.getJdbcFacade().select(SELECT_SMS_IN_BY_ID, smsInRowMapper, perPageLocal, pageNumLocal * perPageLocal);

        } catch (SQLException e) {
            log.error(e);
        }

        return smsInList;

    }

    /**
     * This is an instance field, so it is set during construction, before any method can use it.
     * It reads every remaining row, and an empty result gives an empty list rather than null.
     */
    RowMapper<ArrayList<SmsIn>> smsInRowMapper = new RowMapper<ArrayList<SmsIn>>() {

        @Override
        public ArrayList<SmsIn> doMapping(ResultSet resultSet) throws SQLException {

            ArrayList<SmsIn> smsInList = new ArrayList<>();
            SmsIn item;

            while (resultSet.next()) {
                item = new SmsIn();
                item.setId(resultSet.getLong("id"));
                item.setMessageId(resultSet.getString("s_message_id"));
                item.setMessage(resultSet.getString("s_message"));
                item.setSrcAddr(resultSet.getString("s_src_addr"));
                item.setDestAddr(resultSet.getString("s_dest_addr"));
                // By the JDBC rules, getByte, getInt and getLong return 0 for an SQL NULL, so
                // numeric columns that are null show up as 0 and not as null.
                item.setDatacoding(resultSet.getByte("s_datacoding"));
                item.setPacket(resultSet.getBytes("s_packet"));
                item.setCmdLen(resultSet.getInt("s_cmd_len"));
                item.setCmdStatus(resultSet.getInt("s_cmd_status"));
                item.setSeqNum(resultSet.getInt("s_seq_num"));
                item.setStatus(resultSet.getString("s_status"));
                item.setRegDate(resultSet.getTimestamp("s_reg_date"));
                item.setModDate(resultSet.getTimestamp("s_mod_date"));
                item.setExpDate(resultSet.getTimestamp("s_exp_date"));

                smsInList.add(item);
            }

            return smsInList;
        }
    };

    private static final String INSERT_SMS_IN =
            "INSERT INTO uzgps_sms_in("
                    + "          s_message_id, s_message,"
                    + "          s_src_addr, s_dest_addr, s_datacoding,"
                    + "          s_packet, s_cmd_len, s_cmd_status, s_seq_num,"
                    + "          s_status, s_reg_date)"
                    + "  VALUES (?, ?,"
                    + "          ?, ?, ?,"
                    + "          ?, ?, ?, ?,"
                    + "          ?, ?);";

    /**
     * Sets the sequence number and status of one row found by id, and stamps the modification
     * time.
     */
    private static final String UPDATE_SMS_IN_SN_STATUS =
            " UPDATE uzgps_sms_in "
                    + "    SET s_seq_num  = ? , "
                    + "        s_status   = ? ,"
                    + "        s_mod_date = ? "
                    + "  WHERE id = ? ;";

    /**
     * For saving to DB
     */
    public int saveSmsIn(SmsIn smsIn) {

        // A null message skips the database and still returns 0, the same value as a successful
        // insert.
        if (smsIn != null) {

            try {
                // The bind arguments follow the column order of INSERT_SMS_IN, eleven values in
                // all, so any change to the column list must change this list too.
                dbCore.getJdbcFacade().insert(
                        INSERT_SMS_IN,
                        smsIn.getMessageId(), smsIn.getMessage(), smsIn.getSrcAddr(), smsIn.getDestAddr(),
                        smsIn.getDatacoding(), smsIn.getPacket(), smsIn.getCmdLen(), smsIn.getCmdStatus(),
                        smsIn.getSeqNum(), smsIn.getStatus(), smsIn.getRegDate());

            } catch (SQLException ex) {
                // The SQLException is turned into an error code and is neither logged nor
                // rethrown.
                return Errors.ERR_SMS_IN_INSERT;
            }
        }

        return 0;
    }

    /**
     * All of id, status and seqNum must be non-null; if any is missing nothing is written and the
     * method returns 0.
     */
    public int updateSmsInSnStatus(SmsIn smsIn) {

        if ((smsIn != null)
                && (smsIn.getId() != null)
                && (smsIn.getStatus() != null)
                && (smsIn.getSeqNum() != null)) {
            try {
                // The modification time is taken from the clock at call time, not from the object,
                // and the values follow the order seq_num, status, mod_date, id.
                dbCore.getJdbcFacade().insert(
                        UPDATE_SMS_IN_SN_STATUS,
                        smsIn.getSeqNum(), smsIn.getStatus(), new Timestamp(System.currentTimeMillis()), smsIn.getId());
            } catch (SQLException ex) {
                return Errors.ERR_SMS_IN_UPDATE;
            }
        }
        return 0;
    }


    // SMS OUT
    private static final String SELECT_SMS_OUT_BY_LIMIT =
            "SELECT id, s_message, s_src_addr, s_dest_addr, s_seq_num, s_mobject_id,"
                    + "        s_unit_id, s_status, s_reg_date, s_mod_date, s_exp_date"
                    + "   FROM uzgps_sms_out"
                    + "  WHERE s_status = 'A'"
                    + "  LIMIT ? OFFSET ?";

    /**
     * Uses the same paging rules as getSmsInList: a null page gives 0, a null size gives 100, and
     * the offset is page times size. It returns null only if the query throws.
     */
    public List<SmsOut> getSmsOutList(Long pageNum, Long perPage) {

        Long pageNumLocal = pageNum;
        Long perPageLocal = perPage;
        List<SmsOut> smsOutList = null;

        if (pageNumLocal == null) {
            pageNumLocal = 0L;
        }

        if (perPageLocal == null) {
            perPageLocal = 100L;
        }

        try {
            // The query text and the limit and offset values are logged at info level on every
            // call.
            log.info("query: " + SELECT_SMS_OUT_BY_LIMIT + " perPageLocal: " + perPageLocal + " perPageLocal * pageNumLocal: " + perPageLocal * pageNumLocal);
            smsOutList = dbCore.getJdbcFacade().select(SELECT_SMS_OUT_BY_LIMIT, smsOutRowMapper, perPageLocal, pageNumLocal * perPageLocal);

        } catch (SQLException e) {
            log.error(e);
        }

        return smsOutList;

    }

    /**
     * This mapper is shared by every outgoing-message read in this class, so all of those queries
     * must select the same eleven columns.
     */
    RowMapper<ArrayList<SmsOut>> smsOutRowMapper = new RowMapper<ArrayList<SmsOut>>() {

        @Override
        public ArrayList<SmsOut> doMapping(ResultSet resultSet) throws SQLException {

            ArrayList<SmsOut> smsOutList = new ArrayList<>();
            SmsOut item;

            while (resultSet.next()) {
                item = new SmsOut();
                item.setId(resultSet.getLong("id"));
                item.setMessage(resultSet.getString("s_message"));
                item.setSrcAddr(resultSet.getString("s_src_addr"));
                item.setDestAddr(resultSet.getString("s_dest_addr"));
                item.setSeqNum(resultSet.getInt("s_seq_num"));
                // A null s_mobject_id or s_unit_id becomes 0 because getLong is used.
                item.setMobjectId(resultSet.getLong("s_mobject_id"));
                item.setGpsUnitId(resultSet.getLong("s_unit_id"));
                item.setStatus(resultSet.getString("s_status"));
                item.setRegDate(resultSet.getTimestamp("s_reg_date"));
                item.setModDate(resultSet.getTimestamp("s_mod_date"));
                item.setExpDate(resultSet.getTimestamp("s_exp_date"));

                smsOutList.add(item);
            }

            return smsOutList;
        }
    };

    private static final String INSERT_SMS_OUT =
            "INSERT INTO uzgps_sms_out( "
                    + "            s_message, s_src_addr, s_dest_addr, s_seq_num, "
                    + "            s_mobject_id, s_unit_id, "
                    + "            s_status, s_reg_date) "
                    + "    VALUES (?, ?, ?, ?, "
                    + "            ?, ?, "
                    + "            ?, ?);";

    private static final String UPDATE_SMS_OUT_SN_STATUS =
            " UPDATE uzgps_sms_out "
                    + "    SET s_seq_num  = ? , "
                    + "        s_status   = ? ,"
                    + "        s_mod_date = ? "
                    + "  WHERE id = ? ;";

    /**
     * Changes status and modification time on every row that has the given sequence number, not
     * just on one row.
     */
    private static final String UPDATE_SMS_OUT_BY_SEQ_NUM =
            " UPDATE uzgps_sms_out "
                    + "    SET s_status = ? , "
                    + "        s_mod_date = ? "
                    + "  WHERE s_seq_num = ? ;";

    /**
     * For saving to DB
     */
    public int saveSmsOut(SmsOut smsOut) {

        if (smsOut != null) {

            try {
                dbCore.getJdbcFacade().insert(
                        INSERT_SMS_OUT,
                        smsOut.getMessage(), smsOut.getSrcAddr(), smsOut.getDestAddr(), smsOut.getSeqNum(),
                        smsOut.getMobjectId(), smsOut.getGpsUnitId(),
                        smsOut.getStatus(), smsOut.getRegDate());
            } catch (SQLException ex) {
                // A failed insert is logged only at info level and without the exception, then
                // mapped to the outgoing insert error code.
                log.info("SAVE ERROR: " + "Saved to DB: ");
                return Errors.ERR_SMS_OUT_INSERT;
            }
        }
        return 0;
    }


    /**
     * Works like updateSmsInSnStatus but on the outgoing table: if id, status or seqNum is null,
     * nothing is written and 0 is returned.
     */
    public int updateSmsOutSnStatus(SmsOut smsOut) {

        if ((smsOut != null)
                && (smsOut.getId() != null)
                && (smsOut.getStatus() != null)
                && (smsOut.getSeqNum() != null)) {
            try {
                dbCore.getJdbcFacade().insert(
                        UPDATE_SMS_OUT_SN_STATUS,
                        smsOut.getSeqNum(), smsOut.getStatus(), new Timestamp(System.currentTimeMillis()), smsOut.getId());
            } catch (SQLException ex) {
                return Errors.ERR_SMS_OUT_UPDATE;
            }
        }
        return 0;
    }


    /**
     * Only positive sequence numbers are used; 0, negative values or a null status skip the update
     * and return 0.
     */
    public int updateSmsOutBySeqNum(int seqNum, String status) {

        if ((seqNum > 0)
                && (status != null)) {
            try {
                dbCore.getJdbcFacade().insert(
                        UPDATE_SMS_OUT_BY_SEQ_NUM,
                        status, new Timestamp(System.currentTimeMillis()), seqNum);
            } catch (SQLException ex) {
                return Errors.ERR_SMS_OUT_UPDATE;
            }
        }
        return 0;
    }

    /**
     * Returns the newest sent rows (status 'S') for one mobject, ordered by registration date
     * descending, up to the limit.
     */
    private static final String SELECT_SMS_OUT_BY_MOBJECT_ID_LIMIT =
            "SELECT id, s_message, s_src_addr, s_dest_addr, s_seq_num, s_mobject_id,"
                    + "        s_unit_id, s_status, s_reg_date, s_mod_date, s_exp_date"
                    + "   FROM uzgps_sms_out"
                    + "  WHERE s_status = 'S'"
                    + "    AND s_mobject_id = ?"
                    + "  ORDER BY s_reg_date DESC"
                    + " LIMIT ? ";

    /**
     * The same query with one more condition, keeping only rows registered strictly after the
     * given time.
     */
    private static final String SELECT_SMS_OUT_BY_MOBJECT_ID_TIME =
            "SELECT id, s_message, s_src_addr, s_dest_addr, s_seq_num, s_mobject_id,"
                    + "        s_unit_id, s_status, s_reg_date, s_mod_date, s_exp_date"
                    + "   FROM uzgps_sms_out"
                    + "  WHERE s_status = 'S'"
                    + "    AND s_mobject_id = ?"
                    + "    AND s_reg_date > ?"
                    + "  ORDER BY s_reg_date DESC"
                    + " LIMIT ? ";

    /**
     * Both arguments are required and null is returned if either is missing. The limit is passed
     * through as given, with no upper cap.
     */
    public List<SmsOut> getSmsOutListByMobject(Long mobjectId, Long limit) {

        if ((mobjectId != null)
                && (limit != null)) {

            try {

                return dbCore.getJdbcFacade().select(SELECT_SMS_OUT_BY_MOBJECT_ID_LIMIT, smsOutRowMapper, mobjectId, limit);

            } catch (SQLException e) {
                log.error(e);
            }
        }

        return null;
    }

    /**
     * The time is epoch milliseconds and becomes a Timestamp for the strictly-after filter. A null
     * limit, or one above 1000, becomes 1000, so 5000 is reduced to 1000 and 50 is kept.
     */
    public List<SmsOut> getSmsOutListByMobjectTime(Long mobjectId, Long time, Long limit) {

        if ((mobjectId != null)
                && (time != null)) {

            // The cap reassigns the parameter, so the value bound below is always at most 1000.
            if ((limit == null)
                    || (limit > 1000L)) {
                limit = 1000L;
            }

            try {

                Timestamp timeDate = new Timestamp(time);
                return dbCore.getJdbcFacade().select(SELECT_SMS_OUT_BY_MOBJECT_ID_TIME, smsOutRowMapper, mobjectId, timeDate, limit);

            } catch (SQLException e) {
                log.error(e);
            }
        }

        return null;
    }

    /**
     * The third placeholder is a boolean: when it is true, the upper date bound is ignored and
     * every row after the start date matches.
     */
    private static final String SELECT_SMS_OUT_BY_CRITERIA_CAPTIONS =
            "SELECT id, s_message, s_src_addr, s_dest_addr, s_seq_num, s_mobject_id,"
                    + "        s_unit_id, s_status, s_reg_date, s_mod_date, s_exp_date"
                    + "   FROM uzgps_sms_out"
                    + "  WHERE s_status = 'S'"
                    + "    AND s_reg_date > ?"
                    + "    AND (s_reg_date <= ? or ? ) ";

    private static final String SELECT_SMS_OUT_BY_CRITERIA_CAPTIONS_ALL_STATUS =
            "SELECT id, s_message, s_src_addr, s_dest_addr, s_seq_num, s_mobject_id,"
                    + "        s_unit_id, s_status, s_reg_date, s_mod_date, s_exp_date"
                    + "   FROM uzgps_sms_out"
                    + "  WHERE s_reg_date > ?"
                    + "    AND (s_reg_date <= ? or ? ) ";

    private static final String SELECT_SMS_OUT_BY_CRITERIA_PAGES =
            "SELECT count(*) "
                    + "  FROM uzgps_sms_out"
                    + "  WHERE s_status = 'S'"
                    + "    AND s_reg_date > ?"
                    + "    AND (s_reg_date <= ? or ? ) ";

    private static final String SELECT_SMS_OUT_BY_CRITERIA_PAGES_ALL_STATUS =
            "SELECT count(*) "
                    + "  FROM uzgps_sms_out"
                    + "  WHERE s_reg_date > ?"
                    + "    AND (s_reg_date <= ? or ? ) ";

    /**
     * Needs the id list, the start date, and either an end date or isContinues set to true;
     * otherwise it returns null. Page numbers are zero-based with 20 rows each, so page 2 binds
     * LIMIT 20 OFFSET 40, and a null page means page 0. The query used places no condition on
     * status.
     */
    public List<SmsOut> getSmsOutListForMessage(Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds, Integer page) {

        if ((mobjectIds != null)
                && (startDate != null)
                && ((endDate != null) || isContinues)) {

            // The id filter and the ordering are added as text to this base query, and the date
            // placeholders are bound below.
            String query = SELECT_SMS_OUT_BY_CRITERIA_CAPTIONS_ALL_STATUS;

            // -1 keeps the IN list non-empty
            String mobjectIdStr = " ( -1";
            // Null entries are skipped, so the ids 5, null and 9 produce ( -1 , 5 , 9 ), and an
            // empty list produces ( -1 ).
            for (Long item : mobjectIds) {
                if (item != null) {
                    mobjectIdStr += " , " + item;
                }
            }
            mobjectIdStr += " )";

            query += " AND s_mobject_id IN " + mobjectIdStr;

            int pageNumLocal = 0;
            if (page != null) {
                pageNumLocal = page;
            }

            // fixed page size
            Long perPageLocal = 20L;

            query += " ORDER BY s_reg_date DESC ";

            query += " LIMIT ? OFFSET ? ";

            try {
                // The endDate is bound twice in effect through one argument; when it is null and
                // isContinues is true, the OR lets the row through whatever the comparison gives.
                return dbCore.getJdbcFacade().select(query, smsOutRowMapper, startDate, endDate, isContinues, perPageLocal, pageNumLocal * perPageLocal);

            } catch (SQLException e) {
                log.error(e);
            }
        }

        return null;
    }

    /**
     * Number of 20-row pages of outgoing messages matching the criteria.
     */
    public Long getSmsOutListForMessagePages(Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds) {

        if ((mobjectIds != null)
                && (startDate != null)
                && ((endDate != null) || isContinues)) {

            // Counts rows with the same filters as getSmsOutListForMessage, without status
            // filtering, so the page total matches what the list method pages through.
            String query = SELECT_SMS_OUT_BY_CRITERIA_PAGES_ALL_STATUS;

            // -1 keeps the IN list non-empty
            String mobjectIdStr = " ( -1";
            for (Long item : mobjectIds) {
                if (item != null) {
                    mobjectIdStr += " , " + item;
                }
            }
            mobjectIdStr += " )";

            // The IN list is built exactly as in the list method, so the count and the pages cover
            // the same set of mobjects.
            query += " AND s_mobject_id IN " + mobjectIdStr;

            // fixed page size
            Long perPageLocal = 20L;

            try {
                // The count comes back as a single Long through long0RowMapper; if no row comes
                // back, the result is null and the method falls through to 0.
                Long rows = dbCore.getJdbcFacade().select(query, long0RowMapper, startDate, endDate, isContinues);

                if (rows != null) {
                    // Rounds up: 45 rows gives 45 / 20 = 2.25, which becomes 3 pages, and 0 rows
                    // gives 0 pages.
                    return (long) Math.ceil(((float) rows) / perPageLocal);
                }

            } catch (SQLException e) {
                log.error(e);
            }
        }

        // Returned both for missing arguments and after a logged query failure, so a caller cannot
        // tell those apart from an empty result.
        return 0L;
    }

    /**
     * Reads only the first column of the first row. It returns null when there are no rows, and 0
     * when the value is SQL NULL.
     */
    RowMapper<Long> long0RowMapper = new RowMapper<Long>() {

        @Override
        public Long doMapping(ResultSet resultSet) throws SQLException {

            if (resultSet.next()) {

                return resultSet.getLong(1);
            }

            return null;
        }
    };

    private static final String INSERT_SMS_INBOUND =
            "INSERT INTO uzgps_sms_inbound( "
                    + "            s_message, s_src_addr, s_dest_addr, s_time, "
                    + "            s_mobject_id, s_gpsunit_id, s_status, s_reg_date) "
                    + "    VALUES (?, ?, ?, ?, "
                    + "            ?, ?, ?, ?);";

    /**
     * The status is always written as 'A' and the registration date is the current time, while the
     * message's own time goes into s_time. A null message returns 0 without writing anything.
     */
    public int saveSmsInbound(SmsBound smsBound) {

        if (smsBound != null) {

            try {
                dbCore.getJdbcFacade().insert(
                        INSERT_SMS_INBOUND,
                        smsBound.getMessage(),
                        smsBound.getSrcAddress(), smsBound.getDestAddress(),
                        smsBound.getTime(),
                        smsBound.getMobjectId(), smsBound.getGpsunitId(),
                        "A", new Timestamp(System.currentTimeMillis()));


            } catch (SQLException ex) {
                return Errors.ERR_SMS_INBOUND_INSERT;
            }
        }
        return 0;
    }


    /**
     * This has the same columns as the inbound insert, but it targets the outbound table.
     */
    private static final String INSERT_SMS_OUTBOUND =
            "INSERT INTO uzgps_sms_outbound( "
                    + "            s_message, s_src_addr, s_dest_addr, s_time, "
                    + "            s_mobject_id, s_gpsunit_id, s_status, s_reg_date) "
                    + "    VALUES (?, ?, ?, ?, "
                    + "            ?, ?, ?, ?);";

    /**
     * Mirrors saveSmsInbound against the outbound table and returns its own error code when the
     * insert fails.
     */
    public int saveSmsOutbound(SmsBound smsBound) {

        if (smsBound != null) {

            try {
                dbCore.getJdbcFacade().insert(
                        INSERT_SMS_OUTBOUND,
                        smsBound.getMessage(),
                        smsBound.getSrcAddress(), smsBound.getDestAddress(),
                        smsBound.getTime(),
                        smsBound.getMobjectId(), smsBound.getGpsunitId(),
                        "A", new Timestamp(System.currentTimeMillis()));


            } catch (SQLException ex) {
                return Errors.ERR_SMS_OUTBOUND_INSERT;
            }
        }
        return 0;
    }
}
