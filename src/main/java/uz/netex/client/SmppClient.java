/*
 * Wraps one SMPP account. run builds an SmppManager from the account and the two receivers, then
 * connects. setState reacts to link changes: on LINK_DOWN it reconnects, and on any other value it
 * starts the CoreSmsIn worker. The receivers must be added before run, because run passes the
 * current field values to the manager only once. Location listeners are not kept here but are
 * handed to the shared EventManager.
 */
package uz.netex.client;

import com.apus.client.SmppAccount;
import com.apus.client.SmppManager;
import com.apus.client.interfaces.smpp.BindReceiver;
import com.apus.client.interfaces.smpp.SmppReceiver;
import com.apus.client.interfaces.smpp.impl.SmppSender;
import com.apus.exceptions.NotConnectedException;

import org.apache.log4j.Logger;

import uz.netex.core.helper.CoreSmsIn;
import uz.netex.event.EventManager;
import uz.netex.helper.Trace;
import uz.netex.observer.LocationListener;
import uz.netex.observer.LocationObserver;

public class SmppClient implements LocationObserver, Runnable {

    public static final int LINK_DOWN = 0;
    public static final int LINK_UP = 1;
    private static final Logger log = Logger.getLogger(SmppClient.class);
    private final SmppAccount smppAccount;
    private SmppManager smppManager;
    private BindReceiver bindReceiver;
    private SmppReceiver smppReceiver;
    /**
     * Volatile, so getState on another thread sees the latest value written by setState.
     */
    private volatile int state = LINK_DOWN;

    public SmppClient(SmppAccount smppAccount) {
        this.smppAccount = smppAccount;
    }

    public void addBindReceiver(BindReceiver bindReceiver) {
        this.bindReceiver = bindReceiver;
    }

    public void addSmppReceiver(SmppReceiver smppReceiver) {
        this.smppReceiver = smppReceiver;
    }

    public int getState() {
        return state;
    }

    @Override
    public void run() {
        log.info("SmppClient run");

        try {
            smppManager = new SmppManager();
            smppManager.setAccount(smppAccount);
            smppManager.addBindReceiver(bindReceiver);
            smppManager.addSmppReceiver(smppReceiver);

            // Any failure here, connect included, is only logged. smppManager stays assigned, so
            // setState can later retry connect on the same manager.
            smppManager.connect();
        } catch (Exception ex) {
            log.error(Trace.getStackTrace(ex));
        }
    }

    /**
     * LINK_DOWN reconnects at once. On failure it waits 60 seconds and tries again, so a long
     * outage keeps this thread busy until a connect succeeds or the thread is interrupted.
     */
    public void setState(int state) {
        this.state = state;
        if (this.state == LINK_DOWN) {
            while (true) {
                try {
                    log.info("connecting to the SMSC...");
                    smppManager.connect();
                    break;
                } catch (Exception ex) {
                    log.error("reconnect request to SMSC FAILED");
                    log.error(Trace.getStackTrace(ex));
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException ex1) {
                        // Restores the interrupt flag and leaves the retry loop, so an interrupted
                        // thread stops reconnecting.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        } else {
            log.info("connected to the SMSC!!!");

            CoreSmsIn coreSmsIn = CoreSmsIn.getInstance();
            // A thread is started only when the shared instance reports that it is not running, so
            // a repeated LINK_UP does not launch another one while it runs.
            if (!coreSmsIn.isRunning()) {
                log.info("CoreSmsIn Star 2");
                new Thread(coreSmsIn).start();
            }
        }
    }
    
    /**
     * Goes through the manager created in run, so run has to be called first.
     */
    public SmppSender getSmppSender() throws NotConnectedException {
        return smppManager.getSmppSender();
    }

    @Override
    public void addLocationListener(LocationListener listener) {
        EventManager.getInstance().addLocationListener(listener);
    }

    @Override
    public void removeLocationListener(LocationListener listener) {
        EventManager.getInstance().removeLocationListener(listener);
    }
}
