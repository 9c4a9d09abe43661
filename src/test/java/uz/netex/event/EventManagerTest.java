/*
 * Posts two location events to the started EventManager singleton while a listener keeps adding
 * and removing another listener during dispatch. It checks that the last of 1002 listeners still
 * gets both events.
 */
package uz.netex.event;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import uz.netex.datatype.LocationEntity;
import uz.netex.observer.LocationEvent;
import uz.netex.observer.LocationListener;

/** EventManager hands each location event to every registered listener. */
public class EventManagerTest {

	@Test
	public void listenersChangedDuringDispatchDoNotStopTheManager() throws Exception {
		EventManager eventManager = EventManager.getInstance();
		eventManager.start();
		// Counts the two events; while it still stands at 2, the first listener keeps adding and
		// removing, for at most 2 seconds.
		CountDownLatch lastReached = new CountDownLatch(2);
		LocationListener other = evt -> { };
		// The first listener adds and removes another one while the rest are still being notified.
		List<LocationListener> listeners = new ArrayList<LocationListener>();
		listeners.add(evt -> {
			long end = System.currentTimeMillis() + 2000;
			while (lastReached.getCount() == 2 && System.currentTimeMillis() < end) {
				eventManager.addLocationListener(other);
				eventManager.removeLocationListener(other);
			}
		});
		// 1000 pass-through listeners make each dispatch long enough for the adding and removing
		// to overlap it.
		for (int i = 0; i < 1000; i++) {
			listeners.add(evt -> other.locationChanged(evt));
		}
		listeners.add(evt -> lastReached.countDown());
		for (LocationListener listener : listeners) {
			eventManager.addLocationListener(listener);
		}

		eventManager.postEvent(new LocationEvent(this, new LocationEntity()));
		Thread.sleep(500);
		// The adding and removing only runs while the latch is at 2, so this second event checks
		// that dispatch goes on after the first.
		eventManager.postEvent(new LocationEvent(this, new LocationEntity()));
		assertTrue("the last listener missed an event", lastReached.await(5, TimeUnit.SECONDS));
	}
}
