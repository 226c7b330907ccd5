/*
 * Reads settings from an API key that is a Base64-encoded JWT: the key is decoded to text, parsed
 * into a token, and its host and secure claims are read.
 */
package com.veldedex.appli.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Base64;

public class ApiKeyService {

    public static DecodedJWT decodeJWTApiKey(String apiKey) {
        try {
            byte[] apiKeyDecodedBytes = Base64.getDecoder().decode(apiKey);
            String apiKeyDecoded = new String(apiKeyDecodedBytes);
            return JWT.decode(apiKeyDecoded);
        } catch (Exception e) {
            // Any decoding or parsing failure, including a null or malformed key, gives null
            // instead of an exception, so callers must check for null before reading claims.
            return null;
        }
    }

    public static String getHostInJWT(DecodedJWT jwt) {
        Claim host = jwt.getClaim("host");
        return host.asString();
    }

    public static boolean getIsSecureInJWT(DecodedJWT jwt) {
        Claim secure = jwt.getClaim("secure");
        return secure.asBoolean();
    }

}
