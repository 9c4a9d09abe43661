/*
 * Loads every active fuel-sensor settings row into FuelDatchik objects with one parameterised
 * select run through JDBCFacade. The RowMapper walks the whole result set and builds one item per
 * row, reading the two ids and then, for each tank, the same nine columns. Two small helpers turn
 * SQL NULL into Java null for those tank columns.
 */
package uz.netex.fuelcontrol.database.helpers;

import com.apus.jdbcf.JDBCFacade;
import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.fuelcontrol.database.tables.FuelDatchik;

/**
 * Reads uzgps_fuel_datchik through the fuel module's own JDBCFacade. Only rows with status 'A' are
 * read. SQL NULL stays null in the settings, so an unset flag, input or coefficient switches the
 * tank off in the parsers.
 */
public class DBFuelDatchik {
    private static final Logger log = Logger.getLogger(DBFuelDatchik.class);

    /**
     * Given to the constructor; every query goes through it, and the class opens no connection of
     * its own.
     */
    private final JDBCFacade jdbcFacade;

    // region for SQL queries

    private final static String COLUMNS_ALL =
            " id, mobject_id, " +
            " bak1_use, bak1_input, bak1_filter_ignition_on, bak1_filter_speed_non_zero, bak1_filter_speed_min, " +
            " bak1_coef_a, bak1_coef_b, bak1_coef_c, bak1_coef_d, " +
            " bak2_use, bak2_input, bak2_filter_ignition_on, bak2_filter_speed_non_zero, bak2_filter_speed_min, " +
            " bak2_coef_a, bak2_coef_b, bak2_coef_c, bak2_coef_d ";

    /**
     * Every active row, oldest first, so that a later row of the same mobject replaces an earlier
     * one in the map.
     */
    private final static String SELECT_FUEL_DATCHIK
            = "SELECT " + COLUMNS_ALL +
            "  FROM uzgps_fuel_datchik " +
            " WHERE status = ? " +
            " ORDER BY id ";
    // endregion

    public DBFuelDatchik(JDBCFacade jdbcFacade) {
        this.jdbcFacade = jdbcFacade;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<FuelDatchik> getFuelDatchikList() {
        List<FuelDatchik> list = null;
        try {
            // The single bind value 'A' fills the status placeholder, and the mapper's ArrayList
            // is the result. Any exception, whether from SQL or from mapping, is caught here and
            // logged with its stack trace.
            list = jdbcFacade.select(SELECT_FUEL_DATCHIK, rowMapperFuelDatchikList, "A");
        }
        catch (Exception ex) {
            log.error("getFuelDatchikList has error in DBFuelDatchik", ex);
        }
        return list;
    }

    // row mapper -----------------------------------------------------------------

    RowMapper<ArrayList<FuelDatchik>> rowMapperFuelDatchikList = new RowMapper<ArrayList<FuelDatchik>>() {
        @Override
        public ArrayList<FuelDatchik> doMapping(ResultSet resultSet) throws SQLException {
            ArrayList<FuelDatchik> list = new ArrayList<FuelDatchik>();
            // The cursor starts before the first row, so an empty table gives an empty list, not
            // null.
            while (resultSet.next()) {
                list.add(rowMapperFuelDatchikItem(resultSet));
            }
            return list;
        }
    };

    private FuelDatchik rowMapperFuelDatchikItem(ResultSet resultSet) throws SQLException {
        FuelDatchik item = new FuelDatchik();
        // Unlike the tank columns, these use plain getLong, which gives 0 for SQL NULL, so such a
        // row carries mobjectId 0 rather than null.
        item.setId(resultSet.getLong("id"));
        item.setMobjectId(resultSet.getLong("mobject_id"));
        item.setBak1Use(getInteger(resultSet, "bak1_use"));
        item.setBak1Input(getInteger(resultSet, "bak1_input"));
        item.setBak1FilterIgnitionOn(getInteger(resultSet, "bak1_filter_ignition_on"));
        item.setBak1FilterSpeedNonZero(getInteger(resultSet, "bak1_filter_speed_non_zero"));
        item.setBak1FilterSpeedMin(getInteger(resultSet, "bak1_filter_speed_min"));
        item.setBak1CoefA(getFloat(resultSet, "bak1_coef_a"));
        item.setBak1CoefB(getFloat(resultSet, "bak1_coef_b"));
        item.setBak1CoefC(getFloat(resultSet, "bak1_coef_c"));
        item.setBak1CoefD(getFloat(resultSet, "bak1_coef_d"));
        item.setBak2Use(getInteger(resultSet, "bak2_use"));
        item.setBak2Input(getInteger(resultSet, "bak2_input"));
        item.setBak2FilterIgnitionOn(getInteger(resultSet, "bak2_filter_ignition_on"));
        item.setBak2FilterSpeedNonZero(getInteger(resultSet, "bak2_filter_speed_non_zero"));
        item.setBak2FilterSpeedMin(getInteger(resultSet, "bak2_filter_speed_min"));
        item.setBak2CoefA(getFloat(resultSet, "bak2_coef_a"));
        item.setBak2CoefB(getFloat(resultSet, "bak2_coef_b"));
        item.setBak2CoefC(getFloat(resultSet, "bak2_coef_c"));
        item.setBak2CoefD(getFloat(resultSet, "bak2_coef_d"));
        return item;
    }

    private static Integer getInteger(ResultSet resultSet, String column) throws SQLException {
        // wasNull refers to the last column read, so it must follow this getInt directly. getInt
        // gives 0 for SQL NULL, and the check is what separates a stored 0 from an unset value.
        // Example: bak1_input NULL gives null, while bak1_input 0 gives Integer 0.
        int value = resultSet.getInt(column);
        // With a null literal on one side the conditional has type Integer, so the int is boxed
        // only on its own branch and no null is ever unboxed.
        return resultSet.wasNull() ? null : value;
    }

    private static Float getFloat(ResultSet resultSet, String column) throws SQLException {
        // Same pattern; getFloat returns a float, so each coefficient is held at float precision
        // whatever the column type.
        float value = resultSet.getFloat(column);
        return resultSet.wasNull() ? null : value;
    }

    // end row mapper -------------------------------------------------------------
}
