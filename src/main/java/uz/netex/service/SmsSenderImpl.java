/*
 * Saves an outgoing SMS with status "A" through DBSmsc and returns that call's error code.
 */
package uz.netex.service;

import uz.netex.common.Errors;
import uz.netex.database.helpers.DBSmsc;
import uz.netex.dbtables.SmsOut;
import uz.netex.routing.interfaces.ISmsSender;

public class SmsSenderImpl implements ISmsSender {
  @Override
  public int saveSmsToDb(String message, String destAddr, Long mobjectId, Long gpsUnitId) {
    int errorCode = 0;
    // A null or empty message is not saved and returns ERR_SMS_OUT_INSERT. The address and ids are
    // stored as given, even when null.
    if (message != null && !message.isEmpty()) {
      SmsOut smsOut = new SmsOut();
      smsOut.setMessage(message);
      smsOut.setDestAddr(destAddr);
      smsOut.setMobjectId(mobjectId);
      smsOut.setGpsUnitId(gpsUnitId);
      smsOut.setStatus("A");
      errorCode = DBSmsc.getInstance().saveSmsOut(smsOut);
    } else {
      errorCode = Errors.ERR_SMS_OUT_INSERT;
    }
    return errorCode;
  }
}
