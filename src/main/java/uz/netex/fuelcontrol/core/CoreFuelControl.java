package uz.netex.fuelcontrol.core;

import com.apus.jdbcf.JDBCFacade;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.fuelcontrol.database.helpers.DBCanDatchik;
import uz.netex.fuelcontrol.database.helpers.DBFuelDatchik;
import uz.netex.fuelcontrol.database.tables.FuelDatchik;

/**
 * Fuel control module: the fuel-sensor and CAN settings of every vehicle, read from the database
 * through the module's own c3p0 pool. The parsers ask for the instance on every point, also when
 * the licence gives no fuel access; until init has run, both lookups give null and no point gets
 * fuel values. The setters take effect only if they are called before init.
 */
public class CoreFuelControl {
	private static final Logger log = Logger.getLogger(CoreFuelControl.class);

	/**
	 * These are defaults. init reads these fields once, so a setter called afterwards changes
	 * nothing until init runs again.
	 */
	private String jdbc_driver = "org.postgresql.Driver";
	private String jdbc_url = "jdbc:postgresql://localhost/uzgps";
	private String jdbc_user_name = "username";
	private String jdbc_password = "password";
	private int db_conn_pool_size = 25;
	/**
	 * With seconds as the unit, 1000 means an idle connection is tested about every 16.7 minutes.
	 */
	private int db_conn_test_period = 1000;
	private boolean db_conn_test_on_checkin = true;
	private boolean db_conn_close_autocommit = true;
	private String db_conn_test_table = "ConnectionTestTable";

	/**
	 * The instance is created lazily under the class lock, so every caller gets the same one.
	 */
	private static CoreFuelControl instance;

	private JDBCFacade jdbcFacade;

	/**
	 * Both fields are volatile and assigned only once fully loaded, so parsers reading without the
	 * lock never see a half-filled map.
	 */
	private volatile Map<Long, FuelDatchik> fuelDatchikMapByMobjectId = null;
	private volatile CoreCanDatchik coreCanDatchik = null;

	private CoreFuelControl() {
	}

	public static synchronized CoreFuelControl getInstance() {
		if (instance == null) {
			instance = new CoreFuelControl();
		}
		return instance;
	}

	/**
	 * With access granted, opens the pool and loads the settings of every vehicle. Returns 0 on
	 * success, 1 when the pool cannot be set up; without access nothing is loaded and 0 is returned.
	 */
	public synchronized int init(boolean hasAccess) {
		if (!hasAccess) {
			// This returns before the pool is built, so both lookups keep giving null unless init
			// is later called with access.
			return 0;
		}
		try {
			ComboPooledDataSource dataSource = new ComboPooledDataSource();
			// This throws when the driver class cannot be loaded. The catch below turns that into
			// the result 1, with no settings loaded.
			dataSource.setDriverClass(jdbc_driver); // loads the jdbc driver
			dataSource.setJdbcUrl(jdbc_url);
			dataSource.setUser(jdbc_user_name);
			dataSource.setPassword(jdbc_password);

			dataSource.setMaxPoolSize(db_conn_pool_size);
			// c3p0 reads this period in seconds.
			dataSource.setIdleConnectionTestPeriod(db_conn_test_period);
			dataSource.setTestConnectionOnCheckin(db_conn_test_on_checkin);
			dataSource.setAutoCommitOnClose(db_conn_close_autocommit);

			// c3p0 creates this table if it is absent and uses it for connection tests.
			dataSource.setAutomaticTestTable(db_conn_test_table);

			jdbcFacade = new JDBCFacade(dataSource);
		} catch (Exception e) {
			log.error("CoreFuelControl not started. Check configuration", e);
			return 1;
		}

		// This runs only after the pool exists. A failed query is only logged: the maps come up
		// empty and init still returns 0.
		loadFuelDatchik();

		CoreCanDatchik canDatchik = new CoreCanDatchik(new DBCanDatchik(jdbcFacade));
		canDatchik.init();
		// canDatchik is published only after its init has run, so getCoreCanDatchik returns either
		// null or a fully loaded instance, never one still loading.
		coreCanDatchik = canDatchik;

		log.info("CoreFuelControl started successfully!");
		return 0;
	}

	/** One setting is kept per mobject; a later row replaces an earlier one. */
	private void loadFuelDatchik() {
		log.info("Core Fuel Datchik INIT");
		Map<Long, FuelDatchik> map = new HashMap<Long, FuelDatchik>();
		List<FuelDatchik> list = new DBFuelDatchik(jdbcFacade).getFuelDatchikList();
		if (list != null) {
			for (FuelDatchik item : list) {
				if (item != null && item.getMobjectId() != null) {
					map.put(item.getMobjectId(), item);
				}
			}
		}
		fuelDatchikMapByMobjectId = map;
	}

	/** The fuel-sensor settings of the mobject, or null when it has none or init has not run. */
	public FuelDatchik getFuelDatchikByMobjectId(Long mobjectId) {
		Map<Long, FuelDatchik> map = fuelDatchikMapByMobjectId;
		if (mobjectId != null && map != null) {
			return map.get(mobjectId);
		}
		return null;
	}

	/** The CAN settings by mobject, or null until init has run. */
	public CoreCanDatchik getCoreCanDatchik() {
		return coreCanDatchik;
	}

	public void setJdbc_driver(String jdbc_driver) {
		this.jdbc_driver = jdbc_driver;
	}

	public void setJdbc_url(String jdbc_url) {
		this.jdbc_url = jdbc_url;
	}

	public void setJdbc_user_name(String jdbc_user_name) {
		this.jdbc_user_name = jdbc_user_name;
	}

	public void setJdbc_password(String jdbc_password) {
		this.jdbc_password = jdbc_password;
	}

	public void setDb_conn_pool_size(int db_conn_pool_size) {
		this.db_conn_pool_size = db_conn_pool_size;
	}

	public void setDb_conn_test_period(int db_conn_test_period) {
		this.db_conn_test_period = db_conn_test_period;
	}

	public void setDb_conn_test_on_checkin(boolean db_conn_test_on_checkin) {
		this.db_conn_test_on_checkin = db_conn_test_on_checkin;
	}

	public void setDb_conn_close_autocommit(boolean db_conn_close_autocommit) {
		this.db_conn_close_autocommit = db_conn_close_autocommit;
	}

	public void setDb_conn_test_table(String db_conn_test_table) {
		this.db_conn_test_table = db_conn_test_table;
	}
}
