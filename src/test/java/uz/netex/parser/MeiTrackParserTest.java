/*
 * Calls two MeiTrackParser methods directly: an AAA body that stops after the coordinates must be
 * refused, and a device time must be read as UTC.
 */
package uz.netex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.TimeZone;

import org.junit.Test;

/** MeiTrackParser's reading of an AAA line's body and of the device time. */
public class MeiTrackParserTest {
	private final MeiTrackParser parser = new MeiTrackParser(null, null);

	@Test
	public void aaaBodyThatDoesNotMatchIsRefused() {
		assertFalse(parser.cmdAAA("35,41.311081,69.279737,*"));
	}

	@Test
	public void deviceTimeIsReadAsUtcWhateverTheServerZone() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tashkent"));
		try {
			// With a UTC+5 default zone, a parse that used the server zone would be five hours
			// off; the finally block restores the default so later tests see the usual zone.
			assertEquals(1704110400000L, parser.dateFormatterTimestamp("240101120000").getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
