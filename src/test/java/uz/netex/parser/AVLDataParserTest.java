package uz.netex.parser;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

import uz.netex.datatype.GPSElement;

/** The codec 7 compact record: a mask byte selects the GPS fields that follow. */
public class AVLDataParserTest {

	@Test
	public void compactRecordReadsAngleSpeedAndCellFieldsUnsigned() {
		// Layout: codec 7, one record, a 4-byte timestamp, the MASK_GPS byte, the GPS mask, then
		// only the masked fields, then the closing count. That is 15 bytes.
		ByteBuffer data = ByteBuffer.allocate(15);
		data.put((byte) 7).put((byte) 1);
		data.putInt(0).put(AVLDataParser.MASK_GPS);
		data.put((byte) (AVLDataParser.GPS_MASK_ANGLE | AVLDataParser.GPS_MASK_SPEED | AVLDataParser.GPS_MASK_CELL_ID));
		data.put((byte) 200); // 200/256 of a turn
		// 130 is above 127, so a signed read would give a negative speed.
		data.put((byte) 130); // km/h
		// Both values are above Short.MAX_VALUE, so they must be read unsigned.
		data.putShort((short) 40000).putShort((short) 50000); // LAC, cell id
		data.put((byte) 1);
		data.flip();

		GPSElement gps = AVLDataParser.fullParseAVLDataArray(data, 0).getAvlData()[0].getGpsElement();
		// 200 read unsigned is 200 * 360 / 256 = 281.25, giving 281. A signed read would start
		// from -56.
		assertEquals(281, gps.getAngle());
		assertEquals(Integer.valueOf(130), gps.getSpeed());
		assertEquals(40000, gps.getLac());
		assertEquals(50000, gps.getCellId());
	}
}
