package uz.netex.uzgps.protocols.teltonika.fm1100;

import uz.netex.uzgps.protocols.teltonika.ITeltonikaReceiver;

/**
 * Receiver of the AVL packets of FM1100 units.
 */
public interface IFm1100Receiver extends ITeltonikaReceiver {
}
