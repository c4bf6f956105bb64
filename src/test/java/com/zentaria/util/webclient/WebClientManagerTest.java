package com.zentaria.util.webclient;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WebClientManagerTest {

	@Test
	void withoutContributionTheNoOpClientIsUsed() {
		WebClient client = WebClientManager.getWebClient();
		assertTrue(client instanceof WebClientManager);
		assertTrue(client.handleRequestParameters());
		assertNull(client.getXWebTestFramework());
		assertSame(client, WebClientManager.getWebClient());
	}
}
