/*
 * Replays stored test points as tracker traffic. doWork loads the points from DBTester, walks them
 * forward, reloads them and walks them backward, in a loop, sleeping wait_time milliseconds before
 * each point. encode turns each point into a SendDataType that holds a hex IMEI login and a hex
 * packet. Each SendDataType goes to a new SmartClient running on its own thread, so sends overlap
 * while the loop goes on. setCanWork(false) ends the loops at their next check.
 */
package uz.netex.emulator;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.database.DBTester;

public class Emulator extends Thread {

	private static final Logger log = Logger.getLogger(Emulator.class);
	
	/**
	 * Pause in milliseconds before each point is sent; with the default 1000, a list of 50 points
	 * takes about 50 seconds per pass.
	 */
	private int wait_time = 1000;
	private boolean canWork = true;
	private String ip = "localhost";
	private int port = 7990;

	@Override
	public void run() {
			try {
				doWork();
			} catch (IOException ex){
			} catch (InterruptedException ex){
			}
	}
	
        @SuppressWarnings("static-access")
	public void doWork() throws IOException, InterruptedException {
		SendDataType sendDataType;
		List<TestPoint> test_points = null;
		SmartClient sClient = null;
	    // Taken once, before any send, and passed to every SmartClient as its start time; it is
	    // already past when the clients run, so their wait loop is not entered.
	    Calendar c = new GregorianCalendar();
	    long cur_time = c.getTimeInMillis();
	    if(log.isDebugEnabled())
	    	log.debug("time:"+cur_time);
		
		int length = 0;
		TestPoint point;
			DBTester dbt = DBTester.getInstance();
			test_points = dbt.getPoints();
		
		// With no points from DBTester, both loops are skipped and the method only sleeps two
		// seconds before returning.
		if(test_points != null){
			length = test_points.size();
			while(canWork){
				// forward pass over the points
				for (int i=0;i<length && canWork;i++) {
					point = test_points.get(i);
					// The list index becomes the packet's angle field, so the forward pass sends
					// angles 0, 1, 2 and so on.
					point.setAngle((short)i);
					Thread t = Thread.currentThread() ;
                                        // sleep is static, so this pauses the emulator's own
                                        // thread.
                                        t.sleep(wait_time);
					sendDataType = encode(point);
					// A new client for each point opens and closes its own socket on a separate
					// thread, so a slow server does not hold up this loop.
					sClient = new SmartClient();
					sClient.setParams(ip, port, cur_time);
					sClient.setSendDataType(sendDataType);
					sClient.setTimestamp(point.getTimestamp());
					Thread t0 = new Thread(sClient);
					t0.start();
				}
					// Reloading picks up points changed during the forward pass; the backward pass
					// runs over this new list, from its last index down to index 1.
					test_points = dbt.getPoints();
				
				length = test_points.size();
				// backward pass over the reloaded points
				for (int i=length-1;i>0 && canWork;i--) {
					point = test_points.get(i);
					point.setAngle((short)i);
					Thread t = Thread.currentThread() ;
                                        t.sleep(wait_time);
					sendDataType = encode(point);
					sClient = new SmartClient();
					sClient.setParams(ip, port, cur_time);
					sClient.setSendDataType(sendDataType);
					sClient.setTimestamp(point.getTimestamp());
					Thread t0 = new Thread(sClient);
					t0.start();
				}
			}
		}
		
		Thread t = Thread.currentThread() ;
                t.sleep(2000);
	}
	
