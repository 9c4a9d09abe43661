/*
 * Serves one tracker connection over a binary protocol: parse() reads each request header (version
 * byte, command, length, checksum field, serial number) from the input stream, hands the body to a
 * reader for position, login or configuration requests, and writes the matching reply to the
 * output stream. Tag-length-value keys decoded by readkeys land in the keyFF fields, which keep
 * their values across packets and are also reused to build the configuration reply. A login
 * resolves the unit by IMEI into gpsUnit. Position saves and configuration replies depend on that
 * unit, so a position sent before a successful login fails and ends the loop, and a configuration
 * request without one gets no reply. Each stored position becomes a track point that is passed
 * first to the database handler and then to the unit map.
 */
package uz.netex.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.common.Constants;
import uz.netex.common.Errors;
import uz.netex.core.GPSUnitMap;
import uz.netex.core.helper.CoreGpsUnitBig;
import uz.netex.core.helper.CoreMobjectBig;
import uz.netex.core.helper.CoreMobjectStaff;
import uz.netex.database.DBHandler;
import uz.netex.database.DBSelector;
import uz.netex.database.helpers.DBCWConfig;
import uz.netex.datatype.GPSElement;
import uz.netex.datatype.GPSTrackPoint;
import uz.netex.datatype.GPSTrackPointList;
import uz.netex.datatype.GpsUnitBig;
import uz.netex.datatype.IOData;
import uz.netex.datatype.MobjectBig;
import uz.netex.datatype.TCPPacketHeader;
import uz.netex.dbtables.Staff;
import uz.netex.parser.data.CWConfig;
import uz.netex.parser.data.CWPosition;

/**
 * All parsing state lives in instance fields, so one instance belongs to one input/output stream
 * pair, and the reader and reply methods pass data to each other through these fields rather than
 * through parameters.
 */
public class Cw601 {

    private static final Logger log = Logger.getLogger(Cw601.class);
    private TCPPacketHeader tcpPacketHeader = null;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    /**
     * Version byte of the current request; every reply echoes it back in the same position.
     */
    private int version;
    private int packetCommand = -1;
    private int packetLength = -1;
    private int crc = -1;
    /**
     * Serial number of the current request, copied unchanged into the reply so the tracker can
     * match the answer to its request.
     */
    private int serialNumber = -1;
    /**
     * Key ids decoded by the latest readkeys call, in arrival order; the request readers check it
     * to confirm that the mandatory keys were present.
     */
    private List<Integer> keysRead;
    /**
     * IMEI for the current packet; parse clears it at the start of each packet, and only login and
     * configuration requests set it again from keyFF03.
     */
    private String tpImei;
    /**
     * Unit resolved at login; it stays set across later packets and is required by saveToCore and
     * cwConfigRsp.
     */
    private GpsUnitBig gpsUnit = null;
    /**
     * Buffer for the reply being built; each reply method replaces it with a new one before
     * writing.
     */
    private ByteArrayOutputStream outputByteArray;
    //data objects section
    private CWPosition cwPosition;
    /**
     * Each keyFF field holds the last value decoded for the tag with the matching id and keeps it
     * until that tag arrives again or cwConfigRsp overwrites it. Numeric tags are read at a fixed
     * width of one, two or four bytes, while the string and byte-array tags use the length sent in
     * the packet.
     */
    private String keyFF01;//Hardware version 硬件版本
    private String keyFF02;//Firmware version固件版本
    private String keyFF03;//IMEI码，个人标识码
    private int keyFF04;//GPS Tracking interval (seconds,0=disabled)
    private int keyFF05;//Track ID
    private int keyFF06;//Track  Address
    private String keyFF07;//Main Phone Number
    private String keyFF08;//SOS Phone Number1
    private String keyFF09;//SOS Phone Number2
    private String keyFF10;//SOS Phone Number3
    private int keyFF11;//Upload Interval Time 位置上传标准时间间隔
    private int keyFF12;//Engine off Interval Time.Sending Position with Defined interval when that engine stops 预警熄火上传标准时间间隔
    private int keyFF13;//Over Speed Limit 超速上传标准临界速度（超速上传时无论速度多少都上传）
    private int keyFF14;//Over Speed interval 超速上传标准时间间隔
    private int keyFF15;//Maintenance  mileage (meters)
    private int keyFF16;//电瓶低电压预警上传时间间隔
    private int keyFF17;//断电上传时间间隔
    private int keyFF18;//电瓶电压第一次评估电压临界值
    private int keyFF19;//电瓶电压第二次评估电压临界值
    private int keyFF20;//Low voltage alarm mileage 库伦计里程预警阀值
    private byte[] keyFF21;//Alarm Status
    private String keyFF22;//Software Version 模块软件版本
    private String keyFF23;//Software Time 编译软件时间
    private byte[] keyFF24;//取消报警信息
    private String keyFF25;//TDNS Host Name
    private int keyFF26;//疲劳驾驶报警时间
    private int keyFF27;//Use to Calculate Total Oil/fuel Level, /2, Unit:L 总油量
    private int keyFF28;//Show the period of Left Oil/Fuel, Unit second 剩余油量确认时间
    private int keyFF29;//Oil Alarm Part 数值越大精度越低
    private int keyFF30;//The Unit is 0.1 °C (truly temperature is the 0xFF30 multiply with 10)
    private int keyFF31;//The Unit is 0.1 kPa (truly pressure is the 0xFF31 multiply with 10),
    private int keyFF32;//The Unit Is Seconds
    private int keyFF33;//The Unit is 0.1 Litre (truly consumption is the 0xFF32 multiply with 10)
    private int keyFF34;//瞬时累计油耗重复次数
    private int keyFF35;//时间累计油耗进位阀值
    private int keyFF36;//总累计油耗精度进位阀值
    private String keyFF37;//蓝牙passkey
    private int keyFF38;//疲劳驾驶登录时间
    private int keyFF39;//控制继电器输出状态
    private int keyFF40;//The Unit is 0.1 Km/h, Overspeed Threshold is the 0x4028 multiply with 10
    private int keyFF41;//瞬时油耗公式常数, /*100000000*/
    private int keyFF42;//静置离线依赖条件声明(仅限TK203)
    private int keyFF43;//蓝牙唤醒使能
    private byte[] keyFF44;//N Bytes LV: TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0, TLV-0,
    private byte[] keyFF45;//Used to clearance by system 开机预备时间. Unit:second (<=180) (可配置)
    private int keyFF46;//TLV type: 0xFF46, Length: 0x01, Value: os
    private int keyFF47;//TLV type: 0xFF47, Length: 0x01, Value: l=1-Using OBD power info. /l==0-Using CanBus power
    private int keyFF48;//Elevator Recording Threshold 升降梯记录人数阈值，取前8个bits有效值

