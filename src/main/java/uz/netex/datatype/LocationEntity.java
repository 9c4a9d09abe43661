package uz.netex.datatype;

/**
 * type holds one of the four source constants above; its default of 0 matches none of them.
 */
public class LocationEntity {
    public static final int AVL_DATA_UDP = 1;
    public static final int DATA_24_SMS = 2;
    public static final int AVL_DATA_SMS = 3;
    public static final int AVL_DATA_TCP = 4;

    private int type;
    private UDPChannelHeader udpChannelHeader;
    private AVLPacketHeader avlPacketHeader;
    private AVLDataArray avlDataArray;
    private SMSData smsData;
    /**
     * The numeric and string IMEI forms are kept separately. setIMEI updates both, but setImei
     * changes only the string.
     */
    private long IMEI;
    private String imei;
    private Long gpsUnitId;

    public LocationEntity() {
    }

    public long getIMEI() {
        return IMEI;
    }

    public void setIMEI(long IMEI) {
        this.IMEI = IMEI;
        // Renders the number in decimal, for example 123 gives "123".
        this.imei = "" + IMEI;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public SMSData getSmsData() {
        return smsData;
    }

    public void setSmsData(SMSData smsData) {
        this.smsData = smsData;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the udpChannelHeader
     */
    public UDPChannelHeader getUdpChannelHeader() {
        return udpChannelHeader;
    }

    /**
     * @param udpChannelHeader the udpChannelHeader to set
     */
    public void setUdpChannelHeader(UDPChannelHeader udpChannelHeader) {
        this.udpChannelHeader = udpChannelHeader;
    }

    /**
     * @return the avlPacketHeader
     */
    public AVLPacketHeader getAvlPacketHeader() {
        return avlPacketHeader;
    }

    /**
     * @param avlPacketHeader the avlPacketHeader to set
     */
    public void setAvlPacketHeader(AVLPacketHeader avlPacketHeader) {
        this.avlPacketHeader = avlPacketHeader;
    }

    /**
     * @return the avlDataArray
     */
    public AVLDataArray getAvlDataArray() {
        return avlDataArray;
    }

    /**
     * @param avlDataArray the avlDataArray to set
     */
    public void setAvlDataArray(AVLDataArray avlDataArray) {
        this.avlDataArray = avlDataArray;
    }

    /**
     * @return the gpsUnitId
     */
    public Long getGpsUnitId() {
        return gpsUnitId;
    }

    /**
     * @param gpsUnitId the gpsUnitId to set
     */
    public void setGpsUnitId(Long gpsUnitId) {
        this.gpsUnitId = gpsUnitId;
    }

}
