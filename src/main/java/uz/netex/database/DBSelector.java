/*
 * Reads and updates the tracking database through one lazily created shared instance. It covers
 * mobjects, GPS units, track points, SMS messages, staff, POIs, geofences, contracts,
 * notifications and access lists. Each public method binds its arguments into a constant or
 * assembled SQL string, runs it through the JDBCFacade given to setJDBCFacade, and turns the
 * result set into domain objects with one of the RowMapper fields. Most methods catch SQL
 * failures, log them and hand back null, 0 or a possibly partial list instead of throwing. Several
 * mobject lists are completed with each unit's last point from the GPSUnitMap singleton. The
 * nullable-column helpers at the end let the wide track-point mapper read rows whose column set
 * varies between queries.
 */
package uz.netex.database;

import com.apus.jdbcf.JDBCFacade;
import com.apus.jdbcf.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import uz.netex.License.types.ContractCounters;
import uz.netex.core.GPSUnitMap;
import uz.netex.datatype.Contract;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GeofenceAccess;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.MessageSMS;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.PoiAccess;
import uz.netex.datatype.PoiNotification;
import uz.netex.datatype.ReportAcl;
import uz.netex.datatype.TrackStaticticsMotochasi;
import uz.netex.datatype.TrackStaticticsRow;
import uz.netex.dbtables.Geofence;
import uz.netex.dbtables.GeofencePoint;
import uz.netex.dbtables.Group;
import uz.netex.dbtables.GroupList;
import uz.netex.dbtables.Mobject;
import uz.netex.dbtables.MobjectGpsUnit;
import uz.netex.dbtables.MobjectGpsUnitList;
import uz.netex.dbtables.MobjectNotifications;
import uz.netex.dbtables.MobjectStaff;
import uz.netex.dbtables.Poi;
import uz.netex.dbtables.Sim;
import uz.netex.dbtables.Staff;
import uz.netex.dbtables.UserMobjectAccess;
import uz.netex.dbtables.UzgpsFile;

/**
 * singleton
 * 
 */
public class DBSelector {

	/**
	 * Log4j logger shared by every method and mapper; debug messages are guarded by
	 * isDebugEnabled, so their string concatenation only runs when debug logging is on.
	 */
	private Logger log = Logger.getLogger( DBSelector.class );
	/**
	 * Set once by getInstance; because the constructor is private this is the only instance, and
	 * makeSimMap and makeGroupMap reach it again through getInstance.
	 */
	private static DBSelector instance;
	/**
	 * Prepended to table names in the first group of queries, so DB_PREFIX + "_mobject" gives
	 * uzgps_mobject.
	 */
	private static final String DB_PREFIX = "uzgps";
	/**
	 * The two inner joins keep only active mobjects that have an active link to an active GPS
	 * unit, so a mobject linked to two active units yields two rows. The aliases idm and idu are
	 * the names the mappers read.
	 */
	private static final String SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT =
			"SELECT m.id idm, mo_name, mo_group_id, mo_contract_id, mo_type, mo_platenumber, u.id idu, gu_name, gu_imei " +
					" FROM " + DB_PREFIX + "_mobject m " +
					" inner join " + DB_PREFIX + "_mobject_gps_units g on (mogu_mobject_id = m.id and mogu_status = 'A') " +
					" inner join " + DB_PREFIX + "_gps_unit u on (mogu_gps_unit_id = u.id and gu_status = 'A') " +
					" where mo_contract_id = ? " + " and  mo_status = 'A' ";
	// end SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT
	private static final String SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT_AND_GROUP =
			"SELECT m.id idm, mo_name, mo_group_id, mo_contract_id, u.id idu, gu_name, gu_imei, mo_type, mo_platenumber " +
					"    FROM " + DB_PREFIX + "_mobject m " +
					" inner join " + DB_PREFIX + "_mobject_gps_units g on (mogu_mobject_id = m.id and mogu_status = 'A') " +
					" inner join " + DB_PREFIX + "_gps_unit u on (mogu_gps_unit_id = u.id and gu_status = 'A') " +
					"    where mo_contract_id = ? " +
					"     and mo_group_id = ? " +
					"     and mo_status = 'A' ";
	// end SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT_AND_GROUP					
	private static final String SELECT_GROUP_BY_CONTRACT =
			"SELECT mo_group_id, g_name " +
					"  FROM " + DB_PREFIX + "_mobject m " +
					"  left join " + DB_PREFIX + "_group g on (mo_group_id = g.id and g_status = 'A') " +
					" where mo_status = 'A' " +
					"  and mo_contract_id = ? " +
					" group by mo_group_id, g_name " +
					" order by mo_group_id";
	// end SELECT_GROUP_BY_CONTRACT
	
	private static final String SELECT_GPS_BY_TIME_MOBJECT = " SELECT * " +
			" FROM  " + DB_PREFIX + "_track_point " +
			" where " +
			" tp_unit_id = ? " + // mobject ID
			" and  " +
			" tp_timestamp >= ? " + // date_from
			" and  " +
			" tp_timestamp <= ? " + // date_to
			" and  " +
			" tp_status = 'A' " +
			" order  by tp_timestamp desc ";

	/**
	 * Sorted newest first, so LIMIT n keeps the n most recent active points; SELECT * lets
	 * gpsTrackPointRowMapper find every column it reads.
	 */
	private static final String SELECT_GPS_BY_LIMIT_MOBJECT = " SELECT *  " +
			" FROM " + DB_PREFIX + "_track_point " +
			" where tp_gpsunit_id = ?  " + // gps unit ID
			" and tp_status = 'A' " +
			" order by tp_timestamp desc " +
			" limit ? "; // limit

	/**
	 * Selects exactly the columns mobjectRowMapper reads; an inactive or unknown id yields no row
	 * at all.
	 */
	private static final String SELECT_MOBJECT_BY_ID =
			" SELECT m.id idm, mo_name, mo_group_id, mo_contract_id, mo_type, mo_platenumber " +
					"  FROM " + DB_PREFIX + "_mobject m" +
					" WHERE mo_status = 'A' " +
					"  AND m.id = ? ";// mobject ID
	// end SELECT_MOBJECT_BY_ID		
	
	private static final String SELECT_MESSAGE_SMS_BY_CONTRACT_ID = 
			" select m.id idm, mo_name, mo_group_id, u.id idu, gu_name, id_message_sms, ms_datetime, ms_text, ms_phone " +
					"  from " + DB_PREFIX + "_mobject m " +
					"  left join " + DB_PREFIX + "_mobject_gps_units on m.id = mogu_mobject_id and mogu_status = 'A' " +
					"  left join " + DB_PREFIX + "_gps_unit u on u.id = mogu_gps_unit_id and gu_status = 'A' " +  
					" inner join " + DB_PREFIX + "_message_sms on ms_gps_unit_id = u.id and ms_status = 'A' " + 
					" where mo_contract_id = ? " + //  contractID
					"  and mo_status = 'A' " +
					" order by ms_datetime desc " +
					" limit ?" + // limit
					" offset ? " // offset
			;	
	// end SELECT_MESSAGE_SMS_BY_CONTRACT_ID		                              

	private static final String SELECT_REPORT_TRACKLIST = " select tp_latitude, tp_longitude, tp_speed, tp_timestamp, tp_io_movement, tp_io_engineon " +
			"  from " + DB_PREFIX + "_track_point " +
			" where tp_gpsunit_id = ? " + //  gpsUnitID
			"  and tp_timestamp >= ? " +// datefrom
			"  and tp_timestamp <= ? " + // dateto
			"  and tp_status = 'A'" +
			" order by tp_timestamp";
	// end SELECT_REPORT_TRACKLIST		                              
	
	private JDBCFacade jdbcFacade;
	
	/**
	 * getGpsUnitBigList binds this as the LIMIT of SELECT_GPS_UNIT_BIG, so it holds 0 until
	 * setTracherCount stores a positive value.
	 */
	private int tracherCount = 0; // limit for selecting trackers from uzgps_gps_unit
	
	/**
	 * The third placeholder takes a boolean: when it is true the OR makes the end bound irrelevant
	 * and the window is open-ended. The start bound is strict, so a point exactly at the start
	 * time is excluded. Callers append the unit IN list and the ordering.
	 */
	private static final String SELECT_LIST_BY_CRITERIA_CAPTIONS = " SELECT * " +
			"  FROM " + DB_PREFIX + "_track_point " +
			" WHERE tp_status = 'A' " +
			"   AND tp_timestamp > ? " + // timestampStart
			"   AND (tp_timestamp <= ? or ? ) " + // timestampEnd && timestampCont
			"";
	// end SELECT_LIST_BY_CRITERIA_CAPTIONS
	
	private static final String SELECT_LIST_BY_CRITERIA_PAGES = "SELECT count(*) " +
			"  FROM " + DB_PREFIX + "_track_point " +
			" WHERE tp_status = 'A' " +
			"   AND tp_timestamp > ? " + // timestampStart
			"   AND (tp_timestamp <= ? or ? ) " + // timestampEnd && timestampCont
			"";
	// end SELECT_LIST_BY_CRITERIA_PAGES 
	
	private static final String DELETE_TRACK_POINT_BY_ID = " UPDATE " + DB_PREFIX + "_track_point " +
			" SET tp_exp_date = now(), tp_status = ?" +
			" WHERE id_track_point = ? " + // track_point_id
			" AND tp_status = 'A';";
	// end DELETE_TRACK_POINT_BY_ID

	private DBSelector() {

	}

	/**
	 * synchronized so that two threads arriving at first use cannot each create an instance and
	 * end up with different singletons.
	 */
	public static synchronized DBSelector getInstance() {
		if (instance == null) {
			instance = new DBSelector();
		}
		// end if
		return instance;
	}

	// end getInstance

	// SET, GET

	public void setJDBCFacade( JDBCFacade jdbcFacade ) {
		// Must run before any query method, since every select and insert goes through this field;
		// the facade object is then shared by all users of the singleton.
		this.jdbcFacade = jdbcFacade;
	}
	// end setJDBCFacade

	// TRACKERS LIMIT

	public int getTracherCount() {
		return tracherCount;
	}
	// end getTracherCount

	public void setTracherCount( int tracherCount ) {
		// Stores the value first and then clamps it: setTracherCount(-5) leaves 0, and
		// setTracherCount(300) leaves 300 for getGpsUnitBigList to use as its LIMIT.
		this.tracherCount = tracherCount;
		if ( this.tracherCount < 0 ) {
			this.tracherCount = 0; // negative not allowed
		}
		// end if
	}
	// end setTracherCount

	public MobjectGpsUnitList getMobjectGpsUnitListByContract( int contractId ) {
		// mobjectGpsUnitListRowMapper returns null when no row matches, so a null result here
		// means either no active mobject–unit pair for the contract or a caught Exception of any
		// kind.
		try {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectGpsUnitListByContract : contractId = " + contractId );
			// end log
			return jdbcFacade.select(
					SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT,
					mobjectGpsUnitListRowMapper,
					contractId );
			// end select
		} catch ( Exception e ) {
			// The failure is written only at debug level, so with normal logging a database error
			// looks the same to the caller as an empty contract.
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectGpsUnitListByContract SQLException" );
			// end log
		}
		// end try

		return null;
	}

	// end getMobjectGpsUnitListByContract
	
	public MobjectGpsUnitList getMobjectGpsUnitListByContract( Long contractId ) {
		// Same query and mapper as the int overload; only the bound contract id is a Long.
		try {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectGpsUnitListByContract : contractId = " + contractId );
			// end log
			return jdbcFacade.select(
					SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT,
					mobjectGpsUnitListRowMapper,
					contractId );
			// end select
		} catch ( Exception e ) {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectGpsUnitListByContract SQLException" );
			// end log
		}
		// end try

		return null;
	}
	// end getMobjectGpsUnitListByContract
			

	public ArrayList<Mobject> getMobjectListByContract( int contractId ) {
		// Reuses the mobject–unit join but maps it with mobjectListRowMapper, which reads only id,
		// name, group and contract. A mobject linked to two units therefore appears twice. No
		// match gives an empty list rather than null, and only SQLException is caught.
		try {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectGpsUnitListByContract : contractId = " + contractId );
			// end log
			return jdbcFacade.select(
					SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT,
					mobjectListRowMapper,
					contractId );
			// end select
		} catch ( SQLException e ) {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectListByContract Exception" );
			// end log
		}
		// end try

		return null;
	}
	// end getMobjectListByContract
	
	public ArrayList<Mobject> getMobjectListByContract( Long contractId ) {
		// Long overload of the method above, with the same duplicate-per-unit and empty-list
		// behaviour.
		try {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectGpsUnitListByContract : contractId = " + contractId );
			// end log
			return jdbcFacade.select(
					SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT,
					mobjectListRowMapper,
					contractId );
			// end select
		} catch ( SQLException e ) {
			if ( log.isDebugEnabled() )
				log.debug( "getMobjectListByContract Exception" );
			// end log
		}
		// end try

		return null;
	}
	// end getMobjectListByContract
	
	public MobjectGpsUnitList getMobjectGpsUnitListByContractGroup( int contractId, int groupId ) {
		try {
			// One query returns every active mobject–unit pair of the contract and group; each
			// pair is then completed from memory with its unit's last point.
			MobjectGpsUnitList mobjectGpsUnitList =  jdbcFacade.select(
					SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT_AND_GROUP,
					mobjectGpsUnitListRowMapper,
					contractId,
					groupId );

			// The mapper gives null for no rows, so this guard also passes that null straight
			// through to the caller.
			if ( mobjectGpsUnitList != null ) {
				GPSTrackPoint gpsTrackPoint = null;
				for ( MobjectGpsUnit mobjectGpsUnit : mobjectGpsUnitList.getMobjectGpsUnitList() ) {
					// This overload reads the unit id without a null check on the GPS unit object,
					// relying on the mapper having filled it.
					Long unitId = mobjectGpsUnit.getGpsUnit().getId();

					// Asks the GPSUnitMap singleton for the last point of this unit. A pair whose
					// unit has no point stays in the list without a track, unlike
					// getMobjectGpsUnitListWithTrackByContract, which drops such pairs.
					gpsTrackPoint = GPSUnitMap.getInstance().getLastGpsTrackPoint( unitId, 0L );
					if ( gpsTrackPoint != null ) {
						if ( log.isDebugEnabled() )
							log.debug( "point: " + gpsTrackPoint );
						// end log
						mobjectGpsUnit.setTrack( gpsTrackPoint );
						if ( log.isDebugEnabled() )
							log.debug( "track point: " + mobjectGpsUnit.toString() );
						// end log
					}
					// end if					


				} // end for
			}// end if

			// The rows returned are the same objects the mapper built, with setTrack applied to
			// them in place.
			return mobjectGpsUnitList;
		} catch ( SQLException e ) {
			log.error( "getMobjectGpsUnitListByContractGroup Exception" );
			// end log
		}
		// end try

		return null;
	}
	// end getMobjectGpsUnitListByContractGroup
	
