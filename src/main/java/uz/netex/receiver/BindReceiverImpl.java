/*
 * Connects SMPP session events to the shared SmppClient. A disconnection marks its link as down,
 * and a bind response with a zero command status marks it as up. Unbind and enquire-link events
 * are received but do nothing.
 */
package uz.netex.receiver;

import com.apus.bean.smpp.BindResponse;
import com.apus.bean.smpp.EnquireLinkRequest;
import com.apus.bean.smpp.EnquireLinkResponse;
import com.apus.bean.smpp.UnbindRequest;
import com.apus.bean.smpp.UnbindResponse;

import org.apache.log4j.Logger;

import uz.netex.client.SmppClient;
import com.apus.client.interfaces.smpp.BindReceiver;

public class BindReceiverImpl implements BindReceiver {

  private static final Logger log = Logger.getLogger(BindReceiverImpl.class);
  private final SmppClient smppClient;

  public BindReceiverImpl(SmppClient smppClient) {
    this.smppClient = smppClient;
  }

  public void onDisconnection() {
    log.warn("Ops, disconnected SMPP connection with SMSC");
    // 0 - disconnected
    smppClient.setState(SmppClient.LINK_DOWN);
  }

  public void onBindResponseReceive(BindResponse bindResponse) {
    // Zero is the SMPP success status, ESME_ROK. Any non-zero status leaves the client's state as
    // it was, so a rejected bind never reports the link as up.
    if (bindResponse.getCommandStatus() == 0x00000000) {
      // 1 - bound
      smppClient.setState(SmppClient.LINK_UP);
    }
  }

  public void onUnbindReceive(UnbindRequest unbindRequest) {
  }

  public void onUnbindResponseReceive(UnbindResponse unbindResponse) {
  }

  public void onEnquireLinkReceive(EnquireLinkRequest enquireLinkRequest) {
  }

  public void onEnquireLinkResponseReceive(EnquireLinkResponse enquireLinkResponse) {
  }

}