	/**
	 * Builds the payload as one hex string, each field left-padded with zeros to a fixed width of
	 * two hex digits per byte.
	 */
	private static SendDataType encode(TestPoint testPoint){
		
		SendDataType sendDataType = new SendDataType();
		String imei = testPoint.getImei();
		// Login frame: "000", the IMEI length in hex, then the IMEI's bytes in hex; a 15-character
		// IMEI gives "000f" followed by 30 hex digits.
		sendDataType.setImei("000" + Integer.toHexString(imei.length()) + Emulator.stringToHexString(imei));
		String gps_data = "";
		
		//8 Codec - Magic byte specifying data packet message format according to
		          //Codec 8 Protocol.
		gps_data = gps_data + "08";
		
		//01 - Number of data
		gps_data = gps_data + "01";
		
    	// The record's timestamp is the time of encoding, not the point's stored timestamp, which
    	// goes only to SmartClient.setTimestamp.
    	Calendar c = new GregorianCalendar();
	    long timestamp = c.getTimeInMillis();
	    String tmp = Long.toHexString(timestamp);
	    while (tmp.length() < 16)
	    	tmp = "0" + tmp;
		
		// timestamp in milliseconds
		gps_data = gps_data + tmp;
		
		//0 - Priority 0x00 (0), 0x01 (1), 0x02 (2)
		gps_data = gps_data + "00";
		
		// longitude
		tmp = Integer.toHexString((int)(testPoint.getLongitude() * 10000000));
    	// Degrees are scaled by 10^7 and truncated to int; 1.5 degrees gives 15000000, hex e4e1c0,
    	// padded to 00e4e1c0.
    	while (tmp.length() < 8)
    		tmp = "0" + tmp;
		gps_data = gps_data + tmp;
		
		// latitude
		tmp = Integer.toHexString((int)(testPoint.getLatitude() * 10000000));
    	while (tmp.length() < 8)
    		tmp = "0" + tmp;
		gps_data = gps_data + tmp;
		
		// altitude (short)
		tmp = Integer.toHexString(testPoint.getAltitude());
    	while (tmp.length() < 4)
    		tmp = "0" + tmp;
		gps_data = gps_data + tmp;
		
		// angle (short)
		tmp = Integer.toHexString(testPoint.getAngle());
    	while (tmp.length() < 4)
    		tmp = "0" + tmp;
		gps_data = gps_data + tmp;
		
		// satellites (byte)
		tmp = Integer.toHexString(testPoint.getSatellites());
    	while (tmp.length() < 2)
    		tmp = "0" + tmp;
		gps_data = gps_data + tmp;
		
		// speed (short)
		tmp = Integer.toHexString(testPoint.getSpeed());
    	while (tmp.length() < 4)
    		tmp = "0" + tmp;
		gps_data = gps_data + tmp;
		
		String ioData = "0004030101150316030001460000015d0001000113fc17610b000f14ffe0209cc580006e00c00500010004030101150316010001460000015e0000000113fc284945000f150f00209cd200009501080400000004030101150016030001460000015d0000000113fc267c5b000f150a50209cccc0009300680400000004030101150016030001460000015b0004";
		gps_data = gps_data + ioData;
		
		// Codec 8 closes the data with the record count again, so this must stay equal to the "01"
		// written after the codec byte.
		gps_data = gps_data + "01";
		// prefix with zero preamble and data length in bytes
		tmp = Integer.toHexString(gps_data.length()/2);
    	while (tmp.length() < 8)
    		tmp = "0" + tmp;
		gps_data = "00000000" + tmp + gps_data;
		gps_data = gps_data + "00000000";
		sendDataType.setGps_data(gps_data);
		return sendDataType;
	}
	
	/**
	 * Hex-encodes the string's bytes in the platform default charset, upper case, high nibble
	 * first; "35" gives bytes 0x33 0x35 and so "3335".
	 */
	private static String stringToHexString(String in) {
        final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
        byte[] buf = in.getBytes();
        StringBuilder sb = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            sb.append(HEX_CHARS[(buf[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[buf[i] & 0x0f]);
        }
        return sb.toString();
    }

	public int getPort() {
		return port;
	}

	public int getWait_time() {
		return wait_time;
	}

	public void setWait_time(int waitTime) {
		wait_time = waitTime;
	}

	public boolean isCanWork() {
		return canWork;
	}

	public void setCanWork(boolean canWork) {
		this.canWork = canWork;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
}
