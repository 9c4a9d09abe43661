/*
 * Integer error codes, grouped roughly by area: database, report, notification, SMS, email, parser
 * and sensor writes. Values repeat across groups, so a code has meaning only together with the
 * operation that returned it.
 */
package uz.netex.common;

public class Errors {

    public static final int ERR_SUCCESS = 0;

    public static final int ERR_CORE_DB_CONNECT_ERROR = 1;
    public static final int ERR_REPORT_DB_CONNECT_ERROR = 2;

    /**
     * Overlaps the group above: 1 is also ERR_CORE_DB_CONNECT_ERROR, and 2 is both
     * ERR_REPORT_DB_CONNECT_ERROR and ERR_OBJECT_IS_NULL.
     */
    public static final int ERR_DB_CONNECT_ERROR = 1;
    public static final int ERR_OBJECT_IS_NULL = 2;
    public static final int ERR_MOBJECT_IS_NULL = 3;
    public static final int ERR_FUELDATCHIK_NOT_SAME = 4;
    public static final int ERR_FUELNORM_NOT_SAME = 5;
    /*
     * DATCHIK
     */
    public static final int ERR_SERIAL_ACCESS_FUEL_DATCHIK = 20;

    public static final int ERR_REPORT_DAILY_TPDATE_ERROR = 101;
    public static final int ERR_REPORT_DAILY_TPMIN_ERROR = 102;
    public static final int ERR_REPORT_DAILY_DELETE_BLOCK_ERROR = 103;
    
    public static final int ERR_POI_NOTIFICATION_GPS_UNIT_LIST_NULL = 1000;

    /**
     * Write failures use one thousand-range per table family, with insert and update as
     * consecutive codes, e.g. 2001 and 2002 for incoming SMS.
     */
    public static final int ERR_SMS_IN_INSERT = 2001;
    public static final int ERR_SMS_IN_UPDATE = 2002;

    public static final int ERR_SMS_OUT_INSERT = 3001;
    public static final int ERR_SMS_OUT_UPDATE = 3002;

    public static final int ERR_NOTIFICATION_INSERT = 4001;
    public static final int ERR_SMS_INBOUND_INSERT = 5001;
    public static final int ERR_SMS_OUTBOUND_INSERT = 5501;
    public static final int ERR_EMAIL_OUT_INSERT = 6000;
    public static final int ERR_EMAIL_OUT_UPDATE = 6001;
    
    /**
     * Parser codes restart at 1 and match Constants for 1 to 6, but 7 here is ERR_PARSER_VERSION
     * while Constants uses 7 for a track save error.
     */
    public static final int ERR_DATA_INCORRECT = 1;
    public static final int ERR_IMEI_LENGTH = 2;
    public static final int ERR_IMEI_INCORRECT = 3;
    public static final int ERR_NOT_ENOUGHT_DATA = 4;
    public static final int ERR_PARSER_NOT_FOUND = 5;
    public static final int ERR_TRACKER_BLOCKED = 6;
    public static final int ERR_PARSER_VERSION = 7;
    public static final int ERR_PACKET_COMMAND = 8;
    public static final int ERR_PACKET_LENGTH = 9;
    public static final int ERR_CRC = 10;
    public static final int ERR_SERIAL_NUMBER = 11;
    public static final int ERR_KEYID_LENGTH = 12;
    public static final int ERR_PARSERING = 13;
    public static final int ERR_OUTSTREAM = 14;    
    public static final int ERR_POSITION_KEYS = 15;
    public static final int ERR_CONFIG_ERROR = 16;
    public static final int ERR_PACKET_BYTE_ERROR = 17;
    public static final int ERR_DEVICE_ID = 18;  

    /**
     * Digital sensor write codes occupy 1310 to 1314.
     */
    public static final int ERR_DATCHIK_DIGITAL_INSERT = 1310;
    public static final int ERR_DATCHIK_DIGITAL_UPDATE = 1311;
    public static final int ERR_DATCHIK_DIGITAL_DELETE = 1312;
    public static final int ERR_DATCHIK_DIGITAL_DELETE_BY_MOBJECT_ID = 1313;
    public static final int ERR_DATCHIK_DIGITAL_NOT_SAME = 1314;
    
}
