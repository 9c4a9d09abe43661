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
	public static final String NAME = "netex_test";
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
		close();
		try (Connection connection = DriverManager.getConnection(HOST_URL + "postgres", USER, PASSWORD);
				Statement statement = connection.createStatement()) {
			// FORCE ends sessions left open on the old database (PostgreSQL 13+).
			statement.execute("DROP DATABASE IF EXISTS " + NAME + " WITH (FORCE)");
			statement.execute("CREATE DATABASE " + NAME);
		}
		try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
				Statement statement = connection.createStatement()) {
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
		Long value = jdbcFacade.select(sql, resultSet -> resultSet.next() ? resultSet.getLong(1) : 0L, params);
		return value == null ? 0L : value;
	}

	private static String schema() throws Exception {
		try (InputStream in = TestDb.class.getResourceAsStream("/schema.sql");
				Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}
}