	public MobjectGpsUnitList getMobjectGpsUnitListByContractGroup( Long contractId, Long groupId ) {
		try {
			// Long overload; here contract and group ids are bound as Long values.
			MobjectGpsUnitList mobjectGpsUnitList =  jdbcFacade.select(
					SELECT_MOBJECT_GPS_UNIT_LIST_BY_CONTRACT_AND_GROUP,
					mobjectGpsUnitListRowMapper,
					contractId,
					groupId );

			if ( mobjectGpsUnitList != null ) {
				GPSTrackPoint gpsTrackPoint = null;
				for ( MobjectGpsUnit mobjectGpsUnit : mobjectGpsUnitList.getMobjectGpsUnitList() ) {
					GpsUnitBig gpsUnitBig = mobjectGpsUnit.getGpsUnit();
					// Falls back to 0L when the row carries no GPS unit object, so the lookup
					// below still runs, with 0L as the unit id.
					Long unitId = 0L;
					
					if ( gpsUnitBig != null )
						unitId = gpsUnitBig.getId();

					gpsTrackPoint = GPSUnitMap.getInstance().getLastGpsTrackPoint( unitId, 0L );
					if ( gpsTrackPoint != null ) {
						if ( log.isDebugEnabled() )
							log.debug( "point: " + gpsTrackPoint );
						// end log
						mobjectGpsUnit.setTrack( gpsTrackPoint );
						if ( log.isDebugEnabled() )
							log.debug( "track point: " + mobjectGpsUnit.toString() );
						// end log
					}
					// end if					


				} // end for
			}// end if

			return mobjectGpsUnitList;
		} catch ( SQLException e ) {
			log.error( "getMobjectGpsUnitListByContractGroup Exception" );
			// end log
		}
		// end try

		return null;
	}
	// end getMobjectGpsUnitListByContractGroup

	public MobjectGpsUnitList getMobjectGpsUnitListWithTrackByContract( int contractId ) {
		// Builds a second list holding only pairs for which a last point exists, instead of
		// marking up the full query result.
		GPSTrackPoint gpsTrackPoint = null;
		MobjectGpsUnitList mobjectGpsUnitListCurr = new MobjectGpsUnitList();

		// Delegates the database work to the int overload above, so any failure there arrives here
		// as null and is treated as no rows.
		MobjectGpsUnitList mobjectGpsUnitList = getMobjectGpsUnitListByContract( contractId );

		if ( mobjectGpsUnitList != null ) {
			MobjectGpsUnit mobjectGpsUnit = null;
			Long unitId = null;

			int length = mobjectGpsUnitList.size();
			for ( int index = 0; index < length; index++ ) {
				mobjectGpsUnit = mobjectGpsUnitList.get( index );
				unitId = mobjectGpsUnit.getGpsUnit().getId();
				gpsTrackPoint = GPSUnitMap.getInstance().getLastGpsTrackPoint( unitId, 0L );

				if ( gpsTrackPoint != null ) {
					if ( log.isDebugEnabled() )
						log.debug( "point: " + gpsTrackPoint );
					// end log
					mobjectGpsUnit.setTrack( gpsTrackPoint );
					// Only pairs with a point are copied: if the contract has three pairs and one
					// unit has no cached point, the result holds two.
					mobjectGpsUnitListCurr.add( mobjectGpsUnit );
					if ( log.isDebugEnabled() )
						log.debug( "track point: " + mobjectGpsUnit.toString() );
					// end log
				} // end if
			} // end for
		} // end if

		// Returns null instead of an empty list, both when no unit has a point and when the query
		// itself gave null.
		if ( mobjectGpsUnitListCurr.size() == 0 )
			return null;
		// end if

		return mobjectGpsUnitListCurr;
	}// END OF getMobjectGpsUnitListWithTrackByContract
	
	/**
	 * Same filtering as the int overload; the contract id is narrowed to int before querying.
	 */
	public MobjectGpsUnitList getMobjectGpsUnitListWithTrackByContract( Long contractId, Long userId, Long time ) {
		GPSTrackPoint gpsTrackPoint = null;
		MobjectGpsUnitList mobjectGpsUnitListCurr = new MobjectGpsUnitList();

		// intValue narrows the id, so a value outside int range wraps; for example 2147483648L
		// becomes -2147483648.
		MobjectGpsUnitList mobjectGpsUnitList = getMobjectGpsUnitListByContract( contractId.intValue() );

		if ( mobjectGpsUnitList != null ) {
			MobjectGpsUnit mobjectGpsUnit = null;
			Long unitId = null;

			int length = mobjectGpsUnitList.size();
			for ( int index = 0; index < length; index++ ) {
				mobjectGpsUnit = mobjectGpsUnitList.get( index );
				unitId = mobjectGpsUnit.getGpsUnit().getId();
				gpsTrackPoint = GPSUnitMap.getInstance().getLastGpsTrackPoint( unitId, 0L );

				if ( gpsTrackPoint != null ) {
					if ( log.isDebugEnabled() )
						log.debug( "point: " + gpsTrackPoint );
					// end log
					mobjectGpsUnit.setTrack( gpsTrackPoint );
					mobjectGpsUnitListCurr.add( mobjectGpsUnit );
					if ( log.isDebugEnabled() )
						log.debug( "track point: " + mobjectGpsUnit.toString() );
					// end log
				} // end if
			} // end for
		} // end if

		if ( mobjectGpsUnitListCurr.size() == 0 )
			return null;
		// end if

		return mobjectGpsUnitListCurr;
	}// END OF getMobjectGpsUnitListWithTrackByContract

	/**
	 * Returns one row per distinct group id among the contract's active mobjects, ordered by that
	 * id. Because of the left join, a group id without an active group row comes back with a null
	 * name.
	 */
	public GroupList getGroupListByContract( int contractId ) {
		try {
			return jdbcFacade.select(
					SELECT_GROUP_BY_CONTRACT,
					groupListRowMapper,
					contractId );
		} catch ( Exception e ) {
			// Any Exception ends here; the caller gets null, which it can tell apart from the
			// empty GroupList that groupListRowMapper builds for no rows.
			log.error( "getMobjectGpsUnitListWithTrackByContract Exception" );
			// end log
		}
		// end try

		return null;

	}
	 
	/**
	 * Long overload with the same query; only SQLException is caught here.
	 */
	public GroupList getGroupListByContract( Long contractId ) {
		try {
			return jdbcFacade.select(
					SELECT_GROUP_BY_CONTRACT,
					groupListRowMapper,
					contractId );
		} catch ( SQLException e ) {
			log.error( "getMobjectGpsUnitListWithTrackByContract Exception" );
			// end log
		}
		// end try

		return null;

	}

	/**
	 * Builds one MobjectGpsUnit per row, writing through getMobject() and getGpsUnit(). A freshly
	 * created MobjectGpsUnit must therefore already hold both nested objects.
	 */
	RowMapper<MobjectGpsUnitList> mobjectGpsUnitListRowMapper = new RowMapper<MobjectGpsUnitList>() {

		public MobjectGpsUnitList doMapping( ResultSet resultSet ) throws SQLException {

			MobjectGpsUnitList mobjectGpsUnits = new MobjectGpsUnitList();

			while ( resultSet.next() ) {
				MobjectGpsUnit mobjectGpsUnit = new MobjectGpsUnit();

				// mobject
				mobjectGpsUnit.getMobject().setId( resultSet.getLong( "idm" ) );
				mobjectGpsUnit.getMobject().setName( resultSet.getString( "mo_name" ) );
				mobjectGpsUnit.getMobject().setGroupId( resultSet.getLong( "mo_group_id" ) );
				mobjectGpsUnit.getMobject().setContractId( resultSet.getLong( "mo_contract_id" ) );
				mobjectGpsUnit.getMobject().setType( resultSet.getString( "mo_type" ) );
				// mo_type and mo_platenumber appear in both contract queries' select lists, which
				// is what lets those queries share this mapper.
				mobjectGpsUnit.getMobject().setPlateNumber( resultSet.getString( "mo_platenumber" ) );
				// gpsUnit
				mobjectGpsUnit.getGpsUnit().setId( resultSet.getLong( "idu" ) );
				mobjectGpsUnit.getGpsUnit().setName( resultSet.getString( "gu_name" ) );
				mobjectGpsUnit.getGpsUnit().setImei( resultSet.getString( "gu_imei" ) );
				mobjectGpsUnits.add( mobjectGpsUnit );

			} // end while

			// Returns null rather than an empty list when nothing matched; callers above test for
			// null before iterating.
			if ( mobjectGpsUnits.size() == 0 ) {
				if ( log.isDebugEnabled() )
					log.debug( "mobjectGpsUnitListRowMapper NO DATA" );
				// end log
				return null;
			} // end if

			return mobjectGpsUnits;
		}// end doMapping
	};// end mobjectGpsUnitListRowMapper

	/**
	 * Unlike mobjectGpsUnitListRowMapper, this mapper returns an empty GroupList when there are no
	 * rows.
	 */
	RowMapper<GroupList> groupListRowMapper = new RowMapper<GroupList>() {

		public GroupList doMapping( ResultSet resultSet ) throws SQLException {

			GroupList groups = new GroupList();

			while ( resultSet.next() ) {
				Group group = new Group();
				group.setId( resultSet.getLong( "mo_group_id" ) );
				group.setName( resultSet.getString( "g_name" ) );
				groups.add( group );
			} // end while

			return groups;
		}// end doMapping
	};// end groupListRowMapper