    /**
     * ctor
     *
     * @param inputStream
     * @param outputStream
     */
    public Cw601(InputStream inputStream, OutputStream outputStream) {
        tcpPacketHeader = new TCPPacketHeader();
        this.inputStream = inputStream;
        this.outputStream = outputStream;

        // The list is created once and cleared at the start of every readkeys call, so its
        // contents always describe the latest key block.
        keysRead = new ArrayList<>();
    }

    /**
     * Read binary packets from the stream and answer them until an error
     * occurs
     *
     * @return result value
     */
    public int parse() {
        // Any step that sets a nonzero error code ends the loop, including end of stream, which
        // makes the version read return -1. The method returns 0 whichever way the loop ended.
        int errNumber = 0;
        int hh = 0;
        while (errNumber == 0) {
            hh++;
            if (log.isDebugEnabled()) {
                log.debug("while hh=" + hh);
            }
            // Cleared here so a position packet does not carry an IMEI from an earlier request;
            // only the login and configuration branches below fill it again.
            tpImei = "";
            // Header layout as read here: version (1 byte), command (2), length (2), checksum
            // field (4), serial number (2), all big-endian. Once a read fails, the later reads are
            // skipped.
            this.version = readByteFromInputStream();
            if (this.version == -1) {
                errNumber = Errors.ERR_PARSER_VERSION;
            }
            if (errNumber == 0) {
                this.packetCommand = readShortFromInputStream();
            }
            if (this.packetCommand == -1) {
                errNumber = Errors.ERR_PACKET_COMMAND;
            }
            if (errNumber == 0) {
                this.packetLength = readShortFromInputStream();
            }
            if (this.packetLength == -1) {
                errNumber = Errors.ERR_PACKET_LENGTH;
            }
            if (errNumber == 0) {
                this.crc = readIntegerFromInputStream();
            }
            if (this.crc == -1) {
                errNumber = Errors.ERR_CRC;
            }
            if (errNumber == 0) {
                this.serialNumber = readShortFromInputStream();
            }
            if (this.serialNumber == -1) {
                errNumber = 7;
            }
            // Result byte for the login reply: 0 when the request parsed and the unit lookup
            // passed, 1 otherwise.
            byte loginResult = -1;
            if (errNumber == 0) {
                /*
                 * 0x8800 cwPosition  -> 0x6601
                 * 0x8802 cwLoginReq  -> 0x6603
                 * 0x8804 cwConfigReq -> 0x6605
                 */
                switch (this.packetCommand) {
                    // A position request is decoded and stored, and packetCommand is then replaced
                    // with the reply code so the second switch sends the acknowledgement.
                    case 0x8800:
                        //承认机终端主动发送的信息 - 基站应答平台
                        if (log.isDebugEnabled()) {
                            log.debug("switch case 0x8800");
                        }
                        errNumber = cwPosition();
                        if (log.isDebugEnabled()) {
                            log.debug("switch case 0x8800 errorNum = " + errNumber);
                        }
                        this.packetCommand = 0x6601;
                        break;
                    case 0x8802:
                        //承认机终端主动发送的信息 - 基站应答平台
                        if (log.isDebugEnabled()) {
                            log.debug("switch case 0x8802");
                        }
                        errNumber = cwLoginReq();
                        // The IMEI comes from tag 0xFF03 of this login and must be set before
                        // getGpsUnit, which looks the unit up by it.
                        this.tpImei = this.keyFF03;
                        if (errNumber == 0) {
                            errNumber = getGpsUnit();
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("switch case 0x8802 errorNum = " + errNumber);
                        }
                        // For example, errNumber 0 gives result byte 0, while an unknown IMEI
                        // (ERR_IMEI_INCORRECT) gives 1.
                        loginResult = (byte) (errNumber == 0 ? 0 : 1);
                        this.packetCommand = 0x6603;
                        break;
                    case 0x8804:
                        //承认机终端主动发送的信息 - 基站应答平台
                        if (log.isDebugEnabled()) {
                            log.debug("switch case 0x8804");
                        }
                        errNumber = cwConfigReq();
                        // The configuration request does not require tag 0xFF03, so keyFF03 may
                        // still hold the IMEI from an earlier login on this connection.
                        this.tpImei = this.keyFF03;
                        if (log.isDebugEnabled()) {
                            log.debug("switch case 0x8804 errorNum = " + errNumber);
                        }
                        this.packetCommand = 0x6605;
                        break;
                }
            }
            // Replies are written only when the request succeeded. A command other than the three
            // request codes keeps its value, so it gets a reply only if it happens to equal one of
            // the reply codes.
            if (errNumber == 0) {
                switch (this.packetCommand) {
                    case 0x6601:
                        //被承认机终端主动发送的信息 - 基站应答平台
                        if (log.isDebugEnabled()) {
                            log.debug("case 0x6601");
                        }
                        // The reply writers' return codes are not checked, so a failed write does
                        // not end the loop here.
                        cwPositionRsp();
                        break;
                    case 0x6603:
                        //被承认机终端主动发送的信息 - 基站应答平台
                        if (log.isDebugEnabled()) {
                            log.debug("case 0x6603");
                        }
                        cwLoginRsp(loginResult);
                        break;
                    case 0x6605:
                        //被承认机终端主动发送的信息 - 基站应答平台
                        if (log.isDebugEnabled()) {
                            log.debug("case 0x6605");
                        }
                        cwConfigRsp();
                        break;
                }
            }
            // skip to the end-of-packet marker 0xC0 and past any repeated markers
            int byteValue = 0;
            // byteValue starts at 0, so at least one byte is read even when the request reader
            // already stopped just before the marker.
            while (byteValue != 0xC0 && byteValue != -1) {
                byteValue = readByteFromInputStream();
            }
            // This loop consumes the run of 0xC0 bytes and also the first byte after them. For
            // input C0 C0 AA 01, it stops after reading AA, so the next version read gets 01.
            while (byteValue == 0xC0 && byteValue != -1) {
                byteValue = readByteFromInputStream();
            }
        }
        return 0;
    }

