/*
 * Reads the active rows (mn_status = 'A') of uzgps_mobject_notifications into MobjectNotifications
 * objects, either all of them or one looked up by id. A lazily created shared instance keeps the
 * DBCore it took at construction. Both query methods hand a SQL string and a RowMapper to DBCore's
 * JDBC facade. Both mappers pass each row to rowMapperForItem. A SQLException is logged and comes
 * back as null rather than being thrown, so callers must check for null.
 */
package uz.netex.database.helpers;

import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.database.DBCore;
import uz.netex.dbtables.MobjectNotifications;

public class DBMobjectNotifications {

    /**
     * Per-instance log4j logger, used for query failures and for rows that cannot be mapped.
     */
    private Logger log = Logger.getLogger(DBMobjectNotifications.class);

    /**
     * Shared instance, created on first use inside the synchronized getInstance.
     */
    private static DBMobjectNotifications instance;
    private DBCore dbCore;

    /**
     * SELECT * leaves column matching to the names read in rowMapperForItem. The status filter
     * also becomes the base of the by-id query, so changing it changes both lookups.
     */
    private static final String SELECT_MOBJECT_NOTIFICATION_LIST = "SELECT"
            + " *  "
            + " FROM uzgps_mobject_notifications "
            + " WHERE mn_status = 'A' ";
    /**
     * Extends the list query, so an id lookup finds only active rows. The leading spaces keep AND
     * apart from the quoted 'A', giving "... WHERE mn_status = 'A'    AND id =?".
     */
    private static final String SELECT_MOBJECT_NOTIFICATION_BY_ID = SELECT_MOBJECT_NOTIFICATION_LIST
            + "   AND id =?";

    /**
     * Private, so instances come only from getInstance; the DBCore reference is fetched once here
     * and reused by every query.
     */
    private DBMobjectNotifications(){
        dbCore = DBCore.getInstance();
    }

    /**
     * Being synchronized makes the null check and the creation one step, so concurrent first
     * callers share a single instance; every call pays for the lock.
     */
    public static synchronized DBMobjectNotifications getInstance() {
        if(instance == null){
            instance = new DBMobjectNotifications();
        }
        return instance;
    }

    /**
     * Performs no setup and always returns 0.
     */
    public int init(){
        return 0;
    }

    /**
     * Returns null when the query throws SQLException, while a query that matches nothing goes
     * through the list mapper and yields an empty list, so null signals failure rather than
     * absence.
     */
    public List<MobjectNotifications> getMobjectNotificationsList(){
        try {
            return dbCore.getJdbcFacade().select(SELECT_MOBJECT_NOTIFICATION_LIST, mobjectNotificationRowMapper);
        } catch (SQLException e) {
            log.error(e);
            return null;
        }
    }

        /**
         * Instance field built when the object is constructed; it walks every row and drops those
         * that rowMapperForItem returns as null, so three rows with one unmappable give a list of
         * two.
         */
        RowMapper<ArrayList<MobjectNotifications>> mobjectNotificationRowMapper = new RowMapper<ArrayList<MobjectNotifications>>() {
            @Override
            public ArrayList<MobjectNotifications> doMapping(ResultSet resultSet) throws SQLException {
                ArrayList<MobjectNotifications> mobjectNotificationsList = new ArrayList<MobjectNotifications>();
                // Declared outside the loop and overwritten on each row; each added element is
                // still a separate object because rowMapperForItem creates a new one per call.
                MobjectNotifications item = null;
                while (resultSet.next()) {
                    item = rowMapperForItem(resultSet);
                    if (item != null) {
                        mobjectNotificationsList.add(item);
                    }
                }
                return mobjectNotificationsList;
            }
        };

    /**
     * A null id returns null without touching the database. So do an inactive or unknown id and a
     * failed query, and callers cannot tell these cases apart.
     */
    public MobjectNotifications getById(Long id){
        if(id!=null){
            try {
                return dbCore.getJdbcFacade().select(SELECT_MOBJECT_NOTIFICATION_BY_ID, mobjectNotificationItemRowMapper, id);
            } catch (SQLException e) {
                log.error(e);
                return null;
            }
        }
        else {
            return null;
        }
    }

