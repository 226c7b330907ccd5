/*
 * Lazy singleton that points ApiService at the IDE back-end root, /api/plugin/ide.
 */
package com.veldedex.appli.service.api;

import com.veldedex.appli.service.UrlService;
import com.veldedex.infra.exception.ApiKeyException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class IDEApiService extends ApiService {

    private static ApiService instance = null;

    private IDEApiService() {
        super();
    }

    /**
     * Later calls return the cached instance; the constructor, and so the read of settings, runs
     * only on the first call, and updateHttpClient must be called to pick up new settings.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            instance = new IDEApiService();
            // Same hostname rule as the browser and common services, set globally for
            // HttpsURLConnection.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.contains("vendor-host.example") && OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });
        }
        return instance;
    }

    @Override
    protected String getRootUrlForBack() throws ApiKeyException {
        return UrlService.getSpecificIdeUrlForBack();
    }

}
