package uz.netex.uzgps.protocols.teltonika.fm4200;

import uz.netex.uzgps.protocols.teltonika.ITeltonikaReceiver;

/**
 * Receiver of the AVL packets of FM4200 units.
 */
public interface IFm4200Receiver extends ITeltonikaReceiver {
}
