package uz.netex.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.apus.jdbcf.JDBCFacade;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import uz.netex.TestDb;
import uz.netex.License.modal.Serial;
import uz.netex.License.types.Module;
import uz.netex.core.interfaces.LicenseData;
import uz.netex.database.DBCore;
import uz.netex.database.DBHandler;
import uz.netex.database.DBSelector;
import uz.netex.database.DBTester;
import uz.netex.event.EventManager;
import uz.netex.parser.db.DBLogProtocolHexHandler;
import uz.netex.service.NotificationUnitService;

/**
 * Wires, on the test database, the parts that CoreMain.start() wires after its licence check, in
 * the same order and with the same calls. The check itself is not passed: the Serial is built by
 * the test with its setters.
 */
public final class CoreTestWiring {

	private CoreTestWiring() {
	}

	/** A serial with the tracker count and (module id, access) pairs given. */
	public static Serial serial(int trackerCount, int... moduleIdAccess) {
		Serial serial = new Serial();
		serial.setTrackerCount(trackerCount);
		List<Module> modules = new ArrayList<Module>();
		// A trailing unpaired value is ignored. For example, serial(100, 3, 1, 7) yields the
		// single module (3, 1).
		for (int i = 0; i + 1 < moduleIdAccess.length; i += 2) {
			Module module = new Module();
			module.setId(moduleIdAccess[i]);
			module.setAccess(moduleIdAccess[i + 1]);
			modules.add(module);
		}
		serial.setModulList(modules);
		// The module count is kept equal to the list size.
		serial.setModuleCount(modules.size());
		return serial;
	}

	/** start() after the licence check, up to the servers, which each test starts itself. */
	public static CoreMain start(Serial serial) throws Exception {
		CoreMain coreMain = CoreMain.getInstance();
		coreMain.setJdbc_url(TestDb.URL);
		coreMain.setJdbc_user_name(TestDb.USER);
		coreMain.setJdbc_password(TestDb.PASSWORD);
		coreMain.setEmailTemplateFolder("templates/");
		set(coreMain, "serial", serial);
		coreMain.licenseData = LicenseData.getInstance();
		coreMain.licenseData.init(serial);

		DBHandler dbHandler = DBHandler.getInstance();
		DBSelector dbSelector = DBSelector.getInstance();
		// Both facades share this one pool, but DBHandler and DBSelector each get their own
		// JDBCFacade.
		ComboPooledDataSource dataSource = new ComboPooledDataSource();
		dataSource.setDriverClass("org.postgresql.Driver");
		dataSource.setJdbcUrl(TestDb.URL);
		dataSource.setUser(TestDb.USER);
		dataSource.setPassword(TestDb.PASSWORD);
		dataSource.setAutoCommitOnClose(true);
		dbHandler.setJDBCFacade(new JDBCFacade(dataSource));
		dbHandler.setTracherCount(serial.getTrackerCount());
		JDBCFacade jdbcFacade = new JDBCFacade(dataSource);
		dbSelector.setJDBCFacade(jdbcFacade);
		dbSelector.setTracherCount(serial.getTrackerCount());

		// This follows start()'s order: DBCore's pool is up before GPSUnitMap is initialised.
		startDbCore();

		GPSUnitMap gpsUnitMap = GPSUnitMap.getInstance();
		// init() runs before the map's thread starts.
		gpsUnitMap.init();
		new Thread(gpsUnitMap).start();
		coreMain.gpsUnitMap = gpsUnitMap;
		EventManager.getInstance().start();

		// The DBHandler thread starts only after the facade and tracker count are set.
		new Thread(dbHandler).start();
		DBLogProtocolHexHandler dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();
		new Thread(dbLogProtocolHexHandler).start();
		NotificationUnitService.getInstance().setEmailTemplateFolder("templates/");
		NotificationUnitService.getInstance().init();
		coreMain.coreUpdater = CoreUpdater.getInstance();

		set(coreMain, "dbHandler", dbHandler);
		set(coreMain, "dbSelector", dbSelector);
		set(coreMain, "dBTester", DBTester.getInstance());
		set(coreMain, "jdbcFacade", jdbcFacade);
		set(coreMain, "dbLogProtocolHexHandler", dbLogProtocolHexHandler);
		return coreMain;
	}

	/** Waits up to ten seconds for the condition; fails the test when it never holds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked at least once and then every 50 ms until a 10 s deadline. A
		// null result counts as false, and exceptions from the condition propagate.
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Only fields declared on the runtime class itself are found. Others throw
		// NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** DBCore's own pool on the test database, as start() sets it up. */
	public static void startDbCore() {
		DBCore dbCore = DBCore.getInstance();
		dbCore.setJdbc_driver("org.postgresql.Driver");
		dbCore.setJdbc_url(TestDb.URL);
		dbCore.setJdbc_user_name(TestDb.USER);
		dbCore.setJdbc_password(TestDb.PASSWORD);
		dbCore.setDb_conn_close_autocommit(true);
		// A non-zero result from init() means the pool did not start.
		if (dbCore.init() != 0) {
			throw new IllegalStateException("DBCore not started");
		}
	}
}
