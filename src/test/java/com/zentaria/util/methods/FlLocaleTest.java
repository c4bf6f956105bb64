/*
 * Checks message lookup in the English bundles: arguments after # fill the placeholders, error
 * keys map to error numbers, a missing key follows the current missing mode, and capitalization
 * leaves a unit's case alone.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;

class FlLocaleTest {

	@Test
	void looksUpTheShippedEnglishBundles() {
		assertEquals("en_US", FlLocale.getLocaleName());
		// Arguments after # replace the placeholders in order: X becomes com.x here, and with two
		// arguments X and Y become A and 1.
		assertEquals("Failed to find the plug-in com.x.", FlLocale.getErrorString("Failed_to_find_plugin_X#com.x"));
		assertEquals("Warning: The environment variable A is set to 1.", FlLocale.getErrorString("Warning_The_environment_variable_X_is_set_to_Y#A#1"));
		assertEquals("File system access", FlLocale.getString("File_system_access"));
		assertEquals(1001, ErrorNumbers.getErrorNumber("Failed_to_find_plugin_X#com.x"));
		assertEquals(ErrorNumbers.INVALID_NUMBER, ErrorNumbers.getErrorNumber("No_such_message"));
	}

	@Test
	void missingKeysFollowTheMissingMode() {
		// In replace mode, the one restored in finally, a missing key comes back with its
		// underscores turned into spaces.
		assertEquals("No such key", FlLocale.getString("No_such_key"));
		try {
			// Error mode throws on a missing error key; show mode returns the key itself and
			// records it in the missing list.
			FlLocale.setResourceMissingMode(FlLocale.MISSINGMODE.ERROR_MISSING);
			assertThrows(FlException.class, () -> FlLocale.getErrorString("No_such_error"));
			FlLocale.setResourceMissingMode(FlLocale.MISSINGMODE.SHOW_MISSING);
			assertEquals("No_such_key2", FlLocale.getString("No_such_key2"));
			assertTrue(FlLocale.getMissing().contains("No_such_key2"));
		} finally {
			FlLocale.setResourceMissingMode(FlLocale.MISSINGMODE.REPLACE_MISSING);
		}
	}

	@Test
	void capitalizationKeepsPrefixedUnits() {
		IUnitConverter newton = (IUnitConverter) Proxy.newProxyInstance(IUnitConverter.class.getClassLoader(), new Class<?>[] {IUnitConverter.class},
				(p, m, a) -> a[0].equals("mN") || a[0].equals("N") ? new int[] {1, 1, -2, 0, 0, 0, 0} : null);
		assertEquals("Force in mN", FlLocale.capitalize("force in mN", newton));
	}
}
