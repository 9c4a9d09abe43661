/*
 * Starts the GPS tracking core and then acts as its single entry point for queries. start() checks
 * the license, builds one c3p0 pool for DBHandler and DBSelector, and configures DBCore. It then
 * starts GPSUnitMap, EventManager, the UDP, SMPP, TCP and tracker protocol servers and the
 * database worker threads, each on its own thread, and last the licensed fuel, trip-routing and
 * time-update modules. The setters only store settings that start() and startEmulation() read, so
 * they must be called before those run. After startup most public methods forward to singletons
 * such as DBSelector, GPSUnitMap, CoreMobjectBig, DBNotificationUnit and DBSmsc, with gpsUnitMap
 * and the handler fields as the state shared between startup and queries.
 */
package uz.netex.core;

import com.apus.client.SmppAccount;
import com.apus.jdbcf.JDBCFacade;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.License.CheckLicense;
import uz.netex.License.modal.Serial;
import uz.netex.client.SmppClient;
import uz.netex.core.helper.CoreGeofence;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectNotifications;
import uz.netex.core.helper.CorePoi;
import uz.netex.core.helper.CoreSmsIn;
import uz.netex.core.helper.CoreSmsOut;
import uz.netex.core.helper.CoreUserMobjectAccess;
import uz.netex.core.interfaces.LicenseData;
import uz.netex.database.DBCore;
import uz.netex.database.DBHandler;
import uz.netex.database.DBSelector;
import uz.netex.database.DBTester;
import uz.netex.database.helpers.DBNotificationUnit;
import uz.netex.database.helpers.DBSmsc;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.MobjectTracks;
import uz.netex.datatype.PoiNotification;
import uz.netex.datatype.TrackStaticticsMotochasi;
import uz.netex.datatype.TrackStaticticsRow;
import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.GroupList;
import uz.netex.dbtables.Mobject;
import uz.netex.dbtables.MobjectGpsUnitList;
import uz.netex.dbtables.MobjectNotifications;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.dbtables.Poi;
import uz.netex.dbtables.SmsOut;
import uz.netex.dbtables.UserMobjectAccess;
import uz.netex.emulator.Emulator;
import uz.netex.event.EventManager;
import uz.netex.fuelcontrol.core.CoreFuelControl;
import uz.netex.parser.db.DBLogProtocolHexHandler;
import uz.netex.receiver.BindReceiverImpl;
import uz.netex.receiver.Fm1100Receiver;
import uz.netex.receiver.Fm1200Receiver;
import uz.netex.receiver.Fm4200Receiver;
import uz.netex.receiver.Fm5500Receiver;
import uz.netex.receiver.MeiReceiver;
import uz.netex.receiver.SmppReceiverImpl;
import uz.netex.receiver.UDPReceiverImpl;
import uz.netex.report.Reports;
import uz.netex.report.datatypes.ReportCommonType;
import uz.netex.routing.core.CoreTripRoutingControl;
import uz.netex.server.TCPServer;
import uz.netex.server.UDPServer;
import uz.netex.service.NotificationUnitService;
import uz.netex.service.PoiNotificationService;
import com.apus.client.interfaces.smpp.BindReceiver;
import com.apus.client.interfaces.smpp.SmppReceiver;
import uz.netex.uzgps.protocols.meitrack.t1.MeiServer;
import uz.netex.uzgps.protocols.teltonika.fm1100.Fm1100Server;
import uz.netex.uzgps.protocols.teltonika.fm1200.Fm1200Server;
import uz.netex.uzgps.protocols.teltonika.fm4200.Fm4200Server;
import uz.netex.uzgps.protocols.teltonika.fm5500.Fm5500Server;

import uzgps.report.helper.TimeUpdateController;

/**
 * A lazily created singleton: the private constructor and getInstance() allow one instance, and
 * its fields hold both the startup settings and the handles that start() creates.
 */
public class CoreMain {

    private static final Logger log = Logger.getLogger(CoreMain.class);

    /**
     * Set true only near the end of start(), after the core services are launched;
     * setEmulatorStart() checks it, so an emulator requested earlier waits until start() calls it
     * again.
     */
    private boolean coreStarted = false;

    /**
     * A boxed Boolean that the if in start() unboxes, so passing null to setUseUdpServer() makes
     * start() throw NullPointerException at that point.
     */
    private Boolean useUdpServer = true;
    /**
     * The port for the UDPServer. start() reads it once, so changing it later does not move a
     * running server.
     */
    private int udpPort = 15005;

    /**
     * Also a boxed Boolean unboxed in start(); null here throws there, just as for useUdpServer.
     */
    private Boolean useSmppClient = false;
    private String smppHost = "localhost";
    private int smppPort = 7070;
    private String smppSystemId = "nowsms";
    private String smppPassword = "password";
    private String smppSystemType = "systemtype";
    private String smppAddressRange = "";
    /**
     * These NPI, TON, binding-type and interface-version bytes are copied one for one onto the
     * SmppAccount in start(); their meaning is set by the SMPP client library, not here.
     */
    private byte smppBindAddressNpi = 1;
    private byte smppBindAddressTon = 1;
    private int smppBindingType = 9;
    private byte smppInterfaceVersion = 52;
    private byte smppDestinationAddressNpi = 1;
    private byte smppDestinationAddressTon = 1;
    private byte smppSourceAddressNpi = 1;
    private byte smppSourceAddressTon = 5;
    /**
     * Unlike the other SMPP fields, this is not put on the SmppAccount: start() passes it only to
     * CoreSmsOut, and it stays null unless setSmppSourceAddress() is called.
     */
    private String smppSourceAddress = null;


    /**
     * tcpHost is shared. The general TCPServer, every tracker protocol server and the emulator all
     * use it, each with its own port field below.
     */
    private boolean useTcpServer = true;
    private String tcpHost = "localhost";
    /**
     * startEmulation() points the emulator at this port as well, so the emulator and the general
     * TCPServer use the same address.
     */
    private int tcpPort = 7990;
    /**
     * Each tracker protocol server in startTrackerProtocols() binds one of these ports on tcpHost.
     * For every server to bind, the ports must differ from one another and from tcpPort.
     */
    private int tcpPortMei = 4100;
    private int tcpPortFm1100 = 4011;
    private int tcpPortFm1200 = 4012;
    private int tcpPortFm4200 = 4042;
    private int tcpPortFm5500 = 4055;
    /**
     * 10*60*1000 evaluates to 600,000. start() passes it unchanged to
     * TCPServer.setTcpConnectionTimeout().
     */
    private int tcpConnectionTimeout = 10*60*1000;

    /**
     * properties for the server for meitrack t1
     */
    private boolean useTcpServerMeiTrackT1 = true;
    private String tcpHostServerMeiTrackT1 = "localhost";
    private int tcpPortServerMeiTrackT1 = 7990;
    /**
     * 20*60*1000 evaluates to 1,200,000, twice the general TCP timeout value.
     */
    private int tcpConnectionTimeoutServerMeiTrackT1 = 20*60*1000;

