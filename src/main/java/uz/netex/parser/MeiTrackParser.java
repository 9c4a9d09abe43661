/*
 * Reads MeiTrack text packets line by line from the input stream and splits each into header
 * fields. For AAA position reports it turns the fields into a track point, which it stores through
 * DBHandler and pushes to GPSUnitMap. readLine frames and trims each line, and the header pattern
 * fills the shared meiTrackData. cmdAAA adds the position fields, and parse looks up the unit by
 * IMEI before building the point. The loop keeps reading until a line fails to match, the unit is
 * blocked or unknown, or building or saving a point throws, so one bad packet ends the session.
 */
package uz.netex.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.database.DBHandler;
import uz.netex.database.DBSelector;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.IOData;
import uz.netex.datatype.MobjectBig;
import uz.netex.dbtables.Staff;
import uz.netex.parser.data.MeiTrackData;

/**
 * Parser for MeiTrack text packets ($$&lt;flag&gt;&lt;length&gt;,&lt;imei&gt;,&lt;command&gt;,...).
 */
public class MeiTrackParser {
	private static final Logger log = Logger.getLogger(MeiTrackParser.class);

	private final InputStream inputStream;
	private final OutputStream outputStream;
	/**
	 * One instance is reused for every line, so fields set by an earlier AAA line stay until they
	 * are overwritten; saving is therefore gated on aaaParsed rather than on the fields being
	 * present.
	 */
	private MeiTrackData meiTrackData = new MeiTrackData();
	/**
	 * Group 1 is the single character just before the length digits, 2 the length, 3 the IMEI, 4 a
	 * three-hex-digit command and 5 the rest. Because find() is used, on "$$A25,..." the match
	 * starts at A, since neither leading $ is followed by a digit.
	 */
	public static final Pattern pattern = Pattern.compile("(.)(\\d+),(\\d+),([0-9a-fA-F]{3}),(.*)");
	/**
	 * Seventeen groups for the AAA body after the command: cmdAAA stores groups 1 to 16, group 4
	 * is the twelve-digit time, group 5 is A or V, group 10 is the HDOP with an optional fraction,
	 * and group 17 takes whatever follows.
	 */
	public static final Pattern patternAAA = Pattern.compile("(\\d+),(-?\\d+\\.\\d+),(-?\\d+\\.\\d+),(\\d{12}),([AV]),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+\\.?\\d*),(-?\\d+),(\\d+),(\\d+),([0-9a-zA-Z\\|]*),([0-9a-zA-Z]*),([0-9a-zA-Z\\|]*),(.*)");

