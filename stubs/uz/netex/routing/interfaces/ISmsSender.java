/*
 * Plain stand-in for the separate trip-routing engine, which is not part of this code: only the
 * port uz.netex.service.SmsSenderImpl implements. Written for this project from its caller.
 */
package uz.netex.routing.interfaces;

public interface ISmsSender {

	/** Queues an outgoing SMS; 0 when it is stored, otherwise an error code. */
	int saveSmsToDb(String message, String destAddr, Long mobjectId, Long gpsUnitId);
}
