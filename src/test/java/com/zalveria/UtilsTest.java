/*
 * Checks three Utils services: round-trip encryption of strings with the device key, comparison of
 * version strings by their numbers, and taking the host and base domain from a URL.
 */
package com.zalveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.zalveria.utils.SimpleCrypto;
import com.zalveria.utils.Utils;

import org.junit.Test;

public class UtilsTest extends AppHarness {

	@Test
	public void stringsRoundTripWithTheDeviceKeyOnly() throws Exception {
		Utils utils = Utils.getInstance();
		String encrypted = utils.encryptStr("pass wörd");
		assertNotEquals("pass wörd", encrypted);
		assertEquals("pass wörd", utils.decryptStr(encrypted));
		// A wrong key may throw or yield other text; either way it must not give the plain text
		// back.
		try {
			assertNotEquals("pass wörd", SimpleCrypto.decrypt("another key", encrypted));
		} catch (Exception refused) {
			// as good as a wrong text
		}
	}

	@Test
	public void versionsCompareByTheirNumbers() {
		Utils utils = Utils.getInstance();
		// Parts compare as numbers, so 2 < 10 makes 1.2 lower; the result is -1, 0 or 1.
		assertEquals(-1, utils.isVersionLower("1.2", "1.10"));
		assertEquals(1, utils.isVersionLower("2.0", "1.9.9"));
		// 1.1.33x compares equal to 1.1.33, and 1.1 is lower than 1.1.0, so a missing part does
		// not count as zero.
		assertEquals(0, utils.isVersionLower("1.1.33x", "1.1.33"));
		assertEquals(-1, utils.isVersionLower("1.1", "1.1.0"));
		try {
			utils.isVersionLower("1.a", "1.1");
			fail();
		} catch (NumberFormatException expected) {
			// not a version
		}
	}

	@Test
	public void hostAndBaseDomainComeFromTheUrl() {
		Utils utils = Utils.getInstance();
		assertEquals("desk.example.com", utils.getHost("https://desk.example.com/mobile/Login.jsp"));
		assertEquals("desk.example.com", utils.getHost("desk.example.com/mobile"));
		assertEquals("", utils.getHost(null));
		assertEquals("example.com", utils.getBaseDomain("https://a.desk.example.com/x"));
		assertEquals("localhost", utils.getBaseDomain("http://localhost/x"));
	}
}
