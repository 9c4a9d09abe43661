/*
 * Queues incoming SMS messages and saves them from a worker thread. handleSmsIn enqueues a
 * message; run, executed on a thread the caller starts, takes each message, sets status "A" and
 * the current time as registration date, and saves it through DBSmsc. init also loads the stored
 * messages into a list and an id map for getSmsIn. The worker is stopped by setting canWork to
 * false.
 */
package uz.netex.core.helper;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.client.SmppClient;
import uz.netex.database.helpers.DBSmsc;
import uz.netex.dbtables.SmsIn;

public class CoreSmsIn implements Runnable {
    private final Logger log = Logger.getLogger(CoreSmsIn.class);
    private static CoreSmsIn instance;

    private List<SmsIn> smsInList = null;
    private boolean canWork;
    private boolean running;

    private SmppClient smppClient = null;

    private Map<Long, SmsIn> smsInMap = null;
    private LinkedBlockingQueue<SmsIn> linkedBlockingQueueSmsIn = new LinkedBlockingQueue<>();

    /**
     * Private constructor
     */
    private CoreSmsIn() {
        linkedBlockingQueueSmsIn = new LinkedBlockingQueue<>();
        init();
    }

    public static synchronized CoreSmsIn getInstance() {
        if (instance == null) {
            instance = new CoreSmsIn();
        }
        return instance;
    }

    /**
     * Sets canWork to true at the end, which run needs in order to enter its loop.
     */
    public synchronized void init() {
        smsInList = DBSmsc.getInstance().getSmsInList(0L, null);
        smsInMap = new HashMap<>();
        // Entries without an id are left out of the map but stay in the list.
        for (SmsIn smsIn : smsInList) {
            if (smsIn != null && smsIn.getId() != null) {
                putSmsInMap(smsIn);
            }
        }
        canWork = true;
        log.info("CoreSmsIn init() done!");
    }

    public SmsIn getSmsIn(Long id) {
        if (id != null) {
            if (smsInMap != null && smsInMap.containsKey(id)) {
                return smsInMap.get(id);
            }
        }
        return null;
    }

    private void putSmsInMap(SmsIn smsIn) {
        if (smsIn != null) {
            if (smsInMap == null) {
                smsInMap = new HashMap<>();
            }
            smsInMap.put(smsIn.getId(), smsIn);
        }
    }

    private void removeSmsIn(SmsIn smsIn) {
        if (smsIn != null) {
            if (smsInMap != null) {
                smsInMap.remove(smsIn.getId());
            }
            if (smsInList.contains(smsIn)) {
                smsInList.remove(smsIn);
            }
        }
    }

    public boolean isCanWork() {
        return canWork;
    }

    public void setCanWork(boolean canWork) {
        this.canWork = canWork;
    }

    public SmppClient getSmppClient() {
        return smppClient;
    }

    public void setSmppClient(SmppClient smppClient) {
        this.smppClient = smppClient;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        log.info("CoreSmsIn start");
        running = true;
        // canWork is checked only between messages. take blocks on an empty queue, so clearing the
        // flag ends the loop only after the next message is saved or the thread is interrupted.
        while (canWork) {
            try {
                SmsIn smsIn = linkedBlockingQueueSmsIn.take();
                smsIn.setStatus("A");
                smsIn.setRegDate(new Timestamp(System.currentTimeMillis()));
                DBSmsc.getInstance().saveSmsIn(smsIn);
            } catch (InterruptedException ex) {
            }
        }
        running = false;
    }

    /**
     * The queue is unbounded, so put does not wait for the worker, and messages are accepted even
     * before run has been started.
     */
    public synchronized void handleSmsIn(SmsIn smsIn) {
        log.info("CoreSmsIn handleSmsIn SmsIn:" + smsIn);
        try {
            linkedBlockingQueueSmsIn.put(smsIn);
        } catch (InterruptedException ex) {
        }
    }
}
