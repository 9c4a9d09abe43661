/*
 * Converts raw integer coordinates to degrees; a raw zero decodes to 0 and not to the range
 * minimum.
 */
package uz.netex.helper;

public class GPSLocationDecoder {
	
	/**
	 * Maps 0..2097151 linearly onto -180..180, so 1048576 gives about 0.00009.
	 */
	public static double decodeSMSDataLongitude(int longitude) {
		return  (longitude == 0)? (double)0 : (longitude * 360 / 2097151.0) - 180;
	}
	
	public static double decodeSMSDataLatitude(int latitude) {
		return (latitude == 0)? (double) 0 : (latitude * 180 / 1048575.0) - 90;
	}
	
	public static double decodeAVLDataLongitude(int longitude) {
		return (longitude == 0)? (double)0 : (double)longitude / 10000000;
	}
	
	/**
	 * The raw value is degrees times 10^7, so 695000000 gives 69.5.
	 */
	public static double decodeAVLDataLatitude(int latitude) {
		return (latitude == 0)? (double) 0 : (double)latitude / 10000000;
	}
	
}
