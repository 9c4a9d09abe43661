/*
 * Shared constants: tracker error codes, movement, engine and online states, unit type and parser
 * identifiers, page sizes, report date patterns, status letters, journal codes and device
 * configuration defaults. Durations mix units, some in seconds and some in milliseconds, so the
 * unit has to be checked before each use.
 */
package uz.netex.common;

public class Constants {

    /**
     * These error codes share the values 0 to 6 with Errors, but from 7 on the meanings differ.
     * For example, 7 is a track save error here and a parser version error in Errors.
     */
    public static final int ERR_SUCCESS = 0;
    public static final int ERR_DATA_INCORRECT = 1;
    public static final int ERR_IMEI_LENGTH = 2;
    public static final int ERR_IMEI_INCORRECT = 3;
    public static final int ERR_NOT_ENOUGHT_DATA = 4;
    public static final int ERR_PARSER_NOT_FOUND = 5;
    public static final int ERR_TRACKER_BLOCKED = 6;
    public static final int ERR_DB_SAVE_TRACK = 7;
    public static final int ERR_MOBJECT_NOT_FOUND = 8;
    public static final int ERR_AVL_HEADER = 9;
    public static final int ERR_AVL_DATA = 10;
    public static final int ERR_AVL_CRC = 11;
    public static final int ERR_SOCKET_NOT_FOUND = 12;
    /*
     * MOBJECT MOVEMENT
     */
    public static final byte MOVEMENT_MOVING = 1;
    public static final byte MOVEMENT_PARKING = 0;
    /**
     * In seconds, unlike MOVEMENT_PARKING_TIME below, which is 300000 milliseconds (five minutes),
     * computed in int arithmetic and then widened to long.
     */
    public static final int MOVEMENT_10MINUT = 10 * 60; //600 secunda
    public static final byte MOVEMENT_NA = -1; // Not Available 
    public static final long MOVEMENT_PARKING_TIME = 1000 * 60 * 5;
    /*
     * MOBJECT ENGINE_ON
     */
    public static final byte ENGINEON_ON = 1;
    public static final byte ENGINEON_OFF = 0;
    public static final byte ENGINEON_NA = -1; // Not Available 
    /*
     * MOBJECT ONLINE
     */
    public static final byte ONLINE_GREEN = 2;
    public static final byte ONLINE_YELLOW = 1;
    public static final byte ONLINE_RED = 0;
    public static final byte ONLINE_NA = -1; // Not Available 
    public static final int ONLINE_5MINUT = 5 * 60; //300 secunda
    public static final int ONLINE_1HOUR = 60 * 60; //3600 secunda
    /**
     * The same five minutes as ONLINE_5MINUT, but in milliseconds: 300000.
     */
    public static final long ONLINE_5MINUT_MILLISECOND = 1000 * 60 * 5;
    /*
     * MOBJECT SATELLITES
     */
    public static final byte SATELLITES_NA = -1; // Not Available 
    /*
     * MOBJECT DATCHIKI
     */
    public static final byte DAT_OK = 1;
    public static final byte DAT_NA = -1; // датчик мавжуд эмаслигини билдси.
    public static final long DATCHIKI_RUNNER_SLEEP_TIME = 1000;
    /*
     * UNIT TYPE
     */
    public static final int UNIT_TYPE_SEMULATOR = 1;
    public static final int UNIT_TYPE_FM5300 = 2;
    public static final int UNIT_TYPE_FM1100 = 3;
    public static final int UNIT_TYPE_FM4200 = 6;
    public static final int UNIT_TYPE_MEITRACK = 7;
    public static final int UNIT_TYPE_PUHE_CW = 8;
    public static final int UNIT_TYPE_MOBILE = 11;
    public static final long UNIT_TYPE_A1200 = 12;
    public static final long UNIT_TYPE_FM1120 = 13;
    public static final long UNIT_TYPE_GH3000 = 14;
    public static final long UNIT_TYPE_GH4000 = 15;
    public static final long UNIT_TYPE_FM1010 = 16;
    /*
     * PARSERS
     */
    public static final int PARSER_NONE = 0;
    public static final int PARSER_AVL = 1;
    public static final int PARSER_MEITRACK = 2;
    public static final int PARSER_CHAINWAY = 3;
    public static final int PARSER_XEXUN = 4;
    public static final int PARSER_ELOCK = 5;

    public static final long PER_PAGE = 100;

    public static final int POINTS_IN_ARRAY_MAX_COUNT = 200;
    /**
     * The delete limit sits 20 above the maximum count of 200.
     */
    public static final int POINTS_IN_ARRAY_DELETE_LIMIT = 220;

    public static final int REPORT_SPEED_LIMIT = 60;

    /**
     * FROM is the input pattern that Common.dateFormatterTimestamp parses, and TO is the output
     * pattern. Day.month.year hours:minutes input is therefore shown as year-month-day with
     * seconds.
     */
    public static final String REPORT_DATE_FORMATTER_FROM = "dd.MM.yyyy HH:mm";
    public static final String REPORT_DATE_FORMATTER_TO = "yyyy-MM-dd HH:mm:ss";
    public static final String REPORT_DATE_FORMATTER_TIME_DIFFERENCE = ":mm:ss";

    /**
     * STATUS_ACTIVE and STATUS_UNBLOCK are both A, so comparing a status against them cannot tell
     * the two apart.
     */
    public static final String STATUS_ACTIVE = "A";
    public static final String STATUS_DELETE = "D";
    public static final String STATUS_UNBLOCK = "A";
    public static final String STATUS_BLOCK = "B";

    /**
     * Journal notification codes form an 800 series: the generic code is 800 and the specific
     * cases start at 801.
     */
    public static final int JOURNAL_NOTIFICATION = 800;
    public static final int JOURNAL_NOTIFICATION_IMEI_FOREIGN = 801;
    public static final int JOURNAL_NOTIFICATION_IMEI_BLOCKED = 802;
    public static final int JOURNAL_NOTIFICATION_TRACKER_LIMIT = 803;

    public static final long SMSC_PER_PAGE = 100;
    public static final long NOTIFICATION_PER_PAGE = 100;
    public static final long MOBJECT_NOTIFICATION_PER_PAGE = 100;
    public static final long NOTIFICATION_LIST_PER_PAGE = 20;
    public static final long EMAIL_PER_PAGE = 100;

    /**
     * CWCONFIG_OVER_SPEED_LIMIT of 70 is separate from REPORT_SPEED_LIMIT of 60 above.
     */
    public static final int CWCONFIG_REPORT_INTERVAL = 60;
    public static final int CWCONFIG_ENGINE_OFF_INTERVAL = 60;
    public static final int CWCONFIG_OVER_SPEED_LIMIT = 70;
    public static final int CWCONFIG_OVER_SPEED_INTERVAL = 60;
    public static final int CWCONFIG_OBD_ENABLE = 1;

    public static final int DEFAULT_USE_IGNITION_SENSOR = 1;
    public static final int DEFAULT_USE_BUTTON_SOS = 1;
    public static final int DEFAULT_USE_DOORS_SENSOR = 0;
    public static final int DEFAULT_USE_AUDIO_CALL = 0;
    public static final int DEFAULT_DIGITAL_INPUT_1 = 1;
    public static final int DEFAULT_DIGITAL_INPUT_2 = 2;
    public static final int DEFAULT_DIGITAL_INPUT_3 = 3;
    public static final int DEFAULT_DIGITAL_INPUT_4 = 4;
}