	/**
	 * Maps a full SELECT * track-point row. Core columns use plain getters; the IO columns go
	 * through the getResult helpers, so an absent column or SQL NULL becomes null instead of
	 * ending the mapping.
	 */
	RowMapper<ArrayList<GPSTrackPoint>> gpsTrackPointRowMapper = new RowMapper<ArrayList<GPSTrackPoint>>() {

		public ArrayList<GPSTrackPoint> doMapping( ResultSet resultSet ) throws SQLException {
			GPSTrackPoint gpsTrackPoint = null;
			ArrayList<GPSTrackPoint> gpsTrackPoints = new ArrayList<GPSTrackPoint>();
			while ( resultSet.next() ) {
				gpsTrackPoint = new GPSTrackPoint();
				// id is not selected by every query
				try {
				gpsTrackPoint.setId( resultSet.getLong( "id_track_point" ) );
				} catch (SQLException e) {
				}
				// end id				

				// LONG
				gpsTrackPoint.setLongitude( resultSet.getDouble( "tp_longitude" ) );
				// LAT
				gpsTrackPoint.setLatitude( resultSet.getDouble( "tp_latitude" ) );

				// ALT
				gpsTrackPoint.setAltitude( resultSet.getShort( "tp_altitude" ) );
				// ANGLE
				gpsTrackPoint.setAngle( resultSet.getShort( "tp_angle" ) );

				// SAT
				gpsTrackPoint.setSatellites( resultSet.getByte( "tp_satellites" ) );
				// SPEED
				gpsTrackPoint.setSpeed( resultSet.getInt( "tp_speed" ) );

				// TIMESTAMP
				Date date = resultSet.getTimestamp( "tp_timestamp" );			

				// The JDBC Timestamp becomes epoch milliseconds here; GPSTrackPoint keeps the time
				// as a long.
				gpsTrackPoint.setTimestamp( date.getTime() );

				// read ioData
				gpsTrackPoint.setMovement( resultSet.getByte( "tp_io_movement" ) );
				gpsTrackPoint.setEngineOn( resultSet.getByte( "tp_io_engineon" ) );
				// Every point read from the database gets -1 here, not a value from a column.
				gpsTrackPoint.setOnline( (byte) -1 );
				gpsTrackPoint.setDat( resultSet.getByte( "tp_io_dat" ) );

				// Both ids are read inside one try, so if tp_gpsunit_id cannot be read, tp_unit_id
				// is skipped too and both keep their defaults.
				try {
				gpsTrackPoint.setGpsUnitId( resultSet.getLong( "tp_gpsunit_id" ) );
				gpsTrackPoint.setMobjectId( resultSet.getLong( "tp_unit_id" ) );
				} catch (Exception e) {
				}

				// Read with a plain getter, so the query must include tp_reg_date or the
				// SQLException leaves doMapping.
				gpsTrackPoint.setRegDate( resultSet.getTimestamp( "tp_reg_date" ) );
				// ioData 
				gpsTrackPoint.getIoData().setDigital1( getResultByte( resultSet, "tp_d1" ) );
				gpsTrackPoint.getIoData().setDigital2( getResultByte( resultSet, "tp_d2" ) );
				gpsTrackPoint.getIoData().setDigital3( getResultByte( resultSet, "tp_d3" ) );
				gpsTrackPoint.getIoData().setDigital4( getResultByte( resultSet, "tp_d4" ) );
				gpsTrackPoint.getIoData().setAnalog1( getResultShort( resultSet, "tp_d9" ) );
				gpsTrackPoint.getIoData().setAnalog2( getResultShort( resultSet, "tp_d10" ) );
				gpsTrackPoint.getIoData().setAnalog3( getResultShort( resultSet, "tp_d11" ) );
				gpsTrackPoint.getIoData().setAnalog4( getResultShort( resultSet, "tp_d19" ) );
				gpsTrackPoint.getIoData().setGsmSignalLevel( getResultByte( resultSet, "tp_d21" ) );
				gpsTrackPoint.getIoData().setActualProfile( getResultByte( resultSet, "tp_d22" ) );
				gpsTrackPoint.getIoData().setSpeedometer( getResultShort( resultSet, "tp_d24" ) );
				gpsTrackPoint.getIoData().setExternalPowerVoltage( getResultShort( resultSet, "tp_d66" ) );
				gpsTrackPoint.getIoData().setInternalBatteryVoltage( getResultShort( resultSet, "tp_d67" ) );
				gpsTrackPoint.getIoData().setInternalBatteryCurrent( getResultShort( resultSet, "tp_d68" ) );
				gpsTrackPoint.getIoData().setPcbTemperature( getResultInteger( resultSet, "tp_d70" ) );
				gpsTrackPoint.getIoData().setGnssStatus( getResultByte( resultSet, "tp_d71" ) );
				gpsTrackPoint.getIoData().setDallasTemperature1( getResultInteger( resultSet, "tp_d72" ) );
				gpsTrackPoint.getIoData().setDallasTemperature2( getResultInteger( resultSet, "tp_d73" ) );
				gpsTrackPoint.getIoData().setDallasTemperature3( getResultInteger( resultSet, "tp_d74" ) );            
				gpsTrackPoint.getIoData().setFuelCounter( getResultInteger( resultSet, "tp_d76" ) );
				gpsTrackPoint.getIoData().setiButtonId( getResultLong( resultSet, "tp_d78" ) );
				gpsTrackPoint.getIoData().setDigitalOutputStatus1( getResultByte( resultSet, "tp_d179" ) );
				gpsTrackPoint.getIoData().setDigitalOutputStatus2( getResultByte( resultSet, "tp_d180" ) );
				gpsTrackPoint.getIoData().setDigitalOutputStatus3( getResultByte( resultSet, "tp_d50" ) );
				gpsTrackPoint.getIoData().setDigitalOutputStatus4( getResultByte( resultSet, "tp_d51" ) );
				gpsTrackPoint.getIoData().setGpsPdop( getResultShort( resultSet, "tp_d181" ) );
				gpsTrackPoint.getIoData().setGpsHdop( getResultShort( resultSet, "tp_d182" ) );
				gpsTrackPoint.getIoData().setOdometer( getResultInteger( resultSet, "tp_d199" ) );
				gpsTrackPoint.getIoData().setDeepSleep( getResultByte( resultSet, "tp_d200" ) );
				gpsTrackPoint.getIoData().setFuelLevelMeter1( getResultShort( resultSet, "tp_d201" ) );
				gpsTrackPoint.getIoData().setFuelTemperature1( getResultByte( resultSet, "tp_d202" ) );
				gpsTrackPoint.getIoData().setFuelLevelMeter2( getResultShort( resultSet, "tp_d203"  ) );
				gpsTrackPoint.getIoData().setFuelTemperature2( getResultByte( resultSet, "tp_d204" ) );
				gpsTrackPoint.getIoData().setCellId( getResultShort( resultSet, "tp_d205" ) );
				gpsTrackPoint.getIoData().setAreaCode( getResultShort( resultSet, "tp_d206" ) );
				gpsTrackPoint.getIoData().setRfidId( getResultLong( resultSet, "tp_d207" ) );
				gpsTrackPoint.getIoData().setMovementValue( getResultByte( resultSet, "tp_d240" ) );
				gpsTrackPoint.getIoData().setCurrentOperatorCode( getResultInteger( resultSet, "tp_d241" ) );
				gpsTrackPoint.getIoData().setGeofenceZone01( getResultByte( resultSet, "tp_d155" ) );
				gpsTrackPoint.getIoData().setGeofenceZone02( getResultByte( resultSet, "tp_d156" ) );
				gpsTrackPoint.getIoData().setGeofenceZone03( getResultByte( resultSet, "tp_d157" ) );
				gpsTrackPoint.getIoData().setGeofenceZone04( getResultByte( resultSet, "tp_d158" ) );
				gpsTrackPoint.getIoData().setGeofenceZone05( getResultByte( resultSet, "tp_d159" ) );
				gpsTrackPoint.getIoData().setGeofenceZone06( getResultByte( resultSet, "tp_d160" ) );
				gpsTrackPoint.getIoData().setGeofenceZone07( getResultByte( resultSet, "tp_d161" ) );
				gpsTrackPoint.getIoData().setGeofenceZone08( getResultByte( resultSet, "tp_d162" ) );
				gpsTrackPoint.getIoData().setGeofenceZone09( getResultByte( resultSet, "tp_d163" ) );
				gpsTrackPoint.getIoData().setGeofenceZone10( getResultByte( resultSet, "tp_d164" ) );
				gpsTrackPoint.getIoData().setGeofenceZone11( getResultByte( resultSet, "tp_d165" ) );
				gpsTrackPoint.getIoData().setGeofenceZone12( getResultByte( resultSet, "tp_d166" ) );
				gpsTrackPoint.getIoData().setGeofenceZone13( getResultByte( resultSet, "tp_d167" ) );
				gpsTrackPoint.getIoData().setGeofenceZone14( getResultByte( resultSet, "tp_d168" ) );
				gpsTrackPoint.getIoData().setGeofenceZone15( getResultByte( resultSet, "tp_d169" ) );
				gpsTrackPoint.getIoData().setGeofenceZone16( getResultByte( resultSet, "tp_d170" ) );
				gpsTrackPoint.getIoData().setGeofenceZone17( getResultByte( resultSet, "tp_d171" ) );
				gpsTrackPoint.getIoData().setGeofenceZone18( getResultByte( resultSet, "tp_d172" ) );
				gpsTrackPoint.getIoData().setGeofenceZone19( getResultByte( resultSet, "tp_d173" ) );
				gpsTrackPoint.getIoData().setGeofenceZone20( getResultByte( resultSet, "tp_d174" ) );
				gpsTrackPoint.getIoData().setAutoGeofence( getResultByte( resultSet, "tp_d175" ) );
				gpsTrackPoint.getIoData().setTrip( getResultByte( resultSet, "tp_d250" ) );
				gpsTrackPoint.getIoData().setImmobilizer( getResultByte( resultSet, "tp_d251" ) );
				gpsTrackPoint.getIoData().setAuthorizedDriving( getResultByte( resultSet, "tp_d252" ) );
				gpsTrackPoint.getIoData().setEcoDrivingType( getResultByte( resultSet, "tp_d253" ) );
				gpsTrackPoint.getIoData().setEcoDrivingValue( getResultByte( resultSet, "tp_d254" ) );
				gpsTrackPoint.getIoData().setOverSpeeding( getResultByte( resultSet, "tp_d255" ) );
				
				// The bak columns are read as Integer with the same null-on-missing rule as the IO
				// columns above.
				gpsTrackPoint.getIoData().setBak1( getResultInteger( resultSet, "tp_bak1" ) );
				gpsTrackPoint.getIoData().setBak2(  getResultInteger( resultSet, "tp_bak2" ) );

				// These extended columns lack the tp_ prefix but follow the same helper rule, so
				// older rows with NULLs yield null fields.
				gpsTrackPoint.getIoData().setBatteryPercent( getResultInteger( resultSet, "battery_percent" ) );
				gpsTrackPoint.getIoData().setBatteryResistance( getResultInteger( resultSet, "battery_resistance" ) );
				gpsTrackPoint.getIoData().setBatteryState( getResultByte( resultSet, "battery_state" ) );
				gpsTrackPoint.getIoData().setCruiseControlStatus( getResultInteger( resultSet, "cruise_control_status" ) );
				gpsTrackPoint.getIoData().setDistanceAfterCodesClear( getResultInteger( resultSet, "distance_after_codes_clear" ) );
				gpsTrackPoint.getIoData().setDistanceService( getResultInteger( resultSet, "distance_service" ) );
				gpsTrackPoint.getIoData().setDistanceTotal( getResultLong( resultSet, "distance_total" ) );
				gpsTrackPoint.getIoData().setDistanceWithMilOn( getResultInteger( resultSet, "distance_with_mil_on" ) );
				gpsTrackPoint.getIoData().setEngineCoolantTemperature( getResultInteger( resultSet, "engine_coolant_temperature" ) );
				gpsTrackPoint.getIoData().setEngineLoadPercent( getResultInteger( resultSet, "engine_load_percent" ) );
				gpsTrackPoint.getIoData().setEnginePedalAccelerator( getResultInteger( resultSet, "engine_pedal_accelerator" ) );
				gpsTrackPoint.getIoData().setEngineRpm( getResultInteger( resultSet, "engine_rpm" ) );
				gpsTrackPoint.getIoData().setEngineThrottlePosition( getResultInteger( resultSet, "engine_throttle_position" ) );
				gpsTrackPoint.getIoData().setEngineWorkHour( getResultLong( resultSet, "engine_work_hour" ) );
				gpsTrackPoint.getIoData().setFmsValue( getResultInteger( resultSet, "fms_value" ) );
				// fms_version is read with a plain getString, so this column must be present in
				// the result set.
				gpsTrackPoint.getIoData().setFmsVersion( resultSet.getString( "fms_version" ) );
				gpsTrackPoint.getIoData().setFuelCounterTotal( getResultLong( resultSet, "fuel_counter_total" ) );
				gpsTrackPoint.getIoData().setFuelEconomyDistPerLitr( getResultInteger( resultSet, "fuel_economy_dist_per_litr" ) );
				gpsTrackPoint.getIoData().setFuelEconomyLitrPerHour( getResultInteger( resultSet, "fuel_economy_litr_per_hour" ) );
				gpsTrackPoint.getIoData().setFuelLevel( getResultInteger( resultSet, "fuel_level" ) );
				// wasNull reports on the last column read, which is fuel_level when
				// getResultInteger read it successfully.
				if ( resultSet.wasNull() ) {
					gpsTrackPoint.getIoData().setFuelLevel( null );
				}
				gpsTrackPoint.getIoData().setFuelLevelLitr( getResultInteger( resultSet, "fuel_level_litr" ) );
				if ( resultSet.wasNull() ) {
					gpsTrackPoint.getIoData().setFuelLevelLitr( null );
				}
				gpsTrackPoint.getIoData().setGpsSpeed( getResultInteger( resultSet, "gps_speed" ) );
				gpsTrackPoint.getIoData().setGpsTimeout( getResultInteger( resultSet, "gps_timeout" ) );
				gpsTrackPoint.getIoData().setGpsVdop( getResultInteger( resultSet, "gps_vdop" ) );
				gpsTrackPoint.getIoData().setModeHomeRoaming( getResultInteger( resultSet, "mode_home_roaming" ) );
				gpsTrackPoint.getIoData().setSpeedVechicle( getResultInteger( resultSet, "speed_vechicle" ) );
				gpsTrackPoint.getIoData().setStatusFlags( getResultInteger( resultSet, "status_flags" ) );
				gpsTrackPoint.getIoData().setTachographValue( getResultLong( resultSet, "tachograph_value" ) );
				gpsTrackPoint.getIoData().setTimeLive( getResultInteger( resultSet, "time_live" ) );
				gpsTrackPoint.getIoData().setTimeTTFF( getResultInteger( resultSet, "time_ttff" ) );
                // vin_number is read with a plain getter, so like fms_version it must exist in the
                // query's columns.
                gpsTrackPoint.getIoData().setVinNumber( resultSet.getString( "vin_number" ) );
                // getInt returns 0 for SQL NULL, so the wasNull check that follows is what turns a
                // NULL air_temperature into null instead of 0.
                gpsTrackPoint.getIoData().setAirTemperature( resultSet.getInt( "air_temperature" ) );
                if (resultSet.wasNull()) {
                    gpsTrackPoint.getIoData().setAirTemperature( null );
                }
				gpsTrackPoints.add( gpsTrackPoint ); 

			}// end while

			// An empty result set yields an empty list, not null, unlike
			// mobjectGpsUnitListRowMapper.
			return gpsTrackPoints;
		}// end doMapping
	};// end gpsTrackPointRowMapper

	/**
	 * Reads at most the first row, and returns a new Mobject even when there is none;
	 * getMobjectById uses the id comparison to tell these cases apart.
	 */
	RowMapper<Mobject> mobjectRowMapper = new RowMapper<Mobject>() {

		public Mobject doMapping( ResultSet resultSet ) throws SQLException {
			Mobject mobject = new Mobject();
			if ( resultSet.next() ) {
				mobject.setId( resultSet.getInt( "idm" ) );
				mobject.setName( resultSet.getString( "mo_name" ) );
				mobject.setGroupId( resultSet.getInt( "mo_group_id" ) );
				mobject.setContractId( resultSet.getInt( "mo_contract_id" ) );
				mobject.setType( resultSet.getString( "mo_type" ) );
				mobject.setPlateNumber( resultSet.getString( "mo_platenumber" ) );
			} // end if

			return mobject;
		}// end doMapping
	};// end mobjectRowMapper

	/**
	 * Returns null when no active vehicle has the id, or on failure.
	 */
	public Mobject getMobjectById( int mObjectId ) {
		try {
			Mobject mobject = jdbcFacade.select( SELECT_MOBJECT_BY_ID, mobjectRowMapper, mObjectId );
			// The id check turns the blank Mobject that the mapper builds for no rows into null.
			if ( mobject != null && mobject.getId() == mObjectId ) {
				return mobject;
			}// end if
		} catch ( SQLException e ) {
			log.error( "getMobjectById Exception" );
		}// end try
		return null;
	}// end getMobjectById

	/**
	 * Reads only the four mobject columns; the type, plate and unit columns the shared query also
	 * selects are ignored.
	 */
	RowMapper<ArrayList<Mobject>> mobjectListRowMapper = new RowMapper<ArrayList<Mobject>>() {

		public ArrayList<Mobject> doMapping( ResultSet resultSet ) throws SQLException {
			ArrayList<Mobject> mobjects = new ArrayList<Mobject>();
			while ( resultSet.next() ) {
				Mobject mobject = new Mobject();
				mobject.setId( resultSet.getInt( "idm" ) );
				mobject.setName( resultSet.getString( "mo_name" ) );
				mobject.setGroupId( resultSet.getInt( "mo_group_id" ) );
				mobject.setContractId( resultSet.getInt( "mo_contract_id" ) );
				mobjects.add( mobject );
			} // end while

			return mobjects;
		}// end doMapping
	};// end mobjectListRowMapper
	
	/**
	 * Ids are read as int; the left joins in SELECT_MESSAGE_SMS_BY_CONTRACT_ID combined with the
	 * inner join on messages mean every row here has a message.
	 */
	RowMapper<ArrayList<MessageSMS>> messageSmsRowMapper = new RowMapper<ArrayList<MessageSMS>>() {

		public ArrayList<MessageSMS> doMapping( ResultSet resultSet ) throws SQLException {

			ArrayList<MessageSMS> messages = new ArrayList<MessageSMS>();

			while ( resultSet.next() ) {
				MessageSMS messageSMS = new MessageSMS();

				// mobject
				messageSMS.setmObjectId( resultSet.getInt( "idm" ) );
				messageSMS.setmObjectName( resultSet.getString( "mo_name" ) );
				messageSMS.setGroupId( resultSet.getInt( "mo_group_id" ) );
				messageSMS.setGpsUnitId( resultSet.getInt( "idu" ) );
				messageSMS.setGpsUnitName( resultSet.getString( "gu_name" ) );
				messageSMS.setId( resultSet.getInt( "id_message_sms" ) );
				messageSMS.setDateTime( resultSet.getTimestamp("ms_datetime" ) );
				messageSMS.setText( resultSet.getString( "ms_text" ) );
				messageSMS.setPhone( resultSet.getString( "ms_phone" ) );	
				messages.add( messageSMS );

			} // end while

			return messages;
		}// end doMapping
	};// end messageSmsRowMapper
	
	/**
	 * Reads only the six columns SELECT_REPORT_TRACKLIST selects; all other GPSTrackPoint fields
	 * stay at their defaults.
	 */
	RowMapper<ArrayList<GPSTrackPoint>> gpsTrackPointRowMapperReport = new RowMapper<ArrayList<GPSTrackPoint>>() {

		public ArrayList<GPSTrackPoint> doMapping( ResultSet resultSet ) throws SQLException {
			GPSTrackPoint gpsTrackPoint = null;
			ArrayList<GPSTrackPoint> gpsTrackPoints = new ArrayList<GPSTrackPoint>();
			while ( resultSet.next() ) {
				gpsTrackPoint = new GPSTrackPoint();

				// LONG
				gpsTrackPoint.setLongitude( resultSet.getDouble( "tp_longitude" ) );
				// LAT
				gpsTrackPoint.setLatitude( resultSet.getDouble( "tp_latitude" ) );

				// SPEED
				gpsTrackPoint.setSpeed( resultSet.getInt( "tp_speed" ) );

				// TIMESTAMP
				Date date = resultSet.getTimestamp( "tp_timestamp" );
				gpsTrackPoint.setTimestamp( date.getTime() );
				// read ioData
				gpsTrackPoint.setMovement( resultSet.getByte( "tp_io_movement" ) );
				gpsTrackPoint.setEngineOn( resultSet.getByte( "tp_io_engineon" ) );

				gpsTrackPoints.add( gpsTrackPoint );

			}// end while

			return gpsTrackPoints;
		}// end doMapping
	};// end gpsTrackPointRowMapperReport

	/**
	 * Returns one page of up to 20 points for the given unit ids, newest first, with zero-based
	 * page numbers. synchronized holds the singleton's lock, so it waits for any other
	 * synchronized method running on it.
	 */
	public synchronized List<GPSTrackPoint> getTrackListForMessages( Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds, Integer page ) {
		// validate
		if ( mobjectIds == null )
			return null;
		// startDate is always required; endDate may be null only when isContinues is true, because
		// that flag fills the third placeholder and switches the end bound off.
		if ( startDate == null || ( endDate == null && !isContinues ) )
			return null;
		String query = SELECT_LIST_BY_CRITERIA_CAPTIONS;
		// object ids
		String mobjectIdStr = " ( -1";
		// Starting the IN list with -1 keeps it non-empty even when every id is null or the list
		// is empty; for example [7, null, 9] gives " ( -1 , 7 , 9 )". The ids are Long values, so
		// only their number text is inserted.
		for ( Long item : mobjectIds ) {
			if ( item == null )
				continue;
			mobjectIdStr += " , " + item;
		} // end for
		mobjectIdStr += " )";
		query += " AND tp_unit_id IN " + mobjectIdStr;

		// pages
		int pageNumLocal 	= 0;
		// A null page means the first page, 0.
		if ( page != null )
			pageNumLocal = page;
		// end pages

		// per page		
		Long perPageLocal = 20L;
		

		// order & limit
		query += " ORDER BY tp_timestamp DESC ";
		// The ORDER BY must come before LIMIT/OFFSET; for page 2 the arguments below become LIMIT
		// 20 OFFSET 40.
		query += " LIMIT ? OFFSET ? ";

		List<GPSTrackPoint> trackPointList = null;

		try {

			// The argument order must match the placeholders: start, end, isContinues, page size
			// and offset (page size times page).
			trackPointList = jdbcFacade.select(
					query, gpsTrackPointRowMapper,
					startDate,
					endDate,
					isContinues,
					perPageLocal,
					perPageLocal * pageNumLocal
					);

		} catch ( SQLException e ) {
			// Logs the exception and returns null, so callers see null both for invalid arguments
			// and for a database error.
			log.error( e );
			return null;
		} // end try

		return trackPointList;
	}// END OF getTrackListForMessages

