/*
 * Checks that UrlService builds its URLs from the host and secure claims of the API key, and that
 * a missing key raises ApiKeyException. Each test saves the current key before it runs and
 * restores it afterwards, so later tests still reach the stub server.
 */
package com.veldedex.appli.service;

import static org.junit.Assert.assertEquals;

import com.veldedex.ApiKeys;
import com.veldedex.domain.entity.CraftWorkshopSession;
import com.veldedex.infra.exception.ApiKeyException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UrlServiceTest {

	private String stubKey;

	@Before
	public void rememberTheApiKey() {
		stubKey = SettingsService.getApiKey();
	}

	@After
	public void restoreTheApiKey() {
		ApiKeys.setApiKey(stubKey);
	}

	@Test
	public void buildsTheUrlsFromTheHostAndSecureClaimsOfTheApiKey() throws Exception {
		// The first session comes from the stub server, and its URL uses plain http with the
		// current key's host.
		CraftWorkshopSession session = VeldedexInfraService.getCraftWorkshopSessionRepo().getCraftWorkshopSessionsWithStepOnWorkshop().get(0);
		assertEquals("http://" + SettingsService.getHost() + "/#/backend/craft-workshop/app?craftWorkshopSession=workshop-streams",
				UrlService.getUrlForCraftWorkshopSession(session));

		// A secure claim of true gives https and false gives http, with the host claim used as it
		// is, port included.
		ApiKeys.setApiKey(ApiKeys.key("veldedex.test", true));
		assertEquals("https://veldedex.test/api/plugin/browser", UrlService.getSpecificBrowserUrlForBack());
		ApiKeys.setApiKey(ApiKeys.key("127.0.0.1:9000", false));
		assertEquals("http://127.0.0.1:9000/api/plugin/ide", UrlService.getSpecificIdeUrlForBack());
	}

	@Test(expected = ApiKeyException.class)
	public void withoutAnApiKeyThereIsNoUrl() throws Exception {
		ApiKeys.setApiKey("");
		UrlService.getCommonUrlForBack();
	}
}
