package uz.netex.fuelcontrol.database.helpers;

import com.apus.jdbcf.JDBCFacade;
import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.fuelcontrol.database.tables.CanDatchik;

/**
 * Reads uzgps_can_datchik through the fuel module's own JDBCFacade. Only rows with status 'A' are
 * read. SQL NULL stays null in the settings, which switches the CAN values off in the parsers.
 */
public class DBCanDatchik {
    private static final Logger log = Logger.getLogger(DBCanDatchik.class);

    private final JDBCFacade jdbcFacade;

    // region for SQL queries

    /**
     * Every active row, oldest first, so that a later row of the same mobject replaces an earlier
     * one in the map.
     */
    private final static String SELECT_CAN_DATCHIK
            = "SELECT id, mobject_id, use_can, tank_size " +
            "  FROM uzgps_can_datchik " +
            " WHERE status = ? " +
            " ORDER BY id ";
    // endregion

    public DBCanDatchik(JDBCFacade jdbcFacade) {
        this.jdbcFacade = jdbcFacade;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<CanDatchik> getCanDatchikList() {
        List<CanDatchik> list = null;
        try {
            // The status 'A' is bound as a parameter rather than written into the query text.
            list = jdbcFacade.select(SELECT_CAN_DATCHIK, rowMapperCanDatchikList, "A");
        }
        catch (Exception ex) {
            log.error("getCanDatchikList has error in DBCanDatchik", ex);
        }
        // Callers must treat null as no rows.
        return list;
    }

    // row mapper -----------------------------------------------------------------

    RowMapper<ArrayList<CanDatchik>> rowMapperCanDatchikList = new RowMapper<ArrayList<CanDatchik>>() {
        @Override
        public ArrayList<CanDatchik> doMapping(ResultSet resultSet) throws SQLException {
            ArrayList<CanDatchik> list = new ArrayList<CanDatchik>();
            while (resultSet.next()) {
                CanDatchik item = new CanDatchik();
                // getLong returns 0 for SQL NULL, so a NULL id or mobject_id arrives as 0, not
                // null.
                item.setId(resultSet.getLong("id"));
                item.setMobjectId(resultSet.getLong("mobject_id"));
                // wasNull reports on the last column read, so it must come right after getInt and
                // before the next getter.
                int useCan = resultSet.getInt("use_can");
                item.setUseCan(resultSet.wasNull() ? null : useCan);
                // The same pattern applies here: NULL becomes null, while a stored 0 stays 0.0f,
                // so the two can be told apart.
                float tankSize = resultSet.getFloat("tank_size");
                item.setTankSize(resultSet.wasNull() ? null : tankSize);
                list.add(item);
            }
            return list;
        }
    };

    // end row mapper -------------------------------------------------------------
}
