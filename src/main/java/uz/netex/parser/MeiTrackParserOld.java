/*
 * Reads MeiTrack lines from the stream and matches each whole line against one pattern that covers
 * both the header and the position fields. It forwards the fix as a single-point track list to
 * DBHandler and then GPSUnitMap. Time is rebuilt in UTC from two-digit fields, and the unit is
 * found by IMEI. toGPSTrackPointList then looks the unit up again to attach staff through its
 * mobject. A line that doesn't match, or an IMEI without a unit, ends the loop.
 */
package uz.netex.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.database.DBHandler;
import uz.netex.datatype.AVLData;
import uz.netex.datatype.AVLDataArray;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.LocationEntity;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.Staff;

public class MeiTrackParserOld {
	private static final Logger log = Logger.getLogger(MeiTrackParserOld.class);

    private final int imeiSize;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    /**
     * Anchored on "$$" and used with matches(), so the whole line must fit; the trailing (.*)
     * group takes everything after the mileage.
     */
    private static final Pattern pattern = Pattern.compile("\\$\\$(.)(\\d+),(\\d+),([0-9a-fA-F]{3}),(\\d+),(-?\\d+\\.\\d+),(-?\\d+\\.\\d+),(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2}),([AV]),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+\\.?\\d*),(-?\\d+),(\\d+),(.*)");
    
