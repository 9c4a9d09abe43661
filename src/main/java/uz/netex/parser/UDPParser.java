/*
 * Reads a UDP channel header from the buffer's current position: a two-byte packet length, a
 * two-byte packet id and a one-byte type, in the buffer's byte order.
 */
package uz.netex.parser;

import java.nio.ByteBuffer;

import uz.netex.datatype.UDPChannelHeader;

public class UDPParser {
    
    public static UDPChannelHeader parseUDPChannelHeader(ByteBuffer bf) {
        UDPChannelHeader uchh = new UDPChannelHeader();
        short packetLength = bf.getShort();
        short packetID = bf.getShort();
        byte packetType = bf.get();
        uchh.setPacketLength(packetLength);
        uchh.setPacketID(packetID);
        uchh.setPacketType(packetType);
        
        return uchh;
    }
}
