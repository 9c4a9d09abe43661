package uz.netex.uzgps.protocols.teltonika.fm5500;

import uz.netex.uzgps.protocols.teltonika.ITeltonikaReceiver;

/**
 * Receiver of the AVL packets of FM5500 units.
 */
public interface IFm5500Receiver extends ITeltonikaReceiver {
}