    /**
     * Reads up to byteCount raw bytes for the byte-array tags, stopping early at end of stream or
     * on an IOException.
     */
    public byte[] toByteArrayUsingJava(int byteCount) {
        // If no byte could be read, the caller gets this one-element array holding -1 instead of
        // an empty array.
        byte[] result = {-1};
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count = 0;
        int value = 0;
        // The test comes after the read, so one byte is consumed even when byteCount is zero or
        // negative. For example, byteCount 3 reads exactly three bytes when the stream has them.
        do {
            try {
                value = inputStream.read();
                if (log.isDebugEnabled()) {
                    log.debug(String.format("readByteFromInputStream ==> %02X ", Integer.valueOf(value)));
                }
            } catch (IOException ex) {
                value = -1;
            }
            if (value != -1) {
                baos.write(value);
            }
            count++;
        } while (value != -1 && count < byteCount);
        if (baos.size() > 0) {
            result = baos.toByteArray();
        }
        return result;
    }

    /**
     * @return result value
     */
    private int getGpsUnit() {
        int errNumber = 0;
        long unitId = 0;
        // Reset first so that a failed lookup does not leave the unit from an earlier login in
        // place.
        gpsUnit = null;
        try {
            gpsUnit = CoreGpsUnitBig.getInstance().getByImei(this.tpImei);
            if (gpsUnit != null) {
                unitId = gpsUnit.getId();
                // A null block flag counts as allowed; any value other than "A" marks the tracker
                // as blocked, records a journal notification and rejects the login.
                if (gpsUnit.getBlock() != null && !gpsUnit.getBlock().equals("A")) {
                    DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, "ChinaWayParser", Constants.JOURNAL_NOTIFICATION_IMEI_BLOCKED, this.tpImei, 0L);
                    errNumber = Errors.ERR_TRACKER_BLOCKED;
                }
            }
        } catch (Exception e) {
            // The exception is only logged. If the lookup itself threw, unitId is still 0, and the
            // not-in-database branch below reports the IMEI.
            log.error("Error in gpsUnitLocal");
        }
        // This branch also covers a unit that was found but has id 0; a blocked unit skips it
        // because errNumber is already set.
        if (errNumber == 0 && unitId == 0) {
            //imei not in database
            log.warn("imei " + this.tpImei + " not in DB. ");
            DBSelector.getInstance().insertJournalNotification(Constants.JOURNAL_NOTIFICATION, "ChinaWayParser", Constants.JOURNAL_NOTIFICATION_IMEI_FOREIGN, this.tpImei, 0L);
            errNumber = Errors.ERR_IMEI_INCORRECT;
        }
        return errNumber;
    }

    /**
     * read one byte from binary stream
     *
     * @return result b
     */
    private int readByteFromInputStream() {
        // Returns the byte as 0..255, or -1 on end of stream, on an IOException or when no stream
        // was supplied.
        int result = -1;
        if (inputStream != null) {
            try {
                result = inputStream.read();
                if (log.isDebugEnabled()) {
                    log.debug(String.format("readByteFromInputStream ==> %02X ", Byte.valueOf((byte) result)));
                }
            } catch (IOException ex) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * read two byte from binary stream
     *
     * @return short result
     */
    private int readShortFromInputStream() {
        int result = -1;
        if (inputStream != null) {
            try {
                int byte1 = inputStream.read();
                int byte2 = -1;
                // The second byte is not read once the first one hit end of stream.
                if (byte1 != -1) {
                    byte2 = inputStream.read();
                }
                if (log.isDebugEnabled()) {
                    log.debug(String.format("readShortFromInputStream 1 ==> %02X ", Byte.valueOf((byte) byte1)));
                    log.debug(String.format("readShortFromInputStream 2 ==> %02X ", Byte.valueOf((byte) byte2)));
                }
                if (byte1 != -1 && byte2 != -1) {
                    // Big-endian: bytes 0x88 0x02 give 0x8802. A successful read is always in
                    // 0..65535, so -1 can only mean failure.
                    result = (byte1 << 8) | byte2;
                }
            } catch (IOException ex) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * read four byte from binary stream
     *
     * @return int result
     */
    private int readIntegerFromInputStream() {
        int result = -1;
        if (inputStream != null) {
            try {
                int byte1 = inputStream.read();
                int byte2 =-1;
                int byte3 = -1;
                int byte4 = -1;
                // Each further byte is read only after the previous one succeeded, so end of
                // stream stops the reads early.
                if (byte1 != -1) {
                    byte2 = inputStream.read();
                }
                if (byte2 != -1) {
                    byte3 = inputStream.read();
                }
                if (byte3 != -1) {
                    byte4 = inputStream.read();
                }
                if (log.isDebugEnabled()) {
                    log.debug(String.format("readShortFromInputStream 1 ==> %02X ", Byte.valueOf((byte) byte1)));
                    log.debug(String.format("readShortFromInputStream 2 ==> %02X ", Byte.valueOf((byte) byte2)));
                    log.debug(String.format("readShortFromInputStream 3 ==> %02X ", Byte.valueOf((byte) byte3)));
                    log.debug(String.format("readShortFromInputStream 4 ==> %02X ", Byte.valueOf((byte) byte4)));
                }
                if (byte1 != -1 && byte2 != -1 && byte3 != -1 && byte4 != -1) {
                    // Big-endian: 00 00 00 0C gives 12. A first byte of 0x80 or more gives a
                    // negative int, and FF FF FF FF gives -1, which callers checking for -1 treat
                    // the same as a failed read.
                    result = (byte1 << 24) | (byte2 << 16) | (byte3 << 8) | byte4;
                }
            } catch (IOException ex) {
                result = -1;
            }
        }
        return result;
    }

    /**
     * read N byte from binary stream
     *
     * @param length length.
     * @return String result
     */
    private String readStringFromInputStream(int length) {
        String result = "";
        if (inputStream != null) {
            try {
                int k = 0;
                int byte1 = 0;
                // A length of zero or less returns an empty string without reading anything.
                while (k < length && byte1 != -1) {
                    k++;
                    byte1 = inputStream.read();
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("readStringFromInputStream " + k + " ==> %02X ", Byte.valueOf((byte) byte1)));
                    }
                    // Each byte becomes one char in 0..255. A -1 from end of stream is cast to
                    // U+FFFF and appended before the loop stops.
                    result = result + (char) byte1;
                }
            } catch (IOException ex) {
                result = "";
            }
        }
        return result;
    }

    /**
     * @param value parameter
     * @return two bytes, big-endian
     */
    private byte[] shortToBytes(int value) {
        byte[] b = new byte[2];
        // Big-endian low 16 bits: 0x6605 gives {0x66, 0x05}. Higher bits are dropped, so 0x12345
        // gives {0x23, 0x45}.
        b[1] = (byte) (value & 0xFF);
        b[0] = (byte) ((value >> 8) & 0xFF);
        return b;
    }

    /**
     * @param value parameter
     * @return four bytes, big-endian
     */
    private byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        // Big-endian: 12 gives {0x00, 0x00, 0x00, 0x0C}.
        b[3] = (byte) (value & 0xFF);
        b[2] = (byte) ((value >> 8) & 0xFF);
        b[1] = (byte) ((value >> 16) & 0xFF);
        b[0] = (byte) ((value >> 24) & 0xFF);

        return b;
    }


    /**
     * Decodes up to keyCount tags of the form id (2 bytes), length (2 bytes), value, storing each
     * value in its keyFF field. Returns ERR_KEYID_LENGTH when an id or length cannot be read.
     */
    private int readkeys(int keyCount) {

        int errNumber = 0;
        // Cleared so that the keysRead.contains checks in the request readers see only this
        // packet's keys.
        keysRead.clear();
        int k = 0;
        while (k < keyCount && errNumber == 0) {
            int keyId1 = readByteFromInputStream();
            int keyId2 = -1;
            int keyId = -1;
            // A first id byte of 0xC0 is taken as the end-of-packet marker and ends the list
            // before keyCount tags; that marker byte has already been consumed at this point.
            if (keyId1 == 0xC0){
                k = keyCount;
            }else {
                keyId2 = readByteFromInputStream();
                // If either byte read hit end of stream, the OR with -1 gives -1. For example,
                // 0xFF then -1 yields -1, and that is caught by the check below.
                keyId = (keyId1 << 8) | keyId2;
                int keyLength = -1;
                if (keyId != -1) {
                    keyLength = readShortFromInputStream();
                }
                if (keyId != -1 && keyLength != -1) {

                    k++;
                    // The length field counts the four header bytes as well, so 12 leaves 8 value
                    // bytes. Values 0 to 2 become 0, and 3 becomes -1. Only the string, byte-array
                    // and default cases use the result; numeric tags read their fixed width
                    // whatever length was sent.
                    keyLength = keyLength < 3 ? 0 : keyLength - 4;
                    switch (keyId) {
                        case 0xFF01:
                            keyFF01 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF02:
                            keyFF02 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF03:
                            keyFF03 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF04:
                            keyFF04 = readByteFromInputStream();
                            break;
                        case 0xFF05:
                            keyFF05 = readByteFromInputStream();
                            break;
                        case 0xFF06:
                            keyFF06 = readByteFromInputStream();
                            break;
                        case 0xFF07:
                            keyFF07 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF08:
                            keyFF08 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF09:
                            keyFF09 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF10:
                            keyFF10 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF11:
                            keyFF11 = readShortFromInputStream();
                            break;
                        case 0xFF12:
                            keyFF12 = readShortFromInputStream();
                            break;
                        case 0xFF13:
                            keyFF13 = readByteFromInputStream();
                            break;
                        case 0xFF14:
                            keyFF14 = readShortFromInputStream();
                            break;
                        case 0xFF15:
                            keyFF15 = readIntegerFromInputStream();
                            break;
                        case 0xFF16:
                            keyFF16 = readShortFromInputStream();
                            break;
                        case 0xFF17:
                            keyFF17 = readShortFromInputStream();
                            break;
                        case 0xFF18:
                            keyFF18 = readShortFromInputStream();
                            break;
                        case 0xFF19:
                            keyFF19 = readShortFromInputStream();
                            break;
                        case 0xFF20:
                            keyFF20 = readShortFromInputStream();
                            break;
                        case 0xFF21:
                            keyFF21 = toByteArrayUsingJava(keyLength);
                            break;
                        case 0xFF22:
                            keyFF22 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF23:
                            keyFF23 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF24:
                            keyFF24 = toByteArrayUsingJava(keyLength);
                            break;
                        case 0xFF25:
                            keyFF25 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF26:
                            keyFF26 = readShortFromInputStream();
                            break;
                        case 0xFF27:
                            keyFF27 = readIntegerFromInputStream();
                            break;
                        case 0xFF28:
                            keyFF28 = readShortFromInputStream();
                            break;
                        case 0xFF29:
                            keyFF29 = readByteFromInputStream();
                            break;
                        case 0xFF30:
                            keyFF30 = readShortFromInputStream();
                            break;
                        case 0xFF31:
                            keyFF31 = readIntegerFromInputStream();
                            break;
                        case 0xFF32:
                            keyFF32 = readIntegerFromInputStream();
                            break;
                        case 0xFF33:
                            keyFF33 = readShortFromInputStream();
                            break;
                        case 0xFF34:
                            keyFF34 = readShortFromInputStream();
                            break;
                        case 0xFF35:
                            keyFF35 = readShortFromInputStream();
                            break;
                        case 0xFF36:
                            keyFF36 = readIntegerFromInputStream();
                            break;
                        case 0xFF37:
                            keyFF37 = readStringFromInputStream(keyLength);
                            break;
                        case 0xFF38:
                            keyFF38 = readIntegerFromInputStream();
                            break;
                        case 0xFF39:
                            keyFF39 = readByteFromInputStream();
                            break;
                        case 0xFF40:
                            keyFF40 = readShortFromInputStream();
                            break;
                        case 0xFF41:
                            keyFF41 = readShortFromInputStream();
                            break;
                        case 0xFF42:
                            keyFF42 = readByteFromInputStream();
                            break;
                        case 0xFF43:
                            keyFF43 = readByteFromInputStream();
                            break;
                        case 0xFF44:
                            keyFF44 = toByteArrayUsingJava(keyLength);
                            break;
                        case 0xFF45:
                            keyFF45 = toByteArrayUsingJava(keyLength);
                            break;
                        case 0xFF46:
                            keyFF46 = readByteFromInputStream();
                            break;
                        case 0xFF47:
                            keyFF47 = readByteFromInputStream();
                            break;
                        case 0xFF48:
                            keyFF48 = readShortFromInputStream();
                            break;
                        default:
                            // Unknown tags are read and thrown away, so the following tags stay
                            // aligned as long as the length field is correct.
                            readStringFromInputStream(keyLength);
                            break;
                    }
                    // Every decoded tag is recorded, including unknown ones, and each one counts
                    // toward keyCount.
                    keysRead.add(keyId);
                }else {
                    // Stops the loop; the tags decoded before the failure keep their new values.
                    errNumber = Errors.ERR_KEYID_LENGTH;
                }
            }
        }
        return errNumber;
    }

    /**
     * Appends one outgoing tag as id (2 bytes), length (1 byte, counting only the value bytes),
     * value. Ids without a case here, and a null buffer, write nothing.
     */
    private void writeKey(ByteArrayOutputStream baos, int keyId) {
        if (baos != null) {
            switch (keyId) {
                case 0xFF04:
                    baos.write(shortToBytes(0xFF04), 0, 2);
                    baos.write(1);
                    // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so a single-byte
                    // value above 255 is truncated.
                    baos.write(keyFF04);
                    break;
                case 0xFF11:
                    baos.write(shortToBytes(0xFF11), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF11), 0, 2);
                    break;
                case 0xFF12:
                    baos.write(shortToBytes(0xFF12), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF12), 0, 2);
                    break;
                case 0xFF13:
                    baos.write(shortToBytes(0xFF13), 0, 2);
                    baos.write(1);
                    baos.write(keyFF13);
                    break;
                case 0xFF14:
                    baos.write(shortToBytes(0xFF14), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF14), 0, 2);
                    break;
                case 0xFF15:
                    baos.write(shortToBytes(0xFF15), 0, 2);
                    baos.write(4);
                    baos.write(intToBytes(keyFF15), 0, 4);
                    break;
                case 0xFF16:
                    baos.write(shortToBytes(0xFF16), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF16), 0, 2);
                    break;
                case 0xFF17:
                    baos.write(shortToBytes(0xFF17), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF17), 0, 2);
                    break;
                case 0xFF18:
                    baos.write(shortToBytes(0xFF18), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF18), 0, 2);
                    break;
                case 0xFF19:
                    baos.write(shortToBytes(0xFF19), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF19), 0, 2);
                    break;
                case 0xFF20:
                    baos.write(shortToBytes(0xFF20), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF20), 0, 2);
                    break;
                case 0xFF25:
                    baos.write(shortToBytes(0xFF25), 0, 2);
                    // Sends a 30-byte value of zeros whatever keyFF25 holds.
                    baos.write(30);
                    byte[] b = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    baos.write(b, 0, 30);
                    break;
                case 0xFF26:
                    baos.write(shortToBytes(0xFF26), 0, 2);
                    baos.write(2);
                    baos.write(shortToBytes(keyFF26), 0, 2);
                    break;
                case 0xFF46:
                    baos.write(shortToBytes(0xFF46), 0, 2);
                    baos.write(1);
                    baos.write(keyFF46);
                    break;
                case 0xFF47:
                    baos.write(shortToBytes(0xFF47), 0, 2);
                    baos.write(1);
                    baos.write(keyFF47);
                    break;
            }
        }
    }

    /**
     * Converts the decoded position into a track point and stores it. Returns 0 on success,
     * ERR_PARSERING when no position or no logged-in unit exists or the thread was interrupted,
     * and 1 on any other exception.
     */
    private int saveToCore() {
        if (log.isDebugEnabled()) {
            log.debug("in saveToCore");
        }
        int errNumber = Errors.ERR_PARSERING;
        if (cwPosition != null && gpsUnit != null) {
            try {
                GPSElement gpsElement = new GPSElement();
                Double d;
                // Raw coordinates are stored in units of 1e-5 degrees: 4130000 becomes 41.3.
                d = (double) cwPosition.getLatitude();
                if (d != null) {
                    d = d / 100000.0;
                } else {
                    d = 0.0;
                }
                gpsElement.setLatitude(d);
                d = (double) cwPosition.getLongitude();
                if (d != null) {
                    d = d / 100000.0;
                } else {
                    d = 0.0;
                }
                gpsElement.setLongitude(d);
                // Altitude and direction are narrowed to short; the sender provides no satellite
                // count, so it is set to 0.
                gpsElement.setAltitude((short) cwPosition.getAltitude());
                gpsElement.setAngle((short) cwPosition.getDirection());
                gpsElement.setSatellites((byte) 0);
                gpsElement.setSpeed(cwPosition.getSpeed());
                // If the time string cannot be parsed, the helper returns null. The getTime call
                // then throws, and the outer catch turns that into error 1.
                Timestamp timestamp = dateFormatterTimestamp(cwPosition.getTimeString());
                gpsElement.setTimestamp(timestamp.getTime());
                if (log.isDebugEnabled()) {
                    log.debug("gpsElement" + gpsElement);
                }

                IOData ioData = new IOData();
                // keyFF27 may come from an earlier packet if this one lacked tag 0xFF27. For
                // example, 120 gives a fuel meter value of 60, which is then narrowed to short.
                int fuelMeter = this.keyFF27 / 2;
                ioData.setFuelLevelMeter1((short)fuelMeter);
                ioData.setOdometer(cwPosition.getOdometer());


                try {
                    GPSTrackPointList gpsTrackPointList = new GPSTrackPointList();
                    gpsTrackPointList.setImei(keyFF03);
                    // Stays 0 when no monitored object is linked to the unit; the staff lookup
                    // below then runs with id 0.
                    Long mobjectId = 0L;
                    MobjectBig mobjectBig = CoreMobjectBig.getInstance().getByUnitId(gpsUnit.getId());
                    if (mobjectBig != null) {
                        mobjectId = mobjectBig.getId();
                    }
                    GPSTrackPoint gpsTrackPoint = new GPSTrackPoint();
                    gpsTrackPoint.setGpsElement(gpsElement);
                    gpsTrackPoint.setIoData(ioData);
                    gpsTrackPoint.setGpsUnitId(gpsUnit.getId());
                    gpsTrackPoint.setMobjectId(mobjectId);
                    // The staff member is chosen by object and by the point's own date, not by the
                    // time of receipt.
                    Staff staff = CoreMobjectStaff.getInstance().getStaffByMobjectId(mobjectId, gpsElement.getDate());
                    if (staff != null) {
                        gpsTrackPoint.setStaffId(staff.getId());
                        gpsTrackPoint.setStaff(staff);
                    }
                    gpsTrackPoint.setOnline((byte) -1);
                    gpsTrackPointList.setGpsTrackPoint(gpsTrackPoint);
                    if (log.isDebugEnabled()) {
                        log.debug("gpsTrackPoint=" + gpsTrackPoint);
                    }
                    DBHandler.getInstance().handleGPSTrackPointList(gpsTrackPointList);
                    // The point is handed to the database handler first and to the unit map
                    // afterwards.
                    GPSUnitMap.getInstance().handleGPSTrackPoint(gpsTrackPointList);
                    errNumber = 0;
                } catch (InterruptedException ex) {
                    log.error("Erro saving to DB in Teltonika parser");
                }
            } catch (Exception e) {
                log.error("Error saving position in Cw601 parser", e);
                errNumber = 1;
            }
        }
        return errNumber;
    }

    /**
     * 承认机终端主动发送的信息 - 基站应答平台
     *
     * @return result value
     */
    private int cwPosition() {
        if (log.isDebugEnabled()) {
            log.debug("in cwPosition");
        }
        int errNumber = Errors.ERR_PARSERING;
        // A fresh object is created for every request, so saveToCore never sees fields left over
        // from an earlier position.
        cwPosition = new CWPosition();
        if (log.isDebugEnabled()) {
            log.debug("in cwPosition Read fixed values");
        }
        // Fixed body of 30 bytes before the tags: status (2), time as 12 ASCII digits, longitude
        // (4), latitude (4), then speed, direction, altitude and odometer (2 each).
        cwPosition.setStatus(readShortFromInputStream());
        cwPosition.setTimeString(readStringFromInputStream(12));
        cwPosition.setLongitude(readIntegerFromInputStream());
        cwPosition.setLatitude(readIntegerFromInputStream());
        cwPosition.setSpeed(readShortFromInputStream());
        cwPosition.setDirection(readShortFromInputStream());
        cwPosition.setAltitude(readShortFromInputStream());
        cwPosition.setOdometer(readShortFromInputStream());

        if (log.isDebugEnabled()) {
            log.debug("cwPosition: " + cwPosition);
        }

        // Reads up to 12 tags; a 0xC0 marker ends the list earlier without counting as an error.
        if (readkeys(12) == 0) {
            errNumber = 0;
            if (log.isDebugEnabled()) {
                log.debug("0xFF27  : " + keyFF27);
                log.debug("0xFF33  : " + keyFF33);
                log.debug("0xFF34  : " + keyFF34);
                log.debug("0xFF35  : " + keyFF35);
                log.debug("0xFF36  : " + keyFF36);
                log.debug("0xFF31  : " + keyFF31);
                log.debug("0xFF30  : " + keyFF30);
                log.debug("0xFF29  : " + keyFF29);
                log.debug("0xFF48  : " + keyFF48);
                log.debug("0xFF40  : " + keyFF40);
                log.debug("0xFF41  : " + keyFF41);
                log.debug("0xFF44  : " + keyFF44);
                log.debug("errNumber  : " + errNumber);
            }
        }
        // The position is saved only when all tags were decoded; a save failure becomes the
        // request's error code and ends parse's loop.
        if (errNumber == 0) {
            errNumber = saveToCore();
        }
        return errNumber;
    }

    /**
     * @return result value
     */
    private int cwPositionRsp() {
        if (log.isDebugEnabled()) {
            log.debug("in cwPositionRsp");
        }
        int errNumber = 0;
        //**************************** POSITION_REPLY message
        this.outputByteArray = new ByteArrayOutputStream();
        // Reply frame: 0xC0, 0xAA, then a header in the same layout as the request, then a closing
        // 0xC0.
        this.outputByteArray.write(0xC0);
        this.outputByteArray.write(0xAA);
        this.outputByteArray.write(this.version);
        this.packetCommand = 0x6601;
        this.outputByteArray.write(shortToBytes(this.packetCommand), 0, 2);
        // The length counts the bytes from 0xAA through the serial number: 1 + 1 + 2 + 2 + 4 + 2 =
        // 12.
        this.packetLength = 12;
        this.outputByteArray.write(shortToBytes(this.packetLength), 0, 2); //packet length
        // The checksum field is sent as zero, and the shared crc field is overwritten with it.
        crc = 0;
        this.outputByteArray.write(intToBytes(this.crc), 0, 4);
        this.outputByteArray.write(shortToBytes(this.serialNumber), 0, 2);
        this.outputByteArray.write(0xC0);

        if (log.isDebugEnabled()) {
            log.debug("outputByteArray");
        }
        byte[] bytes = this.outputByteArray.toByteArray();
        if (log.isDebugEnabled()) {
            for (int k = 0; k < bytes.length; k++) {
                log.debug(String.format("outputByteArray " + k + " ==> %02X ", Byte.valueOf(bytes[k])));
            }
        }
        try {
            this.outputByteArray.writeTo(outputStream);
        } catch (IOException ex) {
            errNumber = Errors.ERR_OUTSTREAM; //can't write into output stream
        }
        return errNumber;
    }

    /**
     * @return result value
     */
    private int cwLoginReq() {
        if (log.isDebugEnabled()) {
            log.debug("in cwLoginReq");
        }
        int errNumber = Errors.ERR_PARSERING;
        // readkeys(4) records exactly four ids, so all four required tags must be present in this
        // packet, in any order.
        if (readkeys(4) == 0 && (keysRead.contains(0xFF01)
                && keysRead.contains(0xFF03)
                && keysRead.contains(0xFF42)
                && keysRead.contains(0xFF45))) {
            errNumber = 0;
            if (log.isDebugEnabled()) {
                log.debug("0xFF01  : " + keyFF01);
                log.debug("0xFF03  : " + keyFF03);
                log.debug("0xFF42  : " + keyFF42);
                log.debug("0xFF45  : " + keyFF45);
                log.debug("errNumber  : " + errNumber);
            }
        }
        // The byte after the key block must be the 0xC0 marker. If it is not, ERR_CRC replaces
        // whatever result the key check gave.
        int crc = readByteFromInputStream();
        if (crc != 0xC0) {
            errNumber = Errors.ERR_CRC;
        }
        return errNumber;
    }

    /**
     * @param loginResult return parameter
     * @return result value
     */
    private int cwLoginRsp(byte loginResult) {
        if (log.isDebugEnabled()) {
            log.debug("in cwLoginRsp");
        }
        int errNumber = 0;

        this.outputByteArray = new ByteArrayOutputStream();
        this.outputByteArray.write(0xC0);
        this.outputByteArray.write(0xAA);
        this.outputByteArray.write(this.version);
        this.packetCommand = 0x6603;
        this.outputByteArray.write(shortToBytes(this.packetCommand), 0, 2);
        // One more than the position reply because of the result byte written after the serial
        // number.
        this.packetLength = 13;
        this.outputByteArray.write(shortToBytes(this.packetLength), 0, 2); //packet length
        crc = 0;
        this.outputByteArray.write(intToBytes(this.crc), 0, 4);
        this.outputByteArray.write(shortToBytes(this.serialNumber), 0, 2);
        this.outputByteArray.write(loginResult);
        this.outputByteArray.write(0xC0);
        if (log.isDebugEnabled()) {
            log.debug("outputByteArray");
            byte[] bytes = this.outputByteArray.toByteArray();
            for (int k = 0; k < bytes.length; k++) {
                log.debug(String.format("outputByteArray " + k + " ==> %02X ", Byte.valueOf(bytes[k])));
            }
        }
        try {
            this.outputByteArray.writeTo(outputStream);
        } catch (IOException ex) {
            errNumber = Errors.ERR_OUTSTREAM;
        }
        return errNumber;
    }

    /**
     * @return result value
     */
    private int cwConfigReq() {
        if (log.isDebugEnabled()) {
            log.debug("in cwConfigReq");
        }
        int errNumber = Errors.ERR_PARSERING;
        // Same rule as the login request: three tags are read, and these three ids must be exactly
        // the ones present.
        if (readkeys(3) == 0 && (keysRead.contains(0xFF01)
                && keysRead.contains(0xFF02)
                && keysRead.contains(0xFF22))) {
            errNumber = 0;
            if (log.isDebugEnabled()) {
                log.debug("0xFF01  : " + keyFF01);
                log.debug("0xFF02  : " + keyFF02);
                log.debug("0xFF22  : " + keyFF22);
                log.debug("errNumber  : " + errNumber);
            }
        }
        // As in cwLoginReq, a missing 0xC0 marker here replaces the result with ERR_CRC.
        int crc = readByteFromInputStream();
        if (crc != 0xC0) {
            errNumber = Errors.ERR_CRC;
        }
        return errNumber;
    }

    /**
     * @return result value
     */
    private int cwConfigRsp() {
        if (log.isDebugEnabled()) {
            log.debug("in cwLoginRsp");
        }
        int errNumber = 0;
        CWConfig cwConfig = null;
        // A configuration is looked up only for a logged-in unit with an IMEI longer than one
        // character. Otherwise nothing is written at all.
        if (gpsUnit != null && this.tpImei != null && this.tpImei.length() > 1) {
            cwConfig = DBCWConfig.getInstance().getByImei(this.tpImei);
        } else {
            errNumber = Errors.ERR_CONFIG_ERROR;
        }

        if (errNumber == 0) {
            this.outputByteArray = new ByteArrayOutputStream();
            ByteArrayOutputStream varSection = new ByteArrayOutputStream();
            // When no configuration is stored for the IMEI, the tag section stays empty and the
            // reply still goes out, with length 12.
            if (cwConfig != null) {
                // Tag 0xFF04 is always sent as 0. The tags below take the Constants default unless
                // the stored configuration has a non-null value. This overwrites the shared keyFF
                // fields.
                this.keyFF04 = 0;
                writeKey(varSection, 0xFF04);

                this.keyFF11 = Constants.CWCONFIG_REPORT_INTERVAL;
                if (cwConfig.getReportInterval() != null)
                    this.keyFF11 = cwConfig.getReportInterval();
                writeKey(varSection, 0xFF11);

                this.keyFF12 = Constants.CWCONFIG_ENGINE_OFF_INTERVAL;
                if (cwConfig.getEngineOffInterval() != null)
                    this.keyFF12 = cwConfig.getEngineOffInterval();
                writeKey(varSection, 0xFF12);

                this.keyFF13 = Constants.CWCONFIG_OVER_SPEED_LIMIT;
                if (cwConfig.getOverSpeedLimit() != null)
                    this.keyFF13 = cwConfig.getOverSpeedLimit();
                writeKey(varSection, 0xFF13);

                this.keyFF14 = Constants.CWCONFIG_OVER_SPEED_INTERVAL;
                if (cwConfig.getOverSpeedInterval() != null)
                    this.keyFF14 = cwConfig.getOverSpeedInterval();
                writeKey(varSection, 0xFF14);
                //OBD
                this.keyFF47 = Constants.CWCONFIG_OBD_ENABLE;
                if (cwConfig.getObdEnable() != null)
                    this.keyFF47 = cwConfig.getObdEnable();
                writeKey(varSection, 0xFF47);
            }

            this.outputByteArray.write(0xC0);
            this.outputByteArray.write(0xAA);
            this.outputByteArray.write(this.version);
            this.packetCommand = 0x6605;
            this.outputByteArray.write(shortToBytes(this.packetCommand), 0, 2);
            // Header bytes (12, as in the position reply) plus the tag section. With all six tags,
            // the section is 4 + 5 + 5 + 4 + 5 + 4 = 27 bytes, so the length is 39.
            this.packetLength = varSection.size() + 12;
            this.outputByteArray.write(shortToBytes(this.packetLength), 0, 2); //packet length
            crc = 0;
            this.outputByteArray.write(intToBytes(this.crc), 0, 4);
            this.outputByteArray.write(shortToBytes(this.serialNumber), 0, 2);
            this.outputByteArray.write(varSection.toByteArray(), 0, varSection.size());
            this.outputByteArray.write(0xC0);
            if (log.isDebugEnabled()) {
                log.debug("outputByteArray");
                byte[] bytes = this.outputByteArray.toByteArray();
                for (int k = 0; k < bytes.length; k++) {
                    log.debug(String.format("outputByteArray " + k + " ==> %02X ", Byte.valueOf(bytes[k])));
                }
            }
            try {
                this.outputByteArray.writeTo(outputStream);
            } catch (IOException ex) {
                errNumber = Errors.ERR_OUTSTREAM;
            }
        }
        return errNumber;
    }

    /**
     * Turns the tracker's 12-digit yyMMddHHmmss time into a Timestamp. Returns null for null or
     * empty input and for any text that cannot be parsed.
     */
    public Timestamp dateFormatterTimestamp(String dateFrom) {
        if (dateFrom != null && dateFrom.length() > 0) {
            // Adds the century so the pattern below reads a four-digit year; years are therefore
            // taken to be 2000 to 2099.
            dateFrom = "20" + dateFrom;
            // A new formatter is created on every call, and it uses the JVM's default time zone.
            SimpleDateFormat dateFormatterFrom = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date convertedCurrentDate = dateFormatterFrom.parse(dateFrom);
                return new Timestamp(convertedCurrentDate.getTime());
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
