package uz.netex.emulator;

/**
 * The two hex strings SmartClient sends for one test point: first the IMEI frame, then the AVL
 * data frame.
 */
public class SendDataType {

	/**
	 * No check is made here that either string has an even length or holds only hex digits.
	 */
	private String imei;
	private String gps_data;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getGps_data() {
		return gps_data;
	}

	public void setGps_data(String gps_data) {
		this.gps_data = gps_data;
	}
}
