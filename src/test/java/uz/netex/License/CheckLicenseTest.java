/*
 * Checks that CheckLicense refuses to run with no licence file, with text that is not a licence
 * and with truncated licence text, and which strings validIP takes as IPv4 addresses. Every test
 * works on LisenceSettings.ini in the working directory: a real copy is moved aside before each
 * test and moved back after it, so no test reads or overwrites it.
 */
package uz.netex.License;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CheckLicenseTest {
	private final File licence = new File("./LisenceSettings.ini");
	private final File saved = new File("./LisenceSettings.ini.test-saved");

	@Before
	public void moveExistingLicenceAside() throws IOException {
		// REPLACE_EXISTING lets a copy left aside by an interrupted earlier run be overwritten
		// instead of failing the setup.
		if (licence.exists())
			Files.move(licence.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@After
	public void restoreLicence() throws IOException {
		// The file a test wrote is deleted first because the move back, made without
		// REPLACE_EXISTING, fails on an existing target.
		Files.deleteIfExists(licence.toPath());
		if (saved.exists())
			Files.move(saved.toPath(), licence.toPath());
	}

	/**
	 * A refusal is a nonzero result from checkLicese together with no serial loaded.
	 */
	private void assertRefused() {
		CheckLicense checkLicense = new CheckLicense();
		assertNotEquals(0, checkLicense.checkLicese());
		assertNull(checkLicense.getSerial());
	}

	private void writeLicence(String text) throws IOException {
		Files.write(licence.toPath(), text.getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void refusesWithoutLicenceFile() {
		assertRefused();
	}

	@Test
	public void refusesGarbage() throws IOException {
		writeLicence("this is not a licence\n");
		assertRefused();
	}

	@Test
	public void refusesTruncatedText() throws IOException {
		// hex text that ends inside the first block
		writeLicence("0101000000320000016F2A3B4C5D00000180\n");
		assertRefused();
	}

	@Test
	public void validIpAcceptsDottedIpv4Only() {
		// Valid means exactly four dot-separated decimal parts, each from 0 to 255.
		assertTrue(CheckLicense.validIP("127.0.0.1"));
		assertTrue(CheckLicense.validIP("0.0.0.0"));
		assertTrue(CheckLicense.validIP("255.255.255.255"));
		assertTrue(CheckLicense.validIP("203.0.113.7"));

		// Rejected: null, the empty string, a part of 256, three or five parts, a trailing dot, an
		// empty part, letters, a minus sign and an IPv6 address.
		assertFalse(CheckLicense.validIP(null));
		assertFalse(CheckLicense.validIP(""));
		assertFalse(CheckLicense.validIP("256.0.0.1"));
		assertFalse(CheckLicense.validIP("127.0.0"));
		assertFalse(CheckLicense.validIP("127.0.0.1."));
		assertFalse(CheckLicense.validIP("127.0.0.1.5"));
		assertFalse(CheckLicense.validIP("127..0.1"));
		assertFalse(CheckLicense.validIP("a.b.c.d"));
		assertFalse(CheckLicense.validIP("-1.0.0.1"));
		assertFalse(CheckLicense.validIP("fe80::1%eth0"));
	}
}