    /**
     * These JDBC settings feed the c3p0 pool built in start(), DBCore, and the fuel, trip-routing
     * and time-update controllers, each of which receives the same values.
     */
    private String jdbc_driver = "org.postgresql.Driver";
    private String jdbc_url = "jdbc:postgresql://203.0.113.10/uzgps";
    private String jdbc_user_name = "db_user";
    private String jdbc_password = "<DB_PASSWORD>";
    /**
     * The upper size of the c3p0 pool that DBHandler and DBSelector share; DBCore and the other
     * modules receive the same number for their own setup.
     */
    private int db_conn_pool_size = 25;
    /**
     * c3p0 reads the idle connection test period in seconds, so 1000 tests idle connections about
     * every 16.7 minutes.
     */
    private int db_conn_test_period = 1000;
    private boolean db_conn_test_on_checkin = true;
    private boolean db_conn_close_autocommit = true;
    /**
     * Given to c3p0 as its automatic test table and to DBCore, fuel control and trip routing; the
     * time-update controller is given a fixed name of its own instead.
     */
    private String db_conn_test_table = "ConnectionTestTable";

    /**
     * Holds the facade built last in start(), the one given to DBSelector. startEmulation() hands
     * it to DBTester, which is why the emulator only starts after start() has run.
     */
    private JDBCFacade jdbcFacade = null;

    /**
     * emulatorEnabled records what was asked for, and emulatorStarted records whether
     * startEmulation() has actually run. The two differ when the emulator is asked for before the
     * core is up.
     */
    private boolean emulatorEnabled = false; // emulator enabled property
    private boolean emulatorStarted = false;    // emulator started property
    private DBTester dBTester=null;
    private Emulator emulator = null;
    /**
     * Passed to Emulator.setWait_time() when the emulator starts; changing it later does not reach
     * an emulator that is already running.
     */
    private int emulatorTime = 1000;

    /**
     * Folder with the email templates
     */
    private String emailTemplateFolder = "";

    /**
     * Created on the first getInstance() call, under the class lock.
     */
    private static CoreMain instance;
    /**
     * Package-private and null until start() or setiWebNotificationService() assigns it. Methods
     * that call it directly need one of those to have run first.
     */
    GPSUnitMap gpsUnitMap = null;
    /**
     * Assigned in start() after the database threads are launched; null before then.
     */
    public CoreUpdater coreUpdater;

    /**
     * Kept so getQueueCount() can report the backlog. Stays null until start() gets past the
     * license check.
     */
    private DBHandler dbHandler;
    private DBSelector dbSelector;
    /**
     * Set and started in start() just after the DBHandler thread; getQueueCount() reads it for
     * QT_DB_LOG_HEX_HANDLER.
     */
    private DBLogProtocolHexHandler dbLogProtocolHexHandler;


    private PoiNotificationService poiNotificationService;

    /**
     * The license serial from CheckLicense. Its tracker count is given to DBHandler and
     * DBSelector, and its module-access values decide whether fuel control and trip routing start.
     */
    private Serial serial = null;
    /**
     * Public, and set only on the path where the license check succeeds; it stays null if start()
     * returns early.
     */
    public LicenseData licenseData;

    /**
     * Null unless SMPP is enabled and the SmppClient constructor succeeds. Whatever it holds is
     * then passed to CoreSmsIn and CoreSmsOut.
     */
    SmppClient smppClient = null;
    CoreSmsIn coreSmsIn=null;
    CoreSmsOut coreSmsOut=null;

    //- Fuel Control Core ---------------------------------------------
    private static CoreFuelControl coreFuelControl = null;
    //-----------------------------------------------------------------
    //- Trip Routing Control Core -------------------------------------
    private static CoreTripRoutingControl coreTripRoutingControl = null;
    //-----------------------------------------------------------------
    public static TimeUpdateController timeUpdateController;
    //- Tracker protocol servers --------------------------------------
    private MeiServer meiServer;
    /**
     * Set in startTrackerProtocols(). If a server's setup throws, the field keeps whatever
     * instance was assigned before the failure, or null if the constructor itself threw.
     */
    private Fm4200Server fm4200Server;
    private Fm1100Server fm1100Server;
    private Fm1200Server fm1200Server;
    private Fm5500Server fm5500Server;
    //-----------------------------------------------------------------

    public static final int QT_DB_HANDLER = 1;
    /**
     * Queue selectors for getQueueCount(); any other value makes it return -1.
     */
    public static final int QT_DB_LOG_HEX_HANDLER = 2;

    /**
     * Private, so the single instance can only come from getInstance(); all other state starts at
     * the field defaults.
     */
    private CoreMain(){
        coreStarted = false;
    }

