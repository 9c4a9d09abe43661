/*
 * Runs one tracker TCP session over the given streams. It reads a fixed-length IMEI, looks up the
 * unit, its mobject and its fuel sensors, and answers with one byte: 1 to accept or 0 to reject.
 * While accepted, it loops over packets framed as four zero bytes, a four-byte big-endian data
 * length, the data and four trailing bytes. The data goes to AVLDataParser, each record becomes a
 * GPSTrackPoint with IO, tank and CAN fuel values, the list goes to GPSUnitMap, and the tracker is
 * answered with the four-byte record count. A LogProtocolHex record is saved through
 * DBLogProtocolHexHandler for the handshake and for each loop pass, while handshake lookups sit in
 * instance fields that the conversion helpers read later.
 */
package uz.netex.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import uz.netex.common.Common;
import uz.netex.common.Constants;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.database.DBSelector;
import uz.netex.datatype.AVLData;
import uz.netex.datatype.AVLDataArray;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.IOData;
import uz.netex.datatype.IOElement;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.TCPPacketHeader;
import uz.netex.dbtables.Staff;
import uz.netex.helper.Trace;
import uz.netex.fuelcontrol.core.CoreFuelControl;
import uz.netex.fuelcontrol.database.tables.CanDatchik;
import uz.netex.fuelcontrol.database.tables.FuelDatchik;
import uz.netex.parser.db.DBLogProtocolHexHandler;
import uz.netex.parser.db.table.LogProtocolHex;
import uz.netex.service.DatchikDigitalService;

/**
 * Holds the state of one connection: parse() fills the unit, mobject and fuel sensor fields, and
 * the private conversion helpers depend on those values, so they are only meaningful after parse()
 * has run its handshake.
 */
public class TeltonikaParser {

    private static final Logger log = Logger.getLogger(TeltonikaParser.class);
    // pause between reads when the tracker sends nothing, ms
    private static final int SOCKET_WAIT_TIME =  1000;
    // idle loops before the connection is dropped
    private static final int SOCKET_LOOP_MAX_COUNT =  200;

    /**
     * Preamble length in bytes; a packet is rejected unless all four of these bytes are zero.
     */
    private static final int FOUR_ZEROS = 4;
    /**
     * Size in bytes of the data length field, which is read as a big-endian int.
     */
    private static final int AVL_DATA_LENGTH = 4;
    /**
     * Size in bytes of the trailer read after the data; only the number of bytes received is
     * checked.
     */
    private static final int CRC_LENGTH = 4;

    /**
     * Exact byte count expected for the IMEI; both the number of bytes received and the decoded
     * string length must equal it.
     */
    private int imeiSize; 
    private String imeiStr;
    /**
     * Created once per instance and reused by every packet, so the unit type, length and AVL array
     * of the previous packet stay in it until the next pass overwrites them.
     */
    private TCPPacketHeader tcpPacketHeader = null; 
    
    /**
     * The streams are supplied by the caller; this class writes replies to outputStream but
     * contains no call that closes either stream or the socket.
     */
    private final InputStream inputStream;
    private final OutputStream outputStream;
    /**
     * Used for the null check in parse() and to fill the client and server IP addresses of each
     * log record.
     */
    private Socket socket;
    
    /**
     * Set during the handshake in parse(); the loop reads gpsUnit for the unit type and both
     * objects for the ids written into log records.
     */
    MobjectBig mobjectBig = null;
    GpsUnitBig gpsUnit = null;
    /**
     * Fuel tank and CAN sensor settings of the mobject, read by setBakValues and setCanValues;
     * they stay null when the fuel control core or the matching record is absent.
     */
    FuelDatchik fuelDatchik = null;
    CanDatchik canDatchik = null;
    
    /**
     * The log record being filled; parse() saves it and replaces it at the top of every loop pass,
     * and saves the last one before returning.
     */
    LogProtocolHex logProtocolHex = null;
    DBLogProtocolHexHandler dbLogProtocolHexHandler;
    /**
     * Taken once in the constructor and stamped on every log record, so all records of one
     * connection share the same time.
     */
    private Timestamp conntectionTime;
    // set when the tracker has closed its side of the connection
    private boolean endOfStream = false;

    /** Creates a new instance of TeltonikaParser
     * @param socket
     * @param imeiSize
     * @param inputStream 
     * @param outputStream 
     */
    public TeltonikaParser(Socket socket, int imeiSize, InputStream inputStream, OutputStream outputStream)
    {
        this.imeiSize = imeiSize;
        // One header object serves the whole connection; parse() sets the IMEI on it once and the
        // per-packet fields on each pass.
        tcpPacketHeader = new TCPPacketHeader();
        this.socket = socket;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.socket = socket;
        conntectionTime = new Timestamp(System.currentTimeMillis());
    }

