/*
 * Decodes AVL telemetry packets from a ByteBuffer into header, data array, record, GPS element and
 * IO element objects. All methods read from the same buffer and advance its position, so they must
 * be called in wire order. That order is the header, then the array; the full array parse reads
 * each record's timestamp and priority, then its GPS element, then its IO element. The
 * two-argument fullParseAVLDataArray reads codec 7 records through the bit-masked parseNextRecord
 * and other codecs in the fixed layout, then checks a trailing record count. Reading past the
 * buffer's limit throws BufferUnderflowException.
 */
package uz.netex.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import uz.netex.datatype.AVLData;
import uz.netex.datatype.AVLDataArray;
import uz.netex.datatype.AVLPacketHeader;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.IOElement;
import uz.netex.helper.GPSLocationDecoder;

public class AVLDataParser {
	private static final Logger log = Logger.getLogger(AVLDataParser.class);
	
	/**
	 * Reads a one-byte packet id, a two-byte IMEI length and that many IMEI bytes. A negative
	 * length, or one larger than the remaining bytes, throws before any IMEI byte is read. The
	 * IMEI is decoded with the platform default charset.
	 */
	public static AVLPacketHeader parseAVLPacketHeader(ByteBuffer bf) {
		AVLPacketHeader aph = new AVLPacketHeader();
		byte avlPacketID = bf.get();
		short imeiLen = bf.getShort();
		if (imeiLen < 0 || imeiLen > bf.remaining())
			throw new BufferUnderflowException();

		byte[] imeiBytes = new byte[imeiLen];
		for (int i = 0; i < imeiLen; ++i)
			imeiBytes[i] = bf.get();

		String IMEI = new String(imeiBytes);
		
		aph.setAVLPacketID(avlPacketID);
		aph.setIMEI(IMEI);
		
		return aph;
	}
	
	/**
	 * Consumes only the codec id and the record count, leaving the records themselves in the
	 * buffer.
	 */
	public static AVLDataArray parseAVLDataArray(ByteBuffer bf) {
		AVLDataArray ada = new AVLDataArray();
		byte codecID = bf.get();
		byte numberOfData = bf.get();
		ada.setCodecID(codecID);
		ada.setNumberOfData(numberOfData);
		
		return ada;
	}
	
	/**
	 * Uses the fixed record layout for every codec and reads no trailing count. A count byte above
	 * 127 is negative as a Java byte and throws; a count of zero gives an empty array.
	 */
	public static AVLDataArray fullParseAVLDataArray(ByteBuffer bf) {
		AVLDataArray ada = parseAVLDataArray(bf);
		
		if(log.isDebugEnabled())
			log.debug("AVL Data Array: " + ada);
		
		byte numberOfData = ada.getNumberOfData();
		
		if(log.isDebugEnabled())
			log.debug("AVL NumberOfData: " + numberOfData);
		
		if (numberOfData < 0)
			throw new BufferUnderflowException();
		
		AVLData[] avlDataArray = new AVLData[numberOfData];
		
		for (byte i = 0; i < numberOfData; ++i) {
			avlDataArray[i] = parseAVLData(bf);
			
			if(log.isDebugEnabled())
				log.debug("AVL Data: " + avlDataArray[i]);
			
			//Parsing of GPS Element
			GPSElement gpse = parseGPSElement(bf);
			
			// The GPS element carries no timestamp on the wire, so it takes its record's
			// timestamp.
			gpse.setTimestamp(avlDataArray[i].getTimestamp());
			
			if(log.isDebugEnabled())
				log.debug("GPS Element: " + gpse);
			
			avlDataArray[i].setGpsElement(gpse);
			
			//Parsing of AVL-IO Element
			IOElement ioe = parseIOElement(bf);
			
			if(log.isDebugEnabled())
				log.debug("IO Element: " + ioe);
			
			avlDataArray[i].setIoElement(ioe);
		}
		
		ada.setAvlData(avlDataArray);
		return ada;
	}
	