	/**
	 * Counts pages with exactly the same filters as getTrackListForMessages, so page numbers from
	 * both methods line up; invalid arguments give 0 pages.
	 */
	public synchronized Long getTrackListForMessagesPages( Timestamp startDate, Timestamp endDate, boolean isContinues, List<Long> mobjectIds ) {
		// validate
		if ( mobjectIds == null )
			return 0L;
		if ( startDate == null || ( endDate == null && !isContinues ) )
			return 0L;
		String query = SELECT_LIST_BY_CRITERIA_PAGES;
		// object ids
		String mobjectIdStr = " ( -1";
		for ( Long item : mobjectIds ) {
			if ( item == null )
				continue;
			mobjectIdStr += " , " + item;
		} // end for
		mobjectIdStr += " )";
		query += " AND tp_unit_id IN " + mobjectIdStr;

		// per page			
		Long perPageLocal = 20L;

		try {

			// The count query has only the three window placeholders; long0RowMapper returns its
			// single number.
			Long rows = jdbcFacade.select(
					query, 
					long0RowMapper,
					startDate,
					endDate,
					isContinues
			);

			if ( rows != null ) {
				// Rounds the page count up: 45 rows gives 45 / 20 = 2.25, so 3 pages; 40 rows
				// gives 2, and 0 rows gives 0.
				return (long) Math.ceil((float) rows / perPageLocal);	
			}			

		} catch ( SQLException e ) {
			log.error( e );
			return 0L;
		} // end try

		return 0L;
	}// END OF getTrackListForMessagesPages
	
	/**
	 * A positive limit selects the newest limit points and ignores both dates. Otherwise the two
	 * strings are parsed with the pattern dd.MM.yyyy HH:mm:ss and used as inclusive bounds, newest
	 * first.
	 */
	public GPSTrackPointList getPointsByDate( Long mObjectId, String dateFrom,
			String dateTo, int limit ) {
		GPSTrackPointList list = null;
		try {
			List<GPSTrackPoint> gpsTrackPointList = null;
			if ( limit > 0 ) {
				gpsTrackPointList = jdbcFacade
						.select( SELECT_GPS_BY_LIMIT_MOBJECT,
								gpsTrackPointRowMapper, mObjectId, limit );
			} else {
				// dates without seconds get ":00" appended
				if (dateFrom.length()==16) {
					dateFrom += ":00";
				} // end if
				
				if (dateTo.length()==16) {
					dateTo += ":00";
				} // end if
				

				// dateFormatterTimestamp returns null when parsing fails, and that null is what
				// gets bound for the bound.
				Timestamp dateFromDate = dateFormatterTimestamp(dateFrom);

				Timestamp dateToDate = dateFormatterTimestamp(dateTo);

				gpsTrackPointList = jdbcFacade
						.select( SELECT_GPS_BY_TIME_MOBJECT,
								gpsTrackPointRowMapper, mObjectId, dateFromDate,
								dateToDate 
						);
				
			} // end if
		
			// When the select fails, list stays null and the catch below returns that null.
			if ( gpsTrackPointList != null ) {
				list = new GPSTrackPointList();
				list.setGpsTrackPoints(gpsTrackPointList);
			}// end if
			if ( log.isDebugEnabled() ) {
				log.debug( "getPointsByDate size = "
						+ list.getGpsTrackPoints().size() );
			}// end if
		} catch ( SQLException e ) {
			log.error( "getPointsByDate Exception" );
		}// end try

		return list;

	}// end getPointsByDate

	/**
	 * Soft-deletes a point by switching its status to D and stamping tp_exp_date; the extra
	 * tp_status = 'A' condition means a point already deleted is not touched again.
	 */
	public synchronized int updateTrackPointById( Long tpId ) {
		// validate
		if ( tpId != null ) {
			try {
				jdbcFacade.insert(
						DELETE_TRACK_POINT_BY_ID,
						"D", // status deleted
						tpId
						);
			} catch ( SQLException ex ) {
				// 1301 is returned for an SQL failure; both success and a null tpId return 0.
				return 1301;
			} // end try
		} // end if

		return 0;
	}
	// end updateTrackPointById

	public GPSTrackPointList getPointsByDate( Long mObjectId, Long dateFrom,
			Long dateTo, int limit ) {
		// Same branching as the String overload, but the bounds arrive as epoch milliseconds and
		// need no parsing.
		GPSTrackPointList list = null;
		try {
			List<GPSTrackPoint> gpsTrackPointList = null;
			if ( limit > 0 ) {
				gpsTrackPointList = jdbcFacade
						.select( SELECT_GPS_BY_LIMIT_MOBJECT,
								gpsTrackPointRowMapper, mObjectId, limit );
			} else {
				Timestamp dateFromDate = new Timestamp(dateFrom);

				Timestamp dateToDate = new Timestamp(dateTo);

				gpsTrackPointList = jdbcFacade
						.select( SELECT_GPS_BY_TIME_MOBJECT,
								gpsTrackPointRowMapper, mObjectId, dateFromDate,
								dateToDate 
						);
				
			} // end if
		
			if ( gpsTrackPointList != null ) {
				list = new GPSTrackPointList();
				list.setGpsTrackPoints(gpsTrackPointList);
			}// end if
			if ( log.isDebugEnabled() ) {
				log.debug( "getPointsByDate size = "
						+ list.getGpsTrackPoints().size() );
			}// end if
		} catch ( SQLException e ) {
			log.error( "getPointsByDate Exception" );
		}// end try

		return list;

	}// end getPointsByDate	

	/**
	 * Returns up to limit messages for the contract's active mobjects, newest first, skipping
	 * offset rows. The inner join keeps only units that have active messages, and any Exception
	 * gives null.
	 */
	public List<MessageSMS> getMessageSMSListByContract( int contractId, int limit, int offset ) {
		List<MessageSMS> messageSMSList = null;
		try {
			messageSMSList = jdbcFacade.select(
					SELECT_MESSAGE_SMS_BY_CONTRACT_ID,
					messageSmsRowMapper,
					contractId,
					limit, // limit, 
					offset // offset
					);
		} catch ( Exception ex ) {
			log.error( "getMessageSMSListByContract Exception" );
		}// end try

		return messageSMSList;
	}// end getMessageSMSListByContract	

	/**
	 * Unlike the other point queries, this one sorts oldest first, which is the order a report
	 * walks a track in.
	 */
	public ArrayList<GPSTrackPoint> getReportPointsByDate( int gpsUnitId, Timestamp dateFrom, Timestamp dateTo ) {
		ArrayList<GPSTrackPoint> list = null;
		try {
			list = jdbcFacade.select(
					SELECT_REPORT_TRACKLIST,
					gpsTrackPointRowMapperReport, 
					gpsUnitId,
					dateFrom,
					dateTo
					);			
		} catch ( SQLException e ) {
			log.error( "getReportPointsByDate Exception" );
		}// end try

		return list;
	}// end getReportPointsByDate
	
	/**
	 * Converts text in the form dd.MM.yyyy HH:mm:ss into the form yyyy-MM-dd HH:mm:ss.
	 * SimpleDateFormat is not thread-safe, so both formatters are created per call rather than
	 * shared.
	 */
	private String dateFormatter(String dateFrom) {
		SimpleDateFormat dateFormatterFrom = new SimpleDateFormat(
		"dd.MM.yyyy HH:mm:ss");
		SimpleDateFormat dateFormatterTo = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss");
		Date convertedCurrentDate = null;
		try {
		convertedCurrentDate = dateFormatterFrom
		.parse(dateFrom);
		} catch (ParseException e) {
		log.error("dateFormatter Exception");
		} // end try
		return dateFormatterTo.format(convertedCurrentDate);
	}// end dateFormatter

		

	/**
	 * Parses text in the form dd.MM.yyyy HH:mm:ss into a Timestamp, or returns null when the text
	 * does not match. getPointsByDate first pads 16-character values with ":00" so they fit this
	 * pattern.
	 */
	public Timestamp dateFormatterTimestamp(String dateFrom) {

		SimpleDateFormat dateFormatterFrom = new SimpleDateFormat(
				"dd.MM.yyyy HH:mm:ss"); 

		SimpleDateFormat dateFormatterTo = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss"); 

		Date convertedCurrentDate = null; 

		Timestamp timestamp=null;
		try { 
			convertedCurrentDate = dateFormatterFrom 
					.parse(dateFrom);

			// SimpleDateFormat parses in the JVM's default time zone, so the resulting millisecond
			// value depends on that zone.
			timestamp = new Timestamp(convertedCurrentDate.getTime());
		} catch (ParseException e) { 
			log.error("dateFormatterTimestamp Exception");
		} // end try 

		return timestamp; 


	}// end dateFormatterTimestamp
			
	/**
	 * No status filter, so every row of uzgps_file is listed.
	 */
	private static final String SELECT_UZGPS_FILE = "SELECT id, filename FROM uzgps_file";
	
	private static final String SELECT_UZGPS_FILE_BY_ID = "SELECT id, filename FROM uzgps_file WHERE id = ?";
		
	/**
	 * Returns null on SQL failure and a possibly empty list otherwise.
	 */
	public List<UzgpsFile> getUzgpsFile(){
			List<UzgpsFile> list = null;
			try {
				list = jdbcFacade.select(
					SELECT_UZGPS_FILE,
					rowMapperUzgpsFile
				);
				
				if ( log.isDebugEnabled() && list != null ) { // logging
					log.debug( "Uzgps File list made with size of " + list.size() );
				} // end if
				
			} // end try
			catch ( SQLException ex ) {
				log.error( "Uzgps File list select error in core" );
			} // end catch
			
			return list;

	} // end getUzgpsFile
		
	/**
	 * Returns the first row for the id, or null for a null id, no match or a failure.
	 */
	public UzgpsFile getUzgpsFileById( Long id ){
			// validate
			UzgpsFile item = null;
			if ( id != null ) {
				List<UzgpsFile> list = null;
				try {
					list = jdbcFacade.select(
							SELECT_UZGPS_FILE_BY_ID,
							rowMapperUzgpsFile,
							id
					);
					if ( list != null && list.size() > 0 ) {
						item = list.get(0);
					} // end if					
			
				} // end try	
				catch ( SQLException ex ) {
					log.error( "Uzgps File list select error in core" );
				} // end catch
			} // end if
			return item;
	} // end getUzgpsFileById
		
	// RowMapper
	
	RowMapper<ArrayList<UzgpsFile>> rowMapperUzgpsFile = new RowMapper<ArrayList<UzgpsFile>>() {

		// One UzgpsFile per row with only id and file name filled.
		public ArrayList<UzgpsFile> doMapping( ResultSet resultSet ) throws SQLException {
			ArrayList<UzgpsFile> files = new ArrayList<UzgpsFile>();
			while ( resultSet.next() ) {
				UzgpsFile item = new UzgpsFile();
				item.setId( resultSet.getLong("id") );
				item.setFileName(resultSet.getString("filename"));
				files.add( item );
			} // end while

			return files;
		}
		// end doMapping
	};
	// end rowMapperUzgpsFile
		

	private static final String SELECT_SIM = "SELECT id, s_phone FROM uzgps_sim where s_status = 'A'";

	/**
	 * Builds an id-to-phone map from active SIMs; a repeated id keeps the phone of the later row,
	 * and the map is empty, not null, when the list is null or empty.
	 */
	private Map<Long, String> makeSimMap(){

		// getInstance returns this same object, so this simply calls getSimList on it.
		List<Sim> list = DBSelector.getInstance().getSimList();

		Map<Long, String> map = new HashMap<Long, String>();

		if ( list != null && list.size() > 0 ) {

			for ( Sim sim : list ) {
				map.put( sim.getId(), sim.getPhone() );
			} // end for

		} // end if
		return map;
	}// end makeSimMap
	
	/**
	 * Lists active SIMs; the info message is written only when the list is not null.
	 */
	public List<Sim> getSimList(){
		
		List<Sim> list = null;
		try {
			list = jdbcFacade.select(
				SELECT_SIM,
				rowMapperSim				
				);			
			
			if ( log.isInfoEnabled() && list != null ) { // logging
				log.info( "Sim list made with size of " + list.size() );
			} // end if
			
		} // end try
		
		catch ( SQLException ex ) {
			log.error( "Sim list select error in core" );
		
		} // end catch
		
		return list;
	
	} // end getSimList
		
	
	/**
	 * Reads id and phone only; s_phone may be null and is kept as null.
	 */
	RowMapper<ArrayList<Sim>> rowMapperSim = new RowMapper<ArrayList<Sim>>() {

		public ArrayList<Sim> doMapping( ResultSet resultSet ) throws SQLException {
			
			ArrayList<Sim> list = new ArrayList<Sim>();
			
			while ( resultSet.next() ) {
				Sim item = new Sim();
				item.setId( resultSet.getLong("id") );
				item.setPhone(resultSet.getString("s_phone"));
				list.add( item );
				
			} // end while
			
			return list;
		}
		// end doMapping
	};
	// end rowMapperSim
	
private static final String SELECT_GPS_UNIT_BIG = "SELECT g.id gid, gu_name, gu_sim_id, gu_imei, gu_gpsunit_type_id, gu_block, gu_login, gu_password," +
	"        t.name tname, s_phone, is_mobile " +
	"  FROM uzgps_gps_unit g " +
	"  LEFT JOIN uzgps_gps_unit_type t on gu_gpsunit_type_id = t.id_gps_unit_type and t.status = 'A' " +
	"\t LEFT JOIN uzgps_gps_unit_sim n on g.id = n.gus_gps_unit_id and n.gus_status = 'A' " +
	"  LEFT JOIN uzgps_sim s on n.gus_sim_id = s.id and s.s_status = 'A' " +
	"  WHERE gu_status = 'A' " +
	" ORDER by g.id " +
	" LIMIT ? ";
	/**
	 * The left joins keep a unit that has no type or no SIM link; a unit with two active SIM links
	 * yields two rows.
	 */
	private static final String SELECT_GPS_UNIT_BIG_BY_ID = "SELECT g.id gid, gu_name, gu_sim_id, gu_imei, gu_gpsunit_type_id, gu_block, gu_login, gu_password," +
	"        t.name tname, s_phone, is_mobile " +
	"  FROM uzgps_gps_unit g " +
	"  LEFT join uzgps_gps_unit_type t on gu_gpsunit_type_id = t.id_gps_unit_type and t.status = 'A' " +
	"\t LEFT JOIN uzgps_gps_unit_sim n on g.id = n.gus_gps_unit_id and n.gus_status = 'A' " +
	"  LEFT JOIN uzgps_sim s on n.gus_sim_id = s.id and s.s_status = 'A' " +
	"  WHERE gu_status = 'A' " +		
	"   AND g.id = ? ";

