package uz.netex.uzgps.protocols.teltonika.fm4200;

import uz.netex.uzgps.protocols.teltonika.TeltonikaServer;

/**
 * Teltonika server for FM4200 units, port 4042 unless set otherwise.
 */
public class Fm4200Server extends TeltonikaServer {

    public Fm4200Server() {
        super(4042);
    }

    /**
     * Typed to IFm4200Receiver so that an FM4200 server cannot be given another model's receiver.
     */
    public void setiFm4200Receiver(IFm4200Receiver iFm4200Receiver) {
        setReceiver(iFm4200Receiver);
    }
}