    /**
     * Returns the license error code if the license check fails, and in that case nothing else is
     * started; otherwise it returns 0. Database and service failures below are only logged, so a
     * non-zero result always means a license failure.
     */
    public int start() {
        int ErrorCode;

        //----- CHECK LICENSE ---------------------------------------------------------------
        CheckLicense checkLicense = new CheckLicense();
        // This must come first, because serial and licenseData are needed below for the tracker
        // count and the module access checks.
        ErrorCode = checkLicense.checkLicese();
        if (ErrorCode != 0) {
            log.info("Check License eror (" + ErrorCode + ")");
            return ErrorCode;
        } else {
            //CREATE LICENSE SERIAL
            serial = checkLicense.getSerial();
            // licenseData is initialised only on this success path, from the serial just read.
            licenseData = LicenseData.getInstance();
            licenseData.init(serial);

        }
        //-----------------------------------------------------------------------------------
        dbHandler = DBHandler.getInstance();
        dbSelector = DBSelector.getInstance();
        dBTester = DBTester.getInstance();
        //CONNECTION CoreMain
        try {
            // One c3p0 pool is built from the configured fields, and both JDBCFacade instances
            // below are built on it.
            ComboPooledDataSource dataSource = new ComboPooledDataSource();
            dataSource.setDriverClass(jdbc_driver);
            dataSource.setJdbcUrl(jdbc_url);
            dataSource.setUser(jdbc_user_name);
            dataSource.setPassword(jdbc_password);
            dataSource.setMaxPoolSize(db_conn_pool_size);
            dataSource.setIdleConnectionTestPeriod(db_conn_test_period);
            dataSource.setTestConnectionOnCheckin(db_conn_test_on_checkin);
            dataSource.setAutoCommitOnClose(db_conn_close_autocommit);
            dataSource.setAutomaticTestTable(db_conn_test_table);

            jdbcFacade = new JDBCFacade(dataSource);
            dbHandler.setJDBCFacade(jdbcFacade);
            // The tracker count from the license is passed to DBHandler here and to DBSelector
            // below.
            dbHandler.setTracherCount(this.serial.getTrackerCount());
            // DBSelector gets its own JDBCFacade over the same data source, so both facades draw
            // on one pool of at most db_conn_pool_size connections.
            jdbcFacade = new JDBCFacade(dataSource);

            dbSelector.setJDBCFacade(jdbcFacade);
            dbSelector.setTracherCount(this.serial.getTrackerCount());

            // DBCore receives the raw settings rather than the pool and sets itself up in init();
            // a non-zero result is only logged, and startup goes on.
            DBCore dbCore = DBCore.getInstance();
            dbCore.setJdbc_driver(jdbc_driver);
            dbCore.setJdbc_url(jdbc_url);
            dbCore.setJdbc_user_name(jdbc_user_name);
            dbCore.setJdbc_password(jdbc_password);
            dbCore.setDb_conn_pool_size(db_conn_pool_size);
            dbCore.setDb_conn_test_period(db_conn_test_period);
            dbCore.setDb_conn_test_on_checkin(db_conn_test_on_checkin);
            dbCore.setDb_conn_close_autocommit(db_conn_close_autocommit);
            dbCore.setDb_conn_test_table(db_conn_test_table);
            int errCode = dbCore.init();
            if (errCode != 0) {
                log.error("** DUE TO DB CORE CONNECTION FAIL **");
            }
        } catch (PropertyVetoException e) {
            // The PropertyVetoException comes from setDriverClass(). Startup still goes on; if it
            // is thrown there, the facades are never built or handed to DBHandler and DBSelector.
            log.error("CoreMain start: DB connection error. DB not started");
        }

        // MAP
        gpsUnitMap = GPSUnitMap.getInstance();
        // GPSUnitMap is set up and its thread started before any tracker protocol receiver is
        // created and before trip routing calls checkRoutingExists(), because both use this map.
        gpsUnitMap.init();
        (new Thread(gpsUnitMap)).start();

        // EventManager is started after the map and before any server thread is launched.
        EventManager.getInstance().start();

        // START SERVERS
        //UDP
        if (useUdpServer) {
            // The server is given its receiver before either thread starts, and each then runs on
            // its own thread.
            UDPServer udpServer = new UDPServer();
            UDPReceiverImpl udpReceiver = new UDPReceiverImpl();

            udpServer.setPort(udpPort);
            udpServer.setReceiver(udpReceiver);

            (new Thread(udpServer)).start();
            (new Thread(udpReceiver)).start();
        }

        //SMPP
        if (useSmppClient) {
            // The account is filled from the SMPP fields, leaving out smppSourceAddress, which
            // goes to CoreSmsOut later.
            SmppAccount smppAccount = new SmppAccount();
            smppAccount.setSmscIp(smppHost);
            smppAccount.setPort(smppPort);
            smppAccount.setSystemId(smppSystemId);
            smppAccount.setPassword(smppPassword);
            smppAccount.setSystemType(smppSystemType);
            smppAccount.setAddressRange(smppAddressRange);
            smppAccount.setBindAddressNpi(smppBindAddressNpi);
            smppAccount.setBindAddressTon(smppBindAddressTon);
            smppAccount.setBindingType(smppBindingType);
            smppAccount.setInterfaceVersion(smppInterfaceVersion);
            smppAccount.setDestinationAddressNpi(smppDestinationAddressNpi);
            smppAccount.setDestinationAddressTon(smppDestinationAddressTon);
            smppAccount.setSourceAddressNpi(smppSourceAddressNpi);
            smppAccount.setSourceAddressTon(smppSourceAddressTon);

            // Both receivers are built around the same client and registered on it before its
            // thread starts.
            try {
                smppClient = new SmppClient(smppAccount);

                BindReceiver br = new BindReceiverImpl(smppClient);
                SmppReceiver sr = new SmppReceiverImpl(smppClient);

                smppClient.addBindReceiver(br);
                smppClient.addSmppReceiver(sr);

                (new Thread(smppClient)).start();
            } catch (Exception e) {
                log.info("SMPP Client not started and CoreSms Not Working");
            }

            // This block runs whether or not the client was created above. CoreSmsIn and
            // CoreSmsOut each have their own try, so a failure in one does not stop the other from
            // starting.
            try {
                coreSmsIn = CoreSmsIn.getInstance();
                coreSmsIn.setSmppClient(smppClient);
                log.info("CoreSmsIn BEFORE start");
                (new Thread(coreSmsIn)).start();
                log.info("CoreSmsIn started");
            } catch (Exception e) {
                log.info("CoreSmsIn not started");
            }
            try {
                coreSmsOut = CoreSmsOut.getInstance();
                coreSmsOut.setSmppClient(smppClient);
                // The source address is given only to CoreSmsOut, not to the SmppAccount.
                coreSmsOut.setSourceAddress(smppSourceAddress);
                log.info("smppSourceAddress: " + smppSourceAddress);
                (new Thread(coreSmsOut)).start();
                log.info("CoreSmsOut started smppSourceAddress: " + smppSourceAddress);
            } catch (Exception e) {
                log.info("CoreSmsOut not started ");
            }
        }


        //TCP
        if (useTcpServer) {

            // The general TCP server takes its host, port and timeout here; the tracker protocol
            // servers start separately, at the end of start().
            TCPServer tcpServer = new TCPServer();

            tcpServer.setHost(tcpHost);
            tcpServer.setPort(tcpPort);
            tcpServer.setTcpConnectionTimeout(tcpConnectionTimeout);

            (new Thread(tcpServer)).start();

        }


        //DB
        (new Thread(dbHandler)).start();

        //DBHEXLOG
        dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();
        (new Thread(dbLogProtocolHexHandler)).start();

        // The template folder is set before init(). An exception from either call is logged as a
        // folder problem, and startup goes on.
        try {
            NotificationUnitService.getInstance().setEmailTemplateFolder( emailTemplateFolder );
            NotificationUnitService.getInstance().init();
        } catch (Exception e){
            log.error("Email Template Folder set incorrect");
        }

        // Core Updater
        coreUpdater = CoreUpdater.getInstance();

        //END SERVERS
        startFuelController(this.serial);
        //START TRIP ROUTING CONTROL -----------------------------------
        startTripRoutingController(this.serial);
        //--------------------------------------------------------------
        startTimeUpdateController();
        // Set before the emulator step, because setEmulatorStart() only starts the emulator once
        // coreStarted is true.
        coreStarted = true;

        // start emulator
        log.info ( "Before Start Emulator: emulatorEnabled" +emulatorEnabled );
        // emulatorEnabled may come from an earlier setEmulatorStart(true) that had to wait;
        // calling it again now that the core is up starts the emulator.
        if (emulatorEnabled) {
            setEmulatorStart(emulatorEnabled);
        }
        //------------------------------------
        // Start Tracker Protocols
        //------------------------------------
        startTrackerProtocols();

        // Reached even when steps above failed and were only logged.
        return 0;
    }

    /**
     * Only writes a log line; no thread started by start() is stopped here.
     */
    public int close() {
        log.info("CoreMain Closed !!!");
        return 0;
    }