	/**
	 * Binds tracherCount as the LIMIT; since rows are ordered by g.id, a limit of N keeps the N
	 * active units with the lowest ids.
	 */
	public List<GpsUnitBig> getGpsUnitBigList(){
		List<GpsUnitBig> list = null;
		try {
			list = jdbcFacade.select(
				SELECT_GPS_UNIT_BIG,
				rowMapperGpsUnitBig,
				tracherCount
			);
				
				if ( log.isInfoEnabled() && list != null ) { // logging
					log.info( "GpsUnitBig list made with size of " + list.size() );
				} // end if
				
		} // end try
		catch ( SQLException ex ) {
				
				log.error( "GpsUnitBig list select error in core" );
				
		} // end catch		
		return list;
		 	
	}// end getGpsUnitBigList
		
		
		/**
		 * Starts with room for 1000 entries. Numeric columns read with getLong or getInt become 0
		 * for SQL NULL, so a unit without a type gets type id 0 and a null type name.
		 */
		RowMapper<ArrayList<GpsUnitBig>> rowMapperGpsUnitBig = new RowMapper<ArrayList<GpsUnitBig>>() {

			public ArrayList<GpsUnitBig> doMapping( ResultSet resultSet ) throws SQLException {
				
				ArrayList<GpsUnitBig> list = new ArrayList<GpsUnitBig>(1000);
				
				while ( resultSet.next() ) {
					GpsUnitBig item = new GpsUnitBig();
					item.setId( resultSet.getLong("gid") );
					item.setName(resultSet.getString("gu_name"));
					item.setSimId( resultSet.getLong("gu_sim_id") );
					item.setImei( resultSet.getString("gu_imei") );
					item.setGpsunitTypeId( resultSet.getLong("gu_gpsunit_type_id") );
					item.setTypeName(resultSet.getString("tname"));
					item.setBlock(resultSet.getString("gu_block"));
					item.setLogin( resultSet.getString("gu_login") );
					item.setPassword( resultSet.getString("gu_password") );
					item.setPhone(resultSet.getString("s_phone"));
					// is_mobile comes from the SIM join, so a unit without an active SIM link
					// reads 0 here.
					item.setIsMobile(resultSet.getInt("is_mobile"));
					list.add( item );
					
				} // end while
				
				return list;
			}
			// end doMapping
		};
		// end rowMapperGpsUnitBig
		
		public GpsUnitBig getGpsUnitBigById( Long id ){
			// validate
			if ( id != null ) {
				// With several SIM links the query returns several rows; only the first is kept.
				try	{	
					List<GpsUnitBig> list = jdbcFacade.select(
							SELECT_GPS_UNIT_BIG_BY_ID,
							rowMapperGpsUnitBig, 
							id
					);
					if ( list != null && list.size() > 0 )
						return list.get(0);
					else
						return null; 
				} // end try
				catch ( SQLException ex ) {
					log.error( "GpsUnitBig by id select error in core" );
					return null;
				} // end catch			
			} // end if
			return null;
			
		}
		// end getGpsUnitBigById 
			
	private static final String SELECT_MOBJECT_BIG = "SELECT  m.id mid, mo_contract_id, mo_name, mo_group_id, mo_platenumber, mo_type, mo_photo_id, mo_default_icon, " +
			"     s.id sid, default_track_color, label_size, max_speed, " +
			"     object_capacity, object_fuel, online_time, " +
			"     parking_time, " +
			"     u.id uid, mogu_gps_unit_id, " +
			"     mogu_dat_status, mogu_engineon_status, mogu_movement_status, mogu_online_status, mogu_satellites_status, " +
			"     g_name, mo_pin_id " +
			" FROM  uzgps_mobject m " +
			" LEFT  JOIN uzgps_mobject_settings s on s.mobject_id = m.id " +
			"\t    JOIN uzgps_mobject_gps_units u on mogu_mobject_id = m.id and mogu_status = 'A' " +
			"\t LEFT  JOIN uzgps_group g on g.id = mo_group_id and g_status = 'A' " +
			" WHERE mo_status = 'A'" +
			" ORDER BY m.id";

	/**
	 * The plain JOIN on mobject GPS units keeps only mobjects with an active unit link, one row
	 * per link. Settings and group are left-joined, so their columns are NULL when missing.
	 */
	private static final String SELECT_MOBJECT_BIG_BY_ID = "SELECT  m.id mid, mo_contract_id, mo_name, mo_group_id, mo_platenumber, mo_type, mo_photo_id, mo_default_icon, " +
			"     s.id sid, default_track_color, label_size, max_speed, " +
			"     object_capacity, object_fuel, online_time, " +
			"     parking_time, " +
			"     u.id uid, mogu_gps_unit_id, " +
			"     mogu_dat_status, mogu_engineon_status, mogu_movement_status, mogu_online_status, mogu_satellites_status, " +
			"     g_name, mo_pin_id " +
			" FROM  uzgps_mobject m " +
			" LEFT  JOIN uzgps_mobject_settings s on s.mobject_id = m.id " +
			"\t    JOIN uzgps_mobject_gps_units u on mogu_mobject_id = m.id and mogu_status = 'A' " +
			"\t LEFT  JOIN uzgps_group g on g.id = mo_group_id and g_status = 'A' " +
			" WHERE mo_status = 'A' " +
			" AND m.id = ? ";
	/**
	 * Returns the mobject id of an active point; a deleted point gives no row.
	 */
	private static final String SELECT_MOBJECT_ID_BY_TRACK_POINT_ID = " SELECT tp_unit_id " +
			"   FROM " + DB_PREFIX + "_track_point " +
			"  WHERE tp_status = 'A' " +
			"    AND id_track_point = ?;";// track point ID		
	
	/**
	 * Lists every active mobject with an active unit link, ordered by id; a mobject with two links
	 * appears twice.
	 */
	public List<MobjectBig> getMobjectBigList(){
		List<MobjectBig> list = null;
		try {
			list = jdbcFacade.select(
				SELECT_MOBJECT_BIG,
				rowMapperMobjectBig
			);
				
				if ( log.isInfoEnabled() && list != null ) { // logging
					log.info( "MobjectBig list made with size of " + list.size() );
				} // end if
				
		} // end try
		catch ( SQLException ex ) {
				
				log.error( "MobjectBig list select error in core" );
				
		} // end catch		
		return list;
			
	}// end getMobjectBigList
		

	/**
	 * Without ORDER BY in the by-id query, which row comes first when a mobject has several unit
	 * links is left to the database.
	 */
	public MobjectBig getMobjectBigById( Long id ){
			// validate
			MobjectBig item = null;
			if ( id != null ) {
			try {
				List<MobjectBig> list = jdbcFacade.select(
					SELECT_MOBJECT_BIG_BY_ID,
					rowMapperMobjectBig,
					id
				);
					
					if ( list != null && list.size() > 0 ) {
						item = list.get(0);
					} // end if
		
			} // end try
			catch ( SQLException ex ) {
					
					log.error( "MobjectBig select by id error in core" );
					
			} // end catch		
					
			} // end if
				return item;
				
			}
	
	/**
	 * null comes back for a null id, for no active point, for a NULL tp_unit_id, or after an SQL
	 * failure.
	 */
	public Long getMobjectIdByTrackPointId( Long id ) {
			// validate
			Long itemId = null;
			if ( id != null ) {
			try {
				itemId = jdbcFacade.select(
					SELECT_MOBJECT_ID_BY_TRACK_POINT_ID,
					rowMapperLong,
					id
				);
			} // end try
			catch ( SQLException ex ) {
					
					log.error( "MobjectId not found" );
					itemId = null;
			} // end catch		
					
			} // end if
				return itemId;
				
			}			
		
		// RowMapper
		
		RowMapper<ArrayList<MobjectBig>> rowMapperMobjectBig = new RowMapper<ArrayList<MobjectBig>>() {

			// Maps one MobjectBig per mobject–unit link, combining settings, group name and status
			// columns.
			public ArrayList<MobjectBig> doMapping( ResultSet resultSet ) throws SQLException {

				ArrayList<MobjectBig> list = new ArrayList<MobjectBig>();
				
				while ( resultSet.next() ) {
					MobjectBig item = new MobjectBig();
					item.setId( resultSet.getLong("mid") );		
					item.setContractId( resultSet.getLong("mo_contract_id") );
					item.setName( resultSet.getString("mo_name") );
					item.setType( resultSet.getString("mo_type") );
					item.setPlateNumber( resultSet.getString("mo_platenumber") );
					item.setGroupId( resultSet.getLong("mo_group_id") );
					item.setGroupName( resultSet.getString("g_name") );
					item.setPhotoId( resultSet.getLong("mo_photo_id") );
					item.setDefaultIcon( resultSet.getBoolean("mo_default_icon") );
					item.setSettingsId( resultSet.getLong("sid") );
					item.setColorDefault( resultSet.getString("default_track_color") );
					item.setLabelSize( resultSet.getLong("label_size") );
					item.setSpeedMax( resultSet.getLong("max_speed") );
					item.setCapacity( resultSet.getString("object_capacity") );
					item.setFuel( resultSet.getString("object_fuel") );
					// online_time goes through getResultLong and stays null when NULL, while
					// parking_time uses getLong and becomes 0.
					item.setOnlineTime( getResultLong(resultSet, "online_time") );
					item.setParkingTime( resultSet.getLong("parking_time") );
					// gps unit and its statuses
					item.setGpsUnitId( resultSet.getLong("mogu_gps_unit_id") ); 
					// The status columns are read with getInt, so a NULL status becomes 0.
					item.setStatusEngineOn( resultSet.getInt("mogu_engineon_status") );
					item.setStatusMovement( resultSet.getInt("mogu_movement_status") );
					item.setStatusOnline( resultSet.getInt("mogu_online_status") );
					item.setStatusSatellites( resultSet.getInt("mogu_satellites_status") );
					item.setStatusDat( resultSet.getInt("mogu_dat_status") );
					// PIN
					item.setPinId( resultSet.getLong("mo_pin_id") );				

					list.add( item );

				} // end while

				return list;
			}
			// end doMapping
		};
		// end rowMapperMobjectBig
		
		// RowMapper
		
		RowMapper<Long> rowMapperLong = new RowMapper<Long>() {

			// Reads only the first row and turns any SQLException into null rather than letting it
			// reach the select call.
			public Long doMapping( ResultSet resultSet ){
				try {			
					if ( resultSet.next() ) {
						Long value = rowMapperForLong( resultSet );
						// rowMapperForLong already returns null for NULL; this second wasNull
						// check gives the same answer.
						if ( !resultSet.wasNull() )
							return value;
					}//end if

					return null;
				} // try
				catch ( SQLException ex ) {
					return null;
				} // catch
			}
			// end doMapping
		};
		// end rowMapperLong

	
	private static final String SELECT_STAFF_LIST = "SELECT id, contract_id, photo_id, s_surname, s_name, s_middlename, s_position, s_phone_mobile, s_phone_line "  + 
			" FROM uzgps_staff "  +
			" WHERE s_status = 'A'";
	
	/**
	 * The by-id query keeps the active filter, so an inactive staff id returns no row.
	 */
	private static final String SELECT_STAFF_LIST_BY_ID = "SELECT id, contract_id, photo_id, s_surname, s_name, s_middlename, s_position, s_phone_mobile, s_phone_line "  +
			" FROM uzgps_staff "  +
			" WHERE s_status = 'A' and id = ?";

	/**
	 * Reads column 1 of the current row without moving the cursor, so the caller must call next
	 * first. A null result set, a NULL value or an SQLException all give null.
	 */
	private Long rowMapperForLong( ResultSet resultSet ) {
		// validate
		if ( resultSet == null )
			return null;
		// end if
		try {
			Long value = resultSet.getLong( 1 );
			// check if it is null
			if ( !resultSet.wasNull() ) {
				return value;
			} // end if

		} catch ( SQLException ex ) {
			return null;
		} // end try

		return null;
	}
	// end rowMapperForLong 

	public List<Staff> getStaffList(){
			// Returns every active staff row across contracts; null only after a failure.
			List<Staff> list = null;
			try {
				list = jdbcFacade.select(
					SELECT_STAFF_LIST,
					rowMapperStaff								
				);			
							
				if ( log.isInfoEnabled() && list != null ) { // logging
					log.info( "Staff list made with size of " + list.size() );
				} // end if
							
			} // end try
						
			catch ( SQLException ex ) {
				log.error( "Staff list select error in core" );
						
			} // end catch
							
				return list;
						
	} // end getStaffList
	
	/**
	 * Returns the first active row for the id or null; the id is passed to the query unchecked.
	 */
	public Staff getStaffById( Long Id ){
		Staff staff = null;
		try {
			List<Staff> list = jdbcFacade.select(
					SELECT_STAFF_LIST_BY_ID,
					rowMapperStaff,
					Id
					);
			if ( list != null && list.size() > 0 )	{
				staff = list.get(0);
			}
			
		}
		catch (SQLException ex) {
			log.error( "Staff list select error in core" );
		}
		
		  	//  end catch
							
				return staff;
						
	} // end getStaffById
	
	/**
	 * Maps one Staff per row; photo_id and contract_id read with getLong become 0 when NULL.
	 */
	RowMapper<ArrayList<Staff>> rowMapperStaff = new RowMapper<ArrayList<Staff>>() {
		
		public ArrayList<Staff> doMapping(ResultSet resultSet)
				throws SQLException {
			ArrayList<Staff> staffList = new ArrayList<Staff>();

			while (resultSet.next()) {
				Staff item = new Staff();

				item.setId(resultSet.getLong("id"));
				item.setContractId(resultSet.getLong("contract_id"));
				item.setPhotoId(resultSet.getLong("photo_id"));
		
				item.setSurName(resultSet.getString("s_surname"));
				item.setName(resultSet.getString("s_name"));
				item.setMiddleName(resultSet.getString("s_middlename"));
				item.setPosition(resultSet.getString("s_position"));

				item.setPhoneMobile(resultSet.getString("s_phone_mobile"));
				item.setPhoneLine(resultSet.getString("s_phone_line"));

				staffList.add(item);
			} // end while

			return staffList;
		}

		// end doMapping
	};
	// end rowMapperStaff	
	
	private static final String SELECT_MOBJECT_STAFF =  " SELECT id, mobject_id, staff_id, so_start_date, so_end_date, so_endless " +
			"   FROM uzgps_mobject_staff " +
			"  WHERE so_status = 'A' and (so_end_date > CURRENT_TIMESTAMP OR so_endless) " +
			"  ORDER BY so_start_date, so_end_date";
	
	/**
	 * Unlike SELECT_MOBJECT_STAFF, this has no date filter, so an expired assignment is still
	 * found by id.
	 */
	private static final String SELECT_MOBJECT_STAFF_BY_ID =  " SELECT id, mobject_id, staff_id, so_start_date, so_end_date, so_endless " +
			"   FROM uzgps_mobject_staff " +
			"  WHERE so_status = 'A' and id = ?";
	
	/**
	 * Lists only current assignments, those whose end date is later than now or that are endless,
	 * ordered by start date and then end date.
	 */
	public List<MobjectStaff> getMobjectStaffList(){
			List<MobjectStaff> list = null;
			try {
				list = jdbcFacade.select(
					SELECT_MOBJECT_STAFF,
					rowMapperMobjectStaff								
				);			
							
				if ( log.isInfoEnabled() && list != null ) { // logging
					log.info( "MobjectStaff list made with size of " + list.size() );
				} // end if
							
			} // end try
						
			catch ( SQLException ex ) {
				log.error( "MobjectStaff list select error in core" );
						
			} // end catch
							
				return list;
						
	} // end getMobjectStaffList

	
	/**
	 * Uses the single-item mapper, which returns null for no row, so both no match and failure
	 * give null.
	 */
	public MobjectStaff getMobjectStaffById( Long id ){
		// validate
		if ( id != null ) {
			MobjectStaff mobjectStaff = null;							
			try {
				mobjectStaff = jdbcFacade.select(
					SELECT_MOBJECT_STAFF_BY_ID,
					rowMapperMobjectStaffItem,
					id
					);
			}
			catch (SQLException ex) {
				log.error( "MobjectStaff list select error in core" );
					
			} // end catch
			
			return mobjectStaff;
		} // end if
				return null;
						
	} // end getMobjectStaffById

	
	/**
	 * Maps one MobjectStaff per row; so_endless read with getBoolean becomes false when NULL.
	 */
	RowMapper<ArrayList<MobjectStaff>> rowMapperMobjectStaff = new RowMapper<ArrayList<MobjectStaff>>() {
		
		public ArrayList<MobjectStaff> doMapping(ResultSet resultSet)
				throws SQLException {
			ArrayList<MobjectStaff> mobjectStaffList = new ArrayList<MobjectStaff>();

			while (resultSet.next()) {
				MobjectStaff item = new MobjectStaff();

				item.setId(resultSet.getLong("id"));
				item.setMobjectId(resultSet.getLong("mobject_id"));
				item.setStaffId(resultSet.getLong("staff_id"));
		
				item.setDateStart(resultSet.getTimestamp("so_start_date"));
				item.setDateEnd(resultSet.getTimestamp("so_end_date"));
				item.setEndless(resultSet.getBoolean("so_endless"));

				mobjectStaffList.add(item);
			} // end while

			return mobjectStaffList;
		}

		// end doMapping
	};
	// end rowMapperMobjectStaff			
	
