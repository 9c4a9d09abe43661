package uz.netex.uzgps.protocols.teltonika.fm1100;

import uz.netex.uzgps.protocols.teltonika.TeltonikaServer;

/**
 * Teltonika server for FM1100 units, port 4011 unless set otherwise.
 */
public class Fm1100Server extends TeltonikaServer {

    public Fm1100Server() {
        super(4011);
    }

    /**
     * Typed to IFm1100Receiver so that an FM1100 server cannot be given another model's receiver.
     */
    public void setiFm1100Receiver(IFm1100Receiver iFm1100Receiver) {
        setReceiver(iFm1100Receiver);
    }
}
