/*
 * Lets listeners register for location events and unregister from them.
 */
package uz.netex.observer;

public interface LocationObserver {
	
    void addLocationListener(LocationListener listener);
    
    void removeLocationListener(LocationListener listener);
}
