/*
 * Reads bit fields of any width from a byte buffer through one cursor that every getter advances.
 * BitSet.valueOf numbers bit n as bit n%8 of byte n/8 of the buffer's remaining bytes.
 */
package uz.netex.helper;

import java.nio.ByteBuffer;
import java.util.BitSet;

public class BitSetBuffer {
	private volatile int cPos;
	private final BitSet bs;
	
	public boolean get() {
		return bs.get(cPos++);
	}
	
	private BitSetBuffer(ByteBuffer bf) {
		bs = BitSet.valueOf(bf);
	}
	
	public static BitSetBuffer valueOf(ByteBuffer bf) {
		return new BitSetBuffer(bf);
	}
	
	/**
	 * For example, at position 5 with boundary 8, three bits are skipped and the cursor reaches 8.
	 */
	public void alignPadding(int boundary) {
		int paddingLen =  boundary - (cPos % boundary);
		for (int i = 0; i < paddingLen; i++) {
			get();
		}
	}
	
	public int getPosition() {
		return cPos;
	}
	
	/**
	 * Bits fill the result from bit 0 upward, so the byte 0x05 read with length 3 yields 5.
	 */
	public byte getByte(int length) {
		byte bitByte = 0;
		
		for (int i=0; i < length; i++) {
			if (get())
				bitByte |= (1 << i);
		}
		
		return bitByte;
	}
	
	public int getInt(int length) {
		int bitInteger = 0;
		
		for (int i=0; i < length; i++) {
			if (get())
				bitInteger |= (1 << i);
		}
		
		return bitInteger;
	}
	
	public long getLong(int length) {
		long bitLong = 0L;
		
		for (int i=0; i < length; i++) {
			if (get())
				bitLong |= (1L << i);
		}
		
		return bitLong;
	}
}