	/**
	 * Returns null, where the one-argument variant would throw, when the count byte is negative or
	 * when the trailing count disagrees with the leading one.
	 */
	public static AVLDataArray fullParseAVLDataArray(ByteBuffer bf, int unitType) {
		AVLDataArray ada = parseAVLDataArray(bf);
		
		if(log.isDebugEnabled())
			log.debug("AVL Data Array: " + ada);
		
		byte numberOfData = ada.getNumberOfData();
		
		if(log.isDebugEnabled())
			log.debug("AVL NumberOfData: " + numberOfData);
		
		if (numberOfData < 0) {
			return null;
		}
		
		AVLData[] avlDataArray = new AVLData[numberOfData];	
		
		// Codec 7 records use the compact masked form; every other codec uses the fixed form, with
		// the same GPS layout as the one-argument variant.
		if (ada.getCodecID() == 7) {
			for (byte i = 0; i < numberOfData; ++i) {
				avlDataArray[i] = parseNextRecord(bf);
			}	
			ada.setAvlData(avlDataArray);
		} else {
			for (byte i = 0; i < numberOfData; ++i) {
				avlDataArray[i] = parseAVLData(bf);
				
				if(log.isDebugEnabled())
					log.debug("AVL Data: " + avlDataArray[i]);
				
				//Parsing of GPS Element
				GPSElement gpse = parseGPSElement(bf, unitType);
				
				gpse.setTimestamp(avlDataArray[i].getTimestamp());
				
				if(log.isDebugEnabled())
					log.debug("GPS Element: " + gpse);
				
				avlDataArray[i].setGpsElement(gpse);
				
				//Parsing of AVL-IO Element
				IOElement ioe = parseIOElement(bf);
				
				if(log.isDebugEnabled())
					log.debug("IO Element: " + ioe);
				
				avlDataArray[i].setIoElement(ioe);
			}
			ada.setAvlData(avlDataArray);
		}
	
		// The array ends with the record count repeated. For example, a leading 3 followed by a
		// trailing 2 makes the method return null, though the buffer position has already moved
		// past all the records.
		byte numberOfDataEnd = bf.get();		
		if(log.isDebugEnabled())
			log.debug("AVL numberOfDataEnd: " + numberOfDataEnd);
		
		if (numberOfData != numberOfDataEnd) {
			ada = null;
		}
		return ada;
	}
	
	/**
	 * The record header is an 8-byte timestamp followed by a one-byte priority, 9 bytes in all.
	 */
	public static AVLData parseAVLData(ByteBuffer bf) {
		AVLData ad = new AVLData();
		long timestamp = bf.getLong();
		
		if(log.isDebugEnabled())
			log.debug("parseAVLData timestamp=" + timestamp);
		
		byte priority = bf.get();
		
		ad.setTimestamp(timestamp);
		ad.setPriority(priority);
		
		return ad;
	}
	
	/**
	 * Longitude precedes latitude, as in the codec 8 layout. The top bit is a sign flag on a
	 * magnitude rather than two's complement, so 0x80000001 decodes to -1.
	 */
	public static GPSElement parseGPSElement(ByteBuffer bf) {
		GPSElement gpse = new GPSElement();
		
		int longitude = bf.getInt();
		boolean positive = ((longitude >> 31) & 1) == 0;
		if(!positive){
			longitude = longitude & 0x7FFFFFFF;
			longitude = -1 * longitude;
		}
		int latitude = bf.getInt();
		positive = ((latitude >> 31) & 1) == 0;
		if(!positive){
			latitude = latitude & 0x7FFFFFFF;
			latitude = -1 * latitude;
		}
		// After the two 4-byte coordinates come altitude (2 bytes), angle (2), satellites (1) and
		// speed (2), so the element spans 15 bytes.
		short altitude = bf.getShort();
		short angle = bf.getShort();
		byte setellites = bf.get();
		short speed = bf.getShort();
		
		gpse.setLongitudeInt(longitude);
		gpse.setLongitude(GPSLocationDecoder.decodeAVLDataLongitude(longitude));
		gpse.setLatitudeInt(latitude);
		gpse.setLatitude(GPSLocationDecoder.decodeAVLDataLatitude(latitude));
		gpse.setAltitude(altitude);
		gpse.setAngle(angle);
		gpse.setSatellites(setellites);
		gpse.setSpeed(Integer.valueOf(speed));

		
		return gpse;
	}
	
