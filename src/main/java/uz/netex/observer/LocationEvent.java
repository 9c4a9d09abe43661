/*
 * Event object that carries one LocationEntity together with the source that raised it, for
 * delivery to LocationListener implementations.
 */
package uz.netex.observer;

import java.util.EventObject;

import uz.netex.datatype.LocationEntity;

public class LocationEvent extends EventObject {
	
	private static final long serialVersionUID = 5516075349620653480L;
    private LocationEntity le;
        
    public LocationEvent(Object source, LocationEntity le) {
        super(source);
        this.le = le;
    }

    public LocationEntity getLocation() {
        return le;
    }
}
