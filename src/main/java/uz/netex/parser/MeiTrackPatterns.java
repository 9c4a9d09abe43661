package uz.netex.parser;

import java.util.regex.Pattern;

/**
 * The Meitrack line patterns, shared by MeiTrackParser and the Meitrack T1 server.
 */
public class MeiTrackPatterns {
	/**
	 * A line after "$$": flag, length, IMEI, command, rest.
	 */
	public static final Pattern pattern = Pattern.compile("(.)(\\d+),(\\d+),([0-9a-fA-F]{3}),(.*)");
	/**
	 * The rest of an AAA line: event code, latitude, longitude, yyMMddHHmmss, A/V, satellites, GSM
	 * level, speed, heading, HDOP, altitude, mileage, runtime, MCC|MNC|LAC|CI, IO status,
	 * AD1|AD2|AD3|battery|external power, rest.
	 */
	public static final Pattern patternAAA = Pattern.compile("(\\d+),(-?\\d+\\.\\d+),(-?\\d+\\.\\d+),(\\d{12}),([AV]),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+\\.?\\d*),(-?\\d+),(\\d+),(\\d+),([0-9a-zA-Z\\|]*),([0-9a-zA-Z]*),([0-9a-zA-Z\\|]*),(.*)");
}