	/**
	 * The same layout as the method above; unitType is not used.
	 */
	public static GPSElement parseGPSElement(ByteBuffer bf, int unitType) {
		GPSElement gpse = new GPSElement();
		
		int longitude = 0;
		int latitude = 0;
		int longLatParsed1 = 0;
		int longLatParsed2 = 0;
		longLatParsed1 = bf.getInt();
		boolean positive = ((longLatParsed1 >> 31) & 1) == 0;
		if(!positive){
			longLatParsed1 = longLatParsed1 & 0x7FFFFFFF;
			longLatParsed1 = -1 * longLatParsed1;
		}
		longLatParsed2 = bf.getInt();
		positive = ((longLatParsed2 >> 31) & 1) == 0;
		if(!positive){
			longLatParsed2 = longLatParsed2 & 0x7FFFFFFF;
			longLatParsed2 = -1 * longLatParsed2;
		}
		
		// The first value read is longitude and the second is latitude.
		longitude = longLatParsed1;
		latitude = longLatParsed2;			
		
		short altitude = bf.getShort();
		short angle = bf.getShort();
		byte setellites = bf.get();
		
		short speed = bf.getShort();
		
		gpse.setLongitudeInt(longitude);
		gpse.setLongitude(GPSLocationDecoder.decodeAVLDataLongitude(longitude));
		
		gpse.setLatitudeInt(latitude);
		gpse.setLatitude(GPSLocationDecoder.decodeAVLDataLatitude(latitude));
		
		gpse.setAltitude(altitude);
		gpse.setAngle(angle);
		
		gpse.setSatellites(setellites);
		gpse.setSpeed(speed);
		
		return gpse;
	}
	
	/**
	 * Reads an event IO id and a total count, then four groups for 1-, 2-, 4- and 8-byte values.
	 * Each group is a count byte followed by that many id and value pairs. The total count is
	 * stored but not compared with the group counts. Because each group is a map, a repeated id
	 * keeps only its last value.
	 */
	public static IOElement parseIOElement(ByteBuffer bf) {
		IOElement ioe = new IOElement();
		
		byte eventIOID = bf.get();
		byte N = bf.get();
		byte N1 = bf.get();
		 
		ioe.setEventIoID(eventIOID);
		ioe.setNOfTotalIo(N);
		ioe.setN1OfOneByteIo(N1);
		
		Map<Byte, Byte> N1IOProperties = new HashMap<Byte, Byte>();
		// For example, N1 = 2 consumes four bytes: id, value, id, value.
		for (byte i=0; i < N1; i++) {
			byte id = bf.get();
			byte value = bf.get();
			N1IOProperties.put(id, value);
		}
		ioe.setN1Properties(N1IOProperties);
		
		byte N2 = bf.get();
		ioe.setN2OfTwoBytesIo(N2);
		
		Map<Byte, Short> N2IOProperties = new HashMap<Byte, Short>();
		for (byte i=0; i < N2; i++) {
			byte id = bf.get();
			short value = bf.getShort();
			N2IOProperties.put(id, value);
		}
		ioe.setN2Properties(N2IOProperties);
		
		byte N4 = bf.get();
		ioe.setN4OfFourBytesIo(N4);
		
		Map<Byte, Integer> N4IOProperties = new HashMap<Byte, Integer>();
		for (byte i=0; i < N4; i++) {
			byte id = bf.get();
			int value = bf.getInt();
			N4IOProperties.put(id, value);
		}
		ioe.setN4Properties(N4IOProperties);
		
		byte N8 = bf.get();
		ioe.setN8OfEightBytesIo(N8);
		
		Map<Byte, Long> N8IOProperties = new HashMap<Byte, Long>();
		for (byte i=0; i < N8; i++) {
			byte id = bf.get();
			long value = bf.getLong();
			N8IOProperties.put(id, value);
		}
		ioe.setN8Properties(N8IOProperties);
		
		return ioe;
	}
	
