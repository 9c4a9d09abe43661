/*
 * Reads and writes rows of the uzgps_datchik_digital table, which holds per-object digital input
 * settings keyed by id and by mobject_id: ignition, SOS button, door and audio-call flags plus
 * four digital inputs. A lazily created shared instance owns the DBCore handle that every call
 * uses. Deletion is soft: the delete methods change status from 'A' to 'D' and stamp exp_date.
 * Every read filters on status 'A', so deleted rows drop out of all lookups. Writes report their
 * outcome as an int, 0 when no SQLException occurred, and reads return null on failure.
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
import uz.netex.datatype.DatchikDigital;

public class DBDatchikDigital {
    private Logger log;

    private static DBDatchikDigital instance = null;
    private DBCore dBCore;

    // region for SQL queries

    private final static String COLUMNS_ALL =
            " id, mobject_id, use_ignition_sensor, use_button_sos, " +
                    " use_doors_sensor, use_audio_call, di1, di2, di3, di4, " +
                    " status, reg_date, mod_date, exp_date ";

    private final static String SELECT_DATCHIK_DIGITAL
            = "SELECT " + COLUMNS_ALL +
            "  FROM uzgps_datchik_digital " +
            " WHERE status ='A' ";
    /**
     * Takes thirteen parameters in the listed column order; id is not supplied.
     */
    private final static String INSERT_DATCHIK_DIGITAL
            = "INSERT INTO uzgps_datchik_digital( "+
            "            mobject_id, "+
            "            use_ignition_sensor, use_button_sos, "+
            "            use_doors_sensor, use_audio_call, "+
            "            di1, di2, di3, di4, "+
            "            status, reg_date, mod_date, exp_date) "+
            "    VALUES (?, ?, ?, ?, ?, "+
            "            ?, ?, ?, ?, "+
            "            ?, ?, ?, ?);";
    /**
     * The trailing status condition limits the update to rows still in the bound status; the
     * caller binds 'A', so a soft-deleted row is never edited.
     */
    private final static String UPDATE_DATCHIK_DIGITAL
            = "UPDATE uzgps_datchik_digital "+
            "   SET mobject_id = ?, "+
            "       use_ignition_sensor = ?, use_button_sos = ?, "+
            "       use_doors_sensor = ?, use_audio_call = ?, "+
            "       di1 = ?, di2 = ?, di3 = ?, di4 = ?, "+
            "       mod_date = ? "+
            " WHERE id = ? "+
            "   AND status = ? ;";
    /**
     * A soft delete: the row stays in the table with a new status and expiry time instead of being
     * removed.
     */
    private final static String DELETE_DATCHIK_DIGITAL
            = "UPDATE uzgps_datchik_digital "+
            "   SET status = ?, "+
            "       exp_date = ? "+
            " WHERE id = ? "+
            "   AND status = ? ;";


    private final static String SELECT_DATCHIK_DIGITAL_BY_ID
            = "SELECT " + COLUMNS_ALL +
            "  FROM uzgps_datchik_digital " +
            " WHERE status = ? " +
            "   AND id = ? ";
    private final static String SELECT_DATCHIK_DIGITAL_BY_MOBJECT_ID
            = "SELECT " + COLUMNS_ALL +
            "  FROM uzgps_datchik_digital " +
            " WHERE status = ? " +
            "   AND mobject_id = ? ";
    /**
     * Soft-deletes every active row of one mobject at once, not just a single row.
     */
    private final static String DELETE_DATCHIK_DIGITAL_BY_MOBJECT_ID
            = "UPDATE uzgps_datchik_digital "+
            "   SET status = ?, "+
            "       exp_date = ? "+
            " WHERE mobject_id = ? "+
            "   AND status = ? ;";
    // endregion

    private DBDatchikDigital()
    {
        log = Logger.getLogger(DBDatchikDigital.class);
        this.dBCore = dBCore;
        dBCore = DBCore.getInstance();

    }

    synchronized public static  DBDatchikDigital getInstance() {
        if (instance == null)
            instance = new DBDatchikDigital();
        return instance;
    }

    /**
     * Returns null, not an empty list, when the query throws or reading its rows fails. A row that
     * fails to map is skipped.
     */
    public List<DatchikDigital> getDatchikDigitalList() {
        List<DatchikDigital> list = null;
        try {
            list = dBCore.getJdbcFacade().select(SELECT_DATCHIK_DIGITAL, rowMapperDatchikDigitalList);
        }
        catch (Exception ex) {
            log.error("getDatchikDigitalList list has error in DbDatchikDigital");
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Always stores status 'A' and the current time as reg_date, whatever the object holds, while
     * mod_date and exp_date come from the object as given. A null argument returns 2 without
     * touching the database. An SQLException returns ERR_DATCHIK_DIGITAL_INSERT and is not logged.
     */
    public int saveDatchikDigital(DatchikDigital datchikDigital) {
        if (datchikDigital != null) {
            try {
                dBCore.getJdbcFacade().insert(INSERT_DATCHIK_DIGITAL,
                        datchikDigital.getMobjectId(),
                        datchikDigital.getUseIgnitionSensor(),
                        datchikDigital.getUseButtonSos(),
                        datchikDigital.getUseDoorsSensor(),
                        datchikDigital.getUseAudioCall(),
                        datchikDigital.getDigitalInput1(),
                        datchikDigital.getDigitalInput2(),
                        datchikDigital.getDigitalInput3(),
                        datchikDigital.getDigitalInput4(),
                        "A",
                        new Timestamp(System.currentTimeMillis()),
                        datchikDigital.getModDate(),
                        datchikDigital.getExpDate()
                );


            } catch (SQLException ex) {
                return Errors.ERR_DATCHIK_DIGITAL_INSERT;
            }
        }
        else return 2;
        return 0;
    }

    /**
     * Rewrites every settings column of the row with the object's id and stamps mod_date with the
     * current time. A null object, id or status skips the write and still returns 0. The object's
     * own status only gates the call, because the query binds the literal 'A', so only active rows
     * change.
     */
    public int updateDatchikDigital(DatchikDigital datchikDigital) {
        if (datchikDigital != null)  {
            if (datchikDigital.getId() != null) {
                if (datchikDigital.getStatus() != null) {
                    try {
                        dBCore.getJdbcFacade().insert(UPDATE_DATCHIK_DIGITAL,
                                datchikDigital.getMobjectId(),
                                datchikDigital.getUseIgnitionSensor(),
                                datchikDigital.getUseButtonSos(),
                                datchikDigital.getUseDoorsSensor(),
                                datchikDigital.getUseAudioCall(),
                                datchikDigital.getDigitalInput1(),
                                datchikDigital.getDigitalInput2(),
                                datchikDigital.getDigitalInput3(),
                                datchikDigital.getDigitalInput4(),
                                new Timestamp(System.currentTimeMillis()),
                                datchikDigital.getId(),
                                "A");
                    }
                    catch (SQLException ex) {
                        return Errors.ERR_DATCHIK_DIGITAL_UPDATE;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Only the argument's id is used; a null object or id returns 0 without any write. Deleting a
     * row that is already deleted matches nothing, because the query requires the current status
     * 'A'.
     */
    public int deleteDatchikDigital(DatchikDigital datchikDigital) {
        if (datchikDigital != null)  {
            if (datchikDigital.getId() != null) {
                try {
                    dBCore.getJdbcFacade().insert(DELETE_DATCHIK_DIGITAL,
                            "D",
                            new Timestamp(System.currentTimeMillis()),
                            datchikDigital.getId(),
                            "A");
                }
                catch (SQLException ex) {
                    return Errors.ERR_DATCHIK_DIGITAL_DELETE;
                }
            }
        }
        return 0;
    }

    /**
     * Looks up one active row by primary key; null comes back for a null id, for no match, or for
     * any exception, and only the exception is logged.
     */
    public DatchikDigital getDatchikDigitalById(Long id) {
        if (id != null) {
            DatchikDigital datchikDigital = null;
            try {
                datchikDigital = dBCore.getJdbcFacade().select(SELECT_DATCHIK_DIGITAL_BY_ID, rowMapperDatchikDigitalOne,  "A", id);
            }
            catch (Exception ex) {
                log.error("getDatchikDigitalList list has error in DbDatchikDigital");
                return null;
            }
            return datchikDigital;
        }
        return null;
    }

    /**
     * Same as getDatchikDigitalById but keyed on mobject_id; if several active rows share the
     * object, only the first one the database returns is mapped.
     */
    public DatchikDigital getDatchikDigitalByMobjectId(Long mobjectId) {
        if (mobjectId != null) {
            DatchikDigital datchikDigital = null;
            try {
                datchikDigital = dBCore.getJdbcFacade().select(SELECT_DATCHIK_DIGITAL_BY_MOBJECT_ID, rowMapperDatchikDigitalOne,  "A", mobjectId);
            }
            catch (Exception ex) {
                log.error("getDatchikDigitalList list has error in coreDatchikDigital");
                return null;
            }
            return datchikDigital;
        }
        return null;
    }

    /**
     * Returns 0 for a null id with no write, and ERR_DATCHIK_DIGITAL_DELETE_BY_MOBJECT_ID if the
     * statement throws SQLException. Every row it soft-deletes gets the same exp_date.
     */
    public int deleteByMobjectId(Long mobjectId) {
        if (mobjectId != null)  {
            try {
                dBCore.getJdbcFacade().insert(DELETE_DATCHIK_DIGITAL_BY_MOBJECT_ID,
                        "D",
                        new Timestamp(System.currentTimeMillis()),
                        mobjectId,
                        "A");
            }
            catch (SQLException ex) {
                return Errors.ERR_DATCHIK_DIGITAL_DELETE_BY_MOBJECT_ID;
            }
        }
        return 0;
    }

    // row mapper -----------------------------------------------------------------

    RowMapper<ArrayList<DatchikDigital>> rowMapperDatchikDigitalList = new RowMapper<ArrayList<DatchikDigital>>() {
        // A read error is logged and gives null, as a failed query does.
        @Override
        public ArrayList<DatchikDigital> doMapping(ResultSet resultSet) {
            ArrayList<DatchikDigital> list = new ArrayList<DatchikDigital>();
            try {
            // Iteration continues past a skipped row, so one bad row does not hide the rest; only
            // a failure of next() itself aborts the whole list.
            while (resultSet.next()) {
                DatchikDigital item = rowMapperDatchikDigitalItem(resultSet);
                if (item != null)
                    list.add(item);
            }
            }
            catch (Exception ex) {
                log.error("getDatchikDigitalList rows not read in DbDatchikDigital", ex);
                return null;
            }
            return list;
        }
    };

    /**
     * Maps only the first row; an empty result set or a read error yields null, and only the read
     * error is logged.
     */
    RowMapper<DatchikDigital> rowMapperDatchikDigitalOne = new  RowMapper<DatchikDigital>() {
        @Override
        public DatchikDigital doMapping(ResultSet resultSet) {
            DatchikDigital item = null;
            try {
                if (resultSet.next()) {
                    item = rowMapperDatchikDigitalItem(resultSet);
                }
            }
            catch (Exception ex) {
                log.error("getDatchikDigital row not read in DbDatchikDigital", ex);
            }
            return item;
        }
    };

    /**
     * Reads one row at the cursor's current position without moving the cursor, so callers must
     * call next() first. Any read failure is swallowed and returns null with no log entry. getInt
     * and getLong give 0 for an SQL NULL, so unset flags and inputs read as 0.
     */
    private DatchikDigital rowMapperDatchikDigitalItem(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                DatchikDigital item = new DatchikDigital();
                item.setId(resultSet.getLong("id"));
                item.setMobjectId(resultSet.getLong("mobject_id"));
                item.setUseIgnitionSensor(resultSet.getInt("use_ignition_sensor"));
                item.setUseButtonSos(resultSet.getInt("use_button_sos"));
                item.setUseDoorsSensor(resultSet.getInt("use_doors_sensor"));
                item.setUseAudioCall(resultSet.getInt("use_audio_call"));
                item.setDigitalInput1(resultSet.getInt("di1"));
                item.setDigitalInput2(resultSet.getInt("di2"));
                item.setDigitalInput3(resultSet.getInt("di3"));
                item.setDigitalInput4(resultSet.getInt("di4"));
                item.setStatus(resultSet.getString("status"));
                item.setRegDate(resultSet.getTimestamp("reg_date"));
                item.setModDate(resultSet.getTimestamp("mod_date"));
                item.setExpDate(resultSet.getTimestamp("exp_date"));
                return item;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    };

    // end row mapper -------------------------------------------------------------
}