    public MeiTrackParserOld(InputStream inputStream, OutputStream outputStream) {
    	imeiSize = 0;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    
    public void parse(){
    	if(log.isDebugEnabled()) log.debug("Inside MeiTrackParser parse");
    	
        int errorNum=0;
	 
        //***************Parse the data*******************//
    	
       while (errorNum == 0) {
    	   	
    	   	String dataStr = readLine();
    	   		    	   	
    	   	Matcher parser = pattern.matcher(dataStr);
       			
			/* Groups:
			 * 
			 * 1-packageflag
	    		 2-Length
	    		 3-IMEI
	    		 4-CMD
	    		 5-Code
	    		 6-latitude
	    		 7-Longitude
	    		 8-Year
	    		 9-Month
	    		 10-Day
	    		 11-Hour
	    		 12-Minute
	    		 13-Second
				 14-Z
				 15-N 
				 16-G
				 17-Speed
				 18-Heading
				 19-HDOP
				 20-Altitude
				 21-Mileage */

			if (!parser.matches()){
				errorNum=1;
				log.error("MeiTrack : Tracker data incorrect");
			}
			
			if (errorNum==0){
		    	if(log.isDebugEnabled()) log.debug("MeiTrack : parser="+parser);
		    	
		    	GPSElement gpsElement  = new GPSElement();
		    	
	    		String imei = parser.group(3);
	    		// A value too large for its type, such as a satellite count above 127, throws a
	    		// NumberFormatException that is not caught here and leaves parse().
	    		gpsElement.setLatitude( Double.parseDouble(parser.group(6)));
	        	gpsElement.setLongitude(Double.parseDouble(parser.group(7)));
	        	gpsElement.setAltitude(Short.parseShort(parser.group(20)));
	        	gpsElement.setAngle(Short.parseShort(parser.group(18)));
	    		gpsElement.setSatellites(Byte.parseByte(parser.group(15)));
	        	gpsElement.setSpeed(Short.parseShort(parser.group(17)));								
		        	        		   	
		    	// clear() resets every field, so milliseconds are zero and nothing from the
		    	// current time carries over before the parsed fields are set.
		    	Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		    	time.clear();
		    	// The two-digit year is taken as 20xx, so "07" becomes 2007.
		    	time.set(Calendar.YEAR, 2000 + Integer.valueOf(parser.group(8)));
		    	// Calendar months start at 0, so month "03" becomes 2.
		    	time.set(Calendar.MONTH, Integer.valueOf(parser.group(9))-1);
		    	time.set(Calendar.DAY_OF_MONTH, Integer.valueOf(parser.group(10)));
		    	time.set(Calendar.HOUR, Integer.valueOf(parser.group(11)));
		    	time.set(Calendar.MINUTE, Integer.valueOf(parser.group(12)));
		    	time.set(Calendar.SECOND, Integer.valueOf(parser.group(13)));
		    	    		
		    	gpsElement.setTimestamp(time.getTimeInMillis());
		    		    	    	
		    	// An IMEI with no unit leaves unitId at 0, sets errorNum 3 and ends the loop.
		    	GpsUnitBig gpsUnitLocal = CoreGpsUnitBig.getInstance().getByImei(imei);
	    		
	    		long unitId = 0;
	    		if (gpsUnitLocal != null)
	    			unitId = gpsUnitLocal.getId();
	    		
	    		if (unitId==0){
	    			errorNum = 3;
	    		}
	    		
	    		//save point
	    		if (errorNum == 0) {
		    		// An InterruptedException from saving is only logged; errorNum stays 0 and the
		    		// next line is read.
		    		try {
						LocationEntity le = new LocationEntity();	
						le.setIMEI(Long.parseLong(imei));
						le.setType(LocationEntity.AVL_DATA_TCP);
						le.setGpsUnitId(unitId);
										
						AVLData avlData = new AVLData();
						avlData.setGpsElement(gpsElement);

						AVLDataArray ada = new AVLDataArray();

						ada.setNumberOfData((byte)1);

						AVLData[] avlDataArray = new AVLData[1];
						avlDataArray[0] = avlData;

						ada.setAvlData(avlDataArray);
						le.setAvlDataArray(ada);
					
						GPSTrackPointList gpsTrackPointList = toGPSTrackPointList(avlData, imei);
		            
						DBHandler.getInstance().handleGPSTrackPointList(gpsTrackPointList);
						GPSUnitMap.getInstance().handleGPSTrackPoint(gpsTrackPointList);
					} catch (InterruptedException ex) {
						log.error("Error Saving DB in MeiTrack");            
					}
	    		}
			}	
       }
    }
     
    // Reads one line and cuts it to the length declared in the packet header.
    private String readLine() {
        int reads = 0;
        int reads_old = 0;
        String dataStr = "";

        // Reads byte by byte until end of stream, a read error, LF, or the byte after a CR. The CR
        // is kept, LF is not, and the byte after a CR is dropped; the length trim removes a
        // trailing CR.
        do {
            try {
                reads_old = reads;
                reads = inputStream.read();
                if (reads != -1 && reads_old != 13 && reads != 10) {
                    dataStr += (char) reads;
                }
            } catch (IOException ex) {
                reads = -1;
            }
        } while (reads != -1 && reads_old != 13 && reads != 10);
       
        if (!dataStr.startsWith("$$")) {
            if (dataStr.startsWith("$")) {
                dataStr = '$' + dataStr;
            } else {
                dataStr = "$$" + dataStr;
            }
        }
        if(log.isDebugEnabled()) log.debug("dataStr:"+dataStr+":"+dataStr.length());  
        
        if (dataStr.length() >= 6) {
            // The three characters after "$$" and the flag are the length: "125" keeps the first
            // 129 characters. A value that doesn't parse is logged and the line is left as read.
            String lenStr= (String) dataStr.subSequence(3, 6);
            try {
                int len = Integer.parseInt(lenStr);
                if (len >= 0 && len + 4 <= dataStr.length()) {
                    dataStr= (String) dataStr.subSequence(0, len+4);
                }
            } catch (NumberFormatException e) {
                log.error("MeiTrack : incorrect packet length "+lenStr);
            }
        }
		
		return dataStr;
    }
	
	
	/**
	 * Builds a one-point list for imei by looking the unit and its mobject up again by IMEI; when
	 * either is missing its id stays 0 and the staff lookup runs with mobject 0.
	 */
	private GPSTrackPointList toGPSTrackPointList(AVLData avlData, String imei) {
		GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
		gpsTrackPointList.setImei(imei);
		
		GPSElement gpsElement = avlData.getGpsElement();		
		avlData.getIoElement();
		
		GPSTrackPoint gpsTrackPoint = new GPSTrackPoint();
		gpsTrackPoint.setGpsElement(gpsElement);
		
		Long unitId = 0L;
		Long mobjectId = 0L;
		GpsUnitBig gpsUnitBig = CoreGpsUnitBig.getInstance().getByImei(gpsTrackPointList.getImei());
		MobjectBig mobjectBig = null;
		if (gpsUnitBig != null) {
			unitId = gpsUnitBig.getId();
			mobjectBig = CoreMobjectBig.getInstance().getByUnitId(unitId);
			if (mobjectBig != null)
				mobjectId = mobjectBig.getId();
		}
		gpsTrackPoint.setGpsUnitId(unitId);
		
		// Staff is matched by mobject and by the fix's date.
		Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, gpsElement.getDate());
		if (staff != null) {
			gpsTrackPoint.setStaffId(staff.getId());
			gpsTrackPoint.setStaff(staff);
		}
				
		// Every point built here gets -1 in movement, online and dat.
		gpsTrackPoint.setMovement((byte)-1);
		gpsTrackPoint.setMovement((byte)-1);
		gpsTrackPoint.setOnline((byte)-1);
		gpsTrackPoint.setDat((byte)-1);
				
		gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);
		
		return gpsTrackPointList;
	}
}
