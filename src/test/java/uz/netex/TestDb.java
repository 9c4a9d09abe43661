package uz.netex;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Scanner;

import com.apus.jdbcf.JDBCFacade;
import com.mchange.v2.c3p0.ComboPooledDataSource;

/**
 * Test database: a fresh netex_test on 127.0.0.1:5432 (user postgres, trust auth) loaded with
 * schema.sql from the class path, a c3p0 pool and a JDBCFacade over it.
 */
public final class TestDb {
	/**
	 * The property can name another database. It goes into SQL unquoted, so it must be a plain
	 * identifier.
	 */
	public static final String NAME = System.getProperty("netex.test.db", "netex_test");
	public static final String HOST_URL = "jdbc:postgresql://127.0.0.1:5432/";
	public static final String URL = HOST_URL + NAME;
	public static final String USER = "postgres";
	public static final String PASSWORD = "";

	private static ComboPooledDataSource dataSource;
	private static JDBCFacade jdbcFacade;

	private TestDb() {
	}

	/** Drops netex_test if it exists, creates it, loads schema.sql and opens the pool. */
	public static synchronized void create() throws Exception {
		// The old pool is closed first so that its own connections are gone before the drop.
		close();
		// Connects to the postgres database because PostgreSQL cannot drop the current one.
		// Autocommit, the JDBC default, is needed because DROP and CREATE DATABASE refuse to run
		// inside a transaction.
		try (Connection connection = DriverManager.getConnection(HOST_URL + "postgres", USER, PASSWORD);
				Statement statement = connection.createStatement()) {
			// FORCE ends sessions left open on the old database (PostgreSQL 13+).
			statement.execute("DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)");
			statement.execute("CREATE DATABASE " + NAME);
		}
		try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
				Statement statement = connection.createStatement()) {
			// The whole file goes in one execute, which the PostgreSQL driver splits into its
			// statements.
			statement.execute(schema());
		}
		dataSource = new ComboPooledDataSource();
		dataSource.setDriverClass("org.postgresql.Driver");
		dataSource.setJdbcUrl(URL);
		dataSource.setUser(USER);
		dataSource.setPassword(PASSWORD);
		jdbcFacade = new JDBCFacade(dataSource);
	}

	/** Closes the pool; the database stays for a look after the test. */
	public static synchronized void close() {
		if (dataSource != null) {
			dataSource.close();
			dataSource = null;
			jdbcFacade = null;
		}
	}

	public static ComboPooledDataSource dataSource() {
		return dataSource;
	}

	public static JDBCFacade facade() {
		return jdbcFacade;
	}

	/** Runs an INSERT/UPDATE/DELETE with the values bound in order; returns the rows touched. */
	public static int exec(String sql, Object... params) throws Exception {
		return jdbcFacade.insert(sql, params);
	}

	/** First column of the first row as a long (0 when there is no row or it is NULL). */
	public static long count(String sql, Object... params) throws Exception {
		// Also serves INSERT ... RETURNING to read a new id.
		Long value = jdbcFacade.select(sql, resultSet -> resultSet.next() ? resultSet.getLong(1) : 0L, params);
		return value == null ? 0L : value;
	}

	/**
	 * A contract, its vehicle (mobject) and the vehicle's unit with an IMEI and a SIM phone, all
	 * active, with the ids given.
	 */
	public static void seedVehicle(long contractId, long mobjectId, long unitId, String imei, String phone)
			throws Exception {
		// Inserts the contract only when absent, so several vehicles can share one.
		exec("INSERT INTO uzgps_contract (id, c_block, c_status) SELECT ?, 'U', 'A'"
				+ " WHERE NOT EXISTS (SELECT 1 FROM uzgps_contract WHERE id = ?)", contractId, contractId);
		exec("INSERT INTO uzgps_mobject (id, mo_contract_id, mo_name, mo_platenumber, mo_type, mo_status)"
				+ " VALUES (?, ?, ?, ?, 'car', 'A')", mobjectId, contractId, "Vehicle " + mobjectId, "01A" + mobjectId);
		exec("INSERT INTO uzgps_gps_unit (id, gu_name, gu_imei, gu_block, gu_status) VALUES (?, ?, ?, 'A', 'A')",
				unitId, "Unit " + unitId, imei);
		exec("INSERT INTO uzgps_mobject_gps_units (mogu_mobject_id, mogu_gps_unit_id, mogu_status) VALUES (?, ?, 'A')",
				mobjectId, unitId);
		// The SIM gets the unit's id, so unit 22's SIM is row 22.
		exec("INSERT INTO uzgps_sim (id, s_phone, s_status) VALUES (?, ?, 'A')", unitId, phone);
		exec("INSERT INTO uzgps_gps_unit_sim (gus_gps_unit_id, gus_sim_id, gus_status) VALUES (?, ?, 'A')", unitId,
				unitId);
	}

	private static String schema() throws Exception {
		try (InputStream in = TestDb.class.getResourceAsStream("/schema.sql");
				Scanner scanner = new Scanner(in, "UTF-8")) {
			// \\A matches only at the start, so next() returns the whole file. An empty file
			// throws NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
