package uz.netex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Config: settings and text files read from the file system or, failing that, the classpath. */
public class ConfigTest {

	@Test
	public void missingPropertiesFileGivesNullOrTheDefault() {
		Config config = new Config();
		// A name found neither on disk nor on the classpath, so get gives null or the default.
		config.FILE_PATH = "no.such.properties";
		assertNull(config.get("jdbc.url"));
		assertEquals("7990", config.get("tcp.port", "7990"));
	}

	@Test
	public void classpathTextFileIsReadAsUtf8() {
		// The Cyrillic letters and ‘ match only when the file is decoded as UTF-8.
		assertEquals("Объект Damas: скорость 60 км/ч\nO‘zbekiston\n",
				Config.getFileAsString("uz/netex/common/utf8.text"));
	}
}