        /**
         * Maps at most the first row; if more rows matched the id, the rest are ignored.
         */
        RowMapper<MobjectNotifications> mobjectNotificationItemRowMapper = new RowMapper<MobjectNotifications>() {
            @Override
            public MobjectNotifications doMapping(ResultSet resultSet) throws SQLException {
                // next() must run before any column is read, because a fresh ResultSet cursor sits
                // before the first row; false means no active row had that id.
                if (resultSet.next()) {
                    return rowMapperForItem(resultSet);
                } else
                    return null;
            }
        };

    /**
     * Maps one row. Any exception, including a column the row lacks, is logged and yields null,
     * so the list mapper drops that row and getById returns null.
     */
    protected MobjectNotifications rowMapperForItem(ResultSet resultSet) {
        // Protected, so a subclass may override it, and both mappers would then use the override.
        // A null ResultSet gives null and is treated like a row that failed to map.
        if (resultSet != null) {
            try {
                MobjectNotifications item = new MobjectNotifications();
                // getLong, getInt and getBoolean return 0 or false for SQL NULL, so a NULL
                // max_speed becomes 0 here and cannot be told apart from a stored 0.
                item.setId(resultSet.getLong("id"));
                item.setMobjectId(resultSet.getLong("mobject_id"));
                // getString keeps SQL NULL as a Java null, unlike the numeric and boolean columns.
                item.setMail(resultSet.getString("mail"));
                item.setSpeedMax(resultSet.getInt("max_speed"));
                item.setSpeedMin(resultSet.getInt("min_speed"));
                item.setPanicButton(resultSet.getBoolean("panic_button"));
                item.setPhoneNumber(resultSet.getString("phone_number"));
                item.setPopUpWindow(resultSet.getBoolean("pop_up_window"));
                item.setnPopUpWindow(resultSet.getBoolean("n_popup_window"));
                item.setRegisterDatabase(resultSet.getBoolean("register_database"));
                item.setRegisterDatabaseViolation(resultSet.getBoolean("register_database_violation"));
                item.setSendMail(resultSet.getBoolean("send_mail"));
                item.setSendSms(resultSet.getBoolean("send_sms"));
                item.setePoi(resultSet.getBoolean("e_poi"));
                item.seteZoi(resultSet.getBoolean("e_zoi"));
                item.seteSpeedMin(resultSet.getBoolean("e_speed_min"));
                item.seteSpeedMax(resultSet.getBoolean("e_speed_max"));
                item.seteSos(resultSet.getBoolean("e_sos"));
                item.seteEngine(resultSet.getBoolean("e_engine"));
                item.seteOnline(resultSet.getBoolean("e_online"));
                item.seteStaff(resultSet.getBoolean("e_staff"));
                item.seteSettings(resultSet.getBoolean("e_settings"));
                item.seteAudioCall(resultSet.getBoolean("e_audiocall"));
                item.seteDoorOpen(resultSet.getBoolean("e_dooropen"));
                item.setmPoi(resultSet.getBoolean("m_poi"));
                item.setmZoi(resultSet.getBoolean("m_zoi"));
                item.setmSpeedMin(resultSet.getBoolean("m_speed_min"));
                item.setmSpeedMax(resultSet.getBoolean("m_speed_max"));
                item.setmSos(resultSet.getBoolean("m_sos"));
                item.setmEngine(resultSet.getBoolean("m_engine"));
                item.setmOnline(resultSet.getBoolean("m_online"));
                item.setmStaff(resultSet.getBoolean("m_staff"));
                item.setmSettings(resultSet.getBoolean("m_settings"));
                item.setmAudioCall(resultSet.getBoolean("m_audiocall"));
                item.setmDoorOpen(resultSet.getBoolean("m_dooropen"));
                // The u_ group pairs each flag with an int sound and a String color column; the
                // sound and color column names use underscores (u_audio_call_sound) where the flag
                // uses none (u_audiocall), so renames must follow each column exactly.
                item.setuSos(resultSet.getBoolean("u_sos"));
                item.setuSosSound(resultSet.getInt("u_sos_sound"));
                item.setuSosColor(resultSet.getString("u_sos_color"));
                item.setuEngine(resultSet.getBoolean("u_engine"));
                item.setuEngineSound(resultSet.getInt("u_engine_sound"));
                item.setuEngineColor(resultSet.getString("u_engine_color"));
                item.setuSpeedMin(resultSet.getBoolean("u_speed_min"));
                item.setuSpeedMinSound(resultSet.getInt("u_speed_min_sound"));
                item.setuSpeedMinColor(resultSet.getString("u_speed_min_color"));
                item.setuSpeedMax(resultSet.getBoolean("u_speed_max"));
                item.setuSpeedMaxSound(resultSet.getInt("u_speed_max_sound"));
                item.setuSpeedMaxColor(resultSet.getString("u_speed_max_color"));
                item.setuOnline(resultSet.getBoolean("u_online"));
                item.setuOnlineSound(resultSet.getInt("u_online_sound"));
                item.setuOnlineColor(resultSet.getString("u_online_color"));
                item.setuStaff(resultSet.getBoolean("u_staff"));
                item.setuStaffSound(resultSet.getInt("u_staff_sound"));
                item.setuStaffColor(resultSet.getString("u_staff_color"));
                item.setuPoi(resultSet.getBoolean("u_poi"));
                item.setuPoiSound(resultSet.getInt("u_poi_sound"));
                item.setuPoiColor(resultSet.getString("u_poi_color"));
                item.setuZoi(resultSet.getBoolean("u_zoi"));
                item.setuZoiSound(resultSet.getInt("u_zoi_sound"));
                item.setuZoiColor(resultSet.getString("u_zoi_color"));
                item.setuAudioCall(resultSet.getBoolean("u_audiocall"));
                item.setuAudioCallSound(resultSet.getInt("u_audio_call_sound"));
                item.setuAudioCallColor(resultSet.getString("u_audio_call_color"));
                item.setuDoorOpen(resultSet.getBoolean("u_dooropen"));
                item.setuDoorOpenSound(resultSet.getInt("u_door_open_sound"));
                item.setuDoorOpenColor(resultSet.getString("u_door_open_color"));
                item.setuSettings(resultSet.getBoolean("u_settings"));
                // The n_ group has no staff or settings column, unlike the e_, m_ and s_ groups,
                // and its pop-up flag is read earlier from n_popup_window.
                item.setnPoi(resultSet.getBoolean("n_poi"));
                item.setnZoi(resultSet.getBoolean("n_zoi"));
                item.setnSpeedMin(resultSet.getBoolean("n_speed_min"));
                item.setnSpeedMax(resultSet.getBoolean("n_speed_max"));
                item.setnSos(resultSet.getBoolean("n_sos"));
                item.setnEngine(resultSet.getBoolean("n_engine"));
                item.setnOnline(resultSet.getBoolean("n_online"));
                item.setnAudioCall(resultSet.getBoolean("n_audiocall"));
                item.setnDoorOpen(resultSet.getBoolean("n_dooropen"));
                item.setsPoi(resultSet.getBoolean("s_poi"));
                item.setsZoi(resultSet.getBoolean("s_zoi"));
                item.setsSpeedMin(resultSet.getBoolean("s_speed_min"));
                item.setsSpeedMax(resultSet.getBoolean("s_speed_max"));
                item.setsSos(resultSet.getBoolean("s_sos"));
                item.setsEngine(resultSet.getBoolean("s_engine"));
                item.setsOnline(resultSet.getBoolean("s_online"));
                item.setsStaff(resultSet.getBoolean("s_staff"));
                item.setsSettings(resultSet.getBoolean("s_settings"));
                item.setsAudioCall(resultSet.getBoolean("s_audiocall"));
                item.setsDoorOpen(resultSet.getBoolean("s_dooropen"));

                // Given the WHERE clause in both queries, this value is 'A' for every row reaching
                // this point.
                item.setStatus(resultSet.getString("mn_status"));
                return item;
            } catch (Exception ex) {
                // Because any exception ends the whole row, one renamed or dropped column makes
                // every row fail, leaving the list empty and getById null, with only this log line
                // as the sign.
                log.error("Mobject notifications row not mapped", ex);
                return null;
            }
        } else
            return null;
    }
}
