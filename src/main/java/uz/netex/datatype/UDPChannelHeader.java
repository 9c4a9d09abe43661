/*
 * Holds a UDP channel header's packet length, packet id and packet type, where the type is one of
 * the three codes declared below.
 */
package uz.netex.datatype;

public class UDPChannelHeader {

	/**
	 * Codes for packetType: 0 asks for an acknowledgement, 1 does not, and 2 is the
	 * acknowledgement itself.
	 */
	public static byte REQUIRE_ACK 		=0;
	public static byte NOT_REQUIRE_ACK 	=1;
	public static byte ACK 				=2;

	private short packetLength;
	private short packetID;
	private byte packetType;

	public short getPacketLength() {
		return packetLength;
	}

	public void setPacketLength(short packetLength) {
		this.packetLength = packetLength;
	}

	public short getPacketID() {
		return packetID;
	}

	public void setPacketID(short packetID) {
		this.packetID = packetID;
	}

	public byte getPacketType() {
		return packetType;
	}

	public void setPacketType(byte packetType) {
		this.packetType = packetType;
	}

	public String toString(){
		return "packet length="+packetLength+", packed id="+packetID+", packed type="+packetType;
	}

}
