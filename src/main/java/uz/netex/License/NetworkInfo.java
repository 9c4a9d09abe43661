/*
 * Plain holder that CheckLicense.getNetworkInfo fills once for each interface it lists; both
 * fields start null and the setters store what they are given.
 */
package uz.netex.License;

import java.util.List;

/**
 * One network interface of this machine: its MAC address (XX-XX-XX-XX-XX-XX) and its IP addresses.
 */
public class NetworkInfo {
    /**
     * Stays null when getNetworkInfo finds no hardware address for the interface.
     */
    private String macAddress;
    /**
     * getNetworkInfo always sets this, possibly to an empty list.
     */
    private List<String> ipAdreesList;

    public NetworkInfo() {
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public List<String> getIpAdreesList() {
        return ipAdreesList;
    }

    public void setIpAdreesList(List<String> ipAdreesList) {
        this.ipAdreesList = ipAdreesList;
    }

    @Override
    public String toString() {
        return "NetworkInfo{" +
                "macAddress=" + macAddress +
                ", ipAdreesList=" + ipAdreesList +
                '}';
    }
}