	RowMapper<MobjectStaff> rowMapperMobjectStaffItem = new RowMapper<MobjectStaff>() {
		
		// Reads only the first row and returns null when there is none, unlike the list mapper
		// that returns an empty list.
		public MobjectStaff doMapping(ResultSet resultSet)
				throws SQLException {

			if (resultSet.next()) {
				MobjectStaff item = new MobjectStaff();

				item.setId(resultSet.getLong("id"));
				item.setMobjectId(resultSet.getLong("mobject_id"));
				item.setStaffId(resultSet.getLong("staff_id"));
		
				item.setDateStart(resultSet.getTimestamp("so_start_date"));
				item.setDateEnd(resultSet.getTimestamp("so_end_date"));
				item.setEndless(resultSet.getBoolean("so_endless"));

				return item;
			} else {
				return null;
			}
		}

		// end doMapping
	};
	// end rowMapperMobjectStaffItem
	
	//UserMobjectAccess
	
	private static final String SELECT_USER_MOBJECT_ACCESS = "SELECT coalesce(l.id,0) id, coalesce(mobject_id,m.id) mobject_id, coalesce(permission,15) permission, coalesce(user_id,u.id) user_id " + 
			"FROM uzgps_user u " + 
			"left join uzgps_mobject m on u.contract_id = m.mo_contract_id and mo_status = 'A' " + 
			"left join uzgps_user_mobject_access_list l on user_id = u.id and mobject_id=m.id " +
			"where user_type_id = 4 and u_block = 'U' and u_status = 'A'";
			
	
	/**
	 * Filtering on l.id means only explicit access-list entries can match; rows that exist only
	 * through the coalesce defaults have a NULL l.id and never equal the bound id.
	 */
	private static final String SELECT_USER_MOBJECT_ACCESS_BY_ID = " SELECT coalesce(l.id,0) id, coalesce(mobject_id,m.id) mobject_id, " + 
			"        coalesce(permission,15) permission, coalesce(user_id,u.id) user_id " + 
			"   FROM uzgps_user u " + 
			"   LEFT join uzgps_mobject m on u.contract_id = m.mo_contract_id and mo_status = 'A' " + 
			"   LEFT join uzgps_user_mobject_access_list l on user_id = u.id and mobject_id=m.id " + 
			"  WHERE user_type_id = 4 " + 
			"    AND u_block = 'U' " + 
			"    AND u_status = 'A' " + 
			"   AND l.id = ?";
	
	/**
	 * Lists one row per qualifying user and each active mobject of that user's contract. Where no
	 * access-list entry exists, coalesce supplies id 0, permission 15 and the user and mobject ids
	 * themselves.
	 */
	public List<UserMobjectAccess> getUserMobjectAccessList(){
			List<UserMobjectAccess> list = null;
			try {
				list = jdbcFacade.select(
					SELECT_USER_MOBJECT_ACCESS,
					rowMapperUserMobjectAccess
				);			
							
				if ( log.isInfoEnabled() && list != null ) { // logging
					log.info( "getUserMobjectAccessList list made with size of " + list.size() );
				} // end if
							
			} // end try
						
			catch ( SQLException ex ) {
				log.error( "getUserMobjectAccessList list select error in core" );
						
			} // end catch

			return list;
						
	} // end getUserMobjectAccessList	
	
	public UserMobjectAccess getUserMobjectAccessById( Long id ){
			// validate
			UserMobjectAccess item = null;
			if ( id != null ) {
			
				try {
					List<UserMobjectAccess> list = jdbcFacade.select(
							SELECT_USER_MOBJECT_ACCESS_BY_ID,
							rowMapperUserMobjectAccess,
							id
						);
					if ( list != null && list.size() > 0 ) {
						item = list.get(0);
					} // end if					
			
				} // end try	
				catch ( SQLException ex ) {
					log.error( "getUserMobjectAccessById  select error in core" );
				} // end catch
			} // end if
			return item;
	} // end getUserMobjectAccessById	
	
	// RowMapper
	
	RowMapper<ArrayList<UserMobjectAccess>> rowMapperUserMobjectAccess = new RowMapper<ArrayList<UserMobjectAccess>>() {

		public ArrayList<UserMobjectAccess> doMapping( ResultSet resultSet ) throws SQLException {
			ArrayList<UserMobjectAccess> accessList = new ArrayList<UserMobjectAccess>();
			while ( resultSet.next() ) {
				UserMobjectAccess item = new UserMobjectAccess();
				item.setId( resultSet.getLong("id") );
				item.setMobjectId( resultSet.getLong("mobject_id") );
				// The permission is read as a byte.
				item.setPermission(resultSet.getByte("permission"));
				item.setUserId(resultSet.getLong("user_id"));
				accessList.add( item );
			} // end while

			return accessList;
		}
		// end doMapping
	};
	// end rowMapperUserMobjectAccess
	
	private static final String SELECT_GROUP = "SELECT id, g_name, g_contract_id FROM uzgps_group where g_status = 'A'";


	/**
	 * Builds an id-to-Group map from all active groups; the map is empty, not null, when nothing
	 * is found.
	 */
	private Map<Long, Group> makeGroupMap(){

		List<Group> list = DBSelector.getInstance().getGroupList();

		Map<Long, Group> map = new HashMap<Long, Group>();

		if ( list != null && list.size() > 0 ) {

			for ( Group group : list ) {
				map.put( group.getId(), group );
			} // end for

		} // end if
		return map;
	}// end makeGroupMap


	/**
	 * Lists active groups of every contract, with the contract id filled in, unlike
	 * groupListRowMapper.
	 */
	public List<Group> getGroupList(){

			List<Group> list = null;
			try {
				list = jdbcFacade.select(
				SELECT_GROUP,
				rowMapperGroup				
			);			

				if ( log.isInfoEnabled() && list != null ) { // logging
					log.info( "Sim list made with size of " + list.size() );
				} // end if

			} // end try

			catch ( SQLException ex ) {
				log.error( "Sim list select error in core" );

			} // end catch

			return list;

	} // end getGroupList

	/**
	 * Maps id, name and contract id; a NULL contract id becomes 0.
	 */
	RowMapper<ArrayList<Group>> rowMapperGroup = new RowMapper<ArrayList<Group>>() {

		public ArrayList<Group> doMapping( ResultSet resultSet ) throws SQLException {

			ArrayList<Group> list = new ArrayList<Group>();

			while ( resultSet.next() ) {
				Group item = new Group();
				item.setId( resultSet.getLong("id") );
				item.setName(resultSet.getString("g_name"));
				item.setContractId(resultSet.getLong("g_contract_id"));
				list.add( item );

			} // end while

			return list;
		}
		// end doMapping
	};
	// end rowMapperGroup

		private static final  String SELECT_POI = "SELECT id, description, latitude, longitude, name, radius, contract_id "  + 
				" FROM uzgps_poi " + 
				" WHERE status = 'A'";
			
		/**
		 * Lists active POIs of every contract; null comes back only after an SQL failure.
		 */
		public List<Poi> getPoiList(){
			
			List<Poi> list = null;
			try {
				list = jdbcFacade.select(
					SELECT_POI,
					rowMapperPoi				
				);			
				
				if ( log.isInfoEnabled() ) { // logging
					log.info( "getPoiList list made with size of " + list.size() );
				} // end if
				
			} // end try
			
			catch ( SQLException ex ) {
				log.error( "getPoiList list select error in core" );
			
			} // end catch
			
			return list;
		
		} // end getPoiList
			
		
		/**
		 * Coordinates are read as double and the radius as long.
		 */
		RowMapper<ArrayList<Poi>> rowMapperPoi = new RowMapper<ArrayList<Poi>>() {

			public ArrayList<Poi> doMapping( ResultSet resultSet ) throws SQLException {
				
				ArrayList<Poi> pois = new ArrayList<Poi>();
				
				while ( resultSet.next() ) {
					Poi item = new Poi();
					item.setId( resultSet.getLong("id") );
					item.setDescription(resultSet.getString("description"));
					item.setLatitude(resultSet.getDouble("latitude"));		
					item.setLongitude(resultSet.getDouble("longitude"));
					item.setName(resultSet.getString("name"));
					item.setRadius(resultSet.getLong("radius"));
					item.setContractId(resultSet.getLong("contract_id"));
					pois.add( item );
					
				} // end while
				
				return pois;
			}
			// end doMapping
		};
		// end rowMapperPoi
		
		private static final String SELECT_POI_BY_CONTRACT = "SELECT id, description, latitude, longitude, name, radius, contract_id "  + 
				" FROM uzgps_poi " +
				" WHERE status = 'A' and contract_id = ? " + 
				" ORDER BY id;"; 
	
