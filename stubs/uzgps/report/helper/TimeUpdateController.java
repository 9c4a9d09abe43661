/*
 * Plain stand-in for the separate report engine, which is not part of this code: only the members
 * uz.netex.core.CoreMain and uz.netex.core.GPSUnitMap call. It keeps the database settings it is
 * given but opens no connection; its services only keep what they are handed. Written for this
 * project from its callers.
 */
package uzgps.report.helper;

import uzgps.report.helper.service.ReportGeneralUpdateService;
import uzgps.report.helper.service.TimeUpdaterService;

public class TimeUpdateController {
	private static TimeUpdateController instance;

	private String jdbc_driver;
	private String jdbc_url;
	private String jdbc_user_name;
	private String jdbc_password;
	private int db_conn_pool_size;
	private int db_conn_test_period;
	private boolean db_conn_test_on_checkin;
	private boolean db_conn_close_autocommit;
	private String db_conn_test_table;

	private TimeUpdaterService timeUpdaterService;
	private ReportGeneralUpdateService reportGeneralUpdateService;

	private TimeUpdateController() {
	}

	public static synchronized TimeUpdateController getInstance() {
		if (instance == null) {
			instance = new TimeUpdateController();
		}
		return instance;
	}

	/** Creates the two services; before this both getters give null. */
	public synchronized void init() {
		timeUpdaterService = new TimeUpdaterService();
		reportGeneralUpdateService = new ReportGeneralUpdateService();
	}

	public synchronized TimeUpdaterService getTimeUpdaterService() {
		return timeUpdaterService;
	}

	public synchronized ReportGeneralUpdateService getReportGeneralUpdateService() {
		return reportGeneralUpdateService;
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
