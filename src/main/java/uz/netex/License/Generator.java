/*
 * Derives a machine key from the host's network adapters, and offers helpers for reading a key
 * file, parsing day.month.year dates and decoding an open serial. The constructor runs
 * makeSystemKey at once. That asks CheckLicense for adapter data, filters it with
 * getNetworkInfoListFiltered and hashes what remains in makeKey to get keySystem. The key
 * therefore depends on which adapters pass the filter and on their order in the list.
 */
package uz.netex.License;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import uz.netex.License.modal.Serial;

public class Generator {
    private final Logger log = Logger.getLogger(Generator.class);
    private String keySystem = "";
    private String keyIni = "";
    /**
     * Default path, replaced by the value the constructor receives.
     */
    String filename = "./LisenceSettings.ini";
    Serial serial = null;

    public Generator(String filename) {
        this.filename = filename;
        // The key is built once here, so later network changes show up only after another
        // makeSystemKey call.
        makeSystemKey();
    }

    public String readKeyFromFile(String fileName) {
        String resultStr = "";

        FileReader fileReader;
        try {
            fileReader = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fileReader);
            String readString = "";
            // Lines are joined with no separator, so a key split over several lines reads back as
            // one string.
            while ((readString = br.readLine()) != null) {
                resultStr = resultStr + readString;
            }
            br.close();
        } catch (IOException ex) {
            log.info("readKeyFromFile IO ERROR in read file ");
        }

        return resultStr;
    }


    public Timestamp dateFormatterTimestamp(String dateFrom) {
        if (dateFrom != null && dateFrom.length() > 0) {
            // SimpleDateFormat is lenient by default, so a day or month out of range rolls over
            // instead of failing. Null, empty or unparseable input yields null.
            SimpleDateFormat dateFormatterFrom = new SimpleDateFormat("dd.MM.yyyy");
            try {
                Date convertedCurrentDate = dateFormatterFrom.parse(dateFrom);
                Timestamp timestamp = new Timestamp(convertedCurrentDate.getTime());
                return timestamp;
            } catch (ParseException e) {
                log.error("dateFormatterTimestamp Exception");
                return null;
            }
        } else
            return null;
    }

    private String makeKey(List<NetworkInfo> networkInfoList) {
        List<NetworkInfo> list = null;
        String keyGenerated = "";
        HashMethods hashMethods = new HashMethods();

        if (networkInfoList != null) {
            // Each adapter adds the md5 of its MAC and then the md5 of each of its IPs in list
            // order, so reordering adapters or addresses changes the key. A null list leaves only
            // the hash of the empty body.
            for (NetworkInfo networkInfo : networkInfoList) {
                if (networkInfo != null) {
                    String macHash = hashMethods.md5(networkInfo.getMacAddress());
                    if (macHash != null) {
                        keyGenerated += macHash;
                    }


                    List<String> ipAdreesList = networkInfo.getIpAdreesList();
                    if (ipAdreesList != null) {
                        for (String ip : ipAdreesList) {
                            String ipHash = hashMethods.md5(ip);
                            if (ipHash != null) {
                                keyGenerated += ipHash;
                            }
                        }
                    }
                }
            }
        }

        // the key is prefixed with the md5 of its own body
        keyGenerated = hashMethods.md5(keyGenerated) + keyGenerated;
        return keyGenerated;
    }

    private List<NetworkInfo> getNetworkInfoListFiltered(List<NetworkInfo> networkInfoListIni) {
        List<NetworkInfo> list = new ArrayList<NetworkInfo>();
        NetworkInfo networkInfo;
        // The input list must not be null, or this loop throws.
        for (NetworkInfo item : networkInfoListIni) {
            // An adapter is kept only if its MAC is longer than two characters and does not begin
            // with "00-00".
            if (item != null && item.getMacAddress() != null && item.getMacAddress().length() > 2 && !item.getMacAddress().startsWith("00-00")) {
                networkInfo = new NetworkInfo();
                networkInfo.setMacAddress(item.getMacAddress());
                if (item.getIpAdreesList() != null) {
                    List<String> ipList = new ArrayList<String>();
                    for (String ip : item.getIpAdreesList()) {
                        // Only non-null addresses that pass CheckLicense.validIP are copied.
                        if (ip == null || !CheckLicense.validIP(ip)) {
                        } else
                            ipList.add(ip);
                    }
                    networkInfo.setIpAdreesList(ipList);
                }
                // An adapter left with no valid address is dropped, so it never adds to the key.
                if (networkInfo.getIpAdreesList() != null && networkInfo.getIpAdreesList().size() > 0)
                    list.add(networkInfo);
            }
        }
        return list;
    }

    public Serial parseOpenCode(String text){
        Serial s = new Serial();
       // A fresh Serial is made for each call, so results of earlier parses are not shared.
       return s.parseOpenCode(text);
    }

    public void makeSystemKey() {
        CheckLicense checkLicense = new CheckLicense();

        List<NetworkInfo> networkInfoList = checkLicense.getNetworkInfo();
        // Filtering runs before hashing, so the key is built only from adapters with a usable MAC
        // and address.
        networkInfoList = getNetworkInfoListFiltered(networkInfoList);
        keySystem = makeKey(networkInfoList);
        log.info("networkInfoList = " + networkInfoList);
        log.info("keySystem = " + keySystem);
    }

    public String getKeySystem() {
        return keySystem;
    }

    public String getKeyIni() {
        return keyIni;
    }

    public Serial getSerial() {
        return serial;
    }




}
