/*
 * Exposes the API key entered on the preference page, along with the host and secure flag carried
 * inside it. The key is decoded again on each call.
 */
package com.veldedex.appli.service;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.veldedex.infra.settings.VeldedexPrefPage;

public class SettingsService {

    private static VeldedexPrefPage prefPage = new VeldedexPrefPage();
    
    public static String getApiKey() {
        return prefPage.getApiKeyValue();
    }

    public static String getHost() {
        DecodedJWT jwt = ApiKeyService.decodeJWTApiKey(getApiKey());
        // An absent or undecodable key gives an empty host; getIsSecured likewise falls back to
        // false.
        if(jwt == null) {
            return "";
        }
        return ApiKeyService.getHostInJWT(jwt);
    }
	
	public static boolean getIsSecured() {
        DecodedJWT jwt = ApiKeyService.decodeJWTApiKey(getApiKey());
        if(jwt == null) {
            return false;
        }
        return ApiKeyService.getIsSecureInJWT(jwt);
    } 
}
