package uz.netex.core;

import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.MobjectGpsUnitBig;
import uz.netex.dbtables.MobjectGpsUnit;

/**
 * Интерфейс через который происходит передача данных
 * из ядра системы в wokrer 
 *
 */
public interface IWebNotificationService {
	
	/**
	 * Receives the newest track point; implementations should expect one call for each update
	 * pushed from the core.
	 */
	void notifyLastTrackPoint(GPSTrackPoint point);
	
	void notifyLastMobjectGpsUnit(MobjectGpsUnit mgu);
	
	void notifyLastMobjectGpsUnitBig(MobjectGpsUnitBig mgub);

}
