/*
 * Holds license terms and converts them to and from an open serial, which is a hex string built
 * with Hex. The terms are counts, an expiry, a flag, a version, a geo server byte, and lists of
 * user types and modules. getOpenSerial writes a fixed-width header and its md5, then a user block
 * and a module block, each followed by its own md5. parseOpenCode reads the same layout back into
 * this object, checks the header hash and the user block hash, and records problems in errorCode.
 * encript and encriptPrivate combine a hex string digit by digit with a repeating key, and
 * getModuleAccessById looks up a parsed module's access value.
 */
package uz.netex.License.modal;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import uz.netex.License.HashMethods;
import uz.netex.License.types.MacAddress;
import uz.netex.License.types.Module;
import uz.netex.License.types.UserType;

public class Serial {
    /**
     * Key used by encriptPrivate; its characters go through cryptChar like those of any other key.
     */
    private static String MAIN_PRIVATE_KEY = "MAIN_PRIVATE_KEY_PLACEHOLDER";
    private byte flag = 0;
    private byte version = 0;
    private long timeSerialGenerated = 0;
    private int trackerCount = 0;
    private Timestamp expTime = null;
    private byte geoServer = 0;
    private int reportCount = 0;

    private int userTypeCount = 0;
    private List<UserType> userTypeList = null;

    private int moduleCount = 0;
    private List<Module> modulList = null;


    private int macCount = 0;
    private List<MacAddress> macAddressList = null;

    HashMethods hashMethods;
    private int errorCode = 0;

    /**
     * Block identifiers written in front of each block, so the parser can tell which one follows.
     */
    private static final byte BLOCK_USER = 1;
    private static final byte BLOCK_MODULES = 2;

    /**
     * Field widths in hex characters, matching what Hex emits: two for a byte, eight for an int,
     * sixteen for a long and thirty-two for an md5 digest.
     */
    private static final int BYTE_SIZE = 2;
    private static final int INT_SIZE = 8;
    private static final int LONG_SIZE = 16;
    private static final int MD5_SIZE = 32;

    /**
     * Module ids to pass to getModuleAccessById.
     */
    public static final int MODULE_REPORT_ID = 1;
    public static final int MODULE_POI_ID = 2;
    public static final int MODULE_ZOI_ID = 3;
    public static final int MODULE_FUEL_CONTROL_ID = 4;
    public static final int MODULE_ROUTING_TRIP_TEMPLATE_ID = 11;
    public static final int MODULE_ROUTING_STATION_ID = 12;

