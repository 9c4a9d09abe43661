/*
 * Receives SMPP callbacks and turns delivered short messages into application events.
 * onDeliverSMReceive branches on the data coding. Binary messages arrive as a hex string, are
 * decoded to bytes, and are parsed by their first byte into a LocationEntity that is posted
 * through the EventManager. Plain text messages are copied into an SmsIn record and passed to
 * CoreSmsIn. Submit responses are only logged, and failures while handling a delivery are logged
 * rather than passed back to the caller.
 */
package uz.netex.receiver;

import com.apus.bean.smpp.CancelResponse;
import com.apus.bean.smpp.DeliverRequest;
import com.apus.bean.smpp.LongMessage;
import com.apus.bean.smpp.Outbind;
import com.apus.bean.smpp.Report;
import com.apus.bean.smpp.SubmitResponse;

import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

import uz.netex.client.SmppClient;
import uz.netex.core.helper.CoreSmsIn;
import uz.netex.datatype.AVLDataArray;
import uz.netex.datatype.LocationEntity;
import uz.netex.datatype.SMSData;
import uz.netex.dbtables.SmsIn;
import uz.netex.event.EventManager;
import uz.netex.helper.Trace;
import uz.netex.observer.LocationEvent;
import uz.netex.parser.AVLDataParser;
import uz.netex.parser.SMS24DataParser;
import com.apus.client.interfaces.smpp.SmppReceiver;

public class SmppReceiverImpl implements SmppReceiver {

    private static final Logger log = Logger.getLogger(SmppReceiverImpl.class);
    private final SmppClient smppClient;

    public SmppReceiverImpl(SmppClient smppClient) {
        this.smppClient = smppClient;
    }

    @Override
    public void onConcatSmReceive(LongMessage message) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReportReceive(Report report) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onLongReportReceive(Report report) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onCancelSMResponseReceive(CancelResponse cancelResponse) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onDeliverSMReceive(DeliverRequest request) {
        log.info("onDeliverSMReceive request:" + request.toString());
        
        log.info("onDeliverSMReceive getDatacoding:" + request.getDatacoding());
        
        // Data codings 0x04 and 0x02 take this branch and 0x00 takes the text branch below; any
        // other coding is logged and otherwise ignored.
        if (request.getDatacoding() == 0x04 || request.getDatacoding() == 0x02) { //binary
            try {
                log.info("binary sms came");
                byte[] data = hexStringToByteArray(request.getMessage());

                ByteBuffer bf = ByteBuffer.wrap(data);

                // The first byte selects the parser; rewind puts the position back to zero so that
                // each parser reads the buffer from its start, including that byte.
                byte codecId = bf.get();
                bf.rewind();

                LocationEntity le = null;
                // After the AVL data array the next eight bytes are read as the IMEI, so the
                // payload has to carry them after the array or getLong throws
                // BufferUnderflowException, which the catch below logs.
                if (codecId == 0x08) {
                    le = new LocationEntity();
                    le.setType(LocationEntity.AVL_DATA_SMS);
                    AVLDataArray ada = AVLDataParser.fullParseAVLDataArray(bf);
                    le.setAvlDataArray(ada);
                    long imei = bf.getLong();
                    le.setIMEI(imei);
                }else if(codecId == 0x04) {
                    le = new LocationEntity();
                    le.setType(LocationEntity.DATA_24_SMS);
                    SMSData smsData = SMS24DataParser.parseSMSData(bf);
                    le.setSmsData(smsData);
                }
                // Codec bytes other than 0x08 and 0x04 leave le null, so no event is posted for
                // them.
                if(le != null) {
                    EventManager.getInstance().postEvent(new LocationEvent(this, le));
                }
            } catch (Exception ex) {
                log.error(Trace.getStackTrace(ex));
            }
        }
        
        if (request.getDatacoding() == 0x00) { //text sms
            try {
                // Every header field of the deliver request is copied, so the record keeps the
                // SMPP command length, id, status and sequence number alongside the text.
                SmsIn smsIn = new SmsIn();
                smsIn.setMessageId(request.getReceiptedMessageId());
                smsIn.setMessage(request.getMessage());
                smsIn.setSrcAddr(request.getSourceAddress());
                smsIn.setDestAddr(request.getDestinationAddress());
                smsIn.setDatacoding(request.getDatacoding());
                smsIn.setCmdLen(request.getCommandLength());
                smsIn.setCmdId(request.getCommandId());
                smsIn.setCmdStatus(request.getCommandStatus());
                smsIn.setSeqNum(request.getSequenceNumber());
                
                log.info("onDeliverSMReceive SmsIn:" + smsIn);
                
                // Any exception while building or handing off the message is logged.
                CoreSmsIn.getInstance().handleSmsIn(smsIn);
                
            } catch (Exception e) {
                log.error(Trace.getStackTrace(e));
            }
        }
            
    }

    @Override
    public void onSubmitSmResponseReceive(SubmitResponse response) {
        log.info("submit sm response# seq id: " + response.getSequenceNumber() + " message id: " + response.getMessageId());
    }

    @Override
    public void onOutbindReceive(Outbind outbind) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Decodes two hex digits per byte, so "08FF" becomes {8, -1}. An odd-length string drops its
     * last character, an empty one gives an empty array, a null one throws NullPointerException
     * and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            // Integer.parseInt yields 0 to 255 for each pair; the cast keeps the low eight bits,
            // so values above 127 become negative bytes.
            b[i] = (byte) v;
        }
        return b;
    }

}
