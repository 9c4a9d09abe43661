/*
 * Central in-memory hub that receives batches of GPS points per tracker, keeps each moving
 * object's recent points and last-known state current, raises speed, engine and online
 * notifications when state changes, and answers map and report queries from that cache. Producers
 * call handleGPSTrackPoint to enqueue a batch. A single run loop takes batches in arrival order,
 * matches the IMEI to a unit and its mobject, and appends the points to the per-mobject list held
 * by CoreTrackPoint. It then updates the LastPointDataHelper and forwards the batch to trip
 * routing, and every taken batch goes to DBHandler. The query methods read the same cached lists,
 * kept newest first by sort, and fall back to DBSelector for date ranges. getInstance must be
 * followed by init before run starts, because run and the queries use the helper singletons that
 * init assigns.
 */
package uz.netex.core;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.common.Common;
import uz.netex.common.Constants;
import uz.netex.core.helper.CoreContract;
import uz.netex.core.helper.CoreGeofence;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectNotifications;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.core.helper.CorePoi;
import uz.netex.core.helper.CoreStaff;
import uz.netex.core.helper.CoreTrackPoint;
import uz.netex.core.helper.CoreUserMobjectAccess;
import uz.netex.core.helper.CoreUzgpsFile;
import uz.netex.database.DBHandler;
import uz.netex.database.DBSelector;
import uz.netex.datatype.Contract;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnit;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.LastPointDataHelper;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.MobjectGpsUnitBig;
import uz.netex.datatype.MobjectTracks;
import uz.netex.datatype.PoiNotification;
import uz.netex.dbtables.MobjectGpsUnit;
import uz.netex.dbtables.MobjectGpsUnitList;
import uz.netex.dbtables.MobjectNotifications;
import uz.netex.dbtables.NotificationUnit;
import uz.netex.dbtables.Staff;
import uz.netex.dbtables.UserMobjectAccess;
import uz.netex.routing.basic.TrackPoint;
import uz.netex.routing.basic.TrackPointList;
import uz.netex.routing.core.CoreTripRoutingControl;
import uz.netex.routing.service.TripRunnerService;
import uz.netex.service.DatchikDigitalService;
import uz.netex.service.DatchikService;
import uz.netex.service.NotificationUnitService;
import uz.netex.service.PoiNotificationService;

import uzgps.report.helper.database.tables.TpLastTime;
import uzgps.report.helper.database.tables.TpTimeHour;