    public Serial() {
        hashMethods = new HashMethods();
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public long getTimeSerialGenerated() {
        return timeSerialGenerated;
    }

    public void setTimeSerialGenerated(long timeSerialGenerated) {
        this.timeSerialGenerated = timeSerialGenerated;
    }

    public int getTrackerCount() {
        return trackerCount;
    }

    public void setTrackerCount(int trackerCount) {
        this.trackerCount = trackerCount;
    }

    public Timestamp getExpTime() {
        return expTime;
    }

    public void setExpTime(Timestamp expTime) {
        this.expTime = expTime;
    }

    public byte getGeoServer() {
        return geoServer;
    }

    public void setGeoServer(byte geoServer) {
        this.geoServer = geoServer;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getUserTypeCount() {
        return userTypeCount;
    }

    public void setUserTypeCount(int userTypeCount) {
        this.userTypeCount = userTypeCount;
    }

    public List<UserType> getUserTypeList() {
        return userTypeList;
    }

    public void setUserTypeList(List<UserType> userTypeList) {
        this.userTypeList = userTypeList;
    }

    public int getModuleCount() {
        return moduleCount;
    }

    public void setModuleCount(int moduleCount) {
        this.moduleCount = moduleCount;
    }

    public List<Module> getModulList() {
        return modulList;
    }

    public void setModulList(List<Module> modulList) {
        this.modulList = modulList;
    }

    public int getMacCount() {
        return macCount;
    }

    public void setMacCount(int macCount) {
        this.macCount = macCount;
    }

    public List<MacAddress> getMacAddressList() {
        return macAddressList;
    }

    public void setMacAddressList(List<MacAddress> macAddressList) {
        this.macAddressList = macAddressList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOpenSerial() {
        String openKey = "";

        String flagHex = Hex.fromByte(flag);
        String versionHex = Hex.fromByte(version);
        String trackerCountHex = Hex.fromInt(trackerCount);
        String timeSerialGeneratedHex = Hex.fromLong(timeSerialGenerated);
        // expTime must be set before this call, since a null expiry makes getTime throw.
        String expTimeHex = Hex.fromLong(expTime.getTime());
        String geoServerHex = Hex.fromByte(geoServer);
        String reportCountHex = Hex.fromInt(reportCount);

        // The header is always 2+2+8+16+16+2+8 = 54 hex characters, and parseOpenCode reads them
        // back in this same order.
        String blockOne = flagHex + versionHex + trackerCountHex + timeSerialGeneratedHex + expTimeHex + geoServerHex + reportCountHex;
        String hashTimeHex = hashMethods.md5(blockOne);

        String blockUsers = "";
        // A block is written only when its list exists and the list's size equals the stored
        // count; otherwise the block stays empty.
        if (userTypeList != null && userTypeList.size() == userTypeCount) {
            blockUsers += Hex.fromByte(BLOCK_USER);
            blockUsers += Hex.fromInt(userTypeCount);
            for (UserType userType : userTypeList) {
                blockUsers += Hex.fromInt(userType.getId());
                blockUsers += Hex.fromInt(userType.getCount());
            }
        }


        String blockModules = "";
        if (modulList != null && modulList.size() == moduleCount) {
            blockModules += Hex.fromByte(BLOCK_MODULES);
            blockModules += Hex.fromInt(moduleCount);
            for (Module module : modulList) {
                blockModules += Hex.fromInt(module.getId());
                blockModules += Hex.fromInt(module.getAccess());
            }
        }


        // Each block is followed by the md5 of its own text, so an empty block still appends the
        // hash of an empty string.
        openKey = blockOne + hashTimeHex + blockUsers + hashMethods.md5(blockUsers) + blockModules + hashMethods.md5(blockModules);

        return openKey;
    }


    /**
     * Reads fields from the start of text and cuts each one off as it goes, so the order here must
     * match getOpenSerial. The header takes characters 0 to 53, and its hash takes 54 to 85.
     */
    public Serial parseOpenCode(String text) {
        String s = text;

        // Cleared on each call because the same object is reused and returned.
        errorCode = 0;

        try {
            // If text is too short for a field, substring throws, and the catch below returns this
            // with only the fields read so far.
            String st = s.substring(0, BYTE_SIZE);
            if (errorCode == 0 && st.length() == BYTE_SIZE) {
                flag = Hex.toByte(st);
                s = s.substring(BYTE_SIZE);
            } else {
                errorCode = 1;
            }

            st = s.substring(0, BYTE_SIZE);
            if (errorCode == 0 && st.length() == BYTE_SIZE) {
                version = Hex.toByte(st);
                s = s.substring(BYTE_SIZE);
            } else {
                errorCode = 2;
            }

            st = s.substring(0, INT_SIZE);
            if (errorCode == 0 && st.length() == INT_SIZE) {
                trackerCount = Hex.toInt(st);
                s = s.substring(INT_SIZE);
            } else {
                errorCode = 20;
            }

            st = s.substring(0, LONG_SIZE);
            if (errorCode == 0 && st.length() == LONG_SIZE) {
                timeSerialGenerated = Hex.toLong(st);
                s = s.substring(LONG_SIZE);
            } else {
                errorCode = 3;
            }

            st = s.substring(0, LONG_SIZE);
            if (errorCode == 0 && st.length() == LONG_SIZE) {
                expTime = new Timestamp(Hex.toLong(st));
                s = s.substring(LONG_SIZE);
            } else {
                errorCode = 4;
            }

            st = s.substring(0, BYTE_SIZE);
            if (errorCode == 0 && st.length() == BYTE_SIZE) {
                geoServer = Hex.toByte(st);
                s = s.substring(BYTE_SIZE);
            } else {
                errorCode = 5;
            }

            st = s.substring(0, INT_SIZE);
            if (errorCode == 0 && st.length() == INT_SIZE) {
                reportCount = Hex.toInt(st);
                s = s.substring(INT_SIZE);
            } else {
                errorCode = 6;
            }


            st = s.substring(0, MD5_SIZE);
            if (errorCode == 0 && st.length() == MD5_SIZE) {
                // The header is re-encoded from the parsed values and hashed, so a changed header
                // digit makes the digests differ and sets errorCode 7.
                String blockOne = Hex.fromByte(flag) + Hex.fromByte(version) + Hex.fromInt(trackerCount) + Hex.fromLong(timeSerialGenerated) + Hex.fromLong(expTime.getTime()) + Hex.fromByte(geoServer) + Hex.fromInt(reportCount);
                if (st.equals(hashMethods.md5(blockOne)))
                    s = s.substring(MD5_SIZE);
                else
                    errorCode = 7;

            } else {
                errorCode = 6;
            }


            byte blockId = 0;
            st = s.substring(0, BYTE_SIZE);
            if (errorCode == 0 && st.length() == BYTE_SIZE) {
                blockId = Hex.toByte(st);
                s = s.substring(BYTE_SIZE);
            } else {
                errorCode = 8;
            }

            // Users come before modules. After the user block the next block id is read, so a code
            // with only modules goes straight to the module branch.
            if (blockId == BLOCK_USER) {
                String forMd5Users = "";
                st = s.substring(0, INT_SIZE);
                if (errorCode == 0 && st.length() == INT_SIZE) {
                    userTypeCount = Hex.toInt(st);
                    s = s.substring(INT_SIZE);
                } else {
                    errorCode = 9;
                }


                if (errorCode == 0 && userTypeCount > 0) {
                    userTypeList = new ArrayList<UserType>();
                    // forMd5Users rebuilds the block text, with the id and count first, in the
                    // same form that getOpenSerial hashes.
                    forMd5Users += Hex.fromByte(blockId);
                    forMd5Users += Hex.fromInt(userTypeCount);
                    // Each entry is two ints, id then count, so it takes sixteen characters.
                    for (int indx = 0; indx < userTypeCount && errorCode == 0; indx++) {
                        UserType userType = new UserType();
                        st = s.substring(0, INT_SIZE);
                        if (errorCode == 0 && st.length() == INT_SIZE) {
                            userType.setId(Hex.toInt(st));
                            s = s.substring(INT_SIZE);
                        } else {
                            errorCode = 10;
                        }

                        st = s.substring(0, INT_SIZE);
                        if (errorCode == 0 && st.length() == INT_SIZE) {
                            userType.setCount(Hex.toInt(st));
                            s = s.substring(INT_SIZE);
                        } else {
                            errorCode = 11;
                        }

                        userTypeList.add(userType);
                        forMd5Users += Hex.fromInt(userType.getId());
                        forMd5Users += Hex.fromInt(userType.getCount());
                    }

                }

                // The user block hash is compared with the rebuilt text, and a mismatch stops any
                // further fields from being read.
                st = s.substring(0, MD5_SIZE);
                if (errorCode == 0 && st.length() == MD5_SIZE) {
                    if (st.equals(hashMethods.md5(forMd5Users)))
                        s = s.substring(MD5_SIZE);
                    else
                        errorCode = 13;

                } else {
                    errorCode = 14;
                }

                st = s.substring(0, BYTE_SIZE);
                if (errorCode == 0 && st.length() == BYTE_SIZE) {
                    blockId = Hex.toByte(st);
                    s = s.substring(BYTE_SIZE);
                } else {
                    errorCode = 8;
                }
            }



            // start blockId == BLOCK_MODULES
            if (blockId == BLOCK_MODULES) {
                st = s.substring(0, INT_SIZE);
                if (errorCode == 0 && st.length() == INT_SIZE) {
                    moduleCount = Hex.toInt(st);
                    s = s.substring(INT_SIZE);
                } else {
                    errorCode = 9;
                }


                // Module entries are read as id then access value, sixteen characters each. A
                // count of zero leaves modulList as it was.
                if (errorCode == 0 && moduleCount > 0) {
                    modulList = new ArrayList<Module>();
                    for (int indx = 0; indx < moduleCount && errorCode == 0; indx++) {
                        Module module = new Module();
                        st = s.substring(0, INT_SIZE);
                        if (errorCode == 0 && st.length() == INT_SIZE) {
                            module.setId(Hex.toInt(st));
                            s = s.substring(INT_SIZE);
                        } else {
                            errorCode = 10;
                        }

                        st = s.substring(0, INT_SIZE);
                        if (errorCode == 0 && st.length() == INT_SIZE) {
                            module.setAccess(Hex.toInt(st));
                            s = s.substring(INT_SIZE);
                        } else {
                            errorCode = 11;
                        }

                        modulList.add(module);
                    }

                }
            }

        } catch (Exception ee) {
        }

        // This same instance is returned, so the caller sees its fields overwritten in place.
        return this;

    }

    /**
     * Each character of the upper-cased text is combined with the key character at the same
     * position, and the key repeats. With key "3A" and text "A5", 'A' with '3' gives 9 and '5'
     * with 'A' gives F, so the result is "9F". Running that result through again with the same key
     * restores the upper-cased text, because XOR undoes itself. An empty key makes keyChar[0]
     * throw.
     */
    public String encript(String text, String key) {
        char[] textChar = text.toUpperCase().toCharArray();
        char[] keyChar = key.toUpperCase().toCharArray();
        String result = "";

        int keyIndx = 0;

        for (int h = 0; h < textChar.length; h++) {
            char c = textChar[h];
            char k = keyChar[keyIndx];
            char cHex = cryptChar(c, k);

            keyIndx++;
            // Wrapping the index lets a short key cover text of any length.
            keyIndx %= keyChar.length;

            result += cHex;
        }

        return result;

    }

    public String encriptPrivate(String text) {
        String result = encript(text, MAIN_PRIVATE_KEY);

        return result;
    }

    // XORs two hex digit characters and returns the result as a hex digit character
    private char cryptChar(char m, char k) {
        byte mb = (byte) m;
        byte kb = (byte) k;

        // Characters above '@' are read as the letters 'A' to 'F' and mapped to 10 to 15; the rest
        // are read as the digits 0 to 9.
        if (mb > 64)
            mb = (byte) (mb - 55);
        else
            mb = (byte) (mb - 48);

        if (kb > 64)
            kb = (byte) (kb - 55);
        else
            kb = (byte) (kb - 48);

        // Masking to four bits keeps the result a single hex digit, even for input characters
        // outside 0-9 and A-F.
        byte b = (byte) ((mb ^ kb) & 15);

        if (b < 10)
            b = (byte) (b + 48);
        else
            b = (byte) (b + 55);

        char c = (char) b;

        return c;
    }


    /**
     * Returns the access value of the first module with the given id, or -1 when there is no
     * module list or no match.
     */
    public int getModuleAccessById(int id) {
        List<Module> modules = this.getModulList();
        if (modules != null && modules.size() > 0) {
            for (Module module : modules) {
                if (module != null && module.getId() == id)
                    return module.getAccess();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "Serial{" +
                "flag=" + flag +
                ", version=" + version +
                ", timeSerialGenerated=" + timeSerialGenerated +
                ", trackerCount=" + trackerCount +
                ", expTime=" + expTime +
                ", geoServer=" + geoServer +
                ", reportCount=" + reportCount +
                ", userTypeCount=" + userTypeCount +
                ", userTypeList=" + userTypeList +
                ", moduleCount=" + moduleCount +
                ", modulList=" + modulList +
                ", macCount=" + macCount +
                ", macAddressList=" + macAddressList +
                ", hashMethods=" + hashMethods +
                '}';
    }
}
