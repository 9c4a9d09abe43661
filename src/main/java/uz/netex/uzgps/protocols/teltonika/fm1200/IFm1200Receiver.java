package uz.netex.uzgps.protocols.teltonika.fm1200;

import uz.netex.uzgps.protocols.teltonika.ITeltonikaReceiver;

/**
 * Receiver of the AVL packets of FM1200 units.
 */
public interface IFm1200Receiver extends ITeltonikaReceiver {
}
