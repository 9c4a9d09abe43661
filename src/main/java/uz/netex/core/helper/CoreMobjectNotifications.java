/*
 * Caches MobjectNotifications rows from DBMobjectNotifications in two maps, one keyed by row id
 * and one by mobject id. init loads every row; updateMobjectNotificationsById re-reads one row and
 * either stores it under both keys or drops the cached copy when the database no longer has it.
 */
package uz.netex.core.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.database.helpers.DBMobjectNotifications;
import uz.netex.dbtables.MobjectNotifications;

public class CoreMobjectNotifications {
	
	private final Logger log = Logger.getLogger(CoreMobjectNotifications.class);
	private static CoreMobjectNotifications instance;
	
	/**
	 * mapByMobject holds one row per mobject id; when several rows share a mobject id, the one put
	 * last wins.
	 */
	private Map<Long,MobjectNotifications> map 			= null;
	private Map<Long,MobjectNotifications> mapByMobject 	= null;
	
	private DBMobjectNotifications dbMobjectNotifications = null;
	
	private CoreMobjectNotifications()
	{
		init();
	}

	/**
	 * Method to get current instance of class
	 * @return instance
	 */
	public synchronized static CoreMobjectNotifications getInstance() {
		if (instance == null)
			instance = new CoreMobjectNotifications();
		return instance;
	}	
	
	public synchronized void init() {
		
		dbMobjectNotifications = DBMobjectNotifications.getInstance();
		
		// Without a DB helper the maps keep their earlier contents.
		if(dbMobjectNotifications != null)
		{			
			List<MobjectNotifications> mobjectNotificationsList = dbMobjectNotifications.getMobjectNotificationsList();
			
			// Both maps are recreated, so init run again drops entries gone from the database.
			map 			= new HashMap<Long, MobjectNotifications>();
			mapByMobject 	= new HashMap<Long, MobjectNotifications>();
			
			for(MobjectNotifications mobjectNotifications: mobjectNotificationsList)
			{
				if(mobjectNotifications != null && mobjectNotifications.getId() != null)
				{
					putToMap(mobjectNotifications);
				}
			}
		}
	}
	
	/**
	 * we get MObjectNotifications by its id
	 * @param id
	 * @return MObjectNotifications
	 */
	public MobjectNotifications get(Long id) {
		if (id != null && map != null && map.containsKey(id))
			return map.get(id);
		return null;
	}
	
	/**
	 * MobjectNotifications Services get by mobject id
	 * @param id mobject id
	 * @return MobjectNotifications element
	 */
	public MobjectNotifications getByMobject(Long id) {
		if (id != null && mapByMobject != null && mapByMobject.containsKey(id))
			return mapByMobject.get(id);
		return null;
	}
	
	/**
	 * Creates the maps on demand, so it works even before init has filled them.
	 */
	private void putToMap(MobjectNotifications mobjectNotifications)
	{
		if(mobjectNotifications != null)
		{
			if(map == null)
				map 			= new HashMap<Long, MobjectNotifications>();
			if(mapByMobject == null)
				mapByMobject 	= new HashMap<Long, MobjectNotifications>();
			
			// put replaces any earlier entry, so an update swaps in the freshly read object rather
			// than changing the cached one.
			map.put(mobjectNotifications.getId(), mobjectNotifications);
			mapByMobject.put(mobjectNotifications.getMobjectId(), mobjectNotifications);
		}
	}
	
	private void remove(MobjectNotifications mobjectNotifications)
	{
		if(mobjectNotifications != null)
		{
			if(map != null)
				map.remove(mobjectNotifications.getId());
			
			if(mapByMobject != null)
				mapByMobject.remove(mobjectNotifications.getMobjectId());
		}
	}
	
	/**
	 * MobjectNotifications Services updateMobjectNotificationsById
	 * @param id
	 */
	public synchronized void updateMobjectNotificationsById(Long id)
	{
		if(id != null)
		{				
			MobjectNotifications mobjectNotifications = DBMobjectNotifications.getInstance().getById(id);
			MobjectNotifications mobjectNotificationsInCloud 	= this.get(id);
			
			// A row present in the database is stored whether or not it was cached, covering both
			// add and edit.
			if(mobjectNotifications != null)
			{
				putToMap(mobjectNotifications);
			} 
			else
			{
				// Removal uses the cached copy's ids, since the database row is gone.
				if(mobjectNotificationsInCloud != null)					
					remove(mobjectNotificationsInCloud);
			}
		}
	}
	
}