		/**
		 * A null contract id returns null without querying; otherwise the contract's active POIs
		 * are returned in id order.
		 */
		public List<Poi> getPoiListByContract( Long contractId ) {
			//validate
			List<Poi> list = null;
			if ( contractId != null ) {
				
				try {
					list = jdbcFacade.select(
						SELECT_POI_BY_CONTRACT,
						rowMapperPoi,
						contractId
					);			
					
					if ( log.isInfoEnabled() ) { // logging
						log.info( "getPoiListByContract list made with size of " + list.size() );
					} // end if
					
				} // end try
				
				catch ( SQLException ex ) {
					log.error( "getPoiListByContract list select error in core" );
				
				} // end catch
			} // end if
			
			return list;
		
		} // end getPoiListByContract
		
/**
 * The id list is bound, not inlined, so one mobject id fills the single placeholder.
 */
private static final String SELECT_POI_ACCESS_BY_MOBJECT = " SELECT id, mobject_id,  poi_id, control_type " +
		"   FROM uzgps_mobject_poi " +
		"  WHERE mp_status = 'A' " +
		"    AND mobject_id = ?";	

/**
 * A null mobject id returns null without querying.
 */
public List<PoiAccess> getPoiAccessListByMobject( Long mobjectId ) {
		//validate
		List<PoiAccess> list = null;
		if ( mobjectId != null ) {

			try {
				list = jdbcFacade.select(
					SELECT_POI_ACCESS_BY_MOBJECT,
					rowMapperPoiAccess,
					mobjectId
				);			
				
				if ( log.isInfoEnabled() ) { // logging
					log.info( "getPoiAccessListByMobject (by mobject) list made with size of " + list.size() );
				} // end if
				
			} // end try
		
			catch ( SQLException ex ) {
				log.error( "getPoiAccessListByMobject (by mobject) list select error in core" );
			
			} // end catch
		} // end if
		return list;

} // end getPoiAccessListByMobject

/**
 * Catches SQLException inside doMapping and returns the rows read so far, so a failure midway
 * yields a shorter list instead of an error.
 */
RowMapper<ArrayList<PoiAccess>> rowMapperPoiAccess = new RowMapper<ArrayList<PoiAccess>>() {
	
	public ArrayList<PoiAccess> doMapping( ResultSet resultSet ) {
		
		ArrayList<PoiAccess> poiAccessList = new ArrayList<PoiAccess>();
		try {
			
			while ( resultSet.next() ) {
				PoiAccess item = new PoiAccess();
				item.setId( resultSet.getLong("id") );
				item.setMobjectId(resultSet.getLong("mobject_id"));
				item.setPoiId(resultSet.getLong("poi_id"));			
				item.setType(resultSet.getInt("control_type"));
				poiAccessList.add( item );
				
			} // end while
			
		} // end try
		catch ( SQLException ex ) {
			 log.error( "rowMapperPoiAccess error in core" );
		}
		
		return poiAccessList;
	}
	// end doMapping
};
// end rowMapperPoiAccess

private static final String SELECT_GEOFENCE = "SELECT id, contract_id, name, type, radius, area, perimeter "  + 
			" FROM uzgps_geo_fence  "  + 
			" WHERE status = 'A' " +
			" ORDER BY contract_id ";

/**
 * Lists active geofences of every contract, grouped together by contract id through the ordering.
 */
public List<Geofence> getGeofenceList(){
	
	List<Geofence> list = null;
	try {
		list = jdbcFacade.select(
			SELECT_GEOFENCE,
			rowMapperGeofence				
		);			
		
		if ( log.isInfoEnabled() ) { // logging
			log.info( "getGeofenceList list made with size of " + list.size() );
		} // end if
		
	} // end try
	
	catch ( SQLException ex ) {
		log.error( "getGeofenceList list select error in core" );
	
	} // end catch
	
	return list;

} // end getGeofenceList
private static final String SELECT_GEOFENCE_BY_CONTRACT = "SELECT id, contract_id, name, type, radius, area, perimeter "  + 
		" FROM uzgps_geo_fence  " + 
		" WHERE status = 'A' and contract_id = ? " +  
		" ORDER BY id "; 

/**
 * A null contract id returns null without querying; otherwise the list is in geofence id order.
 */
public List<Geofence> getGeofenceListByContract( Long contractId ) {
		//validate
		List<Geofence> list = null;
		if ( contractId != null ) {
			try {
				list = jdbcFacade.select(
					SELECT_GEOFENCE_BY_CONTRACT,
					rowMapperGeofence,
					contractId
				);			
		
				if ( log.isInfoEnabled() ) { // logging
					log.info( "getGeofenceList (by contract) list made with size of " + list.size() );
				} // end if
	
			} // end try
	
			catch ( SQLException ex ) {
				log.error( "getGeofenceList (by contract) list select error in core" );

			} // end catch
		} // end if
	return list;

} // end getGeofenceListByContract
private static final String SELECT_GEOFENCE_BY_ID = "SELECT id, contract_id, name, type, radius, area, perimeter "  + 
" FROM uzgps_geo_fence  " +
" WHERE status = 'A' " +
" AND id = ? "; 


/**
 * Returns the first matching active geofence, or null for a null id, no match or an SQL failure.
 */
public Geofence getGeofenceById( Long id ) {
		// validate	
		if ( id != null ) {
			try {
				List<Geofence> list = jdbcFacade.select(
					SELECT_GEOFENCE_BY_ID,
					rowMapperGeofence,
					id
				);			
				
				if ( list != null && list.size() > 0 ) {
					return list.get(0);
				} // end if
				
			} // end try
			
			catch ( SQLException ex ) {
				return null;
			} // end catch
		} // end if
	return null;

} // end getGeofenceById


/**
 * The radius is read as float and area and perimeter as double; like the other self-catching
 * mappers, a read error returns the rows built so far.
 */
RowMapper<ArrayList<Geofence>> rowMapperGeofence = new RowMapper<ArrayList<Geofence>>() {

	public ArrayList<Geofence> doMapping( ResultSet resultSet ) {
		
		ArrayList<Geofence> geofences = new ArrayList<Geofence>();
		try {
			
			while ( resultSet.next() ) {
				Geofence item = new Geofence();
				item.setId( resultSet.getLong("id") );
				item.setContractId( resultSet.getLong("contract_id"));
				item.setName(resultSet.getString("name"));
				item.setType(resultSet.getString("type"));
				item.setRadius(resultSet.getFloat("radius"));		
				item.setArea(resultSet.getDouble("area"));
				item.setPerimeter(resultSet.getDouble("perimeter"));
				geofences.add( item );
				
			} // end while
			
		} // end try
		catch ( SQLException ex ) {
			 log.error( "getGeofenceList Row Mapper error in core" );
		}
		
		return geofences;
	}
	// end doMapping
};
// end rowMapperGeofence

private static final String SELECT_GEOFENCE_ACCESS_BY_MOBJECT = " SELECT id, mobject_id,  geo_fence_id, control_type " +
	"   FROM uzgps_mobject_geo_fence " +
	"  WHERE mgf_status = 'A' " +
	"    AND mobject_id = ?";	

/**
 * A null mobject id returns null without querying.
 */
public List<GeofenceAccess> getGeofenceAccessListByMobject( Long mobjectId ) {
	//validate
	List<GeofenceAccess> list = null;
	if ( mobjectId != null ) {
	
		try {
			list = jdbcFacade.select(
				SELECT_GEOFENCE_ACCESS_BY_MOBJECT,
				rowMapperGeofenceAccess,
				mobjectId
			);			
			
			if ( log.isInfoEnabled() ) { // logging
				log.info( "getGeofenceList (by mobject) list made with size of " + list.size() );
			} // end if
			
		} // end try
		
		catch ( SQLException ex ) {
			log.error( "getGeofenceList (by mobject) list select error in core" );
		
		} // end catch
	} // end if
	return list;

} // end getGeofenceAccessListByMobject

/**
 * Maps one GeofenceAccess per row; control_type is read as int, and a read error returns the rows
 * built so far.
 */
RowMapper<ArrayList<GeofenceAccess>> rowMapperGeofenceAccess = new RowMapper<ArrayList<GeofenceAccess>>() {
	
	public ArrayList<GeofenceAccess> doMapping( ResultSet resultSet ) {
		
		ArrayList<GeofenceAccess> geofenceAccessList = new ArrayList<GeofenceAccess>();
		try {
			
			while ( resultSet.next() ) {
				GeofenceAccess item = new GeofenceAccess();
				item.setId( resultSet.getLong("id") );
				item.setMobjectId(resultSet.getLong("mobject_id"));
				item.setGeofenceId(resultSet.getLong("geo_fence_id"));			
				item.setType(resultSet.getInt("control_type"));
				geofenceAccessList.add( item );
				
			} // end while
			
		} // end try
		catch ( SQLException ex ) {
			 log.error( "getGeofenceList Row Mapper error in core" );
		}
		
		return geofenceAccessList;
	}
	// end doMapping
};
// end rowMapperGeofenceAccess
	
private static final String SELECT_GEOFENCE_POINT = "SELECT p.id id, geo_fence_id, latitude, longitude, contract_id FROM uzgps_geo_fence  "  + 
		" f left join uzgps_geo_fence_point p on f.id = p.geo_fence_id where status = 'A' ORDER BY contract_id, p.id";

/**
 * The left join keeps a geofence without points as one row whose point columns are NULL, mapped to
 * id 0 and coordinates 0.0. The ordering puts each contract's points together in id order.
 */
public List<GeofencePoint> getGeofencePointList(){

List<GeofencePoint> list = null;
try {
	list = jdbcFacade.select(
		SELECT_GEOFENCE_POINT,
		rowMapperGeofencePoint				
	);			

	if ( log.isInfoEnabled() ) { // logging
		log.info( "getGeofencePointList list made with size of " + list.size() );
	} // end if

} // end try

catch ( SQLException ex ) {
	log.error( "getGeofencePointList list select error in core" );

} // end catch

return list;

} // end getGeofencePointList
private static final String SELECT_GEOFENCE_POINT_BY_CONTRACT_ID = "SELECT p.id id, geo_fence_id, latitude, longitude, contract_id  "  + 
 " FROM uzgps_geo_fence  " + 
 " f  "  + 
 " LEFT join uzgps_geo_fence_point p on f.id = p.geo_fence_id "  + 
 " WHERE status = 'A' " +  
 "   AND contract_id = ?" +
" ORDER BY contract_id, p.id";

/**
 * A null contract id returns null without querying.
 */
public List<GeofencePoint> getGeofencePointListByContractId( Long contractId ) {
	//validate
	List<GeofencePoint> list = null;
	if ( contractId != null ) {
		try {
			list = jdbcFacade.select(
				SELECT_GEOFENCE_POINT_BY_CONTRACT_ID,
				rowMapperGeofencePoint,
				contractId
			);			
	
			if ( log.isInfoEnabled() ) { // logging
				log.info( "getGeofencePointList list made with size of " + list.size() );
			} // end if
	
		} // end try
	
		catch ( SQLException ex ) {
			log.error( "getGeofencePointList list select error in core" );

		} // end catch
	} // end if
return list;

} // end getGeofencePointListByContractId

/**
 * Filtering on geo_fence_id, which comes from the point table, means a fence with no points
 * returns no rows here, even though the left join would keep it.
 */
private static final String SELECT_GEOFENCE_POINT_BY_GEOFENCE_ID = " SELECT p.id id, geo_fence_id, latitude, longitude, contract_id  "  + 
		"  FROM uzgps_geo_fence " + 
		"  f  "  + 
		"  LEFT JOIN uzgps_geo_fence_point p on f.id = p.geo_fence_id " + 
		"  WHERE status = 'A' " + 
		"    AND geo_fence_id = ? " +   
		" ORDER BY contract_id, p.id";

/**
 * Returns that fence's points in id order, or null after an SQL failure.
 */
public List<GeofencePoint> getGeofencePointListByGeofenceId( Long id ) {
	
	List<GeofencePoint> list = null;
	try {
		list = jdbcFacade.select(
			SELECT_GEOFENCE_POINT_BY_GEOFENCE_ID,
			rowMapperGeofencePoint,
			id
		);			
		
		if ( log.isInfoEnabled() ) { // logging
			log.info( "getGeofencePointListByGeofenceId list made with size of " + list.size() );
		} // end if

	} // end try

	catch ( SQLException ex ) {
		log.error( "getGeofencePointListByGeofenceId list select error in core" );

	} // end catch


	return list;

} 
	// end getGeofencePointListByGeofenceId

	
private static final String SELECT_CONTRACT = "SELECT id FROM uzgps_contract where c_block = 'U'  and c_status ='A'";

/**
 * Fills contract id, fence id and coordinates per point; a read error returns the points built so
 * far.
 */
RowMapper<ArrayList<GeofencePoint>> rowMapperGeofencePoint = new RowMapper<ArrayList<GeofencePoint>>() {

	public ArrayList<GeofencePoint> doMapping( ResultSet resultSet ) {
		ArrayList<GeofencePoint> geofencePoints = new ArrayList<GeofencePoint>();
		try {
			
			while ( resultSet.next() ) {
				GeofencePoint item = new GeofencePoint();
				item.setId( resultSet.getLong("id") );
				item.setContractId( resultSet.getLong("contract_id"));
				item.setGeofenceId( resultSet.getLong("geo_fence_id"));
				item.setLatitude(resultSet.getDouble("latitude"));
				item.setLongitude( resultSet.getDouble("longitude"));
				geofencePoints.add( item );
				
			} // end while
			
		} // end try
		catch ( SQLException ex ) {
			 log.error( "rowMapperGeofencePoint Row Mapper error in core" );
		}
		
		return geofencePoints;
	}
	// end doMapping
};
// end rowMapperGeofencePoint
	
public List<Contract> getContractList() {
	// Lists the ids of contracts that match SELECT_CONTRACT's block and status filters.
	List<Contract> list = null;		
	try {
	list = jdbcFacade.select(
		SELECT_CONTRACT,
		rowMapperContract				
	);			
	
	if ( log.isInfoEnabled() ) { // logging
		log.info( "getContractList list made with size of " + list.size() );
	} // end if
	
} // end try

catch ( SQLException ex ) {
	log.error( "getContractList list select error in core" );

} // end catch

return list;

} // end getContractList

/**
 * An aggregate without GROUP BY returns exactly one row even when no contract is active, with NULL
 * sums in that case.
 */
private static final String SELECT_CONTRACT_COUNTERS = "SELECT  sum(a_max_unit_count)as units, sum(a_max_geo_fance_count) as zoi, sum(a_max_poi_count)as poi,  sum(a_max_staff_count) as user_staff, sum(a_max_user_count) as user_customers "  + 
		"  FROM uzgps_contract "  
		 + "  where c_status = 'A'";

/**
 * Sums the limits of every active contract except the one bound with <>.
 */
private static final String SELECT_CONTRACT_COUNTERS_BY_ID = "SELECT  sum(a_max_unit_count)as units, sum(a_max_geo_fance_count) as zoi, sum(a_max_poi_count)as poi,  sum(a_max_staff_count) as user_staff, sum(a_max_user_count) as user_customers "  + 
		"  FROM uzgps_contract c " 
		+ " WHERE c_status = 'A' "
		+ " and c.id <> ? ";

	/**
	 * A read error is swallowed without logging and the contracts read so far are returned.
	 */
	RowMapper<ArrayList<Contract>> rowMapperContract = new RowMapper<ArrayList<Contract>>() {

		public ArrayList<Contract> doMapping( ResultSet resultSet ) {
			
			ArrayList<Contract> contracts = new ArrayList<Contract>();
			try {
				
				while ( resultSet.next() ) {
					Contract item = new Contract();
					item.setId( resultSet.getLong("id") );
					contracts.add( item );
					
				} // end while
				
			} // end try
			catch ( SQLException ex ) {
				 
			}
			
			return contracts;
		}
		// end doMapping
	};
	// end rowMapperContract
	
	public ContractCounters getContractCounters() {
		// An SQL failure is swallowed without logging here and gives null.
		ContractCounters item = null;	
			
			try {

				item = jdbcFacade.select(
					SELECT_CONTRACT_COUNTERS,
					rowMapperContractCounters	
			);
				
			
			} // end try
			catch ( SQLException ex ) {
			
			}
			
	return item;

	}

	/**
	 * A null id gives the totals over all active contracts. Otherwise the given contract is left
	 * out: with unit limits 10, 20 and 30 and the second contract's id, units is 40.
	 */
	public ContractCounters getContractCountersByContractId( Long contractId ) {
		//validate
		if (contractId == null)
			return getContractCounters();
		
		ContractCounters item = null;	
			
			try {

				item = jdbcFacade.select(
					SELECT_CONTRACT_COUNTERS_BY_ID,
					rowMapperContractCounters,
					contractId
			);
				
			
			} // end try
			catch ( SQLException ex ) {
			
			}
			
	return item;

	}	

	/**
	 * getLong turns the NULL sums of an empty contract table into 0, so the result is a counters
	 * object full of zeros, not null.
	 */
	RowMapper<ContractCounters> rowMapperContractCounters = new RowMapper<ContractCounters>() {

		public ContractCounters doMapping( ResultSet resultSet ) {
			
			ContractCounters item = null;
			try {
				
				if ( resultSet.next() ) {
					item = new ContractCounters();
					item.setGpsUnits( resultSet.getLong("units") );
					item.setZoi( resultSet.getLong("zoi"));
					item.setPoi( resultSet.getLong("poi"));
					item.setUserStaff( resultSet.getLong("user_staff"));
					item.setUserCustomer( resultSet.getLong("user_customers"));		
				} // end if
				
			} // end try
			catch ( SQLException ex ) {
				log.error( "Contract Counters has not been taken from DB." );
			}
			
			return item;
		}
		// end doMapping
	};
	// end rowMapperContractCounters
private static final String INSERT_POI_NOTOFICATION = " INSERT INTO uzgps_poi_notification(gps_unit_id, poi_id, geofence_id, passtime, direction, ntype) " +
" VALUES (?, ?, ?, ?, ?, ?);";
		
/**
 * Arguments go in column order: unit, POI, geofence, pass time, direction and type. A null
 * notification is skipped, and a failure is logged with the notification's text.
 */
public void insertPoiNotification( PoiNotification poiNotification ) {
	// validate
	if ( poiNotification != null ) {
		try {

			jdbcFacade.insert(
				INSERT_POI_NOTOFICATION,
				poiNotification.getGpsUnitId(),
				poiNotification.getPoiId(),
				poiNotification.getGeofenceId(),
				poiNotification.getTime(),
				poiNotification.getDirection(),
				poiNotification.getType()
			 );
			
			
		} // end try
		catch ( SQLException ex ) {
			log.error( "Poi Notification not saved [SQL Error] : " + poiNotification );
		} // end catch
	} // end if

} // insertPoiNotification

/**
 * Returns at most the 100 most recent active notifications of one unit.
 */
private static final String SELECT_POI_NOTOFICATION_BY_GPS_UNIT_ID = " SELECT id, gps_unit_id, poi_id, geofence_id, passtime, direction, ntype " +
	"   FROM uzgps_poi_notification " +
	"  WHERE gps_unit_id = ? " +
	"    AND status = 'A' " +
	"  ORDER by passtime desc " +
	"  LIMIT 100";
		
/**
 * A null unit id returns null without querying.
 */
public List<PoiNotification> getPoiNotificationListByGpsUnitId( Long gpsunitId ) {
//validate
	List<PoiNotification> list = null;
	if ( gpsunitId != null ) {

		try {
			list = jdbcFacade.select(
				SELECT_POI_NOTOFICATION_BY_GPS_UNIT_ID,
				rowMapperPoiNotification,
				gpsunitId
			);			

			if ( log.isInfoEnabled() ) { // logging
				log.info( "getPoiNotificationList list made with size of " + list.size() + "for unit " + gpsunitId );
			} // end if

		} // end try

		catch ( SQLException ex ) {
			log.error( "getPoiNotificationList list select error in core" );

		} // end catch
	} // end if
return list;

}// end getPoiNotificationListByGpsUnitId

/**
 * A read error is swallowed without logging and the notifications built so far are returned.
 */
RowMapper<ArrayList<PoiNotification>> rowMapperPoiNotification = new RowMapper<ArrayList<PoiNotification>>() {

	public ArrayList<PoiNotification> doMapping( ResultSet resultSet ) {
		
		ArrayList<PoiNotification> poiNotifications = new ArrayList<PoiNotification>();
		try {
			
			while ( resultSet.next() ) {
				PoiNotification item = new PoiNotification();
				item.setId(resultSet.getLong("id") );				
				item.setGpsUnitId(resultSet.getLong("gps_unit_id"));
				item.setPoiId(resultSet.getLong("poi_id"));
				item.setGeofenceId(resultSet.getLong("geofence_id"));
				item.setTimestamp(resultSet.getTimestamp("passtime"));
				item.setDirection(resultSet.getInt("direction"));
				item.setType(resultSet.getInt("ntype"));

				poiNotifications.add( item );
				
			} // end while
			
		} // end try
		catch ( SQLException ex ) {
		}
		
		return poiNotifications;
	}
	// end doMapping
};
	// end rowMapperPoiNotification


	private static final String SELECT_MOBJECT_NOTIFICATIONS = " SELECT id, mobject_id, panic_button, min_speed, max_speed, send_sms, " +
			"  send_mail, pop_up_window, register_database, register_database_violation, mail, " +
			" phone_number " +
			" FROM uzgps_mobject_notifications ORDER BY id; ";

	/**
	 * There is no status filter, so every notification setting row is listed in id order.
	 */
	public List<MobjectNotifications> getMobjectNotificationsList() {
		List<MobjectNotifications> list = null;
		try {
			list = jdbcFacade.select(
					SELECT_MOBJECT_NOTIFICATIONS,
					rowMobjectNotifications			
					);			

			if ( log.isInfoEnabled() ) { // logging
				log.info( "MobjectNotifications list made with size of " + list.size() );
			} // end if

		} // end try

		catch ( SQLException ex ) {
			log.error( "MobjectNotifications list select error in core" );

		} // end catch
		return list;

	} // end getMobjectNotificationsList

