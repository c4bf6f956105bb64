/*
 * Checks that a theme color wrapper reads its value from the color theme provider registered at
 * the time of reading: text foreground red is 0 before the provider below is registered and 240
 * after.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentaria.util.interfaces.ServiceListener;
import com.zentaria.util.interfaces.ServiceRegistry;

import org.junit.jupiter.api.Test;

class CsThemeColorTest {

	/**
	 * Provider that answers every category with a theme named Dark.
	 */
	static class DarkProvider implements ColorThemeProvider {
		public CsColorTheme getColorTheme(String categoryName, ColorThemeCategory category) {
			return new CsColorTheme("Dark");
		}

		public <T extends ServiceListener> void serviceRegistered(Class<T> c) {
		}

		public <T extends ServiceListener> void serviceUnregistered(Class<T> c) {
		}
	}

	@Test
	void followsRegisteredThemeProvider() {
		CsThemeColor text = CsThemeColor.ThemeColor.TextForeground.getColorWrapper();
		assertEquals(0, text.getRed());
		ServiceRegistry.instance.register(ColorThemeProvider.class, new DarkProvider());
		try {
			assertEquals(240, text.getRed());
		} finally {
			// Unregistering in finally keeps the shared registry free of this provider for later
			// tests.
			ServiceRegistry.instance.unregister(ColorThemeProvider.class);
		}
	}
}