    /**
     * Setters like this one only store a value. start() reads the settings once, so a change made
     * after start() does not reconfigure a running server.
     */
    public void setUseUdpServer(Boolean useUdpServer) {
        this.useUdpServer = useUdpServer;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    /**
     * @param useSmppClient the useSmppClient to set
     */    
    public void setUseSmppClient(Boolean useSmppClient) {
        this.useSmppClient = useSmppClient;
    }

    /**
     * @param smppHost the smppHost to set
     */
    public void setSmppHost(String smppHost) {
        this.smppHost = smppHost;
    }

    /**
     * @param smppPort the smppPort to set
     */    
    public void setSmppPort(int smppPort) {
        this.smppPort = smppPort;
    }

    /**
     * @param smppSystemId the smppSystemId to set
     */    
    public void setSmppSystemId(String smppSystemId) {
        this.smppSystemId = smppSystemId;
    }

    /**
     * @param smppPassword the smppPassword to set
     */    
    public void setSmppPassword(String smppPassword) {
        this.smppPassword = smppPassword;
    }

    /**
     * @param smppSystemType the smppSystemType to set
     */    
    public void setSmppSystemType(String smppSystemType) {
        this.smppSystemType = smppSystemType;
    }

    /**
     * @param smppAddressRange the smppAddressRange to set
     */    
    public void setSmppAddressRange(String smppAddressRange) {
        this.smppAddressRange = smppAddressRange;
    }

    /**
     * @param smppBindAddressNpi the smppBindAddressNpi to set
     */    
    public void setSmppBindAddressNpi(byte smppBindAddressNpi) {
        this.smppBindAddressNpi = smppBindAddressNpi;
    }

    /**
     * @param smppBindAddressTon the smppBindAddressTon to set
     */    
    public void setSmppBindAddressTon(byte smppBindAddressTon) {
        this.smppBindAddressTon = smppBindAddressTon;
    }

    /**
     * @param smppBindingType the smppBindingType to set
     */    
    public void setSmppBindingType(int smppBindingType) {
        this.smppBindingType = smppBindingType;
    }

    /**
     * @param smppInterfaceVersion the smppInterfaceVersion to set
     */    
    public void setSmppInterfaceVersion(byte smppInterfaceVersion) {
        this.smppInterfaceVersion = smppInterfaceVersion;
    }

    /**
     * @param useTcpServer the useTcpServer to set
     */    
    public void setUseTcpServer(boolean useTcpServer) {
        this.useTcpServer = useTcpServer;
    }

    /**
     * @param tcpHost the tcpHost to set
     */    
    public void setTcpHost(String tcpHost) {
        this.tcpHost = tcpHost;
    }

    /**
     * @param tcpPort the tcpPort to set
     */    
    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    /**
     * The five tracker ports are read in startTrackerProtocols(), the last step of start();
     * setting one later does not move a running server.
     */
    public int getTcpPortMei() {
        return tcpPortMei;
    }

    public void setTcpPortMei(int tcpPortMei) {
        this.tcpPortMei = tcpPortMei;
    }

    public int getTcpPortFm1100() {
        return tcpPortFm1100;
    }

    public void setTcpPortFm1100(int tcpPortFm1100) {
        this.tcpPortFm1100 = tcpPortFm1100;
    }

    public int getTcpPortFm1200() {
        return tcpPortFm1200;
    }

    public void setTcpPortFm1200(int tcpPortFm1200) {
        this.tcpPortFm1200 = tcpPortFm1200;
    }

    public int getTcpPortFm4200() {
        return tcpPortFm4200;
    }

    public void setTcpPortFm4200(int tcpPortFm4200) {
        this.tcpPortFm4200 = tcpPortFm4200;
    }

    public int getTcpPortFm5500() {
        return tcpPortFm5500;
    }

    public void setTcpPortFm5500(int tcpPortFm5500) {
        this.tcpPortFm5500 = tcpPortFm5500;
    }

    /**
     * @param tcpConnectionTimeout the tcpConnectionTimeout to set
     */    
    public void setTcpConnectionTimeout(int tcpConnectionTimeout) {
        this.tcpConnectionTimeout = tcpConnectionTimeout;
    }
    
    /**
     * @param jdbc_driver the jdbc_driver to set
     */    
    public void setJdbc_driver(String jdbc_driver) {
        // The JDBC setters reach the pool, DBCore and the modules only if called before start(),
        // and startEmulation() reuses the facade built at that time.
        this.jdbc_driver = jdbc_driver;
    }

    /**
     * @param jdbc_url the jdbc_url to set
     */    
    public void setJdbc_url(String jdbc_url) {
        this.jdbc_url = jdbc_url;
    }

    /**
     * @param jdbc_user_name the jdbc_user_name to set
     */    
    public void setJdbc_user_name(String jdbc_user_name) {
        this.jdbc_user_name = jdbc_user_name;
    }

    /**
     * @param jdbc_password the jdbc_password to set
     */    
    public void setJdbc_password(String jdbc_password) {
        this.jdbc_password = jdbc_password;
    }

    /**
     * @param db_conn_pool_size the db_conn_pool_size to set
     */    
    public void setDb_conn_pool_size(int db_conn_pool_size) {
        this.db_conn_pool_size = db_conn_pool_size;
    }

    /**
     * @param db_conn_test_period the db_conn_test_period to set
     */    
    public void setDb_conn_test_period(int db_conn_test_period) {
        this.db_conn_test_period = db_conn_test_period;
    }

    /**
     * @param db_conn_test_on_checkin the db_conn_test_on_checkin to set
     */    
    public void setDb_conn_test_on_checkin(boolean db_conn_test_on_checkin) {
        this.db_conn_test_on_checkin = db_conn_test_on_checkin;
    }

    /**
     * @param db_conn_close_autocommit the db_conn_close_autocommit to set
     */
    public void setDb_conn_close_autocommit(boolean db_conn_close_autocommit) {
        this.db_conn_close_autocommit = db_conn_close_autocommit;
    }

    /**
     * @param db_conn_test_table the db_conn_test_table to set
     */    
    public void setDb_conn_test_table(String db_conn_test_table){
        this.db_conn_test_table = db_conn_test_table;
    }


    /**
     * @return the smppDestinationAddressNpi
     */
    public byte getSmppDestinationAddressNpi() {
        return smppDestinationAddressNpi;
    }

    /**
     * @param smppDestinationAddressNpi the smppDestinationAddressNpi to set
     */
    public void setSmppDestinationAddressNpi(byte smppDestinationAddressNpi) {
        this.smppDestinationAddressNpi = smppDestinationAddressNpi;
    }

    /**
     * @return the smppDestinationAddressTon
     */
    public byte getSmppDestinationAddressTon() {
        return smppDestinationAddressTon;
    }

    /**
     * @param smppDestinationAddressTon the smppDestinationAddressTon to set
     */
    public void setSmppDestinationAddressTon(byte smppDestinationAddressTon) {
        this.smppDestinationAddressTon = smppDestinationAddressTon;
    }

    /**
     * @return the smppSourceAddressNpi
     */
    public byte getSmppSourceAddressNpi() {
        return smppSourceAddressNpi;
    }

    /**
     * @param smppSourceAddressNpi the smppSourceAddressNpi to set
     */
    public void setSmppSourceAddressNpi(byte smppSourceAddressNpi) {
        this.smppSourceAddressNpi = smppSourceAddressNpi;
    }

    /**
     * @return the smppSourceAddressTon
     */
    public byte getSmppSourceAddressTon() {
        return smppSourceAddressTon;
    }

    /**
     * @param smppSourceAddressTon the smppSourceAddressTon to set
     */
    public void setSmppSourceAddressTon(byte smppSourceAddressTon) {
        this.smppSourceAddressTon = smppSourceAddressTon;
    }

    /**
     * @return the smppSourceAddress
     */
    public String getSmppSourceAddress() {
        return smppSourceAddress;
    }

    /**
     * @param smppSourceAddress the smppSourceAddress to set
     */
    public void setSmppSourceAddress(String smppSourceAddress) {
        // Read only in start(), and only when SMPP is enabled; it is then handed to CoreSmsOut.
        this.smppSourceAddress = smppSourceAddress;
    }



    /**
     * @return the emailTemplateFolder
     */
    public String getEmailTemplateFolder() {
        return emailTemplateFolder;
    }

    /**
     * @param emailTemplateFolder the emailTemplateFolder to set
     */
    public void setEmailTemplateFolder( String emailTemplateFolder) {
        // Takes effect only if set before start(), which passes it to NotificationUnitService
        // before that service's init().
        this.emailTemplateFolder = emailTemplateFolder;
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same time cannot
     * create two instances.
     */
    public synchronized static CoreMain getInstance() {
        if (instance == null) {
            instance = new CoreMain();
        }
        return instance;
    }

    /**
     * @param iWebNotificationService
     */
    public void setiWebNotificationService (IWebNotificationService iWebNotificationService)
    {
        // Gets the map from GPSUnitMap itself instead of using the field, so this works before
        // start() and leaves gpsUnitMap set for later calls.
        this.gpsUnitMap = GPSUnitMap.getInstance();
        this.gpsUnitMap.setiWebNotificationService (iWebNotificationService);
    }
    /**
     * @param contractId admin contract id
     */
    public MobjectGpsUnitList getMobjectGpsUnitListByContract (int contractId) {
        return DBSelector.getInstance().getMobjectGpsUnitListByContract(contractId);
    }

    public MobjectGpsUnitList getMobjectGpsUnitListByContract (Long contractId) {
        return DBSelector.getInstance().getMobjectGpsUnitListByContract(contractId);
    }

    /**
     * Uses gpsUnitMap directly, so start() or setiWebNotificationService() must have run first.
     */
    public List<MobjectBig> getMobjectListByUser ( Long userId) {
        return gpsUnitMap.getMobjectListByUser(userId);
    }
    /**
     * @param contractId admin contract id
     */
    public ArrayList <Mobject> getMobjectListByContract( int contractId) {
        return DBSelector.getInstance().getMobjectListByContract(contractId);
    }
    /**
     * @param contractId admin contract id
     */
    public List <MobjectBig> getMobjectListByContract( Long contractId) {
        // Unlike the int overload, which asks DBSelector for Mobject rows, this reads from
        // CoreMobjectBig and returns MobjectBig objects.
        return CoreMobjectBig.getInstance().getByContract(contractId);
    }

    public MobjectGpsUnitList getMobjectGpsUnitListByContractGroup (int contractId, int groupId) {
        return DBSelector.getInstance().getMobjectGpsUnitListByContractGroup(contractId, groupId);
    }
    public MobjectGpsUnitList getMobjectGpsUnitListByContractGroup (Long contractId, Long groupId) {
        return DBSelector.getInstance().getMobjectGpsUnitListByContractGroup(contractId, groupId);
    }
    
    public MobjectGpsUnitList getMobjectGpsUnitListWithTrackByContract (int contractId) {
        return DBSelector.getInstance().getMobjectGpsUnitListWithTrackByContract(contractId);
    }

    /**
     * This and the next two track queries call gpsUnitMap with the same precondition as
     * getMobjectListByUser().
     */
    public List<MobjectTracks>  getMobjectTracksListByContract (Long contractId, Long time) {
        return gpsUnitMap.getMobjectTracksListByContract(contractId, time);
    }

    public List<MobjectTracks>  getMobjectTracksListByUser (Long userId, Long time) {
        return gpsUnitMap.getMobjectTracksListByUser(userId, time);
    }

    public MobjectTracks getMobjectTracksByMobject (Long mobjectId, Long time) {
        return gpsUnitMap.getMobjectTracksByMobject(mobjectId, time);
    }

    public GroupList getGroupListByContract (int contractId) {
        return DBSelector.getInstance().getGroupListByContract(contractId);
    }
    
    public GroupList getGroupListByContract (Long contractId) {
        return DBSelector.getInstance().getGroupListByContract(contractId);
    }

    /**
     * queryType is passed through to DBSelector unchanged.
     */
    public List<TrackStaticticsRow>  getTrackStatistics(List<Long> mobjectIdList, Long dateFrom, Long dateTo, int queryType) {
        return DBSelector.getInstance().getTrackStatistics(mobjectIdList, dateFrom, dateTo, queryType);
    }

    public List<TrackStaticticsMotochasi>  getTrackStatisticsMotochasi(List<Long> mobjectIdList, Long dateFrom, Long dateTo) {
        return DBSelector.getInstance().getTrackStatisticsMotochasi(mobjectIdList, dateFrom, dateTo);
    }

    /**
     * There are two overloads, taking the dates as strings or as Long values; both pass the limit
     * on to gpsUnitMap unchanged.
     */
    public GPSTrackPointList getPointsByDate (Long mObjectId, String dateFrom, String dateTo, int limit) {
        return gpsUnitMap.getPointsByDate(mObjectId,dateFrom, dateTo, limit);
    }

    public GPSTrackPointList getPointsByDate (Long mObjectId, Long dateFrom, Long dateTo, int limit) {
        return gpsUnitMap.getPointsByDate(mObjectId,dateFrom, dateTo, limit);
    }

    public GPSTrackPointList getPointsByLastSeconds (Long mObjectId, long limit) {
        return gpsUnitMap.getPointsByLastSeconds(mObjectId, limit);
    }

    public GPSTrackPoint getPointInRadius (Long mObjectId, Long dateFrom, Long dateTo, Double latitude, Double longitude, Double radius) {
        return gpsUnitMap.getPointInRadius(mObjectId, dateFrom, dateTo, latitude, longitude, radius);
    }

    //Exclude null Track Points and those with Latitude=0, Longitude=0 from TrackList
    public void deleteZeroPoints (GPSTrackPointList gpsTrackPointList) {
        // Edits the list the argument exposes in place. A null argument or a null inner list
        // leaves nothing to do.
        if (gpsTrackPointList != null && gpsTrackPointList.getGpsTrackPoints() != null) {
            int count = gpsTrackPointList.getGpsTrackPoints().size();
            // Walks backwards so that remove(k) only shifts elements already visited. For [A,
            // null, B at (0,0)], k=2 removes B, k=1 removes the null, and k=0 keeps A, leaving
            // [A].
            for (int k = count - 1; k >= 0; k--) {
                GPSTrackPoint trackPoint = gpsTrackPointList.getGpsTrackPoints().get(k);
                if (trackPoint == null) {
                    gpsTrackPointList.getGpsTrackPoints().remove(k);
                } else if (trackPoint.getLongitude() == 0.0 && trackPoint.getLatitude() == 0.0) {
                    // A point is dropped only when both coordinates are exactly 0.0. A point with
                    // just one zero coordinate, such as latitude 0 and longitude 41.3, is kept.
                    gpsTrackPointList.getGpsTrackPoints().remove(k);
                }
            }
        }
    }

    /**
     * Returns DBSelector's result code, or 0 when there is no selector instance.
     */
    public int updateTrackPointById(Long tpId){
        int error=0;

        DBSelector dbSelector = DBSelector.getInstance();
        if(dbSelector !=null){
            // The owning mobject is looked up before the update. When one is found, CoreMobjectBig
            // reloads that mobject's track points after the update; when none is found, only the
            // database row is changed.
            Long mobjectId = dbSelector.getMobjectIdByTrackPointId(tpId);
            error = dbSelector.updateTrackPointById(tpId);
            if(mobjectId!=null){
                CoreMobjectBig.getInstance().readMobjectTrackPoints(mobjectId);
            }
        }

        return error;
    }

    public MobjectBig getMobjectById (Long mObjectId) {
        MobjectBig mobjectBig = null;

        // Null when CoreMobjectBig has no instance; otherwise whatever its getById() returns for
        // the id.
        if(CoreMobjectBig.getInstance()!=null){
            mobjectBig = CoreMobjectBig.getInstance().getById(mObjectId);
        }
        return mobjectBig;
    }

    public boolean isEmulatorStart() {
        return this.emulatorStarted;
    }

    /**
     * Always records the request in emulatorEnabled, but acts only after start() has set
     * coreStarted. Enabling starts the emulator only when emulatorStarted is still false;
     * disabling calls setCanWork(false) on an existing emulator.
     */
    public void setEmulatorStart(boolean toStart) {
        this.emulatorEnabled=toStart;    // setted emulator start property

        if (coreStarted) {    // if core already started
            if (emulatorEnabled) {    // if emulator enabled for start
                if (emulatorStarted) {
                    // emulator already started; do nothing !!!
                } else {
                    startEmulation(); // start emulator
                }
            } else if (emulator != null) {
                // do only if emulator already started, else nothing to do
                emulator.setCanWork(false);
            }
        }
    }
    
    /**
     * DBTester receives the facade that start() built, so this runs only after start() has got
     * past the license check.
     */
    private void startEmulation() {
        dBTester.setJDBCFacade(jdbcFacade);
        // start emulator
        emulator = new Emulator();
        // The emulator is pointed at tcpHost and tcpPort, the same address the general TCPServer
        // listens on.
        emulator.setIp(tcpHost);
        emulator.setPort(tcpPort);
        emulator.setWait_time(emulatorTime); // setted wait time for emulator
        emulator.setCanWork(true);
        log.info("Tracker TCP Emulator started");
        (new Thread(emulator)).start();

        // setted emulator started property
        emulatorStarted = true;    // emulator started
    }

    public int getEmulatorTime() {
        return this.emulatorTime;
    }
    
    public void setEmulatorTime(int emulatorTime) {
        this.emulatorTime=emulatorTime;
    }

    /**
     * mObjectId is an int here, unlike the Long ids the other queries take.
     */
    public ReportCommonType reportCommon(int mObjectId, Timestamp dateFrom, Timestamp dateTo) {
        return Reports.getInstance().reportCommon(mObjectId, dateFrom, dateTo);
    }

  
    
    public void coreResetMobject (Long id)
    {
        if (log.isDebugEnabled()) log.debug("coreResetMobject");
        CoreMobjectBig.getInstance().updateMobjectBigById(id);
    }

    /**
     * resetPoiByContract and updatePoiByContract do the same rebuild through CorePoi; only
     * updatePoiByContract is synchronized on this instance.
     */
    public void resetPoiByContract (Long contractId) {
        CorePoi.getInstance().makeMapByContract(contractId);
    }

    public synchronized void updatePoiByContract(Long contractId) {
        CorePoi.getInstance().makeMapByContract(contractId);
    }

    /**
     * Despite sharing its name with the CorePoi call, this rebuilds the CoreGeofence map for the
     * contract.
     */
    public synchronized void makeMapByContract(Long contractId) {
        CoreGeofence.getInstance().makeMapByContract(contractId);
    }

    /**
     * Returns null, not an empty list, while gpsUnitMap is still unset; getNotificationByMobject()
     * does the same.
     */
    public List<PoiNotification> getNotification (Long contractId, Long time) {
        if (gpsUnitMap != null) {
            return gpsUnitMap.getNotification(contractId, time);
        } else {
            return null;
        }
    }

    public List<PoiNotification> getNotificationByMobject (Long mobjectId, int limit) {
        if (gpsUnitMap != null) {
            return gpsUnitMap.getNotificationByMobject(mobjectId, limit);
        } else {
            return null;
        }
    }

    public List<Poi> getGpsUnitPoiList (Long gpsUnitId) {
        return PoiNotificationService.getInstance().getGpsUnitPoiList(gpsUnitId);
    }

    public  List<Geofence> getGpsUnitGeofenceList (Long gpsUnitId) {
        return PoiNotificationService.getInstance().getGpsUnitGeofenceList(gpsUnitId);
    }

    /**
     * Returns the service held by gpsUnitMap, not the PoiNotificationService.getInstance() used by
     * the two methods above, and null while the map is unset.
     */
    public PoiNotificationService getPoiNotificationService() {
        if (gpsUnitMap != null) {
            return gpsUnitMap.getPoiNotificationService();
        } else {
            return null;
        }
    }

    public MobjectNotifications getMobjectNotificationByMobjectId (Long id) {
        return CoreMobjectNotifications.getInstance().getByMobject(id);
    }

    public List<NotificationUnit> getNotificationListByMobjectAndLimit (Long mobjectId, Integer eventType, Long limit) {
        return DBNotificationUnit.getInstance().getListByMobjectEventLimit(mobjectId, eventType, limit);
    }

    public List<NotificationUnit> getNotificationUnitByContract (Long contractId, Long time) {
        return DBNotificationUnit.getInstance().getNotificationUnitByContract(contractId, time);
    }

    /**
     * Finds the user's mobjects through gpsUnitMap first and returns null when that gives no list;
     * an empty list is still passed on to DBNotificationUnit.
     */
    public List<NotificationUnit> getNotificationUnitByUser (Long userId, Long time) {
        List<MobjectBig> mobjectBigList = gpsUnitMap.getMobjectListByUser(userId);
        if (mobjectBigList != null) {
            return DBNotificationUnit.getInstance().getListByMobjectListTime(mobjectBigList, time);
        }
        return null;
    }

    public Long getNotificationUnitLastTime (Long contractId) {
        return DBNotificationUnit.getInstance().getLastTime(contractId);
    }

    /**
     * The caller's mobjectIds are narrowed by CoreUserMobjectAccess.getFilteredIds() for this
     * contract and user. Null is returned when no ids remain or when there is no access instance.
     */
    public synchronized List<NotificationUnit> getNotificationList(Long contractId, Long userId, Integer eventType, Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds, Integer page) {

        CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();

        if (coreUserMobjectAccess != null) {
            List<Long> vMobjectId = coreUserMobjectAccess.getFilteredIds(contractId, userId, mobjectIds);

            if (vMobjectId != null && vMobjectId.size() > 0) {


                return DBNotificationUnit.getInstance().getNotificationList(contractId, userId, eventType, startDate, endDate, isContinues, vMobjectId, page);

            }
        }

        return null;
    }

    /**
     * The page-count pair of getNotificationList(): it filters the same way, but returns 0L
     * instead of null in the empty case.
     */
    public synchronized Long getNotificationListPages(Long contractId, Long userId, Integer eventType, Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds) {
        CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
        if (coreUserMobjectAccess != null) {
            List<Long> vMobjectId = coreUserMobjectAccess.getFilteredIds(contractId, userId, mobjectIds);
            if (vMobjectId != null && vMobjectId.size() > 0) {
                return DBNotificationUnit.getInstance().getNotificationListPages(contractId, userId, eventType, startDate, endDate, isContinues, vMobjectId);
            }
        }
        return 0L;
    }

    /**
     * Filters the same way as getNotificationList(), but the track points come from DBSelector;
     * contractId and userId are used only by the filter.
     */
    public synchronized List<GPSTrackPoint> getTrackListForMessagesList(Long contractId, Long userId, Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds, Integer page) {

        CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();

        if (coreUserMobjectAccess != null) {
            List<Long> vMobjectId = coreUserMobjectAccess.getFilteredIds(contractId, userId, mobjectIds);
            if (vMobjectId != null && vMobjectId.size() > 0) {
                return DBSelector.getInstance().getTrackListForMessages(startDate, endDate, isContinues, vMobjectId, page);
            }
        }

        return null;
    }

    /**
     * Returns 0L where getTrackListForMessagesList() would return null.
     */
    public synchronized Long getTrackListForMessagesListPages(Long contractId, Long userId, Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds) {
        CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
        if (coreUserMobjectAccess != null) {
            List<Long> vMobjectId = coreUserMobjectAccess.getFilteredIds(contractId, userId, mobjectIds);
            if (vMobjectId != null && vMobjectId.size() > 0) {
                return DBSelector.getInstance().getTrackListForMessagesPages(startDate, endDate, isContinues, vMobjectId);
            }
        }
        return 0L;
    }

    //
    // SMS METHODS
    //
    public void sendSMS(Long mobjectId, String message) {
        // Only records an outgoing message: a SmsOut with status "A" and the current time is saved
        // through DBSmsc, and nothing here talks to the SMPP client. Nothing is saved when
        // mobjectId or message is null, the mobject is not found, or it has no GPS unit id.
        log.info("================ SMS >>>>>>>>>>>>>>>> ");
        if (mobjectId != null && message != null) {
            try {
                MobjectBig mobjectBig = CoreMobjectBig.getInstance().getMobjectBig(mobjectId);
                if (mobjectBig != null && mobjectBig.getGpsUnitId() != null) {
                    SmsOut smsOut = new SmsOut();
                    smsOut.setMobjectId(mobjectId);
                    smsOut.setGpsUnitId(mobjectBig.getGpsUnitId());
                    // The destination phone is set only when the GPS unit object is present;
                    // otherwise the record is saved without a destination address.
                    if (mobjectBig.getGpsUnitBig() != null) {
                        smsOut.setDestAddr(mobjectBig.getGpsUnitBig().getPhone());
                    }
                    smsOut.setMessage(message);
                    smsOut.setStatus("A");
                    smsOut.setRegDate(new Timestamp(System.currentTimeMillis()));

                    DBSmsc.getInstance().saveSmsOut(smsOut);
                }
            }
            catch (Exception e){

            }
        }
        log.info("<<<<<<<<<<<<<<<<< SMS ================ ");
    }

    public List<SmsOut> getSmsOutListByMobject(Long mobjectId, Long limit){
        return DBSmsc.getInstance().getSmsOutListByMobject(mobjectId, limit);
    }

    /**
     * Queries DBSmsc once for each mobject of the contract and merges the results. limit goes to
     * each query, and the merged list is not cut back to limit afterwards. Null is returned only
     * when CoreMobjectBig gives no list.
     */
    public List<SmsOut> getSmsOutListByContract(Long contractId, Long time, Long limit) {
        List<MobjectBig> mobjectBigList = CoreMobjectBig.getInstance().getByContract(contractId);
        if (mobjectBigList != null) {
            List<SmsOut> smsOutListFull = new ArrayList<>();
            for (MobjectBig mobjectBig : mobjectBigList) {
                if (mobjectBig != null) {
                    List<SmsOut> smsOutList = DBSmsc.getInstance().getSmsOutListByMobjectTime(mobjectBig.getId(), time, limit);
                    if (smsOutList != null) {
                        smsOutListFull.addAll(smsOutList);
                    }
                }
            }
            // Collections.sort uses SmsOut's natural ordering, so the merged rows follow its
            // compareTo(), not the order of each mobject's query.
            Collections.sort(smsOutListFull);
            return smsOutListFull;
        }
        return null;
    }

    public List<SmsOut> getSmsOutListByUser (Long userId, Long time, Long limit) {
        // Merges the same way as getSmsOutListByContract(), but takes the mobjects from
        // gpsUnitMap, which must already be set.
        List<MobjectBig> mobjectBigList = gpsUnitMap.getMobjectListByUser(userId);
        if (mobjectBigList != null) {
            List<SmsOut> smsOutListFull = new ArrayList<>();
            for (MobjectBig mobjectBig : mobjectBigList) {
                if (mobjectBig != null) {
                    List<SmsOut> smsOutList = DBSmsc.getInstance().getSmsOutListByMobjectTime(mobjectBig.getId(), time, limit);
                    if (smsOutList != null) {
                        smsOutListFull.addAll(smsOutList);
                    }
                }
            }
            Collections.sort(smsOutListFull);
            return smsOutListFull;
        }
        return null;
    }

    /**
     * Uses the same access filtering as the notification list, and returns null when no permitted
     * ids remain.
     */
    public synchronized List<SmsOut> getSmsOutListForMessage(Long contractId, Long userId, Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds, Integer page) {

        CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();

        if (coreUserMobjectAccess != null) {
            List<Long> vMobjectId = coreUserMobjectAccess.getFilteredIds(contractId, userId, mobjectIds);
            if (vMobjectId != null && vMobjectId.size() > 0) {
                return DBSmsc.getInstance().getSmsOutListForMessage(startDate, endDate, isContinues, vMobjectId, page);
            }
        }

        return null;
    }

    /**
     * Returns 0L where getSmsOutListForMessage() would return null.
     */
    public synchronized Long getSmsOutListForMessagePages(Long contractId, Long userId, Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds) {
        CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
        if (coreUserMobjectAccess != null) {
            List<Long> vMobjectId = coreUserMobjectAccess.getFilteredIds(contractId, userId, mobjectIds);
            if (vMobjectId != null && vMobjectId.size() > 0) {
                return DBSmsc.getInstance().getSmsOutListForMessagePages(startDate, endDate, isContinues, vMobjectId);
            }
        }
        return 0L;
    }

    public Poi getPoi (Long id) {
        return CorePoi.getInstance().getPoi(id);

    }

    public Geofence getGeofence (Long id) {
        return CoreGeofence.getInstance().getGeofence(id);
    }

    private void startFuelController(Serial serial) {
        if (serial!=null) {
            // Only an access value of 1 starts fuel control; any other value just logs. A null
            // serial skips the module without logging.
            int access = serial.getModuleAccessById(4);  //4: Fuel Control Module ID

            if (access == 1) {
                // The module receives the raw JDBC settings rather than the pool built in start().
                coreFuelControl = CoreFuelControl.getInstance();

                coreFuelControl.setJdbc_driver(jdbc_driver);
                coreFuelControl.setJdbc_url(jdbc_url);
                coreFuelControl.setJdbc_user_name(jdbc_user_name);
                coreFuelControl.setJdbc_password(jdbc_password);
                coreFuelControl.setDb_conn_pool_size(db_conn_pool_size);
                coreFuelControl.setDb_conn_test_period(db_conn_test_period);
                coreFuelControl.setDb_conn_test_on_checkin(db_conn_test_on_checkin);
                coreFuelControl.setDb_conn_close_autocommit(db_conn_close_autocommit);
                coreFuelControl.setDb_conn_test_table(db_conn_test_table);

                coreFuelControl.init(true);
            } else {
                log.error("coreFuelControl not started. NO ACCESS ");
            }
        }
    }

    /**
     * A static field, so it stays null until start() runs with a license that grants fuel access.
     */
    public CoreFuelControl getCoreFuelControl () {
        return coreFuelControl;
    }

    private void startTripRoutingController(Serial serial) {
        if (serial != null) {
            // Here the module values are counts: a positive trip template count turns routing on,
            // and both counts are passed to init().
            int tripTemplateCount = serial.getModuleAccessById(11);
            int stationCount = serial.getModuleAccessById(12);
            if (tripTemplateCount > 0) {
                coreTripRoutingControl = CoreTripRoutingControl.getInstance();
                coreTripRoutingControl.setJdbc_driver(jdbc_driver);
                coreTripRoutingControl.setJdbc_url(jdbc_url);
                coreTripRoutingControl.setJdbc_user_name(jdbc_user_name);
                coreTripRoutingControl.setJdbc_password(jdbc_password);
                coreTripRoutingControl.setDb_conn_pool_size(db_conn_pool_size);
                coreTripRoutingControl.setDb_conn_test_period(db_conn_test_period);
                coreTripRoutingControl.setDb_conn_test_on_checkin(db_conn_test_on_checkin);
                coreTripRoutingControl.setDb_conn_close_autocommit(db_conn_close_autocommit);
                coreTripRoutingControl.setDb_conn_test_table(db_conn_test_table);
                coreTripRoutingControl.init(true, tripTemplateCount, stationCount);
                // Runs after init(). gpsUnitMap is already set at this point, because start()
                // assigns it before calling this method.
                gpsUnitMap.checkRoutingExists();
            } else {
                log.error("coreFuelControl not started. NO ACCESS ");
            }
        }
    }

    public CoreTripRoutingControl getCoreTripRoutingControl () {
        return coreTripRoutingControl;
    }


    /**
     * Defaults to false. Null ids, no access instance, or no access entries for the mobject all
     * leave it false.
     */
    public boolean isHasEditAccessToMobject(Long userId, Long mobjectId) {
        boolean hasAccess = false;
        if (userId != null && mobjectId != null) {
            CoreUserMobjectAccess coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
            if (coreUserMobjectAccess != null) {
                List<UserMobjectAccess> list = coreUserMobjectAccess.getByMobjectId(mobjectId);
                if (list != null && list.size() > 0) {
                    for (UserMobjectAccess item : list) {
                        if (item != null) {
                            if (userId.equals(item.getUserId())) {
                                // Only bit value 2 of the permission is tested, and any matching
                                // entry grants access: permission 3 gives 3 & 2 = 2 and grants it,
                                // while permission 1 gives 0 and does not.
                                byte canEdit = (byte) (item.getPermission() & 2);
                                if (canEdit > 0) {
                                    hasAccess = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return hasAccess;
    }

    /**
     * Returns -1 for an unknown queue type, or when start() has not yet created the handler asked
     * for.
     */
    public int getQueueCount (int queueType) {
        switch (queueType) {
            case QT_DB_HANDLER: return (dbHandler != null)? dbHandler.getQueueCount(): -1;
            case QT_DB_LOG_HEX_HANDLER: return (dbLogProtocolHexHandler != null)? dbLogProtocolHexHandler.getQueueCount(): -1;
            default: return -1;
        }
    }

    /**
     * Uses the same JDBC settings as the other modules except the test table, which has a fixed
     * name of its own. An exception from setup or init() ends only this step, and start() goes on.
     */
    private void startTimeUpdateController () {
        try {
            timeUpdateController = TimeUpdateController.getInstance();

            timeUpdateController.setJdbc_driver(jdbc_driver);
            timeUpdateController.setJdbc_url(jdbc_url);
            timeUpdateController.setJdbc_user_name(jdbc_user_name);
            timeUpdateController.setJdbc_password(jdbc_password);
            timeUpdateController.setDb_conn_pool_size(db_conn_pool_size);
            timeUpdateController.setDb_conn_test_period(db_conn_test_period);
            timeUpdateController.setDb_conn_test_on_checkin(db_conn_test_on_checkin);
            timeUpdateController.setDb_conn_close_autocommit(db_conn_close_autocommit);
            timeUpdateController.setDb_conn_test_table("ort_connection_test_table");

            timeUpdateController.init();
        }
        catch (Exception e){

        }

    }

    /**
     * Each server is set up in its own try, so a failure in one does not stop the others from
     * starting. Only exceptions thrown while building, configuring or launching the thread are
     * caught here; anything a server throws later happens on its own thread.
     */
    private void startTrackerProtocols() {
        //---------------------------------------------
        // Meitrack Protocol
        //---------------------------------------------

        try {
            this.meiServer = new MeiServer();
            //Set Mei Receiver
            MeiReceiver meiReceiver = new MeiReceiver(gpsUnitMap);
            // The receiver, built with gpsUnitMap, is attached before setCanWork(true) and the
            // thread start. The four FM servers below follow the same steps, each with its own
            // class and port field.
            meiServer.setiMeiReceiver(meiReceiver);
            meiServer.setHost(tcpHost);
            meiServer.setPort(tcpPortMei);
            meiServer.setCanWork(true);
            (new Thread(meiServer)).start();
        } catch (Exception eMei) {
            log.error("MeiServer not started");
        }

        try {
            this.fm1100Server = new Fm1100Server();
            //Set Fm1100 Receiver
            Fm1100Receiver fm1100Receiver = new Fm1100Receiver(gpsUnitMap);
            fm1100Server.setiFm1100Receiver(fm1100Receiver);
            fm1100Server.setHost(tcpHost);
            fm1100Server.setPort(tcpPortFm1100);
            fm1100Server.setCanWork(true);
            (new Thread(fm1100Server)).start();
        } catch (Exception e) {
            log.error("Fm1100Server not started");
        }

        try {
            this.fm1200Server = new Fm1200Server();
            //Set Fm1200 Receiver
            Fm1200Receiver fm1200Receiver = new Fm1200Receiver(gpsUnitMap);
            fm1200Server.setiFm1200Receiver(fm1200Receiver);
            fm1200Server.setHost(tcpHost);
            fm1200Server.setPort(tcpPortFm1200);
            fm1200Server.setCanWork(true);
            (new Thread(fm1200Server)).start();
        } catch (Exception e) {
            log.error("Fm1200Server not started");
        }

        try {
            this.fm4200Server = new Fm4200Server();
            //Set Fm4200 Receiver
            Fm4200Receiver fm4200Receiver = new Fm4200Receiver(gpsUnitMap);
            fm4200Server.setiFm4200Receiver(fm4200Receiver);
            fm4200Server.setHost(tcpHost);
            fm4200Server.setPort(tcpPortFm4200);
            fm4200Server.setCanWork(true);
            (new Thread(fm4200Server)).start();
        } catch (Exception e) {
            log.error("Fm4200Server not started");
        }

        try {
            this.fm5500Server = new Fm5500Server();
            //Set Fm5500 Receiver
            Fm5500Receiver fm5500Receiver = new Fm5500Receiver(gpsUnitMap);
            fm5500Server.setiFm5500Receiver(fm5500Receiver);
            fm5500Server.setHost(tcpHost);
            fm5500Server.setPort(tcpPortFm5500);
            fm5500Server.setCanWork(true);
            (new Thread(fm5500Server)).start();
        } catch (Exception e) {
            log.error("fm5500Server not started");
        }

    }
}
