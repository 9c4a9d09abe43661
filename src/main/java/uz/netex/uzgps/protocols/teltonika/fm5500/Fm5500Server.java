package uz.netex.uzgps.protocols.teltonika.fm5500;

import uz.netex.uzgps.protocols.teltonika.TeltonikaServer;

/**
 * Teltonika server for FM5500 units, port 4055 unless set otherwise.
 */
public class Fm5500Server extends TeltonikaServer {

    public Fm5500Server() {
        super(4055);
    }

    /**
     * Typed to IFm5500Receiver so that an FM5500 server cannot be given another model's receiver.
     */
    public void setiFm5500Receiver(IFm5500Receiver iFm5500Receiver) {
        setReceiver(iFm5500Receiver);
    }
}
