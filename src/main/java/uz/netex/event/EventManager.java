/*
 * Single background dispatcher for location events. postEvent queues an event from any thread.
 * After start has been called on the instance from getInstance, run blocks on the queue. For each
 * LocationEvent it starts one new thread per registered listener to call locationChanged; other
 * event types are taken and dropped. interrupt stops the loop and discards queued events.
 */
package uz.netex.event;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import uz.netex.observer.LocationEvent;
import uz.netex.observer.LocationListener;

public class EventManager extends Thread {

    private volatile boolean stop;
    private static EventManager instance;
    private final LinkedBlockingQueue<EventObject> eventQueue;
    private final List<LocationListener> locListeners;
    @SuppressWarnings("unused")
	private final Object lock = new Object();

    private EventManager() {
        eventQueue = new LinkedBlockingQueue<EventObject>();
        locListeners = new CopyOnWriteArrayList<LocationListener>();
    }

    /**
     * Creates the instance lazily under the class lock but does not start it; posted events wait
     * in the queue until someone calls start.
     */
    public static synchronized EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();
        return instance;
    }

    public synchronized void postEvent(EventObject event) {
        eventQueue.add(event);
    }

    @Override
    public void run() {
        while (!stop) {
            EventObject event;
            try {
                event = eventQueue.take();
                if (event instanceof LocationEvent) {
                    // notify each listener on its own thread
                    for (final LocationListener listener : locListeners) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                listener.locationChanged((LocationEvent) event);
                            }
                        });
                        thread.start();
                    }
                }
            } catch (Exception e) {
                // An InterruptedException from take, or any other exception, stops the dispatcher
                // for good, because nothing sets stop back to false.
                interrupt();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void interrupt() {
        // stop is set before super.interrupt, so when take throws and the loop comes round, the
        // check sees true and run exits.
        stop = true;
        eventQueue.clear();
        super.interrupt();
    }

    public void addLocationListener(LocationListener listener) {
        // The list copies itself on change, so run keeps iterating the listeners it started with.
        if (listener != null && !locListeners.contains(listener))
            locListeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        if (listener != null && locListeners.contains(listener))
            locListeners.remove(listener);
    }
}
