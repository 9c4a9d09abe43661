/*
 * Holds one c3p0 connection pool for a PostgreSQL database and the JDBCFacade built on it.
 * Settings start from the field defaults and can be changed through the setters, but they only
 * take effect if set before init, which copies them into the pool and creates the facade.
 * getJdbcFacade returns null until init has succeeded.
 */
package uz.netex.database;

import com.apus.jdbcf.JDBCFacade;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import org.apache.log4j.Logger;

public class DBCore {
	private Logger log = Logger.getLogger(DBCore.class);

	private String jdbc_driver = "org.postgresql.Driver";
	private String jdbc_url = "jdbc:postgresql://localhost/uzgps";
	private String jdbc_user_name = "username";
	private String jdbc_password = "password";
	private int db_conn_pool_size = 25;
	private int db_conn_test_period = 1000;
	private boolean db_conn_test_on_checkin = true;
	private boolean db_conn_close_autocommit = true;
	private String db_conn_test_table = "ConnectionTestTable";

	private static DBCore instance;

	private JDBCFacade jdbcFacade;
	/**
	 * Created with the instance; init configures it.
	 */
	private ComboPooledDataSource dataSource = new ComboPooledDataSource();

	private DBCore() {
	}

	public static synchronized DBCore getInstance() {
		if (instance == null) {
			instance = new DBCore();
		}
		return instance;
	}

	/*
	 * inicializirovat
	 */
	public int init() {
		try {
			dataSource.setDriverClass(jdbc_driver); // loads the jdbc driver
			dataSource.setJdbcUrl(jdbc_url);
			dataSource.setUser(jdbc_user_name);
			dataSource.setPassword(jdbc_password);

			// the settings below are optional -- c3p0 can work with defaults
			dataSource.setMaxPoolSize(db_conn_pool_size);
			// c3p0 takes this period in seconds, so with the default idle connections are tested
			// every 1000 seconds.
			dataSource.setIdleConnectionTestPeriod(db_conn_test_period);
			dataSource.setTestConnectionOnCheckin(db_conn_test_on_checkin);
			// With this on, c3p0 commits pending work when a connection is closed instead of
			// rolling it back.
			dataSource.setAutoCommitOnClose(db_conn_close_autocommit);

			// c3p0 creates this table if it is missing and queries it to test connections.
			dataSource.setAutomaticTestTable(db_conn_test_table);

			jdbcFacade = new JDBCFacade(dataSource);
			if (log.isDebugEnabled()) {
				log.debug("jdbcFacadeCore:" + dataSource.toString());
			}
			log.info("DBCore started successfully!");

			return 0;
		} catch (Exception e) {
			log.error("DBCore not started. Check configuration");
			return 1;
		}
	}


	public JDBCFacade getJdbcFacade() {
		return jdbcFacade;
	}


	public String getJdbc_driver() {
		return jdbc_driver;
	}

	public void setJdbc_driver(String jdbc_driver) {
		this.jdbc_driver = jdbc_driver;
	}

	public String getJdbc_url() {
		return jdbc_url;
	}

	public void setJdbc_url(String jdbc_url) {
		this.jdbc_url = jdbc_url;
	}

	public String getJdbc_user_name() {
		return jdbc_user_name;
	}

	public void setJdbc_user_name(String jdbc_user_name) {
		this.jdbc_user_name = jdbc_user_name;
	}

	public String getJdbc_password() {
		return jdbc_password;
	}

	public void setJdbc_password(String jdbc_password) {
		this.jdbc_password = jdbc_password;
	}
	
	public int getDb_conn_pool_size() {
		return db_conn_pool_size;
	}

	public void setDb_conn_pool_size(int db_conn_pool_size) {
		this.db_conn_pool_size = db_conn_pool_size;
	}

	public int getDb_conn_test_period() {
		return db_conn_test_period;
	}

	public void setDb_conn_test_period(int db_conn_test_period) {
		this.db_conn_test_period = db_conn_test_period;
	}

	public boolean isDb_conn_test_on_checkin() {
		return db_conn_test_on_checkin;
	}

	public void setDb_conn_test_on_checkin(boolean db_conn_test_on_checkin) {
		this.db_conn_test_on_checkin = db_conn_test_on_checkin;
	}

	public boolean isDb_conn_close_autocommit() {
		return db_conn_close_autocommit;
	}

	public void setDb_conn_close_autocommit(boolean db_conn_close_autocommit) {
		this.db_conn_close_autocommit = db_conn_close_autocommit;
	}

	public String getDb_conn_test_table() {
		return db_conn_test_table;
	}

	public void setDb_conn_test_table(String db_conn_test_table) {
		this.db_conn_test_table = db_conn_test_table;
	}
}
