/*
 * Looks up one active configuration record for a tracking device in the uzgps_cw_config table,
 * either by its configuration version or by its IMEI, and turns the row into a CWConfig. A lazily
 * created shared instance holds the DBCore handle. Each lookup binds its key into a prepared query
 * and hands the result set to one row mapper that both queries share. A query failure is logged
 * and reaches the caller as null, the same value returned for a null key or for a key with no
 * matching active row.
 */
package uz.netex.database.helpers;

import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import uz.netex.database.DBCore;
import uz.netex.parser.data.CWConfig;

public class DBCWConfig {
    private Logger log;

    /**
     * Created on the first getInstance call and reused after that; the synchronized accessor keeps
     * two threads from building separate instances.
     */
    private static DBCWConfig instance = null;
    /**
     * Obtained once in the constructor from DBCore's own shared instance; both lookups go through
     * its JDBC facade.
     */
    private DBCore dbCore;

    // region for SQL queries
    private final static String SELECT_CWCONFIG_BY_VERSION
            = "SELECT id, cfg_version, cfg_vin, cfg_pid, cfg_imei, cfg_protection, cfg_report_interval, " +
            "       cfg_engine, cfg_over_speed_limit, cfg_over_speed_interval, cfg_fatigue_driving_duration, " +
            "       cfg_fatigue_driving_delay, cfg_harsh_acceleration, cfg_harsh_deceleration, " +
            "       cfg_harsh_turning, cfg_high_revolution, cfg_mismatching, cfg_vibration, " +
            "       cfg_obd_enable, cfg_update_file_flag, cfg_remote_data, cfg_status, " +
            "       cfg_reg_date, cfg_mod_date, cfg_exp_date " +
            "  FROM uzgps_cw_config " +
            " WHERE mn_status = 'A' " +
            "   AND cfg_version = ?";

    /**
     * Identical to the version query except for the filter column, so the shared row mapper fits
     * both; a change to one column list must be mirrored in the other and in the mapper.
     */
    private final static String SELECT_CWCONFIG_BY_IMEI
            = "SELECT id, cfg_version, cfg_vin, cfg_pid, cfg_imei, cfg_protection, cfg_report_interval, " +
            "       cfg_engine, cfg_over_speed_limit, cfg_over_speed_interval, cfg_fatigue_driving_duration, " +
            "       cfg_fatigue_driving_delay, cfg_harsh_acceleration, cfg_harsh_deceleration, " +
            "       cfg_harsh_turning, cfg_high_revolution, cfg_mismatching, cfg_vibration, " +
            "       cfg_obd_enable, cfg_update_file_flag, cfg_remote_data, cfg_status, " +
            "       cfg_reg_date, cfg_mod_date, cfg_exp_date " +
            "  FROM uzgps_cw_config " +
            " WHERE mn_status = 'A' " +
            "   AND cfg_imei = ?";
    // endregion

    private DBCWConfig() {
        log = Logger.getLogger(DBCWConfig.class);

        dbCore = DBCore.getInstance();
    }

    synchronized public static DBCWConfig getInstance() {
        if (instance == null) {
            instance = new DBCWConfig();
        }
        return instance;
    }

    public int init() {

        return 0;
    }

    /**
     * Returns the first active row whose cfg_version equals the given value. It returns null when
     * the key is null, when nothing matches, or when the query throws an SQLException, which is
     * logged.
     */
    public CWConfig getByVersion(Long versionId){
        if(versionId != null){
            try {
                return dbCore.getJdbcFacade().select(SELECT_CWCONFIG_BY_VERSION, cwConfigRowMapper, versionId);
            } catch (SQLException e) {
                log.error(e);
            }
        }

        return null;
    }

    /**
     * Same flow as getByVersion, keyed on cfg_imei; with no ORDER BY, if several active rows share
     * an IMEI, the database decides which one comes back.
     */
    public CWConfig getByImei(String imei) {

        if (imei != null) {
            try {
                return dbCore.getJdbcFacade().select(SELECT_CWCONFIG_BY_IMEI, cwConfigRowMapper, imei);
            } catch (SQLException e) {
                log.error(e);
            }
        }

        return null;
    }

    // row mapper -----------------------------------------------------------------

    RowMapper<CWConfig> cwConfigRowMapper = new RowMapper<CWConfig>() {

        @Override
        public CWConfig doMapping(ResultSet resultSet) throws SQLException {
            // Only the first row is read; a result set with no rows maps to null rather than to an
            // empty object.
            if (resultSet.next()) {
                CWConfig item = new CWConfig();
                item.setId(resultSet.getLong("id"));
                item.setVersionNumber(resultSet.getString("cfg_version"));
                item.setVin(resultSet.getString("cfg_vin"));
                item.setPid(resultSet.getString("cfg_pid"));
                item.setImei(resultSet.getString("cfg_imei"));
                // Under JDBC, getInt yields 0 for an SQL NULL, so an unset numeric column cannot
                // be told apart from a stored 0 in the CWConfig.
                item.setProtectionStatus(resultSet.getInt("cfg_protection"));
                item.setReportInterval(resultSet.getInt("cfg_report_interval"));
                item.setEngineOffInterval(resultSet.getInt("cfg_engine"));
                item.setOverSpeedLimit(resultSet.getInt("cfg_over_speed_limit"));
                item.setOverSpeedInterval(resultSet.getInt("cfg_over_speed_interval"));
                item.setFatigueDrivingDuration(resultSet.getInt("cfg_fatigue_driving_duration"));
                item.setFatigueDrivingDelay(resultSet.getInt("cfg_fatigue_driving_delay"));
                item.setHarshAccelerationThreshold(resultSet.getInt("cfg_harsh_acceleration"));
                item.setHarshDecelerationThreshold(resultSet.getInt("cfg_harsh_deceleration"));
                item.setHarshTurningThreshold(resultSet.getInt("cfg_harsh_turning"));
                item.setHighRevolutionThreshold(resultSet.getInt("cfg_high_revolution"));
                // This column is read as raw bytes, unlike the other thresholds, which are read as
                // ints.
                item.setMismatchingThreshold(resultSet.getBytes("cfg_mismatching"));
                item.setObdEnable(resultSet.getInt("cfg_obd_enable"));
                item.setUpdateFileFlag(resultSet.getString("cfg_update_file_flag"));
                item.setRemoteDataPacketQuantity(resultSet.getInt("cfg_remote_data"));
                item.setStatus(resultSet.getString("cfg_status"));
                item.setRegDate(resultSet.getTimestamp("cfg_reg_date"));
                item.setModDate(resultSet.getTimestamp("cfg_mod_date"));
                item.setExpDate(resultSet.getTimestamp("cfg_exp_date"));

                return item;
            }

            return null;
        }
    };

    // end row mapper -------------------------------------------------------------
}
