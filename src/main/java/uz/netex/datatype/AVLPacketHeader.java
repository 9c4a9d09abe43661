package uz.netex.datatype;

/**
 * The header of an AVL packet: its packet id and the IMEI of the sending unit.
 */
public class AVLPacketHeader {

	/**
	 * A signed byte, so packet ids above 127 are held and printed as negatives; 0xFF prints as -1.
	 */
	private byte AVLPacketID;
	private String IMEI;

	public void setAVLPacketID(byte AVLPacketID) {
		this.AVLPacketID = AVLPacketID;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public String toString(){
		return "AVL packet id="+AVLPacketID+", IMEI="+IMEI;
	}
}
