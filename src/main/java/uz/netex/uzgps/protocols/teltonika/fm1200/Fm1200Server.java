package uz.netex.uzgps.protocols.teltonika.fm1200;

import uz.netex.uzgps.protocols.teltonika.TeltonikaServer;

/**
 * Teltonika server for FM1200 units, port 4012 unless set otherwise.
 */
public class Fm1200Server extends TeltonikaServer {

    public Fm1200Server() {
        super(4012);
    }

    /**
     * Typed to IFm1200Receiver so that an FM1200 server cannot be given another model's receiver.
     */
    public void setiFm1200Receiver(IFm1200Receiver iFm1200Receiver) {
        setReceiver(iFm1200Receiver);
    }
}
