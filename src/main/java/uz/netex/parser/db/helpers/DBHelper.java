package uz.netex.parser.db.helpers;

import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.database.DBCore;
import uz.netex.parser.db.table.DatabaseTable;

/**
 * Base for table helpers. Subclasses must reassign the SQL strings in their constructor, because
 * the defaults here are built from the placeholder TABLE_NAME when the field initialisers run.
 */
public abstract class DBHelper<T extends DatabaseTable> {

    private Logger log = Logger.getLogger(DBHelper.class);
    protected DBCore dBCore;

    protected DBHelper() {
        this.dBCore =  DBCore.getInstance();
    }

    /**
     * Table name prefix
     */
    protected String TABLE_PREFIX = "uzgps_";
    /**
     * Table name
     */
    protected String TABLE_NAME = "testtable";
    /**
     * All columns
     */
    protected String COLUMNS_ALL = " * ";
    /**
     * Select all rows of the table
     */
    protected String SELECT_ALL = "SELECT " + COLUMNS_ALL + " FROM " + TABLE_NAME;
    /**
     * Insert item into the table
     */
    protected String INSERT_ITEM = "INSERT INTO " + TABLE_NAME + "( ) VALUES ();";
    /**
     * Update item in the table
     */
    protected String UPDATE_ITEM = "UPDATE " + TABLE_NAME + "   SET mobject_id = ?, mod_date = ? "
            + " WHERE id = ? " + "   AND status = ? ;";
    /**
     * Delete item from the table
     */
    protected String DELETE_ITEM = " SELECT * FROM " + TABLE_NAME + "_delete( ? )";

    /**
     * Get list of items by sql native query
     *
     * @return list of items, or null on error
     */
    public List<T> getList() {
        List<T> list = null;
        try {
            list = dBCore.getJdbcFacade().select(SELECT_ALL, rowMapperList);
        } catch (Exception ex) {
            log.error("getList list has error in DbHelper");
        }
        return list;
    }

    /**
     * sql native query for adding an item
     *
     * @param item item to add
     * @return 0 on success, 2 for null item, 1300 on sql error
     */
    public int add(T item) {
        if (item != null) {
            try {
                // The default insert binds five values in this order: mobject id, status "A",
                // registration time (now), mod date and exp date.
                dBCore.getJdbcFacade().insert(INSERT_ITEM, new Object[]{item.getMobjectId(), "A", new Timestamp(System.currentTimeMillis()), item.getModDate(), item.getExpDate()});
            } catch (SQLException ex) {
                return 1300;
            }
        } else {
            return 2;
        }
        return 0;
    }

    /**
     * sql native query for updating an item
     *
     * @param item item to update
     * @return 0 on success or skip, 1301 on sql error
     */
    public int update(T item) {
        if (item != null) {
            if (item.getId() != null && item.getStatus() != null) {
                try {
                    // Binding order must match UPDATE_ITEM: mobject id, then mod_date set to now,
                    // then id, then status "A". The status is checked only for being non-null, and
                    // "A" is bound no matter what it holds.
                    dBCore.getJdbcFacade().insert(UPDATE_ITEM, new Object[]{item.getMobjectId(), new Timestamp(System.currentTimeMillis()), item.getId(), "A"});
                } catch (SQLException ex) {
                    return 1301;
                }
            }
        }
        return 0;
    }

    /**
     * Mark an item as deleted
     *
     * @param item item to delete
     * @return 0 on success or skip, 1302 on sql error
     */
    public int delete(T item) {
        if (item != null) {
            if (item.getId() != null) {
                try {
                    // Passes three arguments although the default DELETE_ITEM has one placeholder.
                    // A subclass query that replaces it must accept this argument order: "D", then
                    // id, then "A".
                    dBCore.getJdbcFacade().select(DELETE_ITEM, rowMapperLong, "D", item.getId(), "A");
                } catch (SQLException ex) {
                    return 1302;
                }
            }
        }
        return 0;
    }

    /**
     * Get item by id
     */
    protected String SELECT_BY_ID = "SELECT " + COLUMNS_ALL + " from " + TABLE_NAME + "_get(?)";

    public T getById(Long id) {
        if (id != null) {
            try {
                // Binds id and "A", but the default SELECT_BY_ID has one placeholder, so a
                // subclass needs a query with two: id, then status.
                return dBCore.getJdbcFacade().select(SELECT_BY_ID, rowMapperForOne, id, "A");
            } catch (Exception ex) {
                log.error("item list has error in DB");
            }
        }
        return null;
    }

    /**
     * Get item by mobject id
     */
    protected String SELECT_BY_MOBJECT_ID = "SELECT " + COLUMNS_ALL
            + "  FROM  " + TABLE_NAME
            + " WHERE status = ? "
            + "   AND mobject_id = ? ";

    public T getByMobjectId(Long mobjectId) {
        if (mobjectId != null) {
            try {
                return dBCore.getJdbcFacade().select(SELECT_BY_MOBJECT_ID, rowMapperForOne, "A", mobjectId);
            } catch (Exception ex) {
                log.error("item list has error in db");
                return null;
            }
        }
        return null;
    }

    /**
     * Mark items as deleted by mobject id
     */
    protected String DELETE_BY_MOBJECT_ID = "UPDATE  " + TABLE_NAME
            + "   SET status = ?, "
            + "       exp_date = ? "
            + " WHERE mobject_id = ? "
            + "   AND status = ? ;";

    public int deleteByMobjectId(Long mobjectId) {
        if (mobjectId != null) {
            try {
                dBCore.getJdbcFacade().insert(DELETE_BY_MOBJECT_ID, "D", new Timestamp(System.currentTimeMillis()), mobjectId, "A");
            } catch (SQLException ex) {
                return 1303;
            }
        }
        return 0;
    }


    /**
     * Row mapper for a list of items
     */
    RowMapper<ArrayList<T>> rowMapperList = new RowMapper<ArrayList<T>>() {
        @Override
        public ArrayList<T> doMapping(ResultSet resultSet) {
            try {
                ArrayList<T> list = new ArrayList();
                // Rows that fail to map (null) are skipped, so the list can be shorter than the
                // result set. Any exception makes the whole result null.
                while (resultSet.next()){
                    T item = rowMapperForItem(resultSet);
                    if (item != null) {
                        list.add(item);
                    }
                }
                return list;
            }catch (Exception ex) {
                return null;
            }
        }
    };
    /**
     * Row mapper for a single item
     */
    RowMapper<T> rowMapperForOne = new  RowMapper<T>() {
        @Override
        public T doMapping(ResultSet resultSet) {
            T item = null;
            try {
                // Only the first row is read; if there are no rows, or the mapping throws, the
                // result is null.
                if (resultSet.next()) {
                    item = rowMapperForItem(resultSet);
                }
            }catch (Exception ex) {

            }
            return item;
        }
    };
    /**
     * Subclasses override this; the default maps every row to null, so list queries return empty
     * lists and single lookups return null.
     */
    protected T rowMapperForItem(ResultSet resultSet) {
        return null;
    }

    RowMapper<Long> rowMapperLong = new RowMapper<Long>() {
        @Override
        public Long doMapping(ResultSet resultSet) {
            Long l;
            try {
                if(resultSet.next()) {
                    l = resultSet.getLong(1);
                    // getLong gives 0 for SQL NULL, so wasNull separates a real 0 from a missing
                    // value.
                    if(!resultSet.wasNull()) return l;
                    else return null;
                }
            } catch (SQLException ex) {
            }
            return null;
        }
    };
}