    /**
     * Returns an error code, and never 0 once the socket and streams are present, because the loop
     * only ends when the code becomes non-zero or an exception escapes. 12 means the socket or a
     * stream is null; 2, 3, 6 or 8 mean the handshake failed. Inside the loop, 9 comes from end of
     * stream or the idle limit, 7 from any packet that stores no record, and 1 from conversion
     * failures or other exceptions in a pass. 13 comes from exceptions outside the packet try,
     * such as a failed write of the handshake byte.
     */
    public int parse() 
    {
        // Stays 12 when the null check below fails; in that case only this first log record is
        // saved.
        int errornum = 12;


        // The record is created before the null check, so even a call with a missing socket or
        // stream leaves a log entry through the save at the end.
        logProtocolHex = new LogProtocolHex();
        logProtocolHex.setTime(conntectionTime);
        logProtocolHex.setThreadId(Thread.currentThread().getId());
        if (socket != null && inputStream != null && outputStream != null) { 
        errornum = 0;
        mobjectBig = null;
        gpsUnit = null;
        imeiStr = "";
        logProtocolHex.setIp(Common.getIpAddr(socket));
        logProtocolHex.setIpServer(Common.getIpServer(socket));
        logProtocolHex.setDropCode(0);
        logProtocolHex.setProtocol(Constants.PARSER_AVL);
        dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();

        try 
        {
            // start reading imei
        	byte[] imei_byte = new byte[imeiSize];
        	int  imei_received = 0;
        	try {
				// One read call may return fewer than imeiSize bytes. The count is compared below,
				// and both 0 after an IOException and -1 at end of stream fail that check.
				imei_received = inputStream.read(imei_byte);
			} catch (IOException e) {
				log.error("imei incorrent ");
				imei_received = 0;
			}
            // The whole buffer is decoded, including any unfilled zero bytes, which is why the
            // received count is checked as well. The length test also fails when UTF-8 decoding
            // merges multi-byte sequences; 15 ASCII digits give exactly 15 characters.
            imeiStr = new String(imei_byte, "UTF-8");
            tcpPacketHeader.setImeiStr(imeiStr);
            if(imei_received != imeiSize || imeiStr.length() != imeiSize)
            {
            	errornum = 2;
            	log.error("imei size error");
            	logProtocolHex.setDropCode(LogProtocolHex.DROP_IMEI_ERROR);
            } 
            logProtocolHex.setImei(imeiStr);
            // end read Imei String                                 	    	     
            
            long unitId = 0;
            
	        // Unit lookups run only after a good IMEI; any code set here makes the reply byte 0
	        // and skips the whole packet loop.
	        if(errornum == 0) {
	        	try {
	        		// A null result leaves unitId at 0, which the check further down turns into
	        		// code 3 with a foreign-IMEI journal entry.
	        		gpsUnit = CoreGpsUnitBig.getInstance().getByImei(imeiStr);
			        if(gpsUnit!=null) {
			        	unitId = gpsUnit.getId();
			        	logProtocolHex.setGpsUnitId(unitId);
			        	// Any block value other than "A" counts as blocked, while a null block is
			        	// allowed. A blocked unit still reaches the mobject lookup below, whose
			        	// failure can replace code 6 with 8.
			        	if(gpsUnit.getBlock()!=null && !gpsUnit.getBlock().equals("A")) {
			        	DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, 
			        			"TeltonikaParser", 
			        			Constants.JOURNAL_NOTIFICATION_IMEI_BLOCKED, 
			        			imeiStr, 
			        			0L);
			        	errornum = 6;
			        	logProtocolHex.setDropCode(LogProtocolHex.DROP_IMEI_BLOCKED);
			        	}
			        }
			   
	        	} catch (Exception e) {
			        // Any exception from the unit lookup or the journal insert gives code 8 with
			        // the not-in-database drop code.
			        log.error("Error in gpsUnitLocal");			        	
		        	logProtocolHex.setDropCode(LogProtocolHex.DROP_IMEI_NOT_IN_DB);
		        	errornum = 8;
		        }
	        	try {	
		        if(unitId>0) {
		        	// Runs whenever a unit id was found, even after code 6; a unit without a
		        	// mobject gets code 8 with the on-stock drop code.
		        	mobjectBig = CoreMobjectBig.getInstance().getByUnitId(unitId);
		        	
		        	if(mobjectBig!=null) {
		        		logProtocolHex.setMobjectId(mobjectBig.getId());
		        		// A null fuel control core, or a null CAN sub-core, leaves the matching
		        		// sensor field null, and the tank or CAN step later does nothing.
		        		CoreFuelControl coreFuelControl = CoreFuelControl.getInstance();
		        		if(coreFuelControl!=null) {
		        			fuelDatchik = coreFuelControl.getFuelDatchikByMobjectId(mobjectBig.getId());
		        			if(coreFuelControl.getCoreCanDatchik()!=null) {
		        			canDatchik = coreFuelControl.getCoreCanDatchik().getByMobjectId(mobjectBig.getId());
		        			}
		        		}
		        	} else {
		        		errornum = 8;
		        		logProtocolHex.setDropCode(LogProtocolHex.DROP_ON_STOCK);
		        	}
		        }
	        	} catch (Exception e) {
	        		// Errors while loading fuel sensors are logged with their own drop code but
	        		// leave errornum unchanged, so the session continues without tank or CAN
	        		// values.
	        		log.error("TeltonikaParser Error in getting fuelDatchik");
	        		logProtocolHex.setDropCode(LogProtocolHex.DROP_ON_STOCK_EX);
	        	}
	        }
	        
	        if(errornum == 0)
	        {
	        	// unitId is 0 here only when the IMEI matched no unit, because a lookup exception
	        	// would already have set code 8.
	        	if(unitId == 0) 
	        	{
	        		DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, 
	        				"TeltonikaParser", 
	        				Constants.JOURNAL_NOTIFICATION_IMEI_FOREIGN, 
	        				imeiStr, 
	        				0L);
	        		errornum = 3;
	        		logProtocolHex.setDropCode(LogProtocolHex.DROP_IMEI_ERROR);
	        	}
	        }

	        
            byte[] act_result = new byte[1];
            act_result[0] = 0;
            // if imei read successfully
            if(errornum == 0)
            {
                act_result[0] = 1;
            }
           
            // The reply byte is written in every case that reaches this line. With a 0 reply,
            // errornum is already non-zero, so the loop below does not run.
            outputStream.write(act_result);
            
            if(log.isDebugEnabled()) {
            	log.debug("outputStream: Send answer to tracker"+act_result);
            }

            // loopK counts every pass for the logs; loopTimeout counts consecutive idle passes and
            // is reset at the bottom of each pass that does not continue.
            int loopK = 0;
            int loopTimeout = 0;
            // start loop
            while(true && errornum==0 && inputStream!=null) 
            {
            	loopK++;
            	loopTimeout++;
            	if(log.isDebugEnabled()) {
            		log.debug("in loop: "+loopK+" loopTimeout: "+loopTimeout);
            	}
            	// Saves the record of the previous pass, or the handshake record on the first
            	// pass, so each idle pass and each packet leaves one log entry.
            	saveLogProtocolHex(logProtocolHex);
            	
                try {
                	// The new record repeats the connection fields and resets the per-packet hex,
                	// count and status fields to empty values.
                	logProtocolHex = new LogProtocolHex();
                    logProtocolHex.setTime(conntectionTime);
                    logProtocolHex.setThreadId(Thread.currentThread().getId());
                    logProtocolHex.setIp(Common.getIpAddr(socket));
            		logProtocolHex.setIpServer(Common.getIpServer(socket));
                    logProtocolHex.setDropCode(0);
                    logProtocolHex.setProtocol(Constants.PARSER_AVL);
                    logProtocolHex.setImei(imeiStr);
                    logProtocolHex.setGpsUnitId(unitId);
                    if(mobjectBig!=null) {
                    	logProtocolHex.setMobjectId(mobjectBig.getId());
                    }
                    logProtocolHex.setHexData("");
                    logProtocolHex.setHexStatus(0);
                    logProtocolHex.setAvlCount(0);
                    logProtocolHex.setAvlStatus(0);
                    
                    //start parse AvlDataPacket
                    tcpPacketHeader.setUnitId(unitId);
                    // Reset to 0 before the unit's type is copied in. A unit without a type gets
                    // code 8, which skips every read in this pass.
                    tcpPacketHeader.setUnitTypeId(0l);
		            if(gpsUnit!=null && gpsUnit.getGpsunitTypeId()!=null) {
		            	tcpPacketHeader.setUnitTypeId(gpsUnit.getGpsunitTypeId()); 
		            } else {
		            	errornum = 8;
		            }
		            
		            if(errornum==0) {
                    // Up to four bytes are read one at a time. toByteArrayUsingJava returns fewer
                    // bytes when the stream stops early, and the one-element array {-1} when
                    // nothing was read.
                    byte[] preamble = toByteArrayUsingJava(inputStream, FOUR_ZEROS); 
                    if(log.isDebugEnabled()) {
                    	log.debug("Get AVL data packet header"+bytesToHex(preamble));
                    }
	                if(preamble.length != FOUR_ZEROS) 
	                {
	                    logProtocolHex.setDropCode(LogProtocolHex.DROP_HEX_HEADER);
	                    
	                    // The {-1} marker for no byte read lands here, as does a short read whose
	                    // first byte is 0xFF; any other short read ends the session.
	                    if(preamble[0] == (byte) -1) {
	                    	logProtocolHex.setDropCode(LogProtocolHex.DROP_CLOSED);
	                    	    // endOfStream is true when the last read returned -1, meaning the
	                    	    // peer closed the stream, so the session ends at once. If the read
	                    	    // threw an IOException instead, for example a
	                    	    // SocketTimeoutException when a read timeout is set, the flag
	                    	    // keeps its earlier value and the pass waits.
	                    	    if(endOfStream) {
	                    	    	errornum = 9;
	                    	    	// With errornum set, continue goes straight to the loop test
	                    	    	// and ends the loop before the zero-record branch, so this
	                    	    	// exit keeps code 9.
	                    	    	continue;
	                    	    }
	                    	    if(loopTimeout % 100 == 0) {
	                    			log.info("in loop: "+loopK+" loopTimeout: "+loopTimeout+" imei:"+imeiStr);
	                    	    }
	                    	    // Idle passes add up because continue skips the reset. The 201st
	                    	    // consecutive idle pass sets 9 and still sleeps once before the
	                    	    // loop ends, so the idle limit is roughly 201 seconds plus the
	                    	    // time each read blocks.
	                    	    if(loopTimeout > SOCKET_LOOP_MAX_COUNT) {
	                    			log.info("in loop: "+loopK+" loopTimeout: "+loopTimeout+" imei:"+imeiStr);
	                    			errornum = 9;
	                    			
	                    	    }
	                    	    try {
	                    	    	Thread.sleep(SOCKET_WAIT_TIME);
	                    	    } catch (Exception e) {}
	                            
	                    	    continue; 
	                    } else {
	                    	errornum = 9;
	                    }
	                } else if(preamble.length == FOUR_ZEROS) {
	                	// Any non-zero preamble byte ends the session; the zero-record branch
	                	// below later replaces this code with 7.
	                	if(preamble[0] != (byte) 0 || preamble[1] != (byte) 0 || preamble[2] != (byte) 0 || preamble[3] != (byte) 0 ) {
	                		logProtocolHex.setDropCode(LogProtocolHex.DROP_HEX_HEADER);
	                		errornum = 9;
	                	} 
	                }
		            }//end if
		            
		            if(errornum == 0) {
			            //  get data length
			            byte[] lengthBytes = toByteArrayUsingJava(inputStream, AVL_DATA_LENGTH);
			            // Fewer than four length bytes end the pass, and the bytes that did arrive
			            // are kept as hex in the log record.
			            if(lengthBytes.length != AVL_DATA_LENGTH) 
			            {
			                logProtocolHex.setDropCode(LogProtocolHex.DROP_HEX_HEADER_AVL);
			                logProtocolHex.setHexData(bytesToHex(lengthBytes));
			                errornum = 9;
			            } else {
			            ByteBuffer byteBuffer = ByteBuffer.wrap(lengthBytes);
			            // ByteBuffer reads big-endian by default, so bytes 00 00 01 2C give 300. A
			            // length of 0 or below still makes the reader take one byte, which then
			            // fails the length comparison with code 10.
			            tcpPacketHeader.setAVLLength(byteBuffer.getInt());
			            if(log.isDebugEnabled()) {
			            	log.debug("Start to parce AVL data");
			            }
			            }
		            }
		            
		            // read data bytes
		            byte[] byteArrayAvlData = new byte[0];
		            if(errornum == 0) {
		            	byteArrayAvlData = toByteArrayUsingJava(inputStream, tcpPacketHeader.getAVLLength());
		            	// The log keeps the data as hex and, in hex status, the number of bytes
		            	// actually received, which can be lower than the declared length.
		            	logProtocolHex.setHexData(bytesToHex(byteArrayAvlData));
		            	logProtocolHex.setHexStatus(byteArrayAvlData.length); 
		            	if(byteArrayAvlData.length != tcpPacketHeader.getAVLLength()) 
		            	{
		            		logProtocolHex.setDropCode(LogProtocolHex.DROP_HEX_LENGTH);
		            		errornum = 10;
		            	}
		            }
		            
		            // read last crc
		            if(errornum == 0) {
		            	// The four trailing bytes are consumed so the next pass starts on the next
		            	// preamble; their content is not compared with anything.
		            	byte[] crc = toByteArrayUsingJava(inputStream, CRC_LENGTH);
		            	if(crc.length != CRC_LENGTH)
		            	{
		            		logProtocolHex.setDropCode(LogProtocolHex.DROP_HEX_CRC);
		            		logProtocolHex.setHexData(bytesToHex(crc));
		            		errornum = 11;
		            	}
		            }
		            
		            if(errornum == 0) {
		            ByteBuffer byteBuffer = ByteBuffer.wrap(byteArrayAvlData);
		            int unitTypeId = tcpPacketHeader.getUnitTypeId().intValue();
		            //fully parse AVl data array
		            try {
		            	// A parse exception leaves a null array, so outResult stays 0 and the pass
		            	// ends with code 7 below.
		            	tcpPacketHeader.setAvlDataArray(AVLDataParser.fullParseAVLDataArray(byteBuffer,unitTypeId));
		            	logProtocolHex.setTimeParsed(new Timestamp(System.currentTimeMillis()));
		            } catch (Exception e) {
		                tcpPacketHeader.setAvlDataArray(null);
		                logProtocolHex.setDropCode(LogProtocolHex.DROP_PARSING);
		                logProtocolHex.setAvlStatus(LogProtocolHex.AVL_PARSER_ERROR);
		            }
		            }
		            int outResult = 0;
		            if(errornum == 0 && tcpPacketHeader.getAvlDataArray() != null ) {
			            if(tcpPacketHeader.getAvlDataArray()!=null) {
				            // outResult is the record count the tracker will be told; it stays 0
				            // after any earlier failure in the pass.
				            outResult = tcpPacketHeader.getAvlDataArray().getNumberOfData();
				            
			            }
		            }
		            logProtocolHex.setAvlCount(outResult);
		            // create GPSTrackPointList and hand it over for storing
		            if(outResult > 0 && errornum == 0) 
		            {
						try {
							GPSTrackPointList gpsTrackPointList = null;
							try {
								// A conversion exception gives code 1 and skips the hand-over to
								// GPSUnitMap.
								gpsTrackPointList = tcpPacketHeaderToGPSTrackPointList(tcpPacketHeader);
							} catch (Exception e) {
								logProtocolHex.setDropCode(LogProtocolHex.DROP_PARSING_TO_TRACKPOINT);
								logProtocolHex.setAvlStatus(LogProtocolHex.AVL_TRACK_POINT_ERROR);
								errornum = 1;
							}
							if(gpsTrackPointList == null) {
								errornum = 1;
							}
							if(errornum==0) {
								if(gpsTrackPointList!=null) {
									gpsTrackPointList.setImei(imeiStr);
									// The list is handed over only when conversion worked; an
									// exception from the handler gives code 7 in the catch below.
									GPSUnitMap.getInstance().handleGPSTrackPoint(gpsTrackPointList);
								}
							}
						} catch (Exception ex) {
		                        log.error("Erro saving to DB in Teltonika parser");
		                        errornum = 7;
		                        logProtocolHex.setDropCode(LogProtocolHex.DROP_PARSING_DB);
		                        outResult = 0;
		                    }
		                } else {
		                	// Every earlier failure in the pass also leaves outResult at 0, so
		                	// this branch replaces codes 8, 9, 10 and 11 set in this pass with 7.
		                	// A valid packet that holds zero records ends the session the same
		                	// way.
		                	errornum = 7;
		                }
		            
		            if(errornum == 0) {
		            if(outputStream!=null) {
		            // The reply is the record count as a four-byte big-endian int: 3 records give
		            // 00 00 00 03. Apart from the catch below, a pass that ends with a non-zero
		            // code writes no reply.
		            byte[] bb =  ByteBuffer.allocate(4).putInt(outResult).array();
		            outputStream.write(bb);
		            if(log.isDebugEnabled()) {
		            	log.debug("outputStream: SAVED TO CORE AND DB"+outResult);
		            }
		            if(log.isDebugEnabled()) {
		            	log.debug("in loop: "+loopK+" outResult:"+outResult);
		            }
		            }
		            }
                }// end of big try section
                catch (Exception e)
                {
                	// Any exception in the pass gives code 1 and a four-byte zero reply. If that
                	// write fails too, the exception leaves the loop and the outer catch sets 13.
                	errornum = 1;
                    logProtocolHex.setDropCode(LogProtocolHex.DROP_DATA_INCORRECT);
                    byte[] bb =  ByteBuffer.allocate(4).putInt(0).array();
                    outputStream.write(bb);
		            if(log.isDebugEnabled()) {
		            	log.debug("outputStream: in ERROR : "+0);
		            }
		            long gpsUnitId = 0l;
		            if(gpsUnit!=null) {
		            	gpsUnitId = gpsUnit.getId();
		            }
		            long mobjectId = 0l;
		            if(mobjectBig!=null) {
		            	mobjectId = mobjectBig.getId();
		            }
                    log.error("Teltonika Input stream no data. gpsUnit:"+gpsUnitId+" mobjectId: "+mobjectId+" imei:"+imeiStr);
                    log.error(Trace.getStackTrace(e));
                }
                // Reached by every pass that did not continue, so only consecutive idle passes add
                // up in loopTimeout.
                loopTimeout = 0;
            }   
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	errornum = 13;
        	log.error("Teltonika parsing error: "+logProtocolHex.getIp()+" gpsunit:"+logProtocolHex.getGpsUnitId()+
        			" mobject:"+logProtocolHex.getMobjectId()+" drop:"+logProtocolHex.getDropCode());
        	logProtocolHex.setDropCode(LogProtocolHex.DROP_PARSING_EXCEPTION);
        }
        }
        // Saves the last record whatever the outcome. This call is outside every try, so any
        // exception other than InterruptedException raised while saving propagates out of parse().
        saveLogProtocolHex(logProtocolHex);
    return errornum;
    }

    
    /**
     * Reads up to length bytes, one read() at a time, and stops early at end of stream or on an
     * IOException. It returns the bytes received, or the one-element array {-1} when none came, so
     * callers detect trouble by a length that differs from the one asked. At least one read is
     * made even when length is 0 or negative; asking for 4 when the peer sends 2 bytes and closes
     * returns those 2 and leaves endOfStream true.
     */
    public  byte[] toByteArrayUsingJava(InputStream is, int length) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	int cou = 0;
        int reads;
        if(log.isDebugEnabled()) {
        	log.debug("TCP start reading input stream to read "+length+ " data");
        }
        do {
        try {
			reads= is.read();
			// endOfStream reflects only the latest read; after an IOException this assignment is
			// skipped, so the flag keeps the value set by the read before.
			endOfStream = reads == -1;
		} catch (IOException e) {
			reads = -1;
		}
        if(reads!=-1)
            baos.write(reads);
        // cou also counts the failing attempt, which has no effect because the loop stops on -1
        // anyway.
        cou++;
        } while (reads!=-1 && cou < length);

        // -1 as a byte is 0xFF, the value parse() tests for in the preamble to detect that nothing
        // was read.
        byte[] result = new byte[1];
        result[0] = -1;
        if(baos.size() > 0) {
        	result = baos.toByteArray();
        }
        return result;
    }
    
    /**
     * Turns each byte into two uppercase hex digits, high nibble first: {0x0A, (byte)0xFF} gives
     * "0AFF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    	char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF drops sign extension, so (byte)-1 becomes 255 and indexes the
            // table as F and F.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Builds one GPSTrackPoint per AVL record, in the array's order. Unit and mobject are looked
     * up again from the IMEI stored in the header, while tank and CAN settings come from the
     * fields parse() filled. Generic IO ids are mapped first, then the unit-type helpers and the
     * codec 7 helper overwrite some of the same IoData fields, so their order decides the final
     * values. Exceptions other than those of the ignition service propagate to parse(), which
     * turns them into code 1.
     */
    private GPSTrackPointList tcpPacketHeaderToGPSTrackPointList(TCPPacketHeader tcpPacketHeader)
    {
        GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
        gpsTrackPointList.setImei(tcpPacketHeader.getImeiStr());
        GPSTrackPoint gpsTrackPoint;
        GPSElement gpsElement;
        IOElement ioElement;
 
        // Both stay 0 when no unit or mobject is found, and the staff lookup below then runs with
        // mobject id 0.
        Long unitId = 0l;
        Long mobjectId = 0l;
        GpsUnitBig gpsUnitBig = CoreGpsUnitBig.getInstance().getByImei(gpsTrackPointList.getImei());
        MobjectBig mobjectBigLocal = null;
        if(gpsUnitBig!=null) {
        	unitId = gpsUnitBig.getId();
        	mobjectBigLocal = CoreMobjectBig.getInstance().getByUnitId(unitId);
        	if(mobjectBigLocal!=null) {
        		mobjectId = mobjectBigLocal.getId();
        		
        	}
        }
        
        AVLDataArray avlDataArray = tcpPacketHeader.getAvlDataArray();
        // create GPSTrackPoint and fill GPSTrackPoint Attributes
        for (AVLData avlData : avlDataArray.getAvlData()) 
        {
            gpsElement = avlData.getGpsElement();
            ioElement = avlData.getIoElement();
            
            gpsTrackPoint = new GPSTrackPoint();
            gpsTrackPoint.setGpsElement(gpsElement);
            // Each point gets its own parse time, taken at conversion and kept apart from the GPS
            // date.
            gpsTrackPoint.setParsingDate(System.currentTimeMillis());
            gpsTrackPoint.setGpsUnitBig(gpsUnitBig);
            gpsTrackPoint.setMobjectBig(mobjectBigLocal);
            // The staff member is chosen per record, by mobject and by that record's own GPS date.
            Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, gpsElement.getDate());
            if(staff!=null) {
            	gpsTrackPoint.setStaffId(staff.getId());
            	gpsTrackPoint.setStaff(staff);
            }
            // IO ids above 127 are passed as negative bytes, so (byte)-16 is 240 unsigned; a null
            // value gives movement -1.
            Byte value = ioElement.getN1Value((byte)-16);
            if(value==null) {
            	gpsTrackPoint.setMovement((byte)-1);
            } else {
            	gpsTrackPoint.setMovement(value);
            }
            gpsTrackPoint.setOnline((byte)0);
            gpsTrackPoint.setDat((byte)-1);
            // All IO mapping, the unit-type helpers and the codec 7 helper run only when the point
            // already has IoData. Unconditional setters in this block store whatever the getter
            // returns, null included, while guarded ones leave the field as it was.
            if(gpsTrackPoint.getIoData()!=null) {
            	Byte valueByte = ioElement.getN1Value((byte)1);
            	gpsTrackPoint.getIoData().setDigital1(valueByte);
            	valueByte = ioElement.getN1Value((byte)2);
            	gpsTrackPoint.getIoData().setDigital2(valueByte);
            	valueByte = ioElement.getN1Value((byte)3);
            	gpsTrackPoint.getIoData().setDigital3(valueByte);
            	valueByte = ioElement.getN1Value((byte)4);
            	gpsTrackPoint.getIoData().setDigital4(valueByte);
            	
            	Short valueShort = ioElement.getN2Value((byte)9);
            	gpsTrackPoint.getIoData().setAnalog1(valueShort);
            	valueShort = ioElement.getN2Value((byte)10);
            	gpsTrackPoint.getIoData().setAnalog2(valueShort);
            	valueShort = ioElement.getN2Value((byte)11);
            	gpsTrackPoint.getIoData().setAnalog3(valueShort);
            	valueShort = ioElement.getN2Value((byte)19);
            	gpsTrackPoint.getIoData().setAnalog4(valueShort);
            	valueByte = ioElement.getN1Value((byte)21);
            	gpsTrackPoint.getIoData().setGsmSignalLevel(valueByte);
            	valueByte = ioElement.getN1Value((byte)22);
            	gpsTrackPoint.getIoData().setActualProfile(valueByte);
            	valueShort = ioElement.getN2Value((byte)24);
            	gpsTrackPoint.getIoData().setSpeedometer(valueShort);
            	valueShort = ioElement.getN2Value((byte)66);
            	gpsTrackPoint.getIoData().setExternalPowerVoltage(valueShort);
            	valueShort = ioElement.getN2Value((byte)67);
            	gpsTrackPoint.getIoData().setInternalBatteryVoltage(valueShort);
            	valueShort = ioElement.getN2Value((byte)68);
            	gpsTrackPoint.getIoData().setInternalBatteryCurrent(valueShort);
            	Integer valueInteger = ioElement.getN4Value((byte)70);
            	gpsTrackPoint.getIoData().setPcbTemperature(valueInteger);
            	valueByte = ioElement.getN1Value((byte)71);
            	gpsTrackPoint.getIoData().setGnssStatus(valueByte);
            	valueInteger = ioElement.getN4Value((byte)72);
            	gpsTrackPoint.getIoData().setDallasTemperature1(valueInteger);
            	valueInteger = ioElement.getN4Value((byte)73);
            	gpsTrackPoint.getIoData().setDallasTemperature2(valueInteger);
        	   	valueInteger = ioElement.getN4Value((byte)74);
            	gpsTrackPoint.getIoData().setDallasTemperature3(valueInteger);
            	valueInteger = ioElement.getN4Value((byte)76);
            	gpsTrackPoint.getIoData().setFuelCounter(valueInteger);
            	Long valueLong = ioElement.getN8Value((byte)78);
            	gpsTrackPoint.getIoData().setiButtonId(valueLong);
            	valueByte = ioElement.getN1Value((byte)80);
            	// Id 80 is read here as a one-byte value and again further down as a four-byte
            	// value for the vehicle speed.
            	if(valueByte!=null) {
            		gpsTrackPoint.getIoData().setModeHomeRoaming(valueByte.intValue());
            	}
            	valueByte = ioElement.getN1Value((byte)-77);
            	gpsTrackPoint.getIoData().setDigitalOutputStatus1(valueByte);
            	valueByte = ioElement.getN1Value((byte)-76);
            	gpsTrackPoint.getIoData().setDigitalOutputStatus2(valueByte);
               	valueByte = ioElement.getN1Value((byte)50);
            	gpsTrackPoint.getIoData().setDigitalOutputStatus3(valueByte);
               	valueByte = ioElement.getN1Value((byte)51);
            	gpsTrackPoint.getIoData().setDigitalOutputStatus4(valueByte);
            	
            	valueShort = ioElement.getN2Value((byte)-75);
            	gpsTrackPoint.getIoData().setGpsPdop(valueShort);
            	valueShort = ioElement.getN2Value((byte)-74);
            	gpsTrackPoint.getIoData().setGpsHdop(valueShort);
               	valueInteger = ioElement.getN4Value((byte)-57);
            	gpsTrackPoint.getIoData().setOdometer(valueInteger);
               	valueByte = ioElement.getN1Value((byte)-56);
            	gpsTrackPoint.getIoData().setDeepSleep(valueByte);
               	valueShort = ioElement.getN2Value((byte)-55);
            	gpsTrackPoint.getIoData().setFuelLevelMeter1(valueShort);
               	valueByte = ioElement.getN1Value((byte)-54);
            	gpsTrackPoint.getIoData().setFuelTemperature1(valueByte);
               	valueShort = ioElement.getN2Value((byte)-53);
            	gpsTrackPoint.getIoData().setFuelLevelMeter2(valueShort);
               	valueByte = ioElement.getN1Value((byte)-52);
            	gpsTrackPoint.getIoData().setFuelTemperature2(valueByte);
            	valueShort = ioElement.getN2Value((byte)-51);
            	gpsTrackPoint.getIoData().setCellId(valueShort);
            	valueShort = ioElement.getN2Value((byte)-50);
            	gpsTrackPoint.getIoData().setAreaCode(valueShort);
            	
            	valueLong = ioElement.getN8Value((byte)-49);
            	gpsTrackPoint.getIoData().setRfidId(valueLong);
               	valueByte = ioElement.getN1Value((byte)-16);
            	gpsTrackPoint.getIoData().setMovementValue(valueByte);
               	valueInteger = ioElement.getN4Value((byte)-15);
            	gpsTrackPoint.getIoData().setCurrentOperatorCode(valueInteger);
               	valueByte = ioElement.getN1Value((byte)-101);
            	gpsTrackPoint.getIoData().setGeofenceZone01(valueByte);
                valueByte = ioElement.getN1Value((byte)-100);
            	gpsTrackPoint.getIoData().setGeofenceZone02(valueByte);
            	valueByte = ioElement.getN1Value((byte)-99);
            	gpsTrackPoint.getIoData().setGeofenceZone03(valueByte);
            	valueByte = ioElement.getN1Value((byte)-98);
            	gpsTrackPoint.getIoData().setGeofenceZone04(valueByte);
            	valueByte = ioElement.getN1Value((byte)-97);
            	gpsTrackPoint.getIoData().setGeofenceZone05(valueByte);
            	valueByte = ioElement.getN1Value((byte)-96);
            	gpsTrackPoint.getIoData().setGeofenceZone06(valueByte);
            	valueByte = ioElement.getN1Value((byte)-95);
            	gpsTrackPoint.getIoData().setGeofenceZone07(valueByte);
            	valueByte = ioElement.getN1Value((byte)-94);
            	gpsTrackPoint.getIoData().setGeofenceZone08(valueByte);
            	valueByte = ioElement.getN1Value((byte)-93);
            	gpsTrackPoint.getIoData().setGeofenceZone09(valueByte);
            	valueByte = ioElement.getN1Value((byte)-92);
            	gpsTrackPoint.getIoData().setGeofenceZone10(valueByte);
            	valueByte = ioElement.getN1Value((byte)-91);
            	gpsTrackPoint.getIoData().setGeofenceZone11(valueByte);
            	valueByte = ioElement.getN1Value((byte)-90);
            	gpsTrackPoint.getIoData().setGeofenceZone12(valueByte);
            	valueByte = ioElement.getN1Value((byte)-89);
            	gpsTrackPoint.getIoData().setGeofenceZone13(valueByte);
            	valueByte = ioElement.getN1Value((byte)-88);
            	gpsTrackPoint.getIoData().setGeofenceZone14(valueByte);
            	valueByte = ioElement.getN1Value((byte)-87);
            	gpsTrackPoint.getIoData().setGeofenceZone15(valueByte);
            	valueByte = ioElement.getN1Value((byte)-86);
            	gpsTrackPoint.getIoData().setGeofenceZone16(valueByte);
            	valueByte = ioElement.getN1Value((byte)-85);
            	gpsTrackPoint.getIoData().setGeofenceZone17(valueByte);
            	valueByte = ioElement.getN1Value((byte)-84);
            	gpsTrackPoint.getIoData().setGeofenceZone18(valueByte);
            	valueByte = ioElement.getN1Value((byte)-83);
            	gpsTrackPoint.getIoData().setGeofenceZone19(valueByte);
            	valueByte = ioElement.getN1Value((byte)-82);
            	gpsTrackPoint.getIoData().setGeofenceZone20(valueByte);
            	valueByte = ioElement.getN1Value((byte)-81);
            	gpsTrackPoint.getIoData().setAutoGeofence(valueByte);
               	valueByte = ioElement.getN1Value((byte)-6);
            	gpsTrackPoint.getIoData().setTrip(valueByte);
               	valueByte = ioElement.getN1Value((byte)-5);
            	gpsTrackPoint.getIoData().setImmobilizer(valueByte);
            	valueByte = ioElement.getN1Value((byte)-4);
            	gpsTrackPoint.getIoData().setAuthorizedDriving(valueByte);
            	valueByte = ioElement.getN1Value((byte)-3);
            	gpsTrackPoint.getIoData().setEcoDrivingType(valueByte);
            	valueByte = ioElement.getN1Value((byte)-2);
            	gpsTrackPoint.getIoData().setEcoDrivingValue(valueByte);
            	valueByte = ioElement.getN1Value((byte)-1);
            	gpsTrackPoint.getIoData().setOverSpeeding(valueByte);
            	
            	valueByte = ioElement.getN1Value((byte)79);
            	if(valueByte!=null) {
            	gpsTrackPoint.getIoData().setBrakeSwitch(valueByte.intValue());
            	}
            	valueInteger = ioElement.getN4Value((byte)80);
            	if(valueInteger!=null) {
            	gpsTrackPoint.getIoData().setSpeedVechicle(valueInteger);
            	}
            	valueByte = ioElement.getN1Value((byte)81);
            	if(valueByte!=null) {
            	gpsTrackPoint.getIoData().setCruiseControlStatus(valueByte.intValue());
            	}
            	valueByte = ioElement.getN1Value((byte)82);
            	if(valueByte!=null) {
            	gpsTrackPoint.getIoData().setClutchSwitch(valueByte.intValue());
            	}
            	valueByte = ioElement.getN1Value((byte)83);
            	if(valueByte!=null) {
            	gpsTrackPoint.getIoData().setPtoState(valueByte.intValue());
            	}
            	valueInteger = ioElement.getN4Value((byte)84);
            	if(valueInteger!=null) {
            	// The raw value is scaled by a fixed factor, so 45 becomes 450; the other guarded
            	// setters below scale the same way by 10 or 1000.
            	gpsTrackPoint.getIoData().setEnginePedalAccelerator(valueInteger.intValue()*10);
            	}
            	valueByte = ioElement.getN1Value((byte)85);
            	if(valueByte!=null) {
            	gpsTrackPoint.getIoData().setEngineLoadPercent(valueByte.intValue()*10);
            	}
            	valueInteger = ioElement.getN4Value((byte)86);
            	if(valueInteger!=null) {
            	// Calling longValue() before the multiply keeps the product in long range:
            	// 3,000,000 times 1000 is 3,000,000,000, above the int maximum.
            	gpsTrackPoint.getIoData().setFuelCounterTotal(valueInteger.longValue()*1000);
            	}
            	valueInteger = ioElement.getN4Value((byte)87);
            	if(valueInteger!=null) {
            	gpsTrackPoint.getIoData().setFuelLevel(valueInteger.intValue()*10);
            	}
            	valueInteger = ioElement.getN4Value((byte)88);
            	if(valueInteger!=null) {
            	gpsTrackPoint.getIoData().setEngineRpm(valueInteger.intValue()*1000);
            	}
                valueInteger = ioElement.getN4Value((byte)104);
                if(valueInteger!=null) {
                gpsTrackPoint.getIoData().setEngineWorkHour(valueInteger.longValue());
                }
                
                // VIN is sent in four 8-byte parts, one character per byte
                String vinNumber = "";
                String vinNumberLocal = "";
                // The low byte is taken first and prepended, so the highest non-zero byte ends up
                // first. For example, 0x414243 yields 'C', then 'B', then 'A' in front, giving
                // "ABC"; zero bytes are skipped.
                valueLong = ioElement.getN8Value((byte)105);
                if(valueLong!=null) {
                    vinNumberLocal = "";
                    for(int k=0;k<8;k++) {
                    	int ordCode = (int) (valueLong % 256L);
                    	if(ordCode > 0) {
                            vinNumberLocal = ""+ (char) ordCode + vinNumberLocal;
                    	}
                        valueLong = valueLong / 256L;                        
                    }
                }
                // Parts are joined in id order 105, 106, 107, 108, and each part adds at most
                // eight characters, so the result holds at most 32.
                vinNumber = vinNumber + vinNumberLocal;
                
                valueLong = ioElement.getN8Value((byte)106);
                if(valueLong!=null) {
                    vinNumberLocal = "";
                    for(int k=0;k<8;k++) {
                    	int ordCode = (int) (valueLong % 256L);                    	
                    	if(ordCode > 0) {
                    		vinNumberLocal = ""+ (char) ordCode + vinNumberLocal;
                    	}                    		
                        valueLong = valueLong / 256L;                        
                    }
                }
                vinNumber = vinNumber + vinNumberLocal;
                valueLong = ioElement.getN8Value((byte)107);
                if(valueLong!=null) {
                    vinNumberLocal = "";
                    for(int k=0;k<8;k++) {
                    	int ordCode = (int) (valueLong % 256L);                    	
                    	if(ordCode > 0) {
                    		vinNumberLocal = ""+ (char) ordCode + vinNumberLocal;
                    	}                    		
                        valueLong = valueLong / 256L;                        
                    }
                }
                vinNumber = vinNumber + vinNumberLocal;
                valueLong = ioElement.getN8Value((byte)108);
                if(valueLong!=null) {
                    vinNumberLocal = "";
                    for(int k=0;k<8;k++) {
                    	int ordCode = (int) (valueLong % 256L);                    	
                    	if(ordCode > 0) {
                    		vinNumberLocal = ""+ (char) ordCode + vinNumberLocal;
                    	}                    		
                        valueLong = valueLong / 256L;                        
                    }
                }
                vinNumber = vinNumber + vinNumberLocal;
                // Set on every point, as an empty string when none of the four ids carries a
                // value.
                gpsTrackPoint.getIoData().setVinNumber(vinNumber);
                
                // Unlike the VIN, bytes are appended low byte first: 0x3231 yields '1' then '2',
                // giving "12".
                valueInteger = ioElement.getN4Value((byte)109);
                if(valueInteger!=null) {
					String fmsVersion = "";
                    for(int k=0;k<4;k++) {
                        int ordCode = valueInteger % 256;
                        if(ordCode > 0) {
                        	fmsVersion += (char) ordCode;
                        }
                        valueInteger = valueInteger / 256;                        
                    }
                    gpsTrackPoint.getIoData().setFmsVersion(fmsVersion);
                }
                valueByte = ioElement.getN1Value((byte)110);
                if(valueByte!=null) {
                gpsTrackPoint.getIoData().setFmsDiagnostics(valueByte.intValue());
                }
                valueByte = ioElement.getN1Value((byte)111);
                if(valueByte!=null) {
                gpsTrackPoint.getIoData().setFmsRequests(valueByte.intValue());
                }
                valueInteger = ioElement.getN4Value((byte)112);
                if(valueInteger!=null) {
                gpsTrackPoint.getIoData().setDistanceTotal(valueInteger.longValue());
                }
                valueInteger = ioElement.getN4Value((byte)113);
                if(valueInteger!=null) {
                gpsTrackPoint.getIoData().setDistanceService(valueInteger.intValue()*1000);
                }
                valueByte = ioElement.getN1Value((byte)127);
                if(valueByte!=null) {
                // byteValue() keeps the sign, so -4 becomes -40.
                gpsTrackPoint.getIoData().setEngineCoolantTemperature(valueByte.byteValue()*10);
                }
                // (byte)-128 is id 128 unsigned.
                valueShort = ioElement.getN2Value((byte)-128);
                if(valueShort!=null) {
                gpsTrackPoint.getIoData().setAirTemperature(valueShort.shortValue()*10);
                }
                valueInteger = ioElement.getN4Value((byte)-121);
                if(valueInteger!=null) {
                gpsTrackPoint.getIoData().setFuelEconomyLitrPerHour(valueInteger.intValue()*1000);
                }
                valueInteger = ioElement.getN4Value((byte)-120);
                if(valueInteger!=null) {
                gpsTrackPoint.getIoData().setFuelEconomyDistPerLitr(valueInteger.intValue()*1000);
                }
                valueInteger = ioElement.getN4Value((byte)-118);
                if(valueInteger!=null) {
                gpsTrackPoint.getIoData().setFuelCounterTotalHigh(valueInteger.longValue()*1000);
                }

                // The unit type copied from the handshake picks which helper, if any, remaps ids
                // for that kind of unit; these calls run after the generic mapping, so their
                // values win.
                if (tcpPacketHeader.getUnitTypeId() != null && tcpPacketHeader.getUnitTypeId() == Constants.UNIT_TYPE_A1200) {
                	setIoDatasA1200(gpsTrackPoint, ioElement); 
                 }
                if (tcpPacketHeader.getUnitTypeId() != null && tcpPacketHeader.getUnitTypeId() == Constants.UNIT_TYPE_FM1010) {
                	setIoDatas1010(gpsTrackPoint, ioElement);    
                  }                               
                if (tcpPacketHeader.getUnitTypeId() != null && (tcpPacketHeader.getUnitTypeId() == Constants.UNIT_TYPE_FM1100 || tcpPacketHeader.getUnitTypeId() == Constants.UNIT_TYPE_FM1120)) {
                	setIoDatasLvCan(gpsTrackPoint, ioElement);    
                  }                               
                //codec x07                
                if(avlDataArray.getCodecID()==7) {
                	setIoDatasCodecX07(gpsTrackPoint, ioElement, avlData);
                }                
            	
            }
            
			try {
	            // Failures here are logged and swallowed, so the point is still stored; this step
	            // runs before the tank step, which reads getEngineOn().
	            DatchikDigitalService datchikDigitalService = DatchikDigitalService.getInstance();
	            datchikDigitalService.processDataZajiganiye(gpsTrackPoint);				
			} catch (Exception e) {
				log.error("TeltonikaParser Engine On error");
				e.printStackTrace();
			}
			
            // Uses the fuelDatchik field set in parse(), so tank values are computed only for
            // connections whose mobject has fuel settings.
            setBakValues(gpsTrackPoint, fuelDatchik);
            setCanValues(gpsTrackPoint);
             
            // add GPSTrackPoint to GPSTrackPointList
            gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);
            
        }
        return gpsTrackPointList;
    }

    
    /**
     * Handles each of the two tanks the same way. A tank is used when its Use flag is 1 and an
     * input channel is set; an ignition filter set to 1 then requires getEngineOn() == 1. A speed
     * filter set to 1 requires the speed to reach the minimum, and the check is skipped when speed
     * or minimum is null. A passing tank reads the raw channel value, divides it by 1000 and
     * applies the cubic; a missing value or coefficient leaves the tank unset.
     */
    private void setBakValues(GPSTrackPoint gpsTrackPoint, FuelDatchik fuelDatchik) {
    	
    	if(gpsTrackPoint!=null && fuelDatchik!=null) {
    		// 1st bak
    		boolean bak1CanGetValue = fuelDatchik.getBak1Use()!=null && fuelDatchik.getBak1Use()==1 && fuelDatchik.getBak1Input()!=null;
    		// 1st check on ignition
    		if(bak1CanGetValue && fuelDatchik.getBak1FilterIgnitionOn()!=null && fuelDatchik.getBak1FilterIgnitionOn()==1) {
    			bak1CanGetValue = gpsTrackPoint.getEngineOn()==1;
    		}
    		// 2nd check on speed non-zero
    		if(bak1CanGetValue && fuelDatchik.getBak1FilterSpeedNonZero()!=null && fuelDatchik.getBak1FilterSpeedNonZero()==1 && 
    				gpsTrackPoint.getSpeed()!=null && fuelDatchik.getBak1FilterSpeedMin()!=null) {
    			bak1CanGetValue = fuelDatchik.getBak1FilterSpeedMin() <= gpsTrackPoint.getSpeed().intValue();
    		}
			if(bak1CanGetValue) {
				// get value
				Float fuelValueFromTracker = takeFuelDatchikValue(gpsTrackPoint.ioData,fuelDatchik.getBak1Input());
				if(fuelValueFromTracker!=null && fuelDatchik.getBak1CoefA()!=null &&
						fuelDatchik.getBak1CoefB()!=null&&
						fuelDatchik.getBak1CoefC()!=null&&
						fuelDatchik.getBak1CoefD()!=null) {
					// cubic polynomial of the sensor value: A*x^3 + B*x^2 + C*x + D
					fuelValueFromTracker = fuelValueFromTracker / 1000;
					// The sum is built from D upward. Raw 2000 gives x = 2, and with A = 0, B = 1,
					// C = 10 and D = 5 the value is 5 + 20 + 4 = 29, which Math.round stores as
					// bak 29.
					float fuelValue = fuelDatchik.getBak1CoefD();
					fuelValue = fuelValue + fuelValueFromTracker*fuelDatchik.getBak1CoefC();
					float f = fuelValueFromTracker * fuelValueFromTracker;
					fuelValue = fuelValue + f*fuelDatchik.getBak1CoefB();
					f = f * fuelValueFromTracker;
					fuelValue = fuelValue + f*fuelDatchik.getBak1CoefA();
					gpsTrackPoint.setBak1(Math.round(fuelValue));
				}
			}
			// 2nd bak
    		boolean bak2CanGetValue = fuelDatchik.getBak2Use()!=null && fuelDatchik.getBak2Use()==1 && fuelDatchik.getBak2Input()!=null;
    		// 1st check on ignition
    		if(bak2CanGetValue && fuelDatchik.getBak2FilterIgnitionOn()!=null && fuelDatchik.getBak2FilterIgnitionOn()==1) {
    			// Same rules as the first tank, using the tank 2 flags, filters, input and
    			// coefficients.
    			bak2CanGetValue = gpsTrackPoint.getEngineOn()==1;
    		}
    		// 2nd check on speed non-zero
    		if(bak2CanGetValue && fuelDatchik.getBak2FilterSpeedNonZero()!=null && fuelDatchik.getBak2FilterSpeedNonZero()==1 && 
    				gpsTrackPoint.getSpeed()!=null && fuelDatchik.getBak2FilterSpeedMin()!=null) {
    			bak2CanGetValue = fuelDatchik.getBak2FilterSpeedMin() <= gpsTrackPoint.getSpeed().intValue();
    		}
			if(bak2CanGetValue) {
				// get value
				Float fuelValueFromTracker = takeFuelDatchikValue(gpsTrackPoint.ioData,fuelDatchik.getBak2Input());
				if(fuelValueFromTracker!=null && fuelDatchik.getBak2CoefA()!=null &&
						fuelDatchik.getBak2CoefB()!=null&&
						fuelDatchik.getBak2CoefC()!=null&&
						fuelDatchik.getBak2CoefD()!=null) {
					fuelValueFromTracker = fuelValueFromTracker / 1000;
					float fuelValue = fuelDatchik.getBak2CoefD();
					fuelValue = fuelValue + fuelValueFromTracker*fuelDatchik.getBak2CoefC();
					float f = fuelValueFromTracker * fuelValueFromTracker;
					fuelValue = fuelValue + f*fuelDatchik.getBak2CoefB();
					f = f * fuelValueFromTracker;
					fuelValue = fuelValue + f*fuelDatchik.getBak2CoefA();
					gpsTrackPoint.setBak2(Math.round(fuelValue));
				}
			}
    	}
    }
    
    /**
     * Returns the raw reading of the channel numbered by input as a float. It returns null when
     * iodata or input is null, when the number is not one of the switch cases, or when that field
     * is empty. Values pass through shortValue(), so they stay in the signed 16-bit range.
     */
    private Float takeFuelDatchikValue(IOData iodata, Integer input) {
    	
    	if(iodata!=null && input!=null) {
    		Float fuelValueFromTracker = null;
        	
        	/*# Номер канала, куда назначен датчик
        	# 1 - Analog Input 1
        	# 2 - Analog Input 2
        	# 3 - Analog Input 3
        	# 4 - Analog Input 4
        	# 11 - Fuel level meter 1
        	# 12 - Fuel level meter 2*/
        	switch(input) {
        	case 1: {
        		if(iodata.getAnalog1()!=null) {
        			fuelValueFromTracker = (float) iodata.getAnalog1().shortValue();
        		}
        		break;
        	}
        	case 2: {
        		if(iodata.getAnalog2()!=null) {
        		fuelValueFromTracker = (float) iodata.getAnalog2().shortValue();
        		}
        		break;
        	}
        	case 3: {
        		if(iodata.getAnalog3()!=null) {
        		fuelValueFromTracker = (float) iodata.getAnalog3().shortValue();
        		}
        		break;
        	}
        	case 4: {
        		if(iodata.getAnalog4()!=null) {
        		fuelValueFromTracker = (float) iodata.getAnalog4().shortValue();
        		}
        		break;
        	}
        	case 11: {
        		if(iodata.getFuelLevelMeter1()!=null) {
        		fuelValueFromTracker = (float) iodata.getFuelLevelMeter1().shortValue();
        		}
        		break;
        	}
        	case 12: {
        		if(iodata.getFuelLevelMeter2()!=null) {
        		fuelValueFromTracker = (float) iodata.getFuelLevelMeter2().shortValue();
        		}
        		break;
        	}
        	default:
        		break;
        	}
        	
        	return fuelValueFromTracker;
    	}
    	return null;
    }

	/**
	 * The handler is fetched here as well because parse() sets it only after its null check, and
	 * the code-12 path still saves a record. An InterruptedException is only logged here; any
	 * other exception reaches the caller.
	 */
	private void saveLogProtocolHex(LogProtocolHex logProtocolHex ) {
		try {
			if (dbLogProtocolHexHandler == null) {
				dbLogProtocolHexHandler = DBLogProtocolHexHandler.getInstance();
			}
			dbLogProtocolHexHandler.handle(logProtocolHex);
		} catch (InterruptedException ex) {
			log.error("Cannot save " + logProtocolHex);
		}
	}
	
	/**
	 * Fills in whichever of fuel level and fuel litres is missing, using the tank size. This
	 * happens only when the point has a mobject id and the CAN settings have useCan 1 and a tank
	 * size. At most one branch changes data: the first needs a level and no litres, the second
	 * needs litres and no level.
	 */
	private void setCanValues(GPSTrackPoint gpsTrackPoint) {
		if(gpsTrackPoint!=null && gpsTrackPoint.ioData!=null && gpsTrackPoint.getMobjectId()!=null) {
			if(canDatchik!=null && canDatchik.getUseCan()!=null && canDatchik.getTankSize()!=null
					&& canDatchik.getUseCan()==1) {
				// set fuel level in litr
				if(gpsTrackPoint.ioData.getFuelLevelLitr()==null && gpsTrackPoint.ioData.getFuelLevel()!=null) {
					// Level times tank size over 1000, truncated: a level of 450 with a tank of
					// 200 gives 90.
					Integer fuelLevelLitr = (int) (gpsTrackPoint.ioData.getFuelLevel() * canDatchik.getTankSize() / 1000.00f);
					gpsTrackPoint.ioData.setFuelLevelLitr(fuelLevelLitr);
				}
				if(gpsTrackPoint.ioData.getFuelLevelLitr()!=null && gpsTrackPoint.ioData.getFuelLevel()==null) {
					Integer fuelLevel = (int) (((gpsTrackPoint.ioData.getFuelLevelLitr())/canDatchik.getTankSize())*100.00f);
					gpsTrackPoint.ioData.setFuelLevel(fuelLevel);
				}
			}
		} // end if
	}
	
	/**
	 * Overrides the generic mapping for one unit type: digital inputs, speedometer, battery
	 * voltage, battery current and cell id come from other ids. Its unconditional setters put null
	 * in place of the generic value when their id is absent.
	 */
	private void setIoDatasA1200(GPSTrackPoint gpsTrackPoint, IOElement ioElement) {
    	if (gpsTrackPoint != null && ioElement != null) {
    		Byte valueByte = ioElement.getN1Value((byte) 109);
    		gpsTrackPoint.getIoData().setDigital1(valueByte);
    		valueByte = ioElement.getN1Value((byte) 53);
    		gpsTrackPoint.getIoData().setDigital2(valueByte);
    		valueByte = ioElement.getN1Value((byte) 101);
    		gpsTrackPoint.getIoData().setDigital3(valueByte);
    		valueByte = ioElement.getN1Value((byte) -17);
    		gpsTrackPoint.getIoData().setDigital4(valueByte);

    		Short valueShort = ioElement.getN2Value((byte) -46);
    		gpsTrackPoint.getIoData().setSpeedometer(valueShort);	
    		
    		valueByte = ioElement.getN1Value((byte) 1);
    		if(valueByte!=null) {
    			short shortvalue = (short) valueByte;
    			// The one-byte reading is scaled by 10 in short arithmetic, so 12 becomes 120 and
    			// a negative byte stays negative.
    			shortvalue = (short)(shortvalue * 10);
    			gpsTrackPoint.getIoData().setInternalBatteryVoltage(shortvalue);
    		}
    		valueShort = ioElement.getN2Value((byte) 103);
    		gpsTrackPoint.getIoData().setInternalBatteryCurrent(valueShort);
    		
    		valueShort = ioElement.getN2Value((byte) -56);   
    		gpsTrackPoint.getIoData().setCellId(valueShort);
    	}
    }
    
    /**
     * Overrides for another unit type. Every setter here is guarded, so an absent id keeps the
     * value from the generic mapping.
     */
    private void setIoDatas1010(GPSTrackPoint gpsTrackPoint, IOElement ioElement) {
    	if (gpsTrackPoint != null && ioElement != null) 
    	{
    		Byte valueByte = ioElement.getN1Value((byte) 5);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setPcbTemperature(valueByte.intValue()*10);
    		}
    		Short valueShort = ioElement.getN2Value((byte) 6);
    		if(valueShort!=null) {
    			gpsTrackPoint.getIoData().setEngineRpm(valueShort.intValue()*1000);
    		}
    		valueByte = ioElement.getN1Value((byte) 7);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setEnginePedalAccelerator(valueByte.intValue()*10);
    		}
    		
    		valueByte = ioElement.getN1Value((byte) 8);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setSpeedVechicle(valueByte.intValue());
    		}
    		valueByte = ioElement.getN1Value((byte) 9);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setFuelLevel(valueByte.intValue()*10);
    		}
    		    		
    		valueShort = ioElement.getN2Value((byte) 10);
    		if(valueShort!=null) {
    			gpsTrackPoint.getIoData().setDistanceWithMilOn(valueShort.intValue());
    		}
    		valueShort = ioElement.getN2Value((byte) 11);
    		if(valueShort!=null) {
    			gpsTrackPoint.getIoData().setDistanceAfterCodesClear(valueShort.intValue());
    		}
    		
    		valueByte = ioElement.getN1Value((byte) 80);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setModeHomeRoaming(valueByte.intValue());
    		}
    		valueByte = ioElement.getN1Value((byte) -3);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setEcoDrivingType(valueByte);
    		}
    		valueByte = ioElement.getN1Value((byte) -2);
    		if(valueByte!=null) {
    			gpsTrackPoint.getIoData().setEcoDrivingValue(valueByte);
    		}
    		valueShort = ioElement.getN2Value((byte) -1);
    		if(valueShort!=null) {
    			// Only the low byte of the two-byte value is kept: 300 gives 44.
    			gpsTrackPoint.getIoData().setOverSpeeding((byte)(valueShort%256));
    		}
    		
    	}
    }
    
    /**
     * Clears digital 2 to 4, GSM level and profile, then fills values from codec 7 ids. Digital 2
     * becomes 1 only for the code combinations tested below and otherwise stays null.
     */
    private void setIoDatasCodecX07(GPSTrackPoint gpsTrackPoint, IOElement ioElement, AVLData avlData) {
		if (gpsTrackPoint != null && ioElement != null && avlData != null) {
			gpsTrackPoint.getIoData().setDigital2(null);
			gpsTrackPoint.getIoData().setDigital3(null);
			gpsTrackPoint.getIoData().setDigital4(null);
			Byte valueByte = ioElement.getN1Value((byte) 1);
			if(valueByte!=null) {
				gpsTrackPoint.getIoData().setInternalBatteryCurrent(valueByte.shortValue());
				// The same one-byte reading feeds battery current unscaled and battery percent
				// times 10, so 9 gives 9 and 90.
				gpsTrackPoint.getIoData().setBatteryPercent(valueByte.intValue()*10);
			}
			valueByte = ioElement.getN1Value((byte) 2);
			gpsTrackPoint.getIoData().setDigital1(valueByte);
			
			Integer valueInteger = ioElement.getN4Value((byte)5);
	    	gpsTrackPoint.getIoData().setTimeLive(valueInteger);
	    	
	    	Short valueShort = ioElement.getN2Value((byte) 20);
    		gpsTrackPoint.getIoData().setGpsHdop(valueShort);
    		valueShort = ioElement.getN2Value((byte) 21);
    		if(valueShort!=null) {
    		gpsTrackPoint.getIoData().setGpsVdop(valueShort.intValue());
    		}
    		gpsTrackPoint.getIoData().setGsmSignalLevel(null);
             
    		valueShort = ioElement.getN2Value((byte) 22);
    		gpsTrackPoint.getIoData().setGpsPdop(valueShort);
    		gpsTrackPoint.getIoData().setActualProfile(null);
    		Byte valueByteA1 = ioElement.getN1Value((byte)-35);
    		if(valueByteA1!=null) {
    			gpsTrackPoint.getIoData().setiButtonId(Long.valueOf(valueByteA1.longValue()));
    			// The same code is also stored as the iButton id and as analog 1 times 1000 cast
    			// to short, so 4 gives 4000.
    			gpsTrackPoint.getIoData().setAnalog1((short)(valueByteA1.byteValue()*1000));
    		}
    		Byte valueByteA2 = ioElement.getN1Value((byte)-34);
    		if(valueByteA2!=null) {
    			gpsTrackPoint.getIoData().setAnalog2((short)(valueByteA2.byteValue()*1000));
    		}
    		
    		// Digital 2 is set to 1 when the first code is 4, or when the record priority is 2 and
    		// the second code is 1, 2, 3 or 5. Priority 1 with a second code of 2 and a first code
    		// other than 4 leaves it null.
    		if((valueByteA1!=null && valueByteA1.byteValue()==4) || (avlData.getPriority()==2 && valueByteA2!=null && (valueByteA2.byteValue()==1 || valueByteA2.byteValue()==2 ||  valueByteA2.byteValue()==3 ||  valueByteA2.byteValue()==5)) ) {
    			gpsTrackPoint.getIoData().setDigital2((byte)1);
    		}
    		
    		valueByte = ioElement.getN1Value((byte)-12);
    		if(valueByte!=null) {
    			// Stored doubled, so 1 becomes 2.
    			gpsTrackPoint.getIoData().setModeHomeRoaming(valueByte.intValue()*2);
    		}
	 }
    }

    /**
     * Overrides for the unit types checked above. Id 87 is read here as total distance, and the
     * fuel level the generic mapping took from the same id is cleared. Id 89, if present, then
     * sets the level again, so the order of these steps decides the result.
     */
    private void setIoDatasLvCan(GPSTrackPoint gpsTrackPoint, IOElement ioElement) {
    	if (gpsTrackPoint != null && ioElement != null) {
    		Integer valueInteger = ioElement.getN4Value((byte)87);
	    	if(valueInteger!=null) {
	    		gpsTrackPoint.getIoData().setDistanceTotal((long) valueInteger.intValue());
	    		gpsTrackPoint.getIoData().setFuelLevel(null);
	    	}
    		valueInteger = ioElement.getN4Value((byte)83);
	    	if(valueInteger!=null) {
	    		gpsTrackPoint.getIoData().setFuelCounterTotalHigh(valueInteger.intValue()*1000L);
	    		// Both fuel counters get the same reading times 1000 in long arithmetic, so 1234
	    		// gives 1,234,000.
	    		gpsTrackPoint.getIoData().setFuelCounterTotal(valueInteger.intValue()*1000L);
	    	}
    		valueInteger = ioElement.getN4Value((byte)89);
	    	if(valueInteger!=null) {
	    		gpsTrackPoint.getIoData().setFuelLevel(valueInteger.intValue()*10);
	    	}
	    	valueInteger = ioElement.getN4Value((byte)84);
	    	if(valueInteger!=null) {
	    		gpsTrackPoint.getIoData().setFuelLevelLitr(valueInteger.intValue()*10);
	    	}
	    	valueInteger = ioElement.getN4Value((byte)85);
	    	if(valueInteger!=null) {
	    		gpsTrackPoint.getIoData().setEngineRpm(valueInteger.intValue()*1000);
	    	}
	    	Byte valueByte = ioElement.getN1Value((byte)81);
	    	if(valueByte!=null) {
	    		gpsTrackPoint.getIoData().setSpeedVechicle(valueByte.intValue());
	    	}
	    	valueInteger = ioElement.getN4Value((byte)82);
	    	if(valueInteger!=null) {
	    		gpsTrackPoint.getIoData().setEnginePedalAccelerator(valueInteger.intValue()*10);
	    	}
	    }
    }
    
}