	public MeiTrackParser(InputStream inputStream, OutputStream outputStream) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}


	public void parse(){
		if(log.isDebugEnabled()) log.debug("Inside MeiTrackParser parse");

		// 0 keeps the loop running; 1 marks a bad line or a failed point, 3 an unknown IMEI and 6
		// a blocked unit, and any nonzero value ends parse().
		int errorNum=0;

		//***************Parse the data*******************//    
		while (errorNum == 0) {

			// At end of stream readLine returns just "$$", which fails the header pattern and
			// stops the loop.
			String dataStr = readLine();
			meiTrackData.setFullTrackString(dataStr);	

			Matcher matcher = pattern.matcher(dataStr);		
			log.debug("data"+dataStr);
			log.debug("matcher"+matcher);
			boolean matcherFind = matcher.find();
			log.debug("matcher.find()"+matcherFind);
			if (matcherFind) {
				log.debug("matcher.group()"+matcher.group());
				log.debug("matcher.group()"+matcher.group());
				log.debug("matcher.group()"+matcher.group());
				log.debug("matcher.groupCount()"+matcher.groupCount());
				int cou = matcher.groupCount();
				for(int k=0;k<=cou;k++) log.debug("matcher.group("+k+")"+matcher.group(k));
			}



			if (!matcherFind){
				errorNum=1;
				log.error("MeiTrack : Tracker data incorrect");
			}

			if (errorNum==0){
				if(log.isDebugEnabled()) log.debug("MeiTrack : parser="+matcher);

				// packet header
				meiTrackData.setPackageFlag(matcher.group(1));
				meiTrackData.setLength(matcher.group(2));
				meiTrackData.setImei(matcher.group(3));				
				meiTrackData.setCommand(matcher.group(4));
				String restGroupData = matcher.group(5);

				// Stays false for other commands and for AAA bodies that don't match patternAAA,
				// so such lines are read and their unit checked but no point is saved.
				boolean aaaParsed = false;
				if (meiTrackData.getCommand().equalsIgnoreCase("AAA")){					
					aaaParsed = cmdAAA(restGroupData);
				}

				log.debug("meiTrackData:"+meiTrackData);

				// Get Unit or return error
				String imei = meiTrackData.getImei();		
				long unitId = 0;	
				GpsUnitBig gpsUnitLocal = null;
				try {		
					// A unit whose block value is set and differs from "A" is journaled as blocked
					// and ends the loop; an exception during the lookup is only logged and leaves
					// unitId at 0.
					gpsUnitLocal = CoreGpsUnitBig.getInstance().getByImei(imei);
					if (gpsUnitLocal != null) {
						unitId = gpsUnitLocal.getId();
						if(gpsUnitLocal.getBlock()!=null) if(!gpsUnitLocal.getBlock().equals("A"))
						{
							DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION,"MeiTrackParser",Constants.JOURNAL_NOTIFICATION_IMEI_BLOCKED,imei,0L);
							errorNum = 6;
						}
					}
				} catch (Exception e) {
					log.error("Erro in gpsUnitLocal");					
				}

				if(log.isDebugEnabled()) log.debug("errorNum="+errorNum+" unitId="+unitId);
				// An IMEI with no unit, or a failed lookup, is journaled as foreign and gives
				// errorNum 3, which ends the loop.
				if (errorNum==0)if (unitId==0){
					log.warn("imei "+imei + " not in DB. ");
					DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION,"MeiTrackParser",Constants.JOURNAL_NOTIFICATION_IMEI_FOREIGN,imei,0L);
					errorNum = 3;
				}

				if (unitId==0){
					log.warn("imei "+imei + " not in DB. ");
					errorNum = 3;
				}

				// save point, only from this line's AAA fields	
				if (errorNum==0 && aaaParsed)
					try {
						GPSElement gpsElement  = new GPSElement();
						gpsElement.setLatitude( Double.parseDouble(meiTrackData.getLatitude()));
						gpsElement.setLongitude(Double.parseDouble(meiTrackData.getLongitude()));
						gpsElement.setAltitude(Short.parseShort(meiTrackData.getAltitude()));
						gpsElement.setAngle(Short.parseShort(meiTrackData.getHeading()));
						gpsElement.setSatellites(Byte.parseByte(meiTrackData.getN()));
						gpsElement.setSpeed(Short.parseShort(meiTrackData.getSpeed()));

						// dateFormatterTimestamp returns null for an empty or unparsable time;
						// getTime() then throws and the outer catch ends the loop.
						Timestamp timestamp = dateFormatterTimestamp(meiTrackData.getTimeLong());
						gpsElement.setTimestamp(timestamp.getTime());

						log.debug("gpsElement"+gpsElement);

						IOData ioData = new IOData();
						ioData.setGsmSignalLevel(Byte.parseByte(meiTrackData.getG()));

						// HDOP is stored times ten and truncated: "1.25" becomes 12.5 and then 12.
						Float floatHdop = Float.parseFloat(meiTrackData.getHdop());					
						floatHdop=floatHdop*10;					
						Short shortHdop =  floatHdop.shortValue();						
						ioData.setGpsHdop(shortHdop);										
						ioData.setOdometer(Integer.parseInt(meiTrackData.getMileage()));									

						try {
							GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
							gpsTrackPointList.setImei(meiTrackData.getImei());

							// Stays 0 when the unit has no mobject, and the staff lookup below
							// still runs with that id.
							Long mobjectId = 0L;
							// Get Mobject
							MobjectBig mobjectBig = CoreMobjectBig.getInstance().getByUnitId(unitId);
							if (mobjectBig != null)
								mobjectId = mobjectBig.getId();

							GPSTrackPoint gpsTrackPoint = new GPSTrackPoint();
							gpsTrackPoint.setGpsElement(gpsElement);
							gpsTrackPoint.setIoData(ioData);
							gpsTrackPoint.setGpsUnitId(unitId);
							gpsTrackPoint.setMobjectId(mobjectId);
							// Staff is matched by mobject and by the point's own date, so the
							// assignment is the one in force when the fix was taken.
							Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, gpsElement.getDate());
							if (staff != null) {
								gpsTrackPoint.setStaffId(staff.getId());
								gpsTrackPoint.setStaff(staff);
							}
							gpsTrackPoint.setOnline((byte)-1);


							gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);


							log.debug("gpsTrackPoint="+gpsTrackPoint);
							// The same list goes first to DBHandler and then to GPSUnitMap; an
							// InterruptedException from these calls is caught below.
							DBHandler.getInstance().handleGPSTrackPointList(gpsTrackPointList);
							GPSUnitMap.getInstance().handleGPSTrackPoint(gpsTrackPointList);

						} catch (InterruptedException ex) {
							log.error("Erro saving to DB in Teltonika parser");
							// Restores the interrupt flag so code higher up the thread can still
							// see it.
							Thread.currentThread().interrupt();
							errorNum = 1;
						}

					} catch (Exception e) {
						errorNum=1;
						e.printStackTrace();
					}			   
			}

		}
	}

	// Reads one line and cuts it to the length declared in the packet header.
	private String readLine() {
		int reads = 0;
		int reads_old = 0;
		String dataStr = "";

		// Reads byte by byte and stops at end of stream, on a read error, on LF, or on the byte
		// after a CR. The CR itself is appended but LF is not, and the byte after a CR is consumed
		// but dropped, so the length trim below is what removes a trailing CR.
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

		// Restores the "$$" prefix whether the line arrived with two, one or no dollar signs, so
		// index 3 onward is always the length field.
		if (!dataStr.startsWith("$$")) {
			if (dataStr.startsWith("$")) {
				dataStr = '$' + dataStr;
			} else {
				dataStr = "$$" + dataStr;
			}
		}
		if(log.isDebugEnabled()) log.debug("dataStr:"+dataStr+":"+dataStr.length());  

		if (dataStr.length() >= 6) {
			// Takes exactly three characters after "$$" and the flag: "$$A125,..." gives 125 and
			// keeps the first 129 characters. A two-digit length such as "25," fails to parse, is
			// logged, and leaves the line untrimmed.
			String lenStr= (String) dataStr.subSequence(3, 6);
			try {
				int len = Integer.parseInt(lenStr);
				// Trims only when the line is at least that long, so a shorter line is returned
				// whole.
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
	 * Returns false and leaves meiTrackData untouched when data doesn't match; on a match it
	 * overwrites the fields from groups 1 to 16 and ignores group 17.
	 */
	public boolean cmdAAA(String data){
		log.debug("cmdAAA.............................");
		Matcher matcher = patternAAA.matcher(data);
		log.debug("matcher"+matcher);
		boolean matcherFind = matcher.find();
		log.debug("matcher.find()"+matcherFind);
		if (!matcherFind) return false;
		log.debug("matcher.group()"+matcher.group());
		log.debug("matcher.groupCount()"+matcher.groupCount());
		int cou = matcher.groupCount();
		for(int k=0;k<=cou;k++) log.debug("matcher.group("+k+")"+matcher.group(k));
		
		
		meiTrackData.setCode(matcher.group(1));
		meiTrackData.setLatitude(matcher.group(2));
		meiTrackData.setLongitude(matcher.group(3));
		meiTrackData.setTimeLong(matcher.group(4));
		meiTrackData.setZ(matcher.group(5));
		meiTrackData.setN(matcher.group(6));
		meiTrackData.setG(matcher.group(7));
		meiTrackData.setSpeed(matcher.group(8));
		meiTrackData.setHeading(matcher.group(9));
		meiTrackData.setHdop(matcher.group(10));
		meiTrackData.setAltitude(matcher.group(11));
		meiTrackData.setMileage(matcher.group(12));
		meiTrackData.setRuntime(matcher.group(13));
		meiTrackData.setBaseID(matcher.group(14));
		meiTrackData.setState(matcher.group(15));
		meiTrackData.setAd(matcher.group(16));
		return true;
	}

	/**
	 * Returns null instead of throwing if any of the six strings fails to parse.
	 */
	private GPSElement makeGPSElement(String latitude, String longitude, String altitude, String angle, String satellites, String speed) {

		GPSElement gpsElement = new GPSElement();
		try {
			gpsElement.setLatitude( Double.parseDouble(latitude));
			gpsElement.setLongitude(Double.parseDouble(longitude));
			gpsElement.setAltitude(Short.parseShort(altitude));
			gpsElement.setAngle(Short.parseShort(angle));
			gpsElement.setSatellites(Byte.parseByte(satellites));
			gpsElement.setSpeed(Short.parseShort(speed));
		} catch (Exception e) {
			return null;
		}

		return gpsElement;
	}
	
	/**
	 * Expects twelve digits in yyMMddHHmmss order, read as UTC, and prepends "20" for the century;
	 * null, empty or unparsable input gives null.
	 */
	public Timestamp dateFormatterTimestamp(String dateFrom){ 
		if (dateFrom!=null){

			if (dateFrom.length()>0){

				dateFrom="20"+dateFrom;
				SimpleDateFormat dateFormatterFrom = new SimpleDateFormat("yyyyMMddHHmmss");
				dateFormatterFrom.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {  
					Date convertedCurrentDate = dateFormatterFrom.parse(dateFrom);       
					return new java.sql.Timestamp(convertedCurrentDate.getTime());
				} catch (Exception e) {log.error("dateFormatterTimestamp Exception");}  			  

			}
		}
		return null;

	}

}
