/*
 * Reads and writes rows of the prefixed log_protocol_hex table for LogProtocolHex records, as a
 * single shared instance. The constructor replaces every SQL string inherited from DBHelper. The
 * inherited getList, getById and getByMobjectId use those new strings with the rowMapperForItem
 * below, and delete and deleteByMobjectId likewise run the rebuilt queries. add and update are
 * overridden to bind the table's own columns, with both returning 0 on success and add returning 2
 * for a null record.
 */
package uz.netex.parser.db.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import uz.netex.parser.db.table.LogProtocolHex;

public class DBLogProtocolHex extends DBHelper<LogProtocolHex> {

	private Logger log = Logger.getLogger(DBLogProtocolHex.class);

	private static DBLogProtocolHex instance;

	/**
	 * Rebuilds every query from the new TABLE_NAME, because the strings inherited from DBHelper
	 * refer to the placeholder table.
	 */
	private DBLogProtocolHex() {
		// With the inherited prefix this gives uzgps_log_protocol_hex.
		TABLE_NAME = TABLE_PREFIX + "log_protocol_hex";
		// Caps getList at 1000 rows.
		SELECT_ALL = "SELECT " + COLUMNS_ALL + " FROM " + TABLE_NAME + " LIMIT 1000";
		// Fifteen placeholders; the value array in add must list its values in this same column
		// order.
		INSERT_ITEM = " INSERT INTO " + TABLE_NAME
				+ "     (sana, ip, ip_server, thread_id, "
				+ "     drop_code, protocol, imei, "
				+ "     hex_data, hex_status, avl_count, avl_status, sana_parsed, "
				+ "     gpsunit_id, mobject_id, status) "
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// Seventeen placeholders: fifteen new values, then the id and the status the row must
		// still have.
		UPDATE_ITEM = " UPDATE " + TABLE_NAME
				+ "    SET sana = ?, ip = ?, ip_server = ?, thread_id = ?, "
				+ "        drop_code = ?, protocol = ?, imei = ?, "
				+ "        hex_data = ?, hex_status = ?, avl_count = ?, avl_status = ?, sana_parsed = ?, "
				+ "        gpsunit_id = ?, mobject_id = ?, mod_date = ? "
				+ "  WHERE id = ? "
				+ "    AND status = ?;";
		// Inherited delete binds "D", the id and "A", so only a row still marked A is set to D.
		DELETE_ITEM = " UPDATE " + TABLE_NAME
				+ "    SET status = ? "
				+ "  WHERE id = ? "
				+ "    AND status = ?;";
		// Inherited getById binds the id and then "A", matching these two placeholders in order.
		SELECT_BY_ID = "SELECT " + COLUMNS_ALL
				+ "  FROM " + TABLE_NAME
				+ " WHERE id = ? "
				+ "   AND status = ?;";
		SELECT_BY_MOBJECT_ID = "SELECT " + COLUMNS_ALL
				+ "  FROM  " + TABLE_NAME
				+ " WHERE status = ? "
				+ "   AND mobject_id = ? ";
		DELETE_BY_MOBJECT_ID = "UPDATE  " + TABLE_NAME
				+ "   SET status = ?, "
				+ "       exp_date = ? "
				+ " WHERE mobject_id = ? "
				+ "   AND status = ? ;";
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static DBLogProtocolHex getInstance() {
		if (instance == null) instance = new DBLogProtocolHex();
		return instance;
	}

	@Override
	public synchronized int add(LogProtocolHex logProtocolHex) {
		if (logProtocolHex != null) {
			try {
				dBCore.getJdbcFacade().insert(INSERT_ITEM, new Object[]{
				    logProtocolHex.getTime(),
				    logProtocolHex.getIp(),
				    logProtocolHex.getIpServer(),
				    logProtocolHex.getThreadId(),
				    logProtocolHex.getDropCode(),
				    logProtocolHex.getProtocol(),
				    logProtocolHex.getImei(),
				    logProtocolHex.getHexData(),
				    logProtocolHex.getHexStatus(),
				    logProtocolHex.getAvlCount(),
				    logProtocolHex.getAvlStatus(),
				    logProtocolHex.getTimeParsed(),
				    logProtocolHex.getGpsUnitId(),
				    logProtocolHex.getMobjectId(),
				    "A"
				});
			} catch (SQLException ex) {
				// Prints the stack trace, then returns 1300.
				ex.printStackTrace();
				return 1300;
			}
		} else {
			return 2;
		}
		return 0;
	}

	@Override
	public synchronized int update(LogProtocolHex logProtocolHex) {
		if (logProtocolHex != null) {
			if (logProtocolHex.getId() != null) {
				try {
					// Nothing happens for a record without an id, and the method still returns 0;
					// the mapped result is discarded.
					dBCore.getJdbcFacade().select(UPDATE_ITEM, rowMapperLong, new Object[]{
					    logProtocolHex.getTime(),
					    logProtocolHex.getIp(),
					    logProtocolHex.getIpServer(),
					    logProtocolHex.getThreadId(),
					    logProtocolHex.getDropCode(),
					    logProtocolHex.getProtocol(),
					    logProtocolHex.getImei(),
					    logProtocolHex.getHexData(),
					    logProtocolHex.getHexStatus(),
					    logProtocolHex.getAvlCount(),
					    logProtocolHex.getAvlStatus(),
					    logProtocolHex.getTimeParsed(),
					    logProtocolHex.getGpsUnitId(),
					    logProtocolHex.getMobjectId(),
					    new Timestamp(System.currentTimeMillis()),
					    logProtocolHex.getId(),
					    "A"
					});
				} catch (SQLException ex) {
					// 1301 is returned only when the SQL call throws.
					return 1301;
				}
			}
		}
		return 0;
	}


	/**
	 * Maps the current result row to a LogProtocolHex
	 */
	@Override
	protected LogProtocolHex rowMapperForItem(ResultSet resultSet) {
		// Returns null when the row cannot be read; the inherited list mapper drops such rows and
		// the single-row mapper returns null for them.
		LogProtocolHex item = null;
		if (resultSet != null) {
			try {
				item = new LogProtocolHex();
				item.setId(resultSet.getLong("id"));
				item.setTime(resultSet.getTimestamp("sana"));
				item.setIp(resultSet.getString("ip"));
				item.setIpServer(resultSet.getString("ip_server"));
				// getLong and getInt give 0 for a SQL NULL, so a NULL in thread_id or in any of
				// the int columns is read back as 0.
				item.setThreadId(resultSet.getLong("thread_id"));
				item.setDropCode(resultSet.getInt("drop_code"));
				item.setProtocol(resultSet.getInt("protocol"));
				item.setImei(resultSet.getString("imei"));
				item.setHexData(resultSet.getString("hex_data"));
				item.setHexStatus(resultSet.getInt("hex_status"));
				item.setAvlCount(resultSet.getInt("avl_count"));
				item.setAvlStatus(resultSet.getInt("avl_status"));
				item.setTimeParsed(resultSet.getTimestamp("sana_parsed"));


				item.setGpsUnitId(resultSet.getLong("gpsunit_id"));
				// wasNull tests the last column read, so this check must come right after the
				// gpsunit_id read to turn the 0 back into null.
				if (resultSet.wasNull()) item.setGpsUnitId(null);
				item.setMobjectId(resultSet.getLong("mobject_id"));
				if (resultSet.wasNull()) item.setMobjectId(null);

				item.setStatus(resultSet.getString("status"));
				item.setRegDate(resultSet.getTimestamp("reg_date"));
				item.setModDate(resultSet.getTimestamp("mod_date"));
				item.setExpDate(resultSet.getTimestamp("exp_date"));
			} catch (Exception ex) {
				return null;
			}
		} else {
			return null;
		}
		return item;
	}
}
