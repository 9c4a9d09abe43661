/*
 * Decodes a bit-packed SMS position report: an 8-bit codec id, a 35-bit timestamp and a 5-bit
 * element count, then that many GPS elements, then byte alignment and a 64-bit IMEI. Elements must
 * be read in order because a differential element is built from the previous element's integer
 * coordinates. Each element's time is the report timestamp plus one hour per index.
 */
package uz.netex.parser;

import java.nio.ByteBuffer;

import uz.netex.datatype.GPSElement;
import uz.netex.datatype.SMSData;
import uz.netex.helper.BitSetBuffer;
import uz.netex.helper.GPSLocationDecoder;

public class SMS24DataParser {
    
    public static final long TIME_SINCE_1970_TO_2000 = 946688400000L;
    
    /**
     * Bit widths of the fields read from BitSetBuffer, in the order parseSMSData and
     * parseGPSElements consume them.
     */
    public static final int SIZE_OF_CODEC_ID = 8;
    
    public static final int SIZE_OF_TIMESTAMP = 35;
    
    public static final int SIZE_OF_ELEMENT_COUNT = 5;
    
    public static final int SIZE_OF_DIF_COORDS_LONGITUDE = 14;
    public static final int SIZE_OF_LONGITUDE = 21;
    
    public static final int SIZE_OF_DIF_COORDS_LATITUDE = 14;
    public static final int SIZE_OF_LATITUDE = 20;

    public static final int SIZE_OF_SPEED = 8;
    
    public static final int SIZE_OF_IMEI = 64;
            
    public static SMSData parseSMSData(ByteBuffer bf) {
        BitSetBuffer bsb = BitSetBuffer.valueOf(bf);
        
        SMSData smsData = new SMSData();
        
        smsData.setCodecId(bsb.getByte(SIZE_OF_CODEC_ID));
        smsData.setTimestamp(bsb.getLong(SIZE_OF_TIMESTAMP));
        // Five bits, so between 0 and 31 elements.
        byte elementCount = bsb.getByte(SIZE_OF_ELEMENT_COUNT);
        smsData.setElementCount(elementCount);             
        GPSElement[] gpsElements = parseGPSElements(bsb, elementCount, smsData.getTimestamp());
        smsData.setGpsElement(gpsElements);      
        
        bsb.alignPadding(8);
        // The eight IMEI bytes are read as one long and then byte-reversed.
        long IMEI = Long.reverseBytes(bsb.getLong(SIZE_OF_IMEI));
        smsData.setImei(IMEI);
        
        return smsData;
    }
    
    private static GPSElement[] parseGPSElements(BitSetBuffer bsb, byte elementCount, long timestamp) {
        GPSElement[] gpsElements = new GPSElement[elementCount];
        for (int i = 0; i < elementCount; i++) {
            GPSElement gpsElement = new GPSElement();
            // An invalid element uses only this bit and stays an empty GPSElement in its slot, yet
            // later slots still take their hourly offset from their own index.
            boolean validElement = bsb.get();
            if (validElement) {
                int longitude;
                int latitude;
                boolean diffCoords = bsb.get();
                if (diffCoords) {
                    int prevLongitude = gpsElements[i-1].getLongitudeInt();
                    int prevLatitude = gpsElements[i-1].getLatitudeInt();
                    
                    int longitudeDiff = bsb.getInt(SIZE_OF_DIF_COORDS_LONGITUDE);
                    int latitudeDiff = bsb.getInt(SIZE_OF_DIF_COORDS_LATITUDE);
                    
                    // The 14-bit diff uses 8191 as zero: a diff of 8191 repeats the previous
                    // value, 8190 adds one and 8192 subtracts one.
                    longitude = prevLongitude - longitudeDiff + 8191;
                    latitude = prevLatitude - latitudeDiff + 8191;
                } else {
                    longitude = bsb.getInt(SIZE_OF_LONGITUDE);
                    latitude = bsb.getInt(SIZE_OF_LATITUDE);
                }
               
                long posTimestamp = getTimeStampByPosition(timestamp, i);
                
                byte speed = bsb.getByte(SIZE_OF_SPEED);                
                gpsElement.setLongitudeInt(longitude);
                gpsElement.setLatitudeInt(latitude);
                
                gpsElement.setLongitude(GPSLocationDecoder.decodeSMSDataLongitude(longitude));
                gpsElement.setLatitude(GPSLocationDecoder.decodeSMSDataLatitude(latitude));
                // Masked so the byte reads as 0 to 255 rather than as a negative value.
                gpsElement.setSpeed((short) (speed & 0xFF));
                
                gpsElement.setTimestamp(posTimestamp);
            }
            gpsElements[i] = gpsElement;
        }
        return gpsElements;
    }
    
    /**
     * Turns seconds into milliseconds, adds TIME_SINCE_1970_TO_2000 and one hour per position; for
     * example, timestamp 10 at position 2 gives 10000 + TIME_SINCE_1970_TO_2000 + 7200000.
     */
    public static long getTimeStampByPosition(long timestamp, int position) {
        long oneHourInMillis = 3600000;
        
        return (timestamp * 1000 
                + TIME_SINCE_1970_TO_2000 
                + oneHourInMillis * position);
    }
}