public class GPSUnitMap
		implements Runnable {
	private final Logger log = Logger.getLogger(GPSUnitMap.class);
	/**
	 * Lazily created by getInstance; every caller, including run when it saves online
	 * notifications, shares this one object.
	 */
	private static GPSUnitMap instance;
	/**
	 * Checked by run before each take, so setting it false ends the loop only after the blocking
	 * take returns a batch or is interrupted.
	 */
	private boolean canWork = true;
	/**
	 * Cap on each per-contract and per-mobject POI notification list in setNotification; after
	 * sorting, only the first 100 entries are kept.
	 */
	private static final int NOTIFICATION_IN_ARRAY_MAX_COUNT = 100;

	private final DBSelector dbSelector;
	/**
	 * Hand-off between producers calling handleGPSTrackPoint and the single consumer in run. It is
	 * created without a capacity, so put does not block on a full queue, and batches are processed
	 * in arrival order.
	 */
	private final LinkedBlockingQueue<GPSTrackPointList> gpsTrackPointQueue;
	/**
	 * Optional; while it is null, run skips doNotification, and the doNotification helpers must
	 * not be called because they dereference it.
	 */
	private IWebNotificationService iWebNotificationService = null;

	/**
	 * Rebuilt empty by makePoiNotificationMap; makePoiNotificationMapByContractId removes entries
	 * from it.
	 */
	private List<PoiNotification> poiNotificationList = null;

	/**
	 * Maps a contract id to its POI notifications, and the next field maps a mobject id to its POI
	 * notifications. Both are filled by setNotification and read by getNotification and
	 * getNotificationByMobject, and both stay null until makePoiNotificationMap runs from init.
	 */
	private Map<Long, List<PoiNotification>> poiNotificationMapByContractId = null;
	private Map<Long, List<PoiNotification>> poiNotificationMapByMobjectId = null;

	private CoreMobjectNotifications coreMobjectNotifications = null;

	/**
	 * Set only by checkRoutingExists when routing access is granted; while it is null,
	 * sendToTripRouting does nothing.
	 */
	private TripRunnerService tripRunnerService = null;
	private PoiNotificationService poiNotificationService = null;
	private CoreContract coreContract;
	private CorePoi corePoi;
	private CoreGeofence coreGeofence;
	public CoreGpsUnitBig coreGpsUnitBig;
	private CoreUzgpsFile coreUzgpsFile;
	private CoreUserMobjectAccess coreUserMobjectAccess;
	private CoreStaff coreStaff;
	private CoreTrackPoint coreTrackPoint;
	private CoreMobjectBig coreMobjectBig;
	private CoreMobjectStaff coreMobjectStaff;

	private DatchikService datchikService;
	private DatchikDigitalService datchikDigitalService;

	/**
	 * Runs once, through getInstance. The helper singletons are resolved in init, not here, so the
	 * object cannot process batches or answer queries until init has been called.
	 */
	private GPSUnitMap() {
		this.dbSelector = DBSelector.getInstance();
		canWork = true;
		gpsTrackPointQueue = new LinkedBlockingQueue();
		checkRoutingExists();
	}

	public static synchronized GPSUnitMap getInstance() {
		if (instance == null) {
			instance = new GPSUnitMap();
		}
		return instance;
	}

	/**
	 * Assigns helpers in dependency order. connectStaffToTracks reads coreGpsUnitBig,
	 * coreTrackPoint, coreMobjectBig and coreMobjectStaff. makePoiNotificationMap needs
	 * coreContract, corePoi, coreGeofence and coreMobjectNotifications. Each call must therefore
	 * stay after the assignments it uses.
	 */
	public void init() {
		coreUzgpsFile = CoreUzgpsFile.getInstance();
		coreStaff = CoreStaff.getInstance();
		coreTrackPoint = CoreTrackPoint.getInstance();
		coreGpsUnitBig = CoreGpsUnitBig.getInstance();
		coreMobjectBig = CoreMobjectBig.getInstance();
		coreMobjectStaff = CoreMobjectStaff.getInstance();

		connectStaffToTracks();

		coreContract = CoreContract.getInstance();
		coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
		corePoi = CorePoi.getInstance();
		coreGeofence = CoreGeofence.getInstance();
		coreMobjectNotifications = CoreMobjectNotifications.getInstance();
		makePoiNotificationMap();
		datchikService = DatchikService.getInstance();
		// Each sensor service runs on its own new thread, started once per init call.
		new Thread(datchikService).start();
		datchikDigitalService = DatchikDigitalService.getInstance();
		new Thread(datchikDigitalService).start();
	}

	@Override
	public void run() {
		// The POI notification service thread is started here, when the processing thread begins,
		// not in init.
		poiNotificationService = PoiNotificationService.getInstance();
		new Thread(poiNotificationService).start();
		while (canWork)
			try {
				// Blocks until a producer enqueues a batch.
				GPSTrackPointList gpsTrackPointList = gpsTrackPointQueue.take();
				if (gpsTrackPointList != null) {
					String imei = gpsTrackPointList.getImei();
					if (log.isDebugEnabled()) {
						log.debug("imei from tracker: " + imei);
					}
					GpsUnitBig gpsUnitBig = coreGpsUnitBig.getByImei(imei);
					// An unknown IMEI leaves unitId at 0; the batch then skips the caching block
					// below because gpsUnitBig is null.
					Long unitId = 0l;
					if (gpsUnitBig != null) {
						unitId = gpsUnitBig.getId();
					}
					MobjectBig mobjectBig = coreMobjectBig.getByUnitId(unitId);

					LastPointDataHelper lastPointDataHelper = null;
					if (gpsUnitBig != null && gpsUnitBig.getId() > 0 &&
							mobjectBig != null && mobjectBig.getId() != null) {

						// Holds the previous point's time, speed, engine and online state. The
						// checks below compare each new point against it before overwriting it.
						lastPointDataHelper = coreMobjectBig.getLastPointDataHelperByMobjectId(mobjectBig.getId());
						ArrayList<GPSTrackPoint> tempGPSTrackPointList = coreTrackPoint
								.getGpsTrackPointsByMobjectId(mobjectBig.getId());

						// For the first batch of this mobject, the new empty list is registered
						// with coreTrackPoint before points are added, so the sort at the end and
						// later queries use that same list.
						if (tempGPSTrackPointList == null) {
							tempGPSTrackPointList = new ArrayList();
							coreTrackPoint.putGpsTrackPoints(mobjectBig.getId(), tempGPSTrackPointList);
						}

						GPSTrackPoint gpsTrackPoint;
						int k;
						int numTracks = gpsTrackPointList.gpsTrackPoints.size();
						MobjectNotifications mobjectNotifications = null;

						// Per-mobject speed thresholds. When they are absent, the speed checks are
						// skipped but the engine and online checks still run.
						mobjectNotifications = coreMobjectNotifications
								.getByMobject(mobjectBig.getId());

						boolean mobjectNotificationsExists = mobjectNotifications != null;
						k = 0;
						while (k < numTracks) {
							// Each point has its own try, so a failing point is logged and the
							// rest of the batch continues.
							try {

								gpsTrackPoint = gpsTrackPointList.gpsTrackPoints.get(k);

								if (gpsTrackPoint != null) {

									gpsTrackPoint.setMobjectId(mobjectBig.getId());
									// Every point is cached, even one older than the last known
									// time; only newer points go on to update state and raise
									// notifications.
									tempGPSTrackPointList.add(gpsTrackPoint);
									if (log.isDebugEnabled()) {
										log.debug("tempGPSTrackPointList.add - time: " + gpsTrackPoint.getDate());
									}
									// A point whose timestamp is not greater than the stored time
									// skips all state updates, so repeated or late points cannot
									// trigger the same transition twice.
									if (lastPointDataHelper != null && lastPointDataHelper.getTime() < gpsTrackPoint
											.getTimestamp()) {

										lastPointDataHelper.setTime(gpsTrackPoint.getTimestamp());

										// For a stationary point after a nonzero previous speed,
										// time_0_speed is reset to 0. A moving point stamps
										// time_with_speed with its own timestamp.
										if (gpsTrackPoint.getSpeed() == 0) {
											if (lastPointDataHelper.getSpeed() != 0) {
												lastPointDataHelper.setTime_0_speed(0L);
											}
										} else {
											lastPointDataHelper.setTime_with_speed(gpsTrackPoint.getTimestamp());
										}

										if (mobjectNotificationsExists) {
											try {

												// Fires only on a downward crossing. With speedMin
												// 10, previous speed 15 and new speed 5, it saves
												// once; the next point at 3 sees previous 5, below
												// 10, and stays silent. This depends on the stored
												// speed still being the previous value, which is why
												// setSpeed comes after these checks.
												if (mobjectNotifications.getSpeedMin() > gpsTrackPoint.getSpeed()
														&& mobjectNotifications.getSpeedMin() <= lastPointDataHelper
																.getSpeed()) {

													// Скорость ниже минимальной (300)
													saveNotificationSpeed(gpsTrackPoint, mobjectBig, NotificationUnit.MESSAGE_TYPE_SPEED_MIN,
															mobjectNotifications.getSpeedMin());
												}
												// Upward crossing of speedMax, by the same rule.
												// With speedMax 90, previous 80 and new 100, it
												// saves once, and staying above 90 does not repeat
												// it.
												if (mobjectNotifications.getSpeedMax() < gpsTrackPoint.getSpeed()
														&& mobjectNotifications.getSpeedMax() >= lastPointDataHelper
																.getSpeed()) {

													// Скорость выше максимальной (400)
													saveNotificationSpeed(gpsTrackPoint, mobjectBig, NotificationUnit.MESSAGE_TYPE_SPEED_MAX,
															mobjectNotifications.getSpeedMax());
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										// Updated only here, after both speed checks have used the
										// previous value.
										lastPointDataHelper.setSpeed(gpsTrackPoint.getSpeed());

										try {
											// Engine notifications fire only on a change: 1 after
											// a non-1 value saves ENGINE_ON, and 0 after a non-0
											// value saves ENGINE_OFF. Any other value saves no
											// event but is still stored.
											if ((gpsTrackPoint.getEngineOn() == 1)
													&& (lastPointDataHelper.getEngineOn() != 1)) {
												saveNotificationDatchik(gpsTrackPoint, mobjectBig, NotificationUnit.MESSAGE_TYPE_ENGINE_ON);
											}
											if ((gpsTrackPoint.getEngineOn() == 0)
													&& (lastPointDataHelper.getEngineOn() != 0)) {
												saveNotificationDatchik(gpsTrackPoint, mobjectBig, NotificationUnit.MESSAGE_TYPE_ENGINE_OFF);
											}
											lastPointDataHelper.setEngineOn(gpsTrackPoint.getEngineOn());
										} catch (Exception e) {
											e.printStackTrace();
										}

										try {
											// Online window in milliseconds. The mobject's own
											// onlineTime is in seconds, so 300 becomes 300000;
											// without it, the constant is used.
											Long onlineTime = Constants.ONLINE_5MINUT_MILLISECOND; // 5 минут
											if (mobjectBig.getOnlineTime() != null) {
												onlineTime = mobjectBig.getOnlineTime() * 1000l;
											}
											// The point counts as online if it is younger than the
											// window. With a 300000 ms window, a point 400000 ms
											// old gives 0, so a batch of delayed points can switch
											// the state to offline.
											byte statusOnline = (gpsTrackPoint.getTimestamp()
													+ onlineTime > System.currentTimeMillis()) ? (byte) 1 : 0;

											// A notification is saved only on a change between
											// online and offline; the new status is then stored
											// for the next comparison.
											if ((lastPointDataHelper.getOnline() != 0) && (statusOnline == 0)) {
												GPSUnitMap.getInstance().saveNotificationDatchik(gpsTrackPoint, mobjectBig,
														NotificationUnit.MESSAGE_TYPE_ONLINE_OFF);
											} else if ((lastPointDataHelper.getOnline() == 0) && (statusOnline != 0)) {
												GPSUnitMap.getInstance().saveNotificationDatchik(gpsTrackPoint, mobjectBig,
														NotificationUnit.MESSAGE_TYPE_ONLINE_ON);
											}
											lastPointDataHelper.setOnline(statusOnline);

										} catch (Exception e) {
											e.printStackTrace();
										}

										// Null readings keep the last known bak1 and bak2 values
										// instead of clearing them.
										if (gpsTrackPoint.getBak1() != null) {
											lastPointDataHelper.setBak1(gpsTrackPoint.getBak1());
										}
										if (gpsTrackPoint.getBak2() != null) {
											lastPointDataHelper.setBak2(gpsTrackPoint.getBak2());
										}
										try {
											// Any failure in the digital sensor analysis is
											// ignored, so it cannot stop the remaining steps for
											// this point.
											DatchikDigitalService.getInstance().analyzeTrackPoint(gpsTrackPoint);
										} catch (Exception e) {

										}
										// Pushes the accepted point to the web layer only when a
										// notification service has been set.
										if (iWebNotificationService != null) {
											doNotification(gpsTrackPoint);
										}

									} else if (lastPointDataHelper == null) {
										// Without a helper none of the state or notification steps
										// can run. The point stays cached, and the log names the
										// mobject.
										log.error("lastPointDataHelper is " + lastPointDataHelper + " for "
												+ mobjectBig);
									}
								}
							} catch (Exception ex) {
								log.error(ex);
								ex.printStackTrace();
							}
							k++;
						}

						// Sorts the cached list and trims its oldest points after the whole batch
						// has been added, so readers see it newest first.
						sort(tempGPSTrackPointList);
						if ((gpsTrackPointList.gpsTrackPoints != null) && (gpsTrackPointList.gpsTrackPoints.size() > 0)) {
							// Trip routing gets only this batch's points, not the whole cached
							// list.
							sendToTripRouting(gpsTrackPointList.gpsTrackPoints);
						}
					}
					// Reached for every taken batch, including one whose IMEI matched no unit or
					// mobject.
					DBHandler.getInstance().handleGPSTrackPointList(gpsTrackPointList);
				}
			} catch (InterruptedException ex) {
				log.error(ex);
				ex.printStackTrace();
			}
	}

	/**
	 * Enables doNotification in run; passing null turns web push off again.
	 */
	public void setiWebNotificationService(IWebNotificationService iWebNotificationService) {
		this.iWebNotificationService = iWebNotificationService;
	}

	private void doNotification(GPSTrackPoint gpsTrackPoint) {
		iWebNotificationService.notifyLastTrackPoint(gpsTrackPoint);
	}

	private void doNotificationMobjectGpsUnitBig(MobjectGpsUnitBig mobjectGpsUnitBig) {
		iWebNotificationService.notifyLastMobjectGpsUnitBig(mobjectGpsUnitBig);
	}

	private void doNotificationMobjectGpsUnit(MobjectGpsUnit mobjectGpsUnit) {
		iWebNotificationService.notifyLastMobjectGpsUnit(mobjectGpsUnit);
	}

	/**
	 * Producer entry point, callable from any thread. Null or empty batches are dropped here, so
	 * run never receives an empty list through this path.
	 */
	public void handleGPSTrackPoint(GPSTrackPointList gpsTrackPointList) {
		if ((gpsTrackPointList != null) && (gpsTrackPointList.gpsTrackPoints != null)
				&& (gpsTrackPointList.gpsTrackPoints.size() > 0) && (gpsTrackPointQueue != null)) {
			try {
				this.gpsTrackPointQueue.put(gpsTrackPointList);
				if (log.isDebugEnabled()) {
					log.debug("gpsTrackPointQueue.size: " + gpsTrackPointQueue.size());
				}
			} catch (InterruptedException ex) {
				// On interrupt the batch is lost, and only an error is logged.
				log.error("Some problem occure, when adding gpsTrackPointList to gpsTrackPointQueue ");
			}
		}
	}

	public boolean isCanWork() {
		return canWork;
	}

	public synchronized void setCanWork(boolean canWork) {
		this.canWork = canWork;
	}

	public GpsUnit getGpsUnitById(Integer id) {
		return null;
	}

	public void setGpsUnit(GpsUnit gpsUnit) {

	}

	public GpsUnit getGpsUnitByImei(String imei) {
		return null;
	}

	public GPSTrackPoint getLastGpsTrackPoint(int unitId) {
		return null;
	}

	/**
	 * Returns the head of the cached list, the newest point, only if its timestamp is strictly
	 * greater than lastTime; lastTime 0 returns it for any positive timestamp. Returns null when
	 * an argument is null, the unit has no mobject or the cache is empty.
	 */
	public GPSTrackPoint getLastGpsTrackPoint(Long unitId, Long lastTime) {
		if ((unitId != null) && (lastTime != null)) {
			MobjectBig mobjectBig = coreMobjectBig.getByUnitId(unitId);
			if (mobjectBig != null && mobjectBig.getId() != null) {
				List<GPSTrackPoint> list = coreTrackPoint.getGpsTrackPointsByMobjectId(mobjectBig.getId());
				if (list != null && list.size() > 0) {
					GPSTrackPoint gPSTrackPoint = list.get(0);
					if (gPSTrackPoint.getTimestamp() > lastTime) {
						coreMobjectBig.getLastPointDataHelperByMobjectId(mobjectBig.getId());
						return gPSTrackPoint;
					}
				}
			}
		}

		return null;
	}

	/**
	 * With limit above 0, the date strings are ignored and up to limit newest cached points are
	 * returned; limit 50 with 30 cached points gives 30. With limit 0 or less, the range is read
	 * from the database. Each point then gets the staff member assigned to the mobject at its
	 * date, and an unknown mobject yields an empty list.
	 */
	public GPSTrackPointList getPointsByDate(Long mObjectId, String dateFrom, String dateTo, int limit) {

		GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();

		MobjectBig mobject;
		mobject = coreMobjectBig.getById(mObjectId);

		if ((mobject != null) && (mobject.getId() != null)) {

			if (limit > 0) {
				List<GPSTrackPoint> gpsTrackPointsLocal = coreTrackPoint
						.getGpsTrackPointsByMobjectId(mobject.getId());
				if (log.isDebugEnabled() && gpsTrackPointsLocal != null) {
					log.debug("Search By Date gpsTrackPoints size = " + gpsTrackPointsLocal.size());
				}
				if (gpsTrackPointsLocal != null) {
					int toIndex = limit;
					if (toIndex > gpsTrackPointsLocal.size()) {
						toIndex = gpsTrackPointsLocal.size();
					}
					if (toIndex > 0) {
						// Copies the sublist, so the result does not change when run later adds to
						// or trims the cached list.
						gpsTrackPointList.setGpsTrackPoints(new ArrayList<GPSTrackPoint>(gpsTrackPointsLocal.subList(0, toIndex)));
					}
				}
				if (mobject.getGpsUnitBig() != null) {
					gpsTrackPointList.setImei(mobject.getGpsUnitBig().getImei());
				}
			} else {
				// The database result replaces the empty list and may be null; the staff loop
				// below checks for that.
				gpsTrackPointList = dbSelector.getPointsByDate(mobject.getId(), dateFrom, dateTo, limit);
			}
			if (gpsTrackPointList != null) {
				List<GPSTrackPoint> list = gpsTrackPointList.getGpsTrackPoints();
				if (list != null) {
					for (GPSTrackPoint gpsTrackPoint : list) {
						if (gpsTrackPoint != null) {
							Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mObjectId,
									gpsTrackPoint.getDate());
							if (staff != null) {
								gpsTrackPoint.setStaffId(staff.getId());
								gpsTrackPoint.setStaff(staff);
							}
						}
					}
				}
			}
		}
		return gpsTrackPointList;
	}

	/**
	 * Same as the String variant, with three differences. Reversed bounds are swapped, a missing
	 * bound leaves the result empty, and the first returned point is passed to
	 * DatchikService.updateMovementOnline.
	 */
	public GPSTrackPointList getPointsByDate(Long mObjectId, Long dateFrom, Long dateTo, int limit) {

		GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();

		MobjectBig mobject;
		mobject = coreMobjectBig.getById(mObjectId);

		if ((mobject != null) && (mobject.getId() != null)) {

			if (limit > 0) {
				List<GPSTrackPoint> gpsTrackPointsLocal = coreTrackPoint
						.getGpsTrackPointsByMobjectId(mobject.getId());
				if (log.isDebugEnabled() && gpsTrackPointsLocal != null) {
					log.debug("Search By Date gpsTrackPoints size = " + gpsTrackPointsLocal.size());
				}
				if (gpsTrackPointsLocal != null) {
					int toIndex = limit;
					if (toIndex > gpsTrackPointsLocal.size()) {
						toIndex = gpsTrackPointsLocal.size();
					}
					if (toIndex > 0) {
						gpsTrackPointList.setGpsTrackPoints(new ArrayList<GPSTrackPoint>(gpsTrackPointsLocal.subList(0, toIndex)));
					}
				}
				if (mobject.getGpsUnitBig() != null) {
					gpsTrackPointList.setImei(mobject.getGpsUnitBig().getImei());
				}
			} else {
				if (dateFrom != null && dateTo != null) {
					// A range given as 2000 to 1000 is queried as 1000 to 2000.
					if (dateFrom > dateTo) {
						Long dateSwap = dateFrom;
						dateFrom = dateTo;
						dateTo = dateSwap;
					}

					gpsTrackPointList = dbSelector.getPointsByDate(mobject.getId(), dateFrom, dateTo, limit);
				}
			}
			if (gpsTrackPointList != null) {
				List<GPSTrackPoint> list = gpsTrackPointList.getGpsTrackPoints();
				if (list != null) {
					for (GPSTrackPoint gpsTrackPoint : list) {
						if (gpsTrackPoint != null) {
							Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mObjectId,
									gpsTrackPoint.getDate());
							if (staff != null) {
								gpsTrackPoint.setStaffId(staff.getId());
								gpsTrackPoint.setStaff(staff);
							}
						}
					}
					if (list.size() > 0) {
						GPSTrackPoint gpsTrackPoint = list.get(0);
						DatchikService.updateMovementOnline(gpsTrackPoint, mobject);
					}
				}

			}
		}
		return gpsTrackPointList;
	}

	/**
	 * Returns the cached points newer than limit seconds ago. A limit of 0 or less, an unknown
	 * mobject or any failure, such as a missing cached list, gives an empty list.
	 */
	public GPSTrackPointList getPointsByLastSeconds(Long mObjectId, long limit) {

		GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();

		if (limit > 0) {

			MobjectBig mobject = coreMobjectBig.getById(mObjectId);

			if ((mobject != null) && (mobject.getId() != null)) {

				List<GPSTrackPoint> gpsTrackPointsLocal = coreTrackPoint
						.getGpsTrackPointsByMobjectId(mobject.getId());

				GPSTrackPoint gpstp = new GPSTrackPoint();
				// Cutoff in milliseconds; limit 60 gives now minus 60000.
				gpstp.setTimestamp(System.currentTimeMillis() - (limit * 1000));

				int indx = 0;

				try {
					// Same count of points newer than the cutoff as in
					// getMobjectTracksListByContract.
					indx = Collections.binarySearch(gpsTrackPointsLocal, gpstp);
					gpsTrackPointList.setGpsTrackPoints(new ArrayList<GPSTrackPoint>(gpsTrackPointsLocal.subList(0, indx < 0 ? -indx - 1 : indx)));

					if (mobject.getGpsUnitBig() != null) {
						gpsTrackPointList.setImei(mobject.getGpsUnitBig().getImei());
					}
				} catch (Exception e) {
					indx = 0;
				}
			}
		}
		return gpsTrackPointList;
	}

	/**
	 * Only accesses with bit 0 of permission set are readable: permission 5 (binary 101) is
	 * included, and 4 (binary 100) is not. Returns an empty list, never null.
	 */
	public List<MobjectBig> getMobjectListByUser(Long userId) {
		List<MobjectBig> list = new ArrayList();
		List<UserMobjectAccess> accessList = coreUserMobjectAccess.getByUserId(userId);
		if (accessList != null && accessList.size() > 0) {
			for (UserMobjectAccess access : accessList) {
				if (access.getMobjectBig() != null) {
					byte canRead = (byte) (access.getPermission() & 1);
					if (canRead > 0) {
						list.add(access.getMobjectBig());
					}
				}
			}
		}
		return list;
	}

	/**
	 * Collects mobjects whose access permission is exactly 15, so a permission of 7 or 31 is left
	 * out. The access list is looked up by the given id through getByUserId. The inner list is set
	 * only when at least one access exists.
	 */
	public MobjectGpsUnitList getMobjectGpsUnitListByContract(Long contractId) {

		MobjectGpsUnitList list = new MobjectGpsUnitList();

		List<UserMobjectAccess> accessList = coreUserMobjectAccess.getByUserId(contractId);
		if (accessList != null && accessList.size() > 0) {
			List<MobjectGpsUnit> mobjectGpsUnitsList = new ArrayList();
			for (UserMobjectAccess access : accessList) {
				if (access.getPermission() == 15) {
					MobjectGpsUnit mobjectGpsUnit = new MobjectGpsUnit();
					mobjectGpsUnit.setMobject(access.getMobjectBig());
					if (mobjectGpsUnit.getGpsUnit() != null) {
						mobjectGpsUnit.setGpsUnit(mobjectGpsUnit.getGpsUnit());
					}
					mobjectGpsUnitsList.add(mobjectGpsUnit);
				}
			}
			list.setMobjectGpsUnitList(mobjectGpsUnitsList);
		}

		return list;
	}

	/**
	 * Keeps only the units that have a cached point, each tagged with its newest point through
	 * getLastGpsTrackPoint with lastTime 0. Returns null instead of an empty list when no unit
	 * qualifies.
	 */
	public MobjectGpsUnitList getMobjectGpsUnitListWithTrackByContract(Long contractId, Long time) {

		MobjectGpsUnitList mobjectGpsUnitListCurr = new MobjectGpsUnitList();

		MobjectGpsUnitList mobjectGpsUnitList = dbSelector.getMobjectGpsUnitListByContract(contractId);
		if (mobjectGpsUnitList != null) {
			GPSTrackPoint gpsTrackPoint;
			int index;
			int length = mobjectGpsUnitList.size();
			for (index = 0; index < length; index++) {
				MobjectGpsUnit mobjectGpsUnit = mobjectGpsUnitList.get(index);
				// An entry without a gps unit is looked up with id 0.
				Long unitId = 0l;
				if (mobjectGpsUnit.getGpsUnit() != null) {
					unitId = mobjectGpsUnit.getGpsUnit().getId();
				}
				gpsTrackPoint = getLastGpsTrackPoint(unitId, 0l);
				if (gpsTrackPoint != null) {
					if (log.isDebugEnabled()) {
						log.debug("point: " + gpsTrackPoint);
					}
					mobjectGpsUnit.setTrack(gpsTrackPoint);
					mobjectGpsUnitListCurr.add(mobjectGpsUnit);

					if (log.isDebugEnabled()) {
						log.debug("track point: " + mobjectGpsUnit.toString());
					}
				}
			}
		}
		if (mobjectGpsUnitListCurr.size() == 0) {
			return null;
		}
		return mobjectGpsUnitListCurr;
	}

	/**
	 * time must not be null, since it is unboxed for the comparison. A negative time acts as 0,
	 * which returns only the newest point per mobject, and a positive time returns all cached
	 * points newer than it. Every mobject of the contract appears in the result, with an empty
	 * track list when it has no matching points.
	 */
	public List<MobjectTracks> getMobjectTracksListByContract(Long contractId, Long time) {

		List<MobjectTracks> mobjectTracksList = new ArrayList();

		List<MobjectBig> list = coreMobjectBig.getByContract(contractId);
		if (list != null) {
			if (time < 0) {
				time = 0l;
			}
			for (MobjectBig item : list) {
				if (item != null && item.getId() != null) {
					MobjectTracks mobjectTracks = new MobjectTracks();
					List<GPSTrackPoint> tempList = coreTrackPoint.getGpsTrackPointsByMobjectId(item.getId());
					List<GPSTrackPoint> tempTrackList = new ArrayList();
					if (log.isDebugEnabled()) {
						log.debug("getMobjectTracksListByContract getGpsTrackPointsByUnitId = " + tempList);
					}
					if (tempList != null && tempList.size() > 0) {
						if (time == 0) {
							tempTrackList.add(tempList.get(0));
							mobjectTracks.setTracks(tempList);
						} else {
							GPSTrackPoint gpstp = new GPSTrackPoint();
							gpstp.setTimestamp(time);
							// An exact hit gives its index, a miss -(insertion point) - 1; either
							// way that index counts the points newer than time (newest first).
							int indx = Collections.binarySearch(tempList, gpstp);
							// With cached timestamps 500, 400, 300, 200 and time 300, the exact
							// hit at index 2 returns 500 and 400. Time 350 misses with insertion
							// point 2 and returns the same two points.
							tempTrackList = new ArrayList<GPSTrackPoint>(tempList.subList(0, indx < 0 ? -indx - 1 : indx));
						}
					}
					if (tempTrackList != null && tempTrackList.size() > 0) {
						for (GPSTrackPoint gpsTrackPoint : tempTrackList) {
							if (gpsTrackPoint != null) {
								Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(item.getId(),
										gpsTrackPoint.getDate());
								if (staff != null) {
									gpsTrackPoint.setStaffId(staff.getId());
									gpsTrackPoint.setStaff(staff);
								}
							}
						}
						// The newest returned point takes the last known bak1 and bak2 when it
						// lacks them, before it is passed to updateMovementOnline.
						GPSTrackPoint trackPoint = tempTrackList.get(0);
						if (trackPoint != null && (trackPoint.getBak1() == null || trackPoint.getBak2() == null)) {
							LastPointDataHelper lastPointDataHelper = coreMobjectBig
									.getLastPointDataHelperByMobjectId(item.getId());
							if (trackPoint.getBak1() == null) {
								trackPoint.setBak1(lastPointDataHelper.getBak1());
							}
							if (trackPoint.getBak2() == null) {
								trackPoint.setBak2(lastPointDataHelper.getBak2());
							}
						}
						DatchikService.updateMovementOnline(trackPoint, item);

					}
					mobjectTracks.setMobject(item);
					mobjectTracks.setTracks(tempTrackList);
					mobjectTracksList.add(mobjectTracks);
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("getMobjectTracksListByContract mobjectTracksList = " + mobjectTracksList);
		}
		return mobjectTracksList;
	}

	/**
	 * Like getMobjectTracksListByContract, but it covers the mobjects the user can read according
	 * to getMobjectListByUser and does not call updateMovementOnline. time must not be null.
	 */
	public List<MobjectTracks> getMobjectTracksListByUser(Long userId, Long time) {

		List<MobjectTracks> mobjectTracksList = new ArrayList();

		List<MobjectBig> list = getMobjectListByUser(userId);
		if (list != null) {
			if (time < 0) {
				time = 0l;
			}
			for (MobjectBig item : list)
				if (item != null && item.getId() != null) {
					MobjectTracks mobjectTracks = new MobjectTracks();
					List<GPSTrackPoint> tempList = coreTrackPoint.getGpsTrackPointsByMobjectId(item.getId());
					List<GPSTrackPoint> tempTrackList = new ArrayList();
					if (tempList != null && tempList.size() > 0) {
						if (time == 0) {
							tempTrackList.add(tempList.get(0));
							mobjectTracks.setTracks(tempList);
						} else {
							GPSTrackPoint gpstp = new GPSTrackPoint();
							gpstp.setTimestamp(time);
							// Same count of newer points as in getMobjectTracksListByContract.
							int indx = Collections.binarySearch(tempList, gpstp);
							tempTrackList = new ArrayList<GPSTrackPoint>(tempList.subList(0, indx < 0 ? -indx - 1 : indx));
						}
					}
					if (tempTrackList != null && tempTrackList.size() > 0) {
						for (GPSTrackPoint gpsTrackPoint : tempTrackList) {
							if (gpsTrackPoint != null) {
								Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(item.getId(),
										gpsTrackPoint.getDate());
								if (staff != null) {
									gpsTrackPoint.setStaffId(staff.getId());
									gpsTrackPoint.setStaff(staff);
								}
							}
						}
					}
					mobjectTracks.setMobject(item);
					mobjectTracks.setTracks(tempTrackList);
					mobjectTracksList.add(mobjectTracks);

					if ((tempTrackList != null) && (tempTrackList.size() > 0)) {
						GPSTrackPoint trackPoint = tempTrackList.get(0);

						if (trackPoint != null) {
							LastPointDataHelper lastPointDataHelper = coreMobjectBig
									.getLastPointDataHelperByMobjectId(item.getId());
							if (trackPoint.getBak1() == null) {
								trackPoint.setBak1(lastPointDataHelper.getBak1());
							}
							if (trackPoint.getBak2() == null) {
								trackPoint.setBak2(lastPointDataHelper.getBak2());
							}
						}
					}

				}
		}
		return mobjectTracksList;
	}

	/**
	 * Single-mobject variant. time must not be null, and unlike the list methods, a negative time
	 * is not clamped and goes straight to the binary search. Returns null for a null id or an
	 * unknown mobject.
	 */
	public MobjectTracks getMobjectTracksByMobject(Long mobjectId, Long time) {

		if (mobjectId != null) {
			MobjectTracks mobjectTracks = new MobjectTracks();
			MobjectBig mobject;
			mobject = coreMobjectBig.getById(mobjectId);

			if ((mobject != null) && (mobject.getId() != null)) {
				List<GPSTrackPoint> tempList = coreTrackPoint.getGpsTrackPointsByMobjectId(mobject.getId());
				List<GPSTrackPoint> tempTrackList = new ArrayList();
				if (tempList != null && tempList.size() > 0) {
					if (time == 0) {
						tempTrackList.add(tempList.get(0));
						mobjectTracks.setTracks(tempList);
					} else {
						GPSTrackPoint gpstp = new GPSTrackPoint();
						gpstp.setTimestamp(time);
						// Same count of newer points as in getMobjectTracksListByContract. A time
						// of 0 returns only the latest point.
						int indx = Collections.binarySearch(tempList, gpstp);
						tempTrackList = new ArrayList<GPSTrackPoint>(tempList.subList(0, indx < 0 ? -indx - 1 : indx));
					}
				}
				if (tempTrackList != null && tempTrackList.size() > 0) {
					for (GPSTrackPoint gpsTrackPoint : tempTrackList) {
						if (gpsTrackPoint != null) {
							Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobject.getId(),
									gpsTrackPoint.getDate());
							if (staff != null) {
								gpsTrackPoint.setStaffId(staff.getId());
								gpsTrackPoint.setStaff(staff);
							}
						}
					}
				}

				mobjectTracks.setMobject(mobject);
				mobjectTracks.setTracks(tempTrackList);

				return mobjectTracks;
			}

		}

		return null;
	}

	/**
	 * Loads all points of the range from the database (limit 0) and picks the one nearest the
	 * given position. Without a radius it returns the nearest point overall. With a radius, only
	 * points closer than it qualify, and the result is null if none does. Null coordinates give
	 * null.
	 */
	public GPSTrackPoint getPointInRadius(Long mObjectId, Long dateFrom, Long dateTo, Double latitude, Double longitude,
			Double radius) {

		if ((latitude != null) && (longitude != null)) {

			GPSTrackPointList list = getPointsByDate(mObjectId, dateFrom, dateTo, 0);
			if (list != null && list.getGpsTrackPoints() != null && list.getGpsTrackPoints().size() > 0) {
				GPSTrackPoint resultPoint = null;
				double distanceMin;
				double distance;

				if (radius == null) {
					resultPoint = list.getGpsTrackPoints().get(0);

					distanceMin = Common.calculateDistance(resultPoint.getLatitude(), resultPoint.getLongitude(),
							latitude, longitude);
				} else {
					// Any point inside the radius is closer than 3 * radius, so the first
					// qualifying point replaces this start value. With radius 100 and points at
					// distances 150, 80 and 40, 150 is skipped and 40 is returned.
					distanceMin = 3 * radius;
				}

				distance = 0;

				for (GPSTrackPoint trackPoint : list.getGpsTrackPoints()) {
					if (trackPoint != null) {
						distance = Common.calculateDistance(trackPoint.getLatitude(), trackPoint.getLongitude(), latitude,
								longitude);

						if ((radius == null || distance < radius) && distance < distanceMin) {
							distanceMin = distance;
							resultPoint = trackPoint;
						}
					}

				}

				return resultPoint;
			}
		}

		return null;
	}

	private long getCurrentTime() {
		Calendar calendar = new GregorianCalendar();
		return calendar.getTimeInMillis();
	}

	/**
	 * Sorts and trims in place; run passes the list it obtained from, or registered with,
	 * coreTrackPoint for the mobject.
	 */
	private void sort(ArrayList<GPSTrackPoint> list) {
		if (list != null && list.size() > 0) {
			Collections.sort(list);
			if (list.size() > Constants.POINTS_IN_ARRAY_DELETE_LIMIT) {
				// Sorting puts the newest points at the front, so the tail holds the oldest. Once
				// a list exceeds 220 entries, the 200 newest are kept.
				list.subList(Constants.POINTS_IN_ARRAY_MAX_COUNT, list.size()).clear();
			}
		}
	}

	/**
	 * Attaches to each cached point the staff member assigned to its mobject at the point's date.
	 * A failed lookup is ignored for that point, which then keeps no staff.
	 */
	private void connectStaffToTracks() {
		if (coreGpsUnitBig != null && coreTrackPoint != null && coreGpsUnitBig.gpsUnitBigList != null) {
			for (GpsUnitBig gpsUnitBig : coreGpsUnitBig.gpsUnitBigList) {
				if (gpsUnitBig != null && gpsUnitBig.getId() != null) {
					MobjectBig mobjectBig = coreMobjectBig.getByUnitId(gpsUnitBig.getId());

					if (mobjectBig != null && mobjectBig.getId() != null) {
						ArrayList<GPSTrackPoint> list = coreTrackPoint.getGpsTrackPointsByMobjectId(mobjectBig.getId());
						if (list != null) {
							for (GPSTrackPoint gpsTrackPoint : list) {
								if (gpsTrackPoint != null) {
									Staff staff = null;
									try {
										staff = coreMobjectStaff.getStaffByMobjectId(mobjectBig.getId(),
												gpsTrackPoint.getDate());
									} catch (Exception e) {
									}
									if (staff != null) {
										gpsTrackPoint.setStaff(staff);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the list and both maps with empty ones, then rebuilds them contract by contract. If
	 * the contract list is not yet loaded, the maps stay empty.
	 */
	private void makePoiNotificationMap() {
		poiNotificationList = new ArrayList();
		poiNotificationMapByContractId = new HashMap();
		poiNotificationMapByMobjectId = new HashMap();

		if (coreContract != null && coreContract.getContractList() != null) {
			for (Contract contract : coreContract.getContractList()) {
				if (contract != null) {
					if (log.isDebugEnabled()) {
						log.debug("contractId:" + contract.getId());
					}
					makePoiNotificationMapByContractId(contract.getId());
				}
			}
		}
	}

	/**
	 * For each mobject of the contract that has a gps unit, loads its POI notifications from the
	 * database. Each one gets its POI and geofence resolved when their ids are positive, is linked
	 * to the mobject and the unit, and is filed through setNotification.
	 */
	private void makePoiNotificationMapByContractId(Long contractId) {
		if (contractId != null) {
			List<MobjectBig> mobjectListByContract = coreMobjectBig.getByContract(contractId);
			if (mobjectListByContract != null) {
				for (MobjectBig mobjectBig : mobjectListByContract) {
					if (mobjectBig != null && mobjectBig.getGpsUnitId() != null) {
						if (log.isDebugEnabled()) {
							log.debug("mobjectBigId:" + mobjectBig.getId());
						}
						List<PoiNotification> poiNotificationListLocal = dbSelector
								.getPoiNotificationListByGpsUnitId(mobjectBig.getGpsUnitId());
						if (poiNotificationListLocal != null && poiNotificationListLocal.size() > 0) {
							for (PoiNotification poiNotification : poiNotificationListLocal) {
								if (poiNotification != null) {
									if (poiNotification.getPoiId() != null && poiNotification.getPoiId() > 0) {
										poiNotification.setPoi(corePoi.getPoi(poiNotification.getPoiId()));
									}
									if (poiNotification.getGeofenceId() != null && poiNotification.getGeofenceId() > 0) {
										poiNotification.setGeofence(coreGeofence.getGeofence(poiNotification.getGeofenceId()));
									}
									// Removal relies on PoiNotification equality to find a
									// matching entry.
									poiNotificationList.remove(poiNotification);
									poiNotification.setMobjectBig(mobjectBig);
									poiNotification.setGpsUnit(coreGpsUnitBig.getById(mobjectBig.getGpsUnitId()));
									setNotification(poiNotification);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Synchronized, so concurrent callers do not interleave list updates. Resolves the unit and,
	 * if missing, the mobject; a notification without both is stored in neither map. Each stored
	 * list is kept sorted and trimmed to NOTIFICATION_IN_ARRAY_MAX_COUNT entries.
	 */
	synchronized public void setNotification(PoiNotification poiNotification) {
		if (poiNotification != null) {
			if (poiNotification.getGpsUnitId() != null) {
				poiNotification.setGpsUnit(coreGpsUnitBig.getById(poiNotification.getGpsUnitId()));
			}
			if (poiNotification.getMobjectBig() == null) {
				poiNotification.setMobjectBig(coreMobjectBig.getByUnitId(poiNotification.getGpsUnitId()));
			}
			if (poiNotification.getGpsUnit() != null && poiNotification.getMobjectBig() != null) {
				if (poiNotification.getMobjectNotifications() == null && poiNotification.getMobjectBig() != null &&
						poiNotification.getMobjectBig().getId() != null) {

					poiNotification.setMobjectNotifications(coreMobjectNotifications
							.getByMobject(poiNotification.getMobjectBig().getId()));
				}

				// The contract id may be null; HashMap accepts a null key, so such notifications
				// share one list.
				Long contractId = poiNotification.getMobjectBig().getContractId();

				List<PoiNotification> list = null;
				if (poiNotificationMapByContractId != null) {

					if (poiNotificationMapByContractId.containsKey(contractId)) {

						list = poiNotificationMapByContractId.get(contractId);
						if (list != null) {
							list.add(poiNotification);
							Collections.sort(list);
							// Keeps the NOTIFICATION_IN_ARRAY_MAX_COUNT newest entries.
							if (list.size() > NOTIFICATION_IN_ARRAY_MAX_COUNT) {
								list.subList(NOTIFICATION_IN_ARRAY_MAX_COUNT, list.size()).clear();
							}
						}

					}

					// The first notification for a contract starts a new list, which is sorted and
					// trimmed only from the second insert on.
					if (list == null) {
						list = new ArrayList();
						list.add(poiNotification);
						poiNotificationMapByContractId.put(contractId, list);
					}
				}
			}
		}
		if (poiNotification != null && poiNotification.getGpsUnit() != null && poiNotification.getMobjectBig() != null) {

			Long mobjectId = poiNotification.getMobjectBig().getId();

			List<PoiNotification> list = null;
			if (poiNotificationMapByMobjectId != null) {

				if (poiNotificationMapByMobjectId.containsKey(mobjectId)) {

					list = poiNotificationMapByMobjectId.get(mobjectId);
					if (list != null) {
						list.add(poiNotification);
						Collections.sort(list);
						// Same trimming as the per-contract list above.
						if (list.size() > NOTIFICATION_IN_ARRAY_MAX_COUNT) {
							list.subList(NOTIFICATION_IN_ARRAY_MAX_COUNT, list.size()).clear();
						}
					}

				}

				if (list == null) {
					list = new ArrayList();
					list.add(poiNotification);
					poiNotificationMapByMobjectId.put(mobjectId, list);
				}
			}
		}
	}

	/**
	 * time 0 returns the contract's stored list itself. Any other time is used only on an exact
	 * match: a hit at index 3 returns a view of the first three entries. A miss, or no entry for
	 * the contract, returns null.
	 */
	public List<PoiNotification> getNotification(Long contractId, Long time) {

		List<PoiNotification> listSub = null;

		if ((contractId != null) && (time != null)) {
			List<PoiNotification> list = getNotificationListByContractId(contractId);
			if (list != null) {
				if (time == 0) {
					return list;
				}
				PoiNotification pn = new PoiNotification();
				pn.setTime(time);

				int indx = Collections.binarySearch(list, pn);
				if ((indx >= 0) && (indx < list.size())) {
					listSub = list.subList(0, indx);
				} else {
					listSub = null;
				}
			}
		}

		return listSub;
	}

	/**
	 * limit 0 returns the whole stored list, a negative limit returns null, and a larger limit is
	 * clamped; limit 10 with 4 entries gives a view of all 4. Views are backed by the stored list,
	 * so later setNotification calls can change them.
	 */
	public List<PoiNotification> getNotificationByMobject(Long mobjectId, int limit) {

		List<PoiNotification> listSub = null;

		if ((mobjectId != null) && (limit >= 0)) {
			List<PoiNotification> list = getNotificationListByMobjectId(mobjectId);
			if (list != null) {
				if (limit == 0) {
					return list;
				}
				if (limit > list.size()) {
					limit = list.size();
				}
				listSub = list.subList(0, limit);
			}
		}

		return listSub;
	}

	private List<PoiNotification> getNotificationListByContractId(Long contractId) {
		if ((contractId != null) &&
				(poiNotificationMapByContractId != null) &&
				(poiNotificationMapByContractId.containsKey(contractId))) {
			return poiNotificationMapByContractId.get(contractId);
		}

		return null;
	}

	private List<PoiNotification> getNotificationListByMobjectId(Long mobjectId) {
		if ((mobjectId != null) &&
				(poiNotificationMapByMobjectId != null) &&
				(poiNotificationMapByMobjectId.containsKey(mobjectId))) {
			return poiNotificationMapByMobjectId.get(mobjectId);
		}

		return null;
	}

	/**
	 * Builds and saves a notification only for SPEED_MIN or SPEED_MAX; any other type is ignored.
	 * valueLong carries the point's speed and valueInt the configured threshold, so a point at 100
	 * over a limit of 90 stores 100 and 90.
	 */
	private void saveNotificationSpeed(GPSTrackPoint trackPoint, MobjectBig mobjectBig, Integer messageType,
			Integer speednInSettings) {

		if ((messageType != null) && (messageType == NotificationUnit.MESSAGE_TYPE_SPEED_MAX || messageType == NotificationUnit.MESSAGE_TYPE_SPEED_MIN)) {

			NotificationUnit notification = new NotificationUnit();
			notification.setGpsunitId(trackPoint.getGpsUnitId());
			if (mobjectBig != null) {

				notification.setContractId(mobjectBig.getContractId());
				notification.setMobjectId(mobjectBig.getId());
			}
			notification.setTpTime(trackPoint.getDate());
			notification.setLatitude(trackPoint.getLatitude());
			notification.setLongitude(trackPoint.getLongitude());
			notification.setMessageType(messageType);
			notification.setValueLong((long) trackPoint.getSpeed());
			// valueTime is the moment of saving, while tpTime above is the point's own time.
			notification.setValueTime(new Timestamp(System.currentTimeMillis()));
			notification.setValueInt(speednInSettings);

			NotificationUnitService.getInstance().saveByMobjectNotification(notification, trackPoint);
		}
	}

	public PoiNotificationService getPoiNotificationService() {
		return this.poiNotificationService;
	}

	/**
	 * Accepts only the engine on/off, online on/off and SOS button types; any other type, or a
	 * null point, saves nothing. Contract and mobject ids are filled only when mobjectBig is
	 * given.
	 */
	public void saveNotificationDatchik(GPSTrackPoint trackPoint, MobjectBig mobjectBig, Integer messageType) {

		if (messageType != null && trackPoint != null && ((messageType == NotificationUnit.MESSAGE_TYPE_ENGINE_ON || messageType == NotificationUnit.MESSAGE_TYPE_ENGINE_OFF) ||
				(messageType == NotificationUnit.MESSAGE_TYPE_ONLINE_OFF || messageType == NotificationUnit.MESSAGE_TYPE_ONLINE_ON) ||
				(messageType == NotificationUnit.MESSAGE_TYPE_SOS_BUTTON))) {

			NotificationUnit notification = new NotificationUnit();
			notification.setGpsunitId(trackPoint.getGpsUnitId());
			if (mobjectBig != null) {

				notification.setContractId(mobjectBig.getContractId());
				notification.setMobjectId(mobjectBig.getId());
			}
			notification.setTpTime(trackPoint.getDate());
			notification.setLatitude(trackPoint.getLatitude());
			notification.setLongitude(trackPoint.getLongitude());
			// valueInt records the new state, 1 for on and 0 for off; SOS leaves it unset.
			switch (messageType) {

			case NotificationUnit.MESSAGE_TYPE_ENGINE_ON:
			case NotificationUnit.MESSAGE_TYPE_ONLINE_ON:
				notification.setValueInt(1);
				break;
			case NotificationUnit.MESSAGE_TYPE_ENGINE_OFF:
			case NotificationUnit.MESSAGE_TYPE_ONLINE_OFF:
				notification.setValueInt(0);
				break;
			default:
				break;

			}
			notification.setMessageType(messageType);
			// A null speed is stored as a null valueLong instead of failing on unboxing.
			notification.setValueLong(trackPoint.getSpeed() == null ? null : (long) trackPoint.getSpeed());
			notification.setValueTime(new Timestamp(System.currentTimeMillis()));
			NotificationUnitService.getInstance().saveByMobjectNotification(notification, trackPoint);
		}
	}

	/**
	 * Called from the constructor. Without routing access, tripRunnerService stays null and
	 * routing is skipped.
	 */
	public void checkRoutingExists() {
		CoreTripRoutingControl coreTripRoutingControl = CoreTripRoutingControl.getInstance();
		if (coreTripRoutingControl != null && coreTripRoutingControl.isHasAccess()) {
			tripRunnerService = coreTripRoutingControl.getTripRunnerService();
		}

	}

	/**
	 * Synchronized, so conversions and handle calls from different threads run one at a time.
	 * Errors are logged and not rethrown, so run continues with the database step.
	 */
	synchronized public void sendToTripRouting(List<GPSTrackPoint> gpsTrackPointList) {
		try {
			if ((gpsTrackPointList != null) && (tripRunnerService != null)) {
				TrackPointList trackPointList = makeTrackPointList(gpsTrackPointList);
				tripRunnerService.handle(trackPointList);
			}
		} catch (Exception e) {
			log.error("sendToTripRouting error with list");
			e.printStackTrace();
		}
	}

	/**
	 * Copies ids, position, angle, satellites, speed and timestamp into routing TrackPoints. The
	 * io fields are copied only when the source has io data, and the digital inputs and profile
	 * only when non-null; otherwise the target keeps its own values. Null points are skipped, and
	 * TrackPointList sorts the result before it is returned.
	 */
	private TrackPointList makeTrackPointList(List<GPSTrackPoint> gpsTrackPointList) {
		TrackPointList trackPointList = new TrackPointList();
		if (gpsTrackPointList != null) {
			for (GPSTrackPoint gpsTrackPoint : gpsTrackPointList) {
				if (gpsTrackPoint != null) {
					TrackPoint trackPoint = new TrackPoint();
					
					trackPoint.setId(gpsTrackPoint.getId());
					trackPoint.setLatitude(gpsTrackPoint.getLatitude());
					trackPoint.setLongitude(gpsTrackPoint.getLongitude());
					trackPoint.setAngle(gpsTrackPoint.getAngle());
					trackPoint.setSatellites(gpsTrackPoint.getSatellites());
					trackPoint.setSpeed(gpsTrackPoint.getSpeed());
					trackPoint.setTimestamp(gpsTrackPoint.getTimestamp());
					trackPoint.setGpsUnitId(gpsTrackPoint.getGpsUnitId());
					trackPoint.setMobjectId(gpsTrackPoint.getMobjectId());

					if (gpsTrackPoint.getIoData() != null) {
						trackPoint.getIoData().setMovement(gpsTrackPoint.getIoData().getMovement());
						trackPoint.getIoData().setEngineOn(gpsTrackPoint.getIoData().getEngineOn());
						trackPoint.getIoData().setOnline(gpsTrackPoint.getIoData().getOnline());
						trackPoint.getIoData().setDat(gpsTrackPoint.getIoData().getDat());
						trackPoint.getIoData().setBak1(gpsTrackPoint.getIoData().getBak1());
						trackPoint.getIoData().setBak2(gpsTrackPoint.getIoData().getBak2());
						if (gpsTrackPoint.getIoData().getDigital1() != null) {
							trackPoint.getIoData().setDigital1(gpsTrackPoint.getIoData().getDigital1());
						}
						if (gpsTrackPoint.getIoData().getDigital2() != null) {
							trackPoint.getIoData().setDigital2(gpsTrackPoint.getIoData().getDigital2());
						}
						if (gpsTrackPoint.getIoData().getDigital3() != null) {
							trackPoint.getIoData().setDigital3(gpsTrackPoint.getIoData().getDigital3());
						}
						if (gpsTrackPoint.getIoData().getDigital4() != null) {
							trackPoint.getIoData().setDigital4(gpsTrackPoint.getIoData().getDigital4());
						}
						if (gpsTrackPoint.getIoData().getActualProfile() != null) {
							trackPoint.getIoData().setActualProfile(gpsTrackPoint.getIoData().getActualProfile());
						}
					}

					trackPointList.addTrackPoint(trackPoint);
				}
			}
			trackPointList.sortList();
		}
		return trackPointList;
	}

	/**
	 * Sends one TpLastTime with the earliest timestamp in the list. The list must be non-empty,
	 * because its first element is read outside the try block; the mobject id comes from that
	 * element, or is 0.
	 */
	synchronized public void sendToReportTimeUpdater(List<GPSTrackPoint> gpsTrackPointList) {

		if ((gpsTrackPointList != null) && (CoreMain.timeUpdateController != null) &&
				(CoreMain.timeUpdateController.getTimeUpdaterService() != null)) {
			Long mobjectId = 0l;
			GPSTrackPoint trackPoint = gpsTrackPointList.get(0);
			if (trackPoint != null && trackPoint.getMobjectId() != null) {
				mobjectId = trackPoint.getMobjectId();
			}

			try {
				long timeMin = 0;
				for (GPSTrackPoint gpsTrackPoint : gpsTrackPointList) {
					if (gpsTrackPoint != null) {
						// Keeps the smallest timestamp, with 0 meaning none yet. For 500, 300,
						// 400, timeMin becomes 500, then 300, and stays 300.
						timeMin = 0 < timeMin && timeMin < gpsTrackPoint.getTimestamp() ? timeMin
								: gpsTrackPoint.getTimestamp();
					}
				}
				// A list with no usable timestamp leaves timeMin at 0 and sends nothing.
				if (timeMin > 0) {

					TpLastTime tpLastTime = new TpLastTime();
					tpLastTime.setMobjectId(mobjectId);
					tpLastTime.setTimeLast(new Timestamp(timeMin));
					CoreMain.timeUpdateController.getTimeUpdaterService().handle(tpLastTime);
				}
			} catch (Exception e) {
				log.error("TimeUpdaterService::Handle error with list");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one TpTimeHour per non-null point, each with that point's time and parsing date but
	 * with the first element's mobject id. The list is therefore expected to hold one mobject's
	 * points and must be non-empty.
	 */
	synchronized public void sendToReportTimeHourUpdater(List<GPSTrackPoint> gpsTrackPointList) {

		if ((gpsTrackPointList != null) && (CoreMain.timeUpdateController != null) &&
				(CoreMain.timeUpdateController.getReportGeneralUpdateService() != null)) {
			Long mobjectId = 0l;
			GPSTrackPoint trackPoint = gpsTrackPointList.get(0);
			if (trackPoint != null && trackPoint.getMobjectId() != null) {
				mobjectId = trackPoint.getMobjectId();
			}
			try {
				for (GPSTrackPoint gpsTrackPoint : gpsTrackPointList) {
					if (gpsTrackPoint != null) {

						TpTimeHour tpTimeHour = new TpTimeHour();

						tpTimeHour.setMobjectId(mobjectId);
						tpTimeHour.setTimeLast(gpsTrackPoint.getDate());
						tpTimeHour.setTpParsingDate(gpsTrackPoint.getParsingDate());
						CoreMain.timeUpdateController.getReportGeneralUpdateService().handle(tpTimeHour);
					}
				}
			} catch (Exception e) {
				log.error("sendToReportTimeHourUpdater::Handle error with list");
				e.printStackTrace();
			}
		}
	}

}
