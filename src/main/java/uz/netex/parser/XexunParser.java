/*
 * Reads GPRMC-style text lines from a tracker's input stream and stores each one as a track point.
 * parse reads one line per pass through readLine and pulls its fields into xexunData with the
 * regex. It then looks up the IMEI among registered units, builds a GPSElement and IOData, and
 * hands them to the database handler and then the unit map. The loop stops at the first line that
 * does not match, an unknown or blocked IMEI, or a failure while saving.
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
import uz.netex.parser.data.XexunData;

public class XexunParser {
	
	private static final Logger log = Logger.getLogger(XexunParser.class);
	private final InputStream inputStream;
	private final OutputStream outputStream;
	/**
	 * Put in front of the first line read by parse and then cleared, so it only affects the first
	 * record.
	 */
	private String beginChars;

	/**
	 * Holds the record from the current pass; each pass replaces it with a new object.
	 */
	private XexunData xexunData;

	
	public XexunParser(InputStream inputStream, OutputStream outputStream, String beginChars) {
		this.inputStream 	= inputStream;
		this.outputStream 	= outputStream;
		this.beginChars 	= beginChars;
	}

	/**
	 * Matched with find, so other text may come before or after the sentence, and leading or
	 * trailing CR/LF are accepted. The phone, course, alarm and altitude groups are optional and
	 * come back null when absent. The power field "F:…V" or "L:…V" must be present for a match.
	 */
	private static Pattern pattern = Pattern.compile(
			"[\r\n]*" +
			"(\\d+),(\\+?\\d+)?,GPRMC,"+   //serial, group(1), phone group(2), 
			"(\\d{2})(\\d{2})(\\d{2})\\.(\\d+),([AV])," + //hh group(3), mm group(4), ss group(5), ms group(6), validity group(7)
			"(\\d{2})(\\d{2}\\.\\d+),([NS])," + //latitude group(8-degrees), group(9-minutes), group(10-N/S)
			"(\\d{3})(\\d{2}\\.\\d+),([EW])," + //longitude group(11-degrees), group(12-minutes), group(13-E/W)
			"(\\d+\\.\\d+),(\\d+\\.\\d+)?," + //speed group(14), course group(15)
			"(\\d{2})(\\d{2})(\\d{2})," + //date group(16-day), group(17-month), group(18-year)
			"[^,]*,[^,]*,.\\*.." + //unknown
			",([FL]),(?:([^,]*),)?" + //signal group(19), alarm group(20)
			".*imei:(\\d+),(\\d+)," + //imei group(21), satellites group(22)
			"(-?\\d+\\.\\d+)?,[FL]:(\\d+\\.\\d+)V,.*[\r\n]*" //altitude group(23), power group(24)
			);

	/**
	 * Loops until errorNum is non-zero: 1 for an unmatched line or a save failure, 3 for an IMEI
	 * with no unit, 6 for a blocked unit. Nothing resets errorNum, so one such line ends the call.
	 */
	public void parse() {
		if (log.isDebugEnabled()) 
			log.debug("Inside XexunParser parse");

		int errorNum = 0;
		
		while (errorNum == 0) {

			String dataStr = readLine();
			dataStr = beginChars + dataStr;
			beginChars = "";
			
			String sentence = dataStr;
			Matcher matcher = pattern.matcher(sentence);
			
			log.debug("data" + dataStr);
			log.debug("matcher" + matcher);
			
			boolean matcherFind = matcher.find();
			
			log.debug("matcher.find()" + matcherFind);

			// At end of stream readLine can return an empty string, which has no match, so running
			// out of input also ends the loop here.
			if (!matcherFind) {
				errorNum = 1;
				log.error("XexunParser : Tracker data incorrect");
			}

			if (errorNum == 0) {
				log.debug("matcher.group()" + matcher.group());
				
				log.debug("matcher.groupCount()" + matcher.groupCount());
				
				if (log.isDebugEnabled()) 
					log.debug("XexunParser : parser="+ matcher);

				// Groups are read in order by incrementing index, so these reads must follow the
				// group order in the pattern. Adding or removing a capturing group shifts every
				// later read.
				Integer index = 1;
				this.xexunData = new XexunData();
				this.xexunData.setSerialNumber(matcher.group(index++));
				this.xexunData.setPhoneNumber(matcher.group(index++));
				Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				// clear() zeroes every field so nothing from the current time remains; the date
				// fields are set from groups 16-18 before getTime is called.
				time.clear();
				time.set(Calendar.HOUR, Integer.valueOf(matcher.group(index++)));
				time.set(Calendar.MINUTE, Integer.valueOf(matcher.group(index++)));
				time.set(Calendar.SECOND, Integer.valueOf(matcher.group(index++)));
				// Group 6 is the digits after the dot, read as one integer, e.g. "000" gives 0.
				time.set(Calendar.MILLISECOND, Integer.valueOf(matcher.group(index++)));
				log.debug("time=" + time);
				this.xexunData.setValidity((matcher.group(index++).compareTo("A") == 0)? true : false);
				Double latitude  = Double.valueOf(matcher.group(index++));
				// Degrees plus minutes/60: "41" and "18.1234" give 41 + 0.302057 = 41.302057; "S"
				// makes it negative.
				latitude += Double.valueOf(matcher.group(index++))/60;
				if (matcher.group(index++).compareTo("S") == 0) 
					latitude = -latitude;
				this.xexunData.setLatitude(latitude);
				// Longitude has three degree digits: "069" and "14.5000" give 69 + 0.241667 =
				// 69.241667; "W" makes it negative.
				Double longitude  = Double.valueOf(matcher.group(index++));
				longitude += Double.valueOf(matcher.group(index++))/60;
				if (matcher.group(index++).compareTo("W") == 0) 
					longitude = -longitude;
				this.xexunData.setLongitude(longitude);
				// Placeholder until group 23 is read below.
				this.xexunData.setAltitude(0d);
				this.xexunData.setSpeed(Double.valueOf(matcher.group(index++)));
				String course = matcher.group(index++);
				if (course != null)
					this.xexunData.setCourse(Double.valueOf(course));
				else
					this.xexunData.setCourse(0d);
				 time.set(Calendar.DATE, Integer.valueOf(matcher.group(index++)));
				 // Calendar months start at 0, so month "03" becomes 2; the two-digit year is
				 // added to 2000, so "15" becomes 2015.
				 time.set(Calendar.MONTH, Integer.valueOf(matcher.group(index++))-1);
				 time.set(Calendar.YEAR, 2000+Integer.valueOf(matcher.group(index++)));
				this.xexunData.setTime(time.getTime());			
				this.xexunData.setSignal(matcher.group(index++));
				this.xexunData.setAlarm(matcher.group(index++));
				String imei = matcher.group(index++);
				this.xexunData.setImei(imei);
				// Strips leading zeros: "08" becomes "8", but "00" becomes an empty string, which
				// later fails Byte.parseByte and gives -1 satellites.
				this.xexunData.setSatellites(matcher.group(index++).replaceFirst("^0*(?![\\.$])", ""));
				String altitude = matcher.group(index++);
				if (altitude != null)
					this.xexunData.setAltitude(Double.valueOf(altitude));
				else
					this.xexunData.setAltitude(0d);
				try {
					// The pattern requires group 24; the catch sets 0 if it still fails to parse.
					this.xexunData.setPower(Double.valueOf(matcher.group(index++)));					
				} catch (Exception e) {
					this.xexunData.setPower(0d);
				}
				
				log.debug("xexunData:" + this.xexunData);
				
				long unitId = 0;
				GpsUnitBig gpsUnitLocal = null;
				try {
					// A failed lookup is only logged and leaves unitId at 0, which the checks
					// below treat as an unknown IMEI.
					gpsUnitLocal = CoreGpsUnitBig.getInstance().getByImei(imei);
					if (gpsUnitLocal != null) {
						unitId = gpsUnitLocal.getId();
						// Any block value other than "A" marks the unit blocked: a notification is
						// written and errorNum 6 ends the loop. unitId is already set, so the
						// unknown-IMEI checks below do not fire.
						if ((gpsUnitLocal.getBlock() != null) && (!gpsUnitLocal.getBlock().equals("A"))) {
							DBSelector.getInstance().insertJournalNotification(
									Constants.JOURNAL_NOTIFICATION, // Type
									"MeiTrackParser", // Subsystem
									Constants.JOURNAL_NOTIFICATION_IMEI_BLOCKED, // Code
									imei, // Parameter1 
									0L); // Parameter2
									errorNum = 6; // Stop processing data
						}
					}
				} catch (Exception ex) {
					log.error("Erro in gpsUnitLocal");
				}

				log.debug("errorNum=" + errorNum + " unitId=" + unitId);

				// An unknown IMEI is written to the journal, then errorNum 3 ends the loop.
				if ((errorNum == 0) && (unitId == 0)) {
					log.warn("imei " + imei + " not in DB. ");
					DBSelector.getInstance().insertJournalNotification(
							Constants.JOURNAL_NOTIFICATION, // Type
							"MeiTrackParser", // Subsystem
							Constants.JOURNAL_NOTIFICATION_IMEI_FOREIGN, // Code
							imei, // Parameter1 
							0L); // Parameter2
					errorNum = 3;
				}

				if (unitId == 0) {
					log.warn("imei " + imei + " not in DB. ");
					errorNum = 3;
				}

				if (errorNum == 0) {
					GPSElement gpsElement = null;
					try {

						// Each field below has its own try/catch with a default, so one bad value
						// does not drop the whole point.
						gpsElement = new GPSElement();
	
						try {
							gpsElement.setLatitude(xexunData.getLatitude());
						} catch (Exception e) {
							gpsElement.setLatitude(0d);
						}
		
						try {
							gpsElement.setLongitude(xexunData.getLongitude());
						} catch (Exception e) {
							gpsElement.setLongitude(0d);
						}
		
						try {
							// shortValue drops the fraction, e.g. 123.9 m gives 123; the course
							// below is cut the same way.
							gpsElement.setAltitude(xexunData.getAltitude().shortValue());						
						} catch (Exception e) {
							gpsElement.setAltitude((short) 0);
						}
		
						try {
							gpsElement.setAngle(xexunData.getCourse().shortValue());						
						} catch (Exception e) {
							gpsElement.setAngle((short) 0);
						}
		
						try {
							gpsElement.setSatellites(Byte.parseByte(xexunData.getSatellites()));						
						} catch (Exception e) {
							// -1 marks a satellite count that could not be parsed.
							gpsElement.setSatellites((byte)-1);
						}
		
						try {
							// Only the integer part is kept: 12.7 gives 12.
							gpsElement.setSpeed(Integer.valueOf(xexunData.getSpeed().intValue()));						
						} catch (Exception e) {
							gpsElement.setSpeed(Integer.valueOf(0));
						}
		
						gpsElement.setTimestamp(xexunData.getTime().getTime());
	
						log.debug("gpsElement" + gpsElement);
						
						IOData ioData = new IOData();
						// "L" maps to 1 and "F" to 0.
						ioData.setGsmSignalLevel(xexunData.getSignal().equals("L") ? (byte)1 : (byte)0);
						// Volts to millivolts: 12.45 V gives 12450; a short holds at most 32767.
						ioData.setExternalPowerVoltage((short) (xexunData.getPower().doubleValue()*1000d));
	
						try {
							GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
							gpsTrackPointList.setImei(xexunData.getImei());
		
							Long mobjectId = 0L;
							// A unit with no moving object is stored with mobjectId 0.
							MobjectBig mobjectBig = CoreMobjectBig.getInstance().getByUnitId(unitId);
							if (mobjectBig != null) {
								mobjectId = mobjectBig.getId();
							}
		
							GPSTrackPoint gpsTrackPoint = new GPSTrackPoint();
							gpsTrackPoint.setGpsElement(gpsElement);
							gpsTrackPoint.setIoData(ioData);
							gpsTrackPoint.setGpsUnitId(unitId);
							gpsTrackPoint.setMobjectId(mobjectId);
							
							Staff staff = null;
							// Finds the staff entry for that mobject at the point's date, so the
							// entry in force when the fix was taken is attached.
							staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, gpsElement.getDate());
							if (staff != null) {
								gpsTrackPoint.setStaffId(staff.getId());
								gpsTrackPoint.setStaff(staff);
							}
		
							gpsTrackPoint.setOnline((byte)-1);
			
							gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);
		
							log.debug("gpsTrackPoint=" + gpsTrackPoint);
		
							// Saved to the database first, then passed to the in-memory unit map.
							DBHandler.getInstance().handleGPSTrackPointList(gpsTrackPointList);
							GPSUnitMap.getInstance().handleGPSTrackPoint(gpsTrackPointList);
		
						} catch (InterruptedException ex) {
							log.error("Erro saving to DB in Xexun parser");
							// Catching the exception clears the thread's interrupt flag, so it is
							// set again here before the loop stops.
							Thread.currentThread().interrupt();
							errorNum = 1;
						}
					} catch (Exception e) {
						// Any other failure while building or saving the point ends the loop.
						errorNum = 1;
						e.printStackTrace();
					}
				} // if (errorNum == 0)
			} // if (errorNum == 0) 
		} // while (errorNum == 0) 
	}
	
	// ------------------------------------------------------------------------------------
	private String readLine() {

		int reads = 0;
		// Keeps the previous byte so the loop can stop one byte after a CR.
		int reads_old = 0;
		String dataStr = "";
		do {
			try {
				reads_old = reads;
				reads = inputStream.read();
				if (log.isDebugEnabled())
					log.debug(String.format("readByteFromInputStream ==> %02X ", reads));
				// Stops at end of stream, at LF, or on the byte after a CR. That byte is read but
				// not kept, while the CR itself stays in the string. For "…\r\n" the CR is kept
				// and the LF dropped, and the pattern's trailing [\r\n]* accepts the CR.
				if ((reads == -1) || (reads_old == 0x0D) || (reads == 0x0A)) 
					break;

				dataStr = dataStr + ((char) reads);
			} catch (IOException ex) {
				// An IOException counts as end of stream, and whatever was read so far is
				// returned.
				reads = -1;
			}
		} while ((reads != -1) && (reads_old != 0x0D) && (reads != 0x0A));
		if (log.isDebugEnabled())
			log.debug("dataStr:" + dataStr+":"+dataStr.length());

		return dataStr;
	}
	// ------------------------------------------------------------------------------------
	private GPSElement makeGPSElement(String latitude, String longitude, String altitude, String angle, String satellites, String speed) {
		// Parses each string in turn; the first one that fails makes the method return null
		// instead of a partly filled element. Speed goes through Short.parseShort, so "12.5"
		// fails.
		GPSElement gpsElement = new GPSElement();
		try {
			gpsElement.setLatitude(Double.parseDouble(latitude));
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

}
