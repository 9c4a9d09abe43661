/*
 * Sends one emulated record to a server over a new TCP connection. setParams and setSendDataType
 * must be called before the object runs on a thread. run calls StartIt, which sleeps in 3-second
 * steps until the start time, connects and sends the IMEI bytes. It then reads the reply and, only
 * if the first byte is 0x01, sends the GPS packet before closing the socket. run logs any
 * exception from StartIt, which ends the thread.
 */
package uz.netex.emulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class SmartClient implements Runnable {

	private static final Logger log = Logger.getLogger(SmartClient.class);
	
	private SendDataType sendDataType = null;
	private Long timestamp = null;
	/**
	 * Assigned by StartIt; until then sendMsg returns 0 and receiveMsg returns null.
	 */
	public Socket socket = null;
	String ipAddress = "";
	int portNumber = 0;
	long setTime = 0;

	public SmartClient() {
	}

	/**
	 * Reads one chunk of at most 1024 bytes and maps each byte to a char; at end of stream read
	 * returns -1, the loop is skipped and the result is empty.
	 */
	public String receiveMsg() throws IOException{
		if(log.isDebugEnabled())
			log.debug("receive msg from server......");
		if(socket==null)
			return null;
		InputStream in = this.socket.getInputStream();
		byte[] b = new byte[1024];
		String msg = "";
		int data_size = in.read(b);
		if(log.isDebugEnabled()) 
			log.debug("b leng = {}" + data_size);
		if(log.isDebugEnabled()) 
			log.debug("b  = " + b[0]);
		 for(int i=0;i<data_size;i++){
			 if(log.isDebugEnabled()) log.debug(b[i]);
			 msg += String.valueOf((char)b[i]);
		 }
		if(log.isDebugEnabled()) log.debug("receive msg from server End......");
		
		return msg;
	}

	/**
	 * Returns the number of bytes written, or 0 when no socket has been opened yet.
	 */
	public int sendMsg(byte[] b) throws IOException {
		OutputStream out;
		if(socket==null)
			return 0;
		out = this.socket.getOutputStream();
		if (out != null) {
			out.write(b);
			return b.length;
		}else {
			return 0;
		}
	}

	public void close() throws IOException{
		this.socket.close();
	}
	
	/**
	 * Takes two hex digits per byte: "0f3a" gives {0x0f, 0x3a}, "ff" wraps to -1, and an odd
	 * trailing digit is dropped.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    byte[] b = new byte[s.length() / 2];
	    for (int i = 0; i < b.length; i++) {
	      int index = i * 2;
	      int v = Integer.parseInt(s.substring(index, index + 2), 16);
	      b[i] = (byte) v;
	    }
	    return b;
	}
	
	/**
	 * Returns 1 if interrupted while waiting for setTime, otherwise 0; connection and write
	 * failures propagate as IOException.
	 */
	public int StartIt(String ipAddress, int portNumber, long setTime) throws IOException{
		String hexData="";
		byte[] buffer ;
		Calendar c = new GregorianCalendar();
	    long cur_time = c.getTimeInMillis();
		int time = 3000;
		// wait until the scheduled start time is reached
	    while(cur_time < setTime)
	    {
	    	try {
	    		Thread.sleep(time);
	    		c = new GregorianCalendar();
	    	    cur_time = c.getTimeInMillis();
	    	} catch (InterruptedException ex) {
	    		log.error("thread " + Thread.currentThread().getName() + " error at "+cur_time);
	    		return 1;
	    	}
	    }
	    // A new connection per call; close() expects socket to be set here.
	    socket = new Socket(ipAddress, portNumber);
	    try {
			hexData = this.sendDataType.getImei();
			buffer = hexStringToByteArray(hexData);
			this.sendMsg(buffer);
		
			InputStream in = socket.getInputStream();
			byte[] b = new byte[1024];
			// Only the first reply byte is checked; if the read gets nothing, b[0] stays 0 and no
			// packet is sent.
			in.read(b);
			// server accepted the IMEI
			if(b[0] == 0x01){
	        	hexData = this.sendDataType.getGps_data();
	        	// The suffix is appended after the full encoded packet, so it is sent but not
	        	// counted in the length field that encode wrote.
	        	hexData = hexData + "00008612";
	        	buffer = hexStringToByteArray(hexData);
				if(log.isDebugEnabled())
					log.debug(Thread.currentThread().getName() + "size of bytes: " + buffer.length);
	            sendMsg(buffer);
	        }
	    } finally {
	        close();
	    }
        if(log.isDebugEnabled())
	    	log.debug(Thread.currentThread().getName() + "close connection......");
        return 0;
	}
	
	public void setParams(String ip,int port, long time){
		this.ipAddress = ip;
		this.portNumber = port;
		this.setTime = time;
	}
	
	@Override
	public void run() {
		try{
			StartIt(this.ipAddress, this.portNumber, this.setTime);
		 } catch (Exception e2) {
	 		  log.error("thread " + Thread.currentThread().getName() + " error at run");
	 		  e2.printStackTrace();
		 }
	}

	public SendDataType getSendDataType() {
		return sendDataType;
	}

	public void setSendDataType(SendDataType sendDataType) {
		this.sendDataType = sendDataType;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
}
