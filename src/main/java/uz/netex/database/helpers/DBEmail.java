/*
 * Persists the outgoing e-mail queue held in uzgps_email_out: it pages through active messages,
 * inserts new ones and changes a message's status. A lazily created shared instance holds the
 * DBCore handle and logs once when it is first built. Reads return null when the query throws, and
 * the two writes return 0 unless an SQLException turns into an Errors code. A status set through
 * updateEmailOutStatus to anything other than 'A' removes the message from later pages, since the
 * list query reads only status 'A'.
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
import uz.netex.database.tables.EmailOut;

public class DBEmail {

    private Logger log;

    private static DBEmail instance = null;
    private DBCore dbCore;

    // region for SQL queries
    private  final static String SELECT_EMAIL_LIST
            = "SELECT id, e_from_email, e_to_email, e_cc_email, e_bcc_email, e_subject, " +
            "     e_message, e_sendtime, e_mobject_id, e_unit_id, e_status, e_reg_date, " +
            "     e_mod_date, e_exp_date " +
            "     FROM uzgps_email_out " +
            " WHERE e_status = 'A' " +
            " ORDER BY id " +
            " LIMIT ? OFFSET ?";
    // endregion

    private DBEmail() {
        log = Logger.getLogger(DBEmail.class);

        dbCore = DBCore.getInstance();

        log.info("DBEmail started");

    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance and log the
     * startup message once.
     */
    synchronized public static DBEmail getInstance() {
        if (instance == null) {
            instance = new DBEmail();
        }
        return instance;
    }

    public int init() {

        return 0;
    }

    /**
     * Returns one page of active outgoing e-mails; a missing page number means 0,
     * a missing page size means 100.
     */
    public List<EmailOut> getEmailOutList(Long pageNum, Long perPage) {
        Long pageNumLocal = pageNum;
        Long perPageLocal = perPage;

        if(pageNumLocal == null) pageNumLocal = 0L;
        if(perPageLocal == null) perPageLocal = 100L;

        try {
            // Binds perPage as LIMIT and perPage*pageNum as OFFSET. For example, pageNum 2 with
            // the default 100 per page skips 200 rows and returns rows 201 to 300 in id order, so
            // pages count from 0.
            return dbCore.getJdbcFacade().select(SELECT_EMAIL_LIST,
                    emailOutRowMapper,
                    perPageLocal, perPageLocal*pageNumLocal);
        }
        catch (SQLException e) {
            log.error(e);
            return null;
        }
    }

    // row mapper -----------------------------------------------------------------

    RowMapper<ArrayList<EmailOut>> emailOutRowMapper = new RowMapper<ArrayList<EmailOut>>() {
        @Override
        public ArrayList<EmailOut> doMapping(ResultSet resultSet) throws SQLException {
            // Collects every row of the page; an empty page gives an empty list, not null. An
            // SQLException thrown while reading propagates to the caller's catch, which returns
            // null.
            ArrayList<EmailOut> emailOutList = new ArrayList<EmailOut>();
            while (resultSet.next()) {
                EmailOut item = new EmailOut();
                item.setId(resultSet.getLong("id"));
                item.setFromEmail(resultSet.getString("e_from_email"));
                item.setToEmail(resultSet.getString("e_to_email"));
                item.setCcEmail(resultSet.getString("e_cc_email"));
                item.setBccEmail(resultSet.getString("e_bcc_email"));
                item.setSubject(resultSet.getString("e_subject"));
                item.setMessage(resultSet.getString("e_message"));
                item.setSendTime(resultSet.getTimestamp("e_sendtime"));
                // getLong gives 0 for an SQL NULL, so a message with no object or unit reads back
                // with 0 in these fields.
                item.setMobjectId(resultSet.getLong("e_mobject_id"));
                item.setGpsunitId(resultSet.getLong("e_unit_id"));
                item.setStatus(resultSet.getString("e_status"));
                item.setRegDate(resultSet.getTimestamp("e_reg_date"));
                item.setModDate(resultSet.getTimestamp("e_mod_date"));
                item.setExpDate(resultSet.getTimestamp("e_exp_date"));

                emailOutList.add(item);
            }
            return emailOutList;
        }
    };

    private final static String INSERT_EMAIL_OUT
            = "INSERT INTO uzgps_email_out( " +
            "            e_from_email, e_to_email, " +
            "            e_cc_email, e_bcc_email, " +
            "            e_subject, e_message, " +
            "            e_sendtime, e_mobject_id, e_unit_id, " +
            "            e_status, e_reg_date) " +
            "    VALUES (?, ?, " +
            "            ?, ?, " +
            "            ?, ?, " +
            "            ?, ?, ?, " +
            "            ?, ?);";

    /**
     * Status and reg_date are taken from the object as given, so the caller must set them; a
     * message saved with a status other than 'A' never appears in getEmailOutList. A null argument
     * returns 0 without inserting, and e_mod_date and e_exp_date are not written.
     */
    public int saveEmailOut(EmailOut emailOut) {
        if (emailOut != null) {
            try {
                dbCore.getJdbcFacade().insert(INSERT_EMAIL_OUT,
                        emailOut.getFromEmail(),
                        emailOut.getToEmail(),
                        emailOut.getCcEmail(),
                        emailOut.getBccEmail(),
                        emailOut.getSubject(),
                        emailOut.getMessage(),
                        emailOut.getSendTime(),
                        emailOut.getMobjectId(),
                        emailOut.getGpsunitId(),
                        emailOut.getStatus(),
                        emailOut.getRegDate()
                );
            }
            catch (SQLException ex) {
                return Errors.ERR_EMAIL_OUT_INSERT;
            }
        }
        return 0;
    }

    /**
     * The WHERE clause filters on id only, so a row in any status can be changed, including one
     * already moved out of 'A'.
     */
    private final static String UPDATE_EMAIL_OUT_STATUS
            = " UPDATE uzgps_email_out " +
              "    SET e_status = ?, " +
              "        e_mod_date = ? " +
              "  WHERE id= ? ;";

    /**
     * Needs a non-null object, id and status; if any of them is missing, nothing is written and 0
     * is still returned. e_mod_date is set to the current time rather than taken from the object.
     */
    public int updateEmailOutStatus(EmailOut emailOut) {
        if (emailOut != null)  {
            if (emailOut.getId() != null) {
                if (emailOut.getStatus() != null) {
                    try {
                        dbCore.getJdbcFacade().insert(UPDATE_EMAIL_OUT_STATUS,
                                emailOut.getStatus(),
                                new Timestamp(System.currentTimeMillis()),
                                emailOut.getId());
                    }
                    catch (SQLException ex) {
                        return Errors.ERR_EMAIL_OUT_UPDATE;
                    }
                }
            }
        }
        return 0;
    }

}
