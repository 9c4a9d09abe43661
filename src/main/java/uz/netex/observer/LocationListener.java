/*
 * Callback that receives each location change event.
 */
package uz.netex.observer;

public interface LocationListener {
    
	void locationChanged(LocationEvent evt);
}
