/*
 * Single entry point for refreshing cached core data: most methods pass an id straight to one of
 * the helper singletons (mobject, user access, GPS unit, staff, geofence, POI, notifications,
 * files). putUpdate adds a CoreUpdateElement with a due time to a queue. run() loops while the
 * volatile canWork flag is true, and stop() clears it. All update methods except
 * updateMobjectBigByUnitId, updateMobjectBigById and updateGeofenceByMobject are synchronized on
 * this instance, so only one of them runs at a time.
 */
package uz.netex.core;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.core.helper.CoreGeofence;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectNotifications;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.core.helper.CorePoi;
import uz.netex.core.helper.CoreStaff;
import uz.netex.core.helper.CoreUserMobjectAccess;
import uz.netex.core.helper.CoreUzgpsFile;
import uz.netex.datatype.CoreUpdateElement;

/**
 * Класс обновления данных ядра
 */
public class CoreUpdater implements Runnable {

	public static final int ELEMENT_MOBJECT = 1;

	private final Logger log = Logger.getLogger(GPSUnitMap.class);

	/**
	 * Milliseconds added to the current time to give each queued element its due time.
	 */
	private final long WAIT_TIME = 10000;

	private static CoreUpdater instance = null;

	/**
	 * Created without a capacity bound (Integer.MAX_VALUE), so add() in putUpdate does not block.
	 */
	private LinkedBlockingQueue<CoreUpdateElement> queue = null;

	private volatile boolean canWork = false;

	private CoreMobjectBig coreMobjectBig = null;
	private CoreUserMobjectAccess coreUserMobjectAccess = null;
	private CoreGpsUnitBig coreGpsUnitBig = null;
	private CoreStaff coreStaff = null;
	private CoreMobjectStaff coreMobjectStaff = null;
	private CoreGeofence coreGeofence = null;

	/**
	 * canWork is set last, after every cached helper reference is in place.
	 */
	private CoreUpdater() {
		queue = new LinkedBlockingQueue<CoreUpdateElement>();

		coreMobjectBig = CoreMobjectBig.getInstance();
		coreUserMobjectAccess = CoreUserMobjectAccess.getInstance();
		coreGpsUnitBig = CoreGpsUnitBig.getInstance();
		coreStaff = CoreStaff.getInstance();
		coreMobjectStaff = CoreMobjectStaff.getInstance();
		coreGeofence = CoreGeofence.getInstance();

		canWork = true;
	}

	/**
	 * Synchronized lazy singleton: the first call builds the instance and later calls return that
	 * same object.
	 */
	public static synchronized CoreUpdater getInstance() {
		if (instance == null)
			instance = new CoreUpdater();
		return instance;
	}

	/**
	 * The element is queued with a due time ten seconds ahead.
	 */
	public void putUpdate(int objectClass, Long id) {
		// The guard avoids building the message string when debug output is off.
		if (log.isDebugEnabled())
			log.debug("putUpdate to queue : class=" + objectClass + " id="
					+ id);
		// For example, a call at 1,000,000 ms queues an element due at 1,010,000 ms.
		queue.add(new CoreUpdateElement(objectClass, id, System.currentTimeMillis()
				+ WAIT_TIME));
	}

	@Override
	public void run() {
		// Loops while canWork is true; after stop(), the loop exits on its next check and run()
		// returns.
		while (canWork) {

		}
	}

	public boolean isCanWork() {
		return canWork;
	}

	public synchronized void stop() {
		// canWork is volatile, so the running thread sees this change.
		canWork = false;
	}

	public void updateMobjectBigByUnitId(Long unitId) {
		coreMobjectBig.updateMobjectBigByUnitId(unitId);
	}

	public void updateMobjectBigById(Long id) {
		coreMobjectBig.updateMobjectBigById(id);
	}

	public synchronized void updateUserMobjectAccessById(Long id) {
		coreUserMobjectAccess.updateUserMobjectAccessById(id);
	}

	public synchronized void updateUserMobjectAccessByUserId(Long userId) {
		coreUserMobjectAccess.updateUserMobjectAccessByUserId(userId);
	}

	public synchronized void updateUserMobjectAccessByMobjectId(Long mobjectId) {
		coreUserMobjectAccess.updateUserMobjectAccessByMobjectId(mobjectId);
	}

	public synchronized void updateGpsUnit(Long unitId) {
		coreGpsUnitBig.updateById(unitId);
	}

	public synchronized void updateStaffById(Long id) {
		coreStaff.updateStaffById(id);
	}

	public synchronized void updateMobjectStaffById(Long id) {
		coreMobjectStaff.updateMobjectStaffById(id);
	}

	public synchronized void updateGeofenceById(Long id) {
		coreGeofence.updateGeofenceById(id);
	}

	public void updateGeofenceByMobject(Long mobjectId) {
		coreGeofence.makeGeofenceListByMobject(mobjectId);
	}

	public synchronized void updateGeofenceByContract(Long contractId) {
		CoreGeofence.getInstance().makeMapByContract(contractId);
	}

	/**
	 * CorePoi, CoreMobjectNotifications and CoreUzgpsFile are not cached in fields; their
	 * getInstance is called on every update.
	 */
	public synchronized void updatePoiByContract(Long contractId) {
		CorePoi.getInstance().makeMapByContract(contractId);
	}

	public synchronized void updateMobjectNotificationsById(Long id) {
		CoreMobjectNotifications.getInstance().updateMobjectNotificationsById(id);
	}

	public synchronized void updateUzgpsFileById(Long id) {
		CoreUzgpsFile.getInstance().updateById(id);
	}
}
