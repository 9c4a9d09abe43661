/*
 * Sends outgoing SMS messages from a worker thread and records each one in the database.
 * handleSmsOut queues a message once run has begun. run takes the message, normalises its
 * destination, and sends it through the SMPP sender of the configured SmppClient with the
 * configured source address. It then saves the message through DBSmsc with status "A", timestamps
 * and the sequence number the send returned. setSmppClient and setSourceAddress must be called
 * before messages arrive; init loads stored messages into an id map for getSmsOut.
 */
package uz.netex.core.helper;

import com.apus.exceptions.NotConnectedException;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import uz.netex.client.SmppClient;
import uz.netex.database.helpers.DBSmsc;
import uz.netex.dbtables.SmsOut;

public class CoreSmsOut implements Runnable {
    private final Logger log = Logger.getLogger(CoreSmsOut.class);
    private static CoreSmsOut instance;

    private List<SmsOut> smsOutList = null;
    private boolean canWork;
    /**
     * Volatile so that handleSmsOut, called on other threads, sees the flag once the worker thread
     * sets it.
     */
    private volatile boolean started;

    private SmppClient smppClient = null;

    private Map<Long, SmsOut> smsOutMap = null;
    private LinkedBlockingQueue<SmsOut> linkedBlockingQueueSmsOut = new LinkedBlockingQueue<>();
    private String sourceAddress = null;

    private CoreSmsOut() {
        canWork = true;
        started = false;
        linkedBlockingQueueSmsOut = new LinkedBlockingQueue<>();
        init();
    }

    public static synchronized CoreSmsOut getInstance() {
        if (instance == null) {
            instance = new CoreSmsOut();
        }
        return instance;
    }

    public synchronized void init() {
        smsOutList = DBSmsc.getInstance().getSmsOutList(0L, null);
        smsOutMap = new HashMap<>();
        for (SmsOut smsOut : smsOutList) {
            if (smsOut != null && smsOut.getId() != null) {
                putSmsOutMap(smsOut);
            }
        }
    }

    public SmsOut getSmsOut(Long id) {
        if (id != null) {
            if (smsOutMap != null && smsOutMap.containsKey(id)) {
                return smsOutMap.get(id);
            }
        }
        return null;
    }

    private void putSmsOutMap(SmsOut smsOut) {
        if (smsOut != null) {
            if (smsOutMap == null) {
                smsOutMap = new HashMap<>();
            }
            smsOutMap.put(smsOut.getId(), smsOut);
        }
    }

    private void removeSmsOut(SmsOut smsOut) {
        if (smsOut != null) {
            if (smsOutMap != null) {
                smsOutMap.remove(smsOut.getId());
            }
            if (smsOutList.contains(smsOut)) {
                smsOutList.remove(smsOut);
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

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    @Override
    public void run() {
        log.info("CoreSmsOut start");
        // As with the inbound worker, take blocks on an empty queue, so a cleared canWork takes
        // effect only after the next message or an interrupt.
        while (canWork) {
            started = true;
            try {
                SmsOut smsOut = linkedBlockingQueueSmsOut.take();
                if (smsOut != null) {
                    Integer seqNum = null;

                    // A null destination, or one of three characters or fewer, is not sent but is
                    // still saved with a null sequence number. The length test uses the raw value,
                    // so "+1-2" passes and is then sent to "12"; only digits and dots are kept.
                    if (smsOut.getDestAddr() != null && smsOut.getDestAddr().length() > 3) {
                        smsOut.setDestAddr(clearNonNumber(smsOut.getDestAddr()));
                        smsOut.setSrcAddr(this.sourceAddress);
                        try {
                            seqNum = smppClient.getSmppSender().sendBigSM(smsOut.getSrcAddr(), smsOut.getDestAddr(), smsOut.getMessage());
                            log.info("Sms out RUN: sendBigSM: " + smsOut);
                        } catch (NotConnectedException ex) {
                            log.info("Sms out RUN: sendBigSM: ERROR");
                        }
                    }
                    // Registration and modification dates come from two separate clock reads, so
                    // they can differ by a few milliseconds.
                    smsOut.setStatus("A");
                    smsOut.setRegDate(new Timestamp(System.currentTimeMillis()));
                    smsOut.setSeqNum(seqNum);
                    smsOut.setModDate(new Timestamp(System.currentTimeMillis()));
                    DBSmsc.getInstance().saveSmsOut(smsOut);
                }
            } catch (InterruptedException ex) {
                log.info("Sms out RUN: InterruptedException ");
            } catch (RuntimeException ex) {
                log.error("Sms out RUN: message not handled", ex);
            }
        }
    }

    /**
     * Queues the message only once the sender thread has started.
     */
    public synchronized void handleSmsOut(SmsOut smsOut) {
        if (this.started) {
            try {
                log.info("handleSmsOut smsOut: " + smsOut);
                linkedBlockingQueueSmsOut.put(smsOut);
            } catch (InterruptedException ex) {
            }
        }
    }

    private String clearNonNumber(String number) {
        return number.replaceAll("[^\\d.]", "");
    }
}