  /**
   * Decodes one codec 7 record, whose fields are present only when the matching mask bit is set.
   * It returns null only for a null buffer. Fields the masks leave out keep whatever the AVLData's
   * own elements already hold.
   */
  private static AVLData parseNextRecord (ByteBuffer bf) {
        if (bf != null) {
        	
        	AVLData avlData = new AVLData();
        	GPSElement gpsElement = avlData.getGpsElement();
        	IOElement ioElement = avlData.getIoElement();
            int priorityAndTimestamp;
            byte priority;
            long timestamp;
            byte mask;

            avlData.setGpsElement(gpsElement);
            avlData.setIoElement(ioElement);

            // The top two bits are the priority (0 to 3), and the low 30 bits are seconds past the
            // epoch constant below, converted to milliseconds. For example, 0x40000010 gives
            // priority 1 and 16000 ms past that epoch.
            priorityAndTimestamp = bf.getInt();
            priority = (byte)(priorityAndTimestamp >>> 30);
            avlData.setPriority(priority);
            timestamp = priorityAndTimestamp & ((1 << 30) - 1);
            timestamp *= 1000;
            timestamp += 1167609600000L; //timestamp at 1/1/2007 00:00:00
            avlData.setTimestamp(timestamp);
            // The top-level mask selects the GPS section and the 1-, 2- and 4-byte IO groups; this
            // form has no 8-byte IO group.
            mask = bf.get();

            if ((mask & (MASK_GPS)) == MASK_GPS) {
            	// The GPS mask bits are tested in the same order the fields follow in the buffer,
            	// so reordering the tests would misread every later field.
            	byte gpsMask = bf.get();
                if ((gpsMask & (GPS_MASK_LONG_LAT)) == GPS_MASK_LONG_LAT) {
                    // Here latitude comes before longitude, each sent as the raw bits of an IEEE
                    // 754 float in degrees rather than as a scaled integer.
                    int latitude = bf.getInt();
                    float latitudeFloat = Float.intBitsToFloat(latitude);
                    gpsElement.setLatitude(latitudeFloat);

                    int longitude = bf.getInt();
                    float longitudeFloat = Float.intBitsToFloat(longitude);
                    gpsElement.setLongitude(longitudeFloat);
                }

                if ((gpsMask & (GPS_MASK_ALTITUDE)) == GPS_MASK_ALTITUDE) {
                    short altitude = bf.getShort();
                    gpsElement.setAltitude(altitude);
                }

                if ((gpsMask & (GPS_MASK_ANGLE)) == GPS_MASK_ANGLE) {
                	// An angle sent in 1/256 turn units (unsigned byte) is scaled to degrees.
                	short angle = (short)((bf.get() & 0xFF) * 360 / 256);
                    gpsElement.setAngle(angle);
                }

                if ((gpsMask & (GPS_MASK_SPEED)) == GPS_MASK_SPEED) {
                	// Speed is one unsigned byte, 0 to 255.
                	short speed = (short)(bf.get() & 0xFF);
                    gpsElement.setSpeed(speed);
                }

                if ((gpsMask & (GPS_MASK_SATELLITES)) == GPS_MASK_SATELLITES) {
                	byte satellites = bf.get();
                    gpsElement.setSatellites(satellites);
                }

                if ((gpsMask & (GPS_MASK_CELL_ID)) == GPS_MASK_CELL_ID) {
                	// The LAC and cell id are unsigned 16-bit values.
                	int lac = bf.getShort() & 0xFFFF;
                    gpsElement.setLac(lac);

                    int cellId = bf.getShort() & 0xFFFF;
                    gpsElement.setCellId(cellId);
                }

                if((gpsMask & (GPS_MASK_SIGNAL_QUALITY)) == GPS_MASK_SIGNAL_QUALITY) {
                    byte signalQuality = bf.get();
                    gpsElement.setSignalQuality(signalQuality);
                }

                if((gpsMask & (GPS_MASK_OPERATOR_CODE)) == GPS_MASK_OPERATOR_CODE) {
                    int operatorCode  = bf.getInt();
                    gpsElement.setOperatorCode(operatorCode);
                }

                if ((gpsMask & (0xFF)) > 0)
                    avlData.setGpsElement(gpsElement);
            }
            
            // The IO groups follow the GPS section in 1-, 2-, 4-byte order, each read by
            // readIOElement.
            if ((mask & (MASK_IO_1B)) > 0)
                readIOElement(ioElement, bf, 1);

            if ((mask & (MASK_IO_2B)) > 0)
                readIOElement(ioElement, bf, 2);

            if ((mask & (MASK_IO_4B)) > 0)
                readIOElement(ioElement, bf, 4);

            if (ioElement != null)
                avlData.setIoElement(ioElement);
            
            return avlData;
        }

        return null;
    }
  
