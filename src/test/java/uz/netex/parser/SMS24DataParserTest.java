/*
 * Builds an SMS24 message bit by bit with put and checks that parseSMSData reads a speed of 130
 * back as 130 rather than as a signed value. Fields go in the parser's own order and sizes, and a
 * running position is shared by all calls to put.
 */
package uz.netex.parser;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.BitSet;

import org.junit.Test;

import uz.netex.datatype.SMSData;

/** The bit-packed SMS24 binary SMS: its fields are read least significant bit first. */
public class SMS24DataParserTest {
	private final BitSet bits = new BitSet();
	private int position;

	private void put(long value, int length) {
		for (int i = 0; i < length; i++) {
			// Bit i of the value goes to the next position, and BitSet.toByteArray packs bit n
			// into byte n/8 at bit n%8, which is the least significant bit first layout the parser
			// reads.
			bits.set(position++, (value >> i & 1) == 1);
		}
	}

	@Test
	public void speedOverOneHundredTwentySevenIsReadUnsigned() {
		put(4, SMS24DataParser.SIZE_OF_CODEC_ID);
		put(1000, SMS24DataParser.SIZE_OF_TIMESTAMP);
		put(1, SMS24DataParser.SIZE_OF_ELEMENT_COUNT);
		put(1, 1); // valid element
		put(0, 1); // full coordinates
		put(1400000, SMS24DataParser.SIZE_OF_LONGITUDE);
		put(760000, SMS24DataParser.SIZE_OF_LATITUDE);
		put(130, SMS24DataParser.SIZE_OF_SPEED);

		SMSData data = SMS24DataParser.parseSMSData(ByteBuffer.wrap(bits.toByteArray()));
		assertEquals(Integer.valueOf(130), data.getGpsElement()[0].getSpeed());
	}
}
