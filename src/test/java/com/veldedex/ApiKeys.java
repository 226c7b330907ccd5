package com.veldedex;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.veldedex.infra.settings.VeldedexPrefPage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.ui.PlatformUI;

/**
 * Test helper: makes API keys (base64 JWT with host and secure claims) and sets them as a user does, in the preference page's store
 */
public class ApiKeys {

	public static String key(String host, boolean secure) {
		String jwt = JWT.create().withClaim("host", host).withClaim("secure", secure).sign(Algorithm.HMAC256("tests"));
		return Base64.getEncoder().encodeToString(jwt.getBytes(StandardCharsets.UTF_8));
	}

	private static VeldedexPrefPage page;

	public static void setApiKey(String key) {
		// The page is created once and reused; init binds it to the workbench's preference store.
		if (page == null) {
			page = new VeldedexPrefPage();
			page.init(PlatformUI.getWorkbench());
		}
		page.getPreferenceStore().setValue("API_KEY", key);
	}
}
