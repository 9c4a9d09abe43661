/*
 * Buffers LogProtocolHex records in an unbounded blocking queue and writes them out one at a time
 * on the thread that runs it. Producers call handle on the shared instance, and run takes each
 * record in arrival order and passes it to DBLogProtocolHex.add, whose return code is ignored.
 * Nothing is written until a caller starts run on a thread.
 */
package uz.netex.parser.db;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.parser.db.helpers.DBLogProtocolHex;
import uz.netex.parser.db.table.LogProtocolHex;

public class DBLogProtocolHexHandler implements Runnable {

    private Logger log = Logger.getLogger(DBLogProtocolHexHandler.class);
    private LinkedBlockingQueue<LogProtocolHex> queueList = new LinkedBlockingQueue<>();
    private boolean canWork;
    /**
     * Lazily created by getInstance; the synchronized method keeps two threads from building
     * separate queues.
     */
    private static DBLogProtocolHexHandler instance;

    private DBLogProtocolHexHandler() {
        this.queueList = new LinkedBlockingQueue<>();
        this.canWork = true;
    }

    public static synchronized DBLogProtocolHexHandler getInstance() {
        if (instance == null) {
            instance = new DBLogProtocolHexHandler();
        }
        return instance;
    }

    public void handle(LogProtocolHex logProtocolHex) throws InterruptedException {
        if (this.queueList == null) {
            this.queueList = new LinkedBlockingQueue<>();
        }
        // put on an unbounded queue does not wait for space, so producers are not held up by slow
        // database writes.
        this.queueList.put(logProtocolHex);
    }

    @Override
    public void run() {
        DBLogProtocolHex dbLogProtocolHex = DBLogProtocolHex.getInstance();
        while (canWork) {
            try {
                // Blocks until a record arrives; if interrupted, the error is logged and the loop
                // goes back to waiting.
                LogProtocolHex logProtocolHex = queueList.take();
                dbLogProtocolHex.add(logProtocolHex);
            } catch (InterruptedException ex) {
                log.error(ex);
            }
        }
    }

    public int getQueueCount() {
        if (queueList != null) {
            return this.queueList.size();
        }
        // -1 marks the case of no queue, which differs from an empty queue's 0.
        return -1;
    }

}