	/**
	 * Boolean flags read as false and speeds as 0 when their columns are NULL.
	 */
	RowMapper<ArrayList<MobjectNotifications>> rowMobjectNotifications = new RowMapper<ArrayList<MobjectNotifications>>() {

		public ArrayList<MobjectNotifications> doMapping( ResultSet resultSet ) throws SQLException {

			ArrayList<MobjectNotifications> mobjectNotificationsList = new ArrayList<MobjectNotifications>();

			while ( resultSet.next() ) {
				MobjectNotifications item = new MobjectNotifications();
				item.setId( resultSet.getLong( "id" ) );
				item.setMobjectId( resultSet.getLong( "mobject_id" ) );
				item.setPanicButton( resultSet.getBoolean( "panic_button" ) );
				item.setSpeedMin( resultSet.getInt( "min_speed" ) );
				item.setSpeedMax( resultSet.getInt( "max_speed" ) );
				item.setSendSms( resultSet.getBoolean( "send_sms" ) );
				item.setSendMail( resultSet.getBoolean( "send_mail" ) );
				item.setPopUpWindow( resultSet.getBoolean( "pop_up_window" ) );
				item.setRegisterDatabase( resultSet.getBoolean( "register_database" ) );
				item.setRegisterDatabaseViolation( resultSet.getBoolean( "register_database_violation" ) );
				item.setMail( resultSet.getString( "mail" ) );
				item.setPhoneNumber( resultSet.getString( "phone_number" ) );

				mobjectNotificationsList.add( item );

			} // end while

			return mobjectNotificationsList;
		}
		// end doMapping
	};
	// end rowMobjectNotifications			

	private static final String SELECT_REPORT_ACL =  "SELECT id, contract_id, report_id, access " +
			"  FROM uzgps_report_access_list " +
			"  where status = 'A' ";

	/**
	 * Same columns as SELECT_REPORT_ACL, narrowed to one contract.
	 */
	private static final String SELECT_REPORT_ACL_BY_CONTRACT =  "SELECT id, contract_id, report_id, access " +
			"  FROM uzgps_report_access_list " +
			"  where status = 'A' " +
			"  and contract_id = ?";

	/**
	 * Lists active report access entries of every contract.
	 */
	public List<ReportAcl> getReportAclList() {
		List<ReportAcl> list = null;
		try {
			list = jdbcFacade.select(
					SELECT_REPORT_ACL,
					rowMapperReportAcl			
					);			

			if ( log.isInfoEnabled() ) { // logging
				log.info( "getReportAclList list made with size of " + list.size() );
			} // end if

		} // end try

		catch ( SQLException ex ) {
			log.error( "getReportAclList list select error in core" );

		} // end catch

		return list;

	} // end getReportAclList
	/**
	 * A null contract id returns null without querying.
	 */
	public List<ReportAcl> getReportAclListByContract( Long contractId ) {

		List<ReportAcl> list = null;
		if ( contractId != null ) {	
			try {
				list = jdbcFacade.select(
						SELECT_REPORT_ACL_BY_CONTRACT,
						rowMapperReportAcl,
						contractId
						);			

				if ( log.isInfoEnabled() ) { // logging
					log.info( "getReportAclListByContract list made with size of " + list.size() );
				} // end if

			} // end try

			catch ( SQLException ex ) {
				log.error( "getReportAclListByContract list select error in core" );

			} // end catch
		} // end if

		return list;

	} // end getReportAclListByContract

	/**
	 * The access value is read as int per report and contract.
	 */
	RowMapper<ArrayList<ReportAcl>> rowMapperReportAcl = new RowMapper<ArrayList<ReportAcl>>() {

		public ArrayList<ReportAcl> doMapping( ResultSet resultSet ) throws SQLException {

			ArrayList<ReportAcl> reportAclList = new ArrayList<ReportAcl>();

			while ( resultSet.next() ) {
				ReportAcl item = new ReportAcl();
				item.setId( resultSet.getLong( "id" ) );
				item.setContractId( resultSet.getLong( "contract_id" ) );
				item.setReportId( resultSet.getLong( "report_id" ) );
				item.setAccess( resultSet.getInt( "access" ) );

				reportAclList.add( item );

			} // end while

			return reportAclList;
		}
		// end doMapping
	};
	// end rowMapperReportAcl	

	private static final String INSERT_JOUNAL_NOTIFICATION = " INSERT INTO uzgps_journal( " +
			"       id, j_action, j_classname, j_comment, j_date, j_exp_date, j_object, "+
			"        j_mod_date, j_reg_date, j_status, j_user_id) " + 
			" VALUES (nextval('seq_journal_id'), ?, ?, ?, now(), null, ?, " + 
			"            null, now(), 'A', ?);";

	/**
	 * The id comes from the sequence seq_journal_id and both dates from now(), so only action,
	 * class name, comment, object and user id are bound. synchronized holds the singleton's lock
	 * while inserting.
	 */
	public synchronized void insertJournalNotification(int action, String className, int comment, String object, Long userId) 
	{ 
		try {
			jdbcFacade.insert(INSERT_JOUNAL_NOTIFICATION,  
					action, //action
					className, // class name
					comment, // comment
					object, // object
					userId); // user id
		} 
		catch (SQLException ex) {

			// Only the exception message is logged; the caller receives no sign of the failure.
			log.error("sql error " + ex.getMessage());}

	}// end insertJournalNotification
	
	/**
	 * Returns column 1 of the first row, with getLong giving 0 for NULL; null only when there is
	 * no row, which a count(*) query never produces.
	 */
	RowMapper<Long> long0RowMapper = new RowMapper<Long>() {

		public Long doMapping( ResultSet resultSet ) throws SQLException {
			if (resultSet.next()) {
				return resultSet.getLong(1);
			}
			else
				return null;			
		}// END OF doMapping
	};// end long0RowMapper
	
	
	
	/**
	 * Sums tp_d199 per unit and per time bucket within a window whose bounds are both exclusive.
	 * The bucket key ignores the year, so rows from the same month and day in different years
	 * share a bucket.
	 */
	public List<TrackStaticticsRow> getTrackStatistics(List<Long> mobjectIdList,
			Long dateFrom, Long dateTo, int queryType) {
		if ( mobjectIdList != null && mobjectIdList.size()>0 
				&& dateFrom != null && dateTo != null) {
			List<TrackStaticticsRow> list = new ArrayList<TrackStaticticsRow>();
			// Joins the ids with commas, so [3, 8] becomes "3,8". The non-empty check above keeps
			// the IN list from being empty.
			String mobjectIdsStr = StringUtils.join( mobjectIdList, ',' );
			// hourly buckets for type 1, daily otherwise
			String typeFormat = queryType == 1 ? "MMDDHH24" : "MMDD";
			
			// The SQL is rebuilt on each call because the id list and format are inlined; for
			// example, a point in hour 14 of day 5 of month 3 falls in bucket 030514 when
			// queryType is 1.
			String SELECT_TRACK_STAT = 
					"  SELECT to_char(tp_timestamp,'" + typeFormat + "') sana, " + 
			        "         tp_unit_id mobject_id, sum(coalesce(tp_d199,0)) distance " +
		            "    FROM uzgps_track_point t " + 
		            "   WHERE tp_status = 'A' " +
					"     AND tp_timestamp > ? " + // startDate
					"     AND tp_timestamp < ? " + // endDate
		            "     AND tp_unit_id in ( " + mobjectIdsStr + " ) " + 
		            "   GROUP BY to_char(tp_timestamp,'" + typeFormat + "'), tp_unit_id ";

			// Only the two window bounds are bound, as Timestamps built from epoch milliseconds.
			try {				
				list = jdbcFacade.select(
				SELECT_TRACK_STAT,
				rowMapperTrackStatistics,
				new Timestamp(dateFrom),
				new Timestamp(dateTo)
			);
				return list;
			
			} catch ( SQLException ex ) {
				log.error( "TrackStaticticsRow list select error in core" );
				return null;
			} // end catch	
		
		} else
		return null;	
	}
	
	
	/**
	 * Returns one row per bucket and unit; distance is read with getLong, so a NULL sum would
	 * become 0.
	 */
	RowMapper<ArrayList<TrackStaticticsRow>> rowMapperTrackStatistics = new RowMapper<ArrayList<TrackStaticticsRow>>() {

		public ArrayList<TrackStaticticsRow> doMapping( ResultSet resultSet ) throws SQLException {

			ArrayList<TrackStaticticsRow> rows = new ArrayList<TrackStaticticsRow>();

			while ( resultSet.next() ) {
				TrackStaticticsRow item = new TrackStaticticsRow();
				item.setDateStr( resultSet.getString("sana") );
				item.setDistance(resultSet.getLong("distance"));
				item.setUnitId(resultSet.getLong("mobject_id"));
				rows.add( item );

			} // end while

			return rows;
		}
		// end doMapping
	};
	
	
	/**
	 * Takes non-empty ids and both bounds, otherwise returns null, and sums engine-on gaps per
	 * unit and day. A gap counts as standing when the point and the one before it both have speed
	 * 0. For example, engine-on points at 0, 60 and 120 seconds with speeds 0, 0 and 40 give 60 s
	 * standing and 60 s moving, while a 400 s gap is dropped by the 300-second limit.
	 */
	public List<TrackStaticticsMotochasi> getTrackStatisticsMotochasi(List<Long> mobjectIdList,
			Long dateFrom, Long dateTo) {
		
		if ( mobjectIdList != null && mobjectIdList.size()>0 
				&& dateFrom != null && dateTo != null) {
			List<TrackStaticticsMotochasi> list = new ArrayList<TrackStaticticsMotochasi>();
			// The list is not empty here, so the inlined IN list always holds at least one id.
			String mobjectIdsStr = StringUtils.join( mobjectIdList, ',' );
			
	// engine-on time per unit and day, split into moving and standing time
	String SELECT_TRACK_STAT = 
			" SELECT tp_unit_id, to_char(tp_timestamp,'MMdd') period, " +
		    "        to_char(sum(CASE has_speed " +
		    "                    WHEN 1 THEN timediff " +
		    "                     END),'HH24:MI') timeSpeedStr, " +
            "        to_char(sum(CASE has_speed " +
            "                    WHEN 0 THEN timediff " +
            "                     END),'HH24:MI') timeStopStr, " +
            "        EXTRACT(EPOCH FROM sum(CASE  has_speed " +
            "            WHEN 1 THEN timediff " +
            "             END)) timeSpeed, " +
            "        EXTRACT(EPOCH FROM sum(CASE  has_speed " +
            "            WHEN 0 THEN timediff " +
            "             END)) timeStop " +
            "   FROM ( " +
            "     SELECT tp_unit_id,tp_io_engineon, tp_timestamp, " +
            "            CASE WHEN tp_speed = 0 AND lag(tp_speed) OVER (ORDER BY tp_unit_id, tp_timestamp) = 0 THEN 0 " + 
        	"\t\t\t\t\tELSE 1 END has_speed, " +
			"              CASE WHEN lag(tp_unit_id) over (order by tp_unit_id, tp_timestamp) = tp_unit_id " +
			"                  AND tp_io_engineon = 1 " +  
			"                  AND lag(tp_io_engineon) over (order by tp_unit_id, tp_timestamp) = 1 " + 
			"                 THEN             tp_timestamp - lag(tp_timestamp) over (order by tp_unit_id, tp_timestamp) " +
			"            else null " +
			"            end timediff " +
			"       FROM uzgps_track_point " +
			"      WHERE tp_status = 'A' " +
            "        AND tp_timestamp > ? " + // startDate
            "        AND tp_timestamp < ? " + // endDate
            "        AND tp_unit_id in ( " +
			mobjectIdsStr +
			" ) " +
			"        ) t " +
            "  WHERE timediff is not null " +
            "    AND timediff < interval '300 seconds' " +
			"    AND tp_io_engineon = 1 " +
            "  GROUP BY tp_unit_id, to_char(tp_timestamp,'MMdd') ";  
    
	// The first row of each unit takes its speed lag from another unit, but its timediff is NULL
	// because the unit lag differs, so the outer filter drops it.
	try {				
		list = jdbcFacade.select(
		SELECT_TRACK_STAT,
		rowMapperTrackStatisticsMotochasi,
		new Timestamp(dateFrom),
		new Timestamp(dateTo)
	);
		return list;
	
	} catch ( SQLException ex ) {
		log.error( "getTrackStatisticsMotochasi list select error in core" );
		return null;
	} // end catch	

} else
return null;	
}


/**
 * getFloat gives 0 when a day had no moving or no standing gaps, while the matching Str columns
 * come back as null.
 */
RowMapper<ArrayList<TrackStaticticsMotochasi>> rowMapperTrackStatisticsMotochasi = new RowMapper<ArrayList<TrackStaticticsMotochasi>>() {

	public ArrayList<TrackStaticticsMotochasi> doMapping( ResultSet resultSet ) throws SQLException {

		ArrayList<TrackStaticticsMotochasi> rows = new ArrayList<TrackStaticticsMotochasi>();

		while ( resultSet.next() ) {
			TrackStaticticsMotochasi item = new TrackStaticticsMotochasi();
			item.setUnitId(resultSet.getLong("tp_unit_id"));
			item.setPeriod(resultSet.getString("period"));
			item.setTimeSpeed(resultSet.getFloat("timeSpeed"));
			item.setTimeStop(resultSet.getFloat("timeStop"));
			item.setTimeSpeedStr(resultSet.getString("timeSpeedStr"));
			item.setTimeStopStr(resultSet.getString("timeStopStr"));
			rows.add( item );

		} // end while

		return rows;
	}
	// end doMapping
};


/**
 * Returns the column as a Byte, or null when the column is NULL, the result set is null, or
 * reading throws, for example because the query did not select that column.
 */
private Byte getResultByte( ResultSet resultSet, String columnName) {
	Byte value = null;
	try {
		if ( resultSet != null ) {				
			value = resultSet.getByte(columnName);		
			if ( resultSet.wasNull() )
				value = null;
			// end if
		} // end if
	} // end try
	catch ( SQLException ex ) {
		value = null;
	} // end catch
	
	return value;
	
}	// end getResultByte

/**
 * Same null rules as getResultByte, for short columns.
 */
private Short getResultShort( ResultSet resultSet, String columnName) {
	Short value = null;
	try {
		if ( resultSet != null ) {				
			value = resultSet.getShort(columnName);		
			if ( resultSet.wasNull() )
				value = null;
			// end if
		} // end if
	} // end try
	catch ( SQLException ex ) {
		value = null;
	} // end catch
	
	return value;
	
} // end getResultShort

/**
 * Same null rules as getResultByte, for int columns; temperatures and counters in the point mapper
 * go through here.
 */
private Integer getResultInteger( ResultSet resultSet, String columnName) {
	Integer value = null;
	try {
		if ( resultSet != null ) {				
			value = resultSet.getInt(columnName);		
			if ( resultSet.wasNull() )
				value = null;
			// end if
		} // end if
	} // end try
	catch ( SQLException ex ) {
		value = null;
	} // end catch

	return value;

} // end getResultInteger

/**
 * Same null rules as getResultByte, for long columns such as iButton and RFID ids and online_time.
 */
private Long getResultLong( ResultSet resultSet, String columnName ) {
	Long value = null;
	try {
		if ( resultSet != null ) {				
			value = resultSet.getLong(columnName);		
			if ( resultSet.wasNull() )
				value = null;
			// end if
		} // end if
	} // end try
	catch ( SQLException ex ) {
		value = null;
	} // end catch

	return value;

} // end getResultLong

}
// end class