  /**
   * Reads a count byte, then that many pairs of a one-byte key and a value of valueSize bytes, and
   * stores each pair by size in the IO element. Nothing is read when the buffer or the element is
   * null.
   */
  private static void readIOElement(IOElement ioElement, ByteBuffer  bf, int valueSize) {
        if (bf != null && ioElement != null) {
            int count = bf.get();
            for (int k = 0; k < count; k++) {
                byte key  = bf.get();

                switch (valueSize) {
                    case 1: {
                        byte value = bf.get();
                        ioElement.put1BValue(key, value);
                        break;
                    } 
                    case 2: {
                        short valueShort = bf.getShort();
                        ioElement.put2BValue(key, valueShort);
                        break;
                    } 
                    case 4: {
                        int valueInt = bf.getInt();
                        ioElement.put4BValue(key, valueInt);
                        break;
                    } 
                    case 8: {
                        long valueLong = bf.getLong();
                        ioElement.put8BValue(key, valueLong);
                        break;
                    }
                } // switch
            } // for
        }
    }
  
	/**
	 * Writes the whole array. A null stream makes this a no-op, and an IOException is caught and
	 * dropped, so the caller cannot tell whether the write succeeded.
	 */
	public static void toOutputStream(OutputStream outputStream, byte[] sendData) {
		if (outputStream != null) {
			try {
				outputStream.write(sendData);
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Bits of the record's top-level mask byte.
	 */
	public static final byte MASK_GPS = 1;
	public static final byte MASK_IO_1B = 2;
	public static final byte MASK_IO_2B = 4;
	public static final byte MASK_IO_4B = 8;
	
	/**
	 * Bits of the GPS mask byte, one for each optional GPS field.
	 */
	public static final byte GPS_MASK_LONG_LAT = 1;
	public static final byte GPS_MASK_ALTITUDE = 2;
	public static final byte GPS_MASK_ANGLE = 4;
	public static final byte GPS_MASK_SPEED = 8; 
	public static final byte GPS_MASK_SATELLITES = 16; 
	public static final byte GPS_MASK_CELL_ID = 32; 
	public static final byte GPS_MASK_SIGNAL_QUALITY = 64; 
	/**
	 * 128 does not fit a signed byte and becomes -128. The equality tests still work because both
	 * operands widen to int the same way: 0xFF & -128 gives -128.
	 */
	public static final byte GPS_MASK_OPERATOR_CODE = (byte)128; 
}
