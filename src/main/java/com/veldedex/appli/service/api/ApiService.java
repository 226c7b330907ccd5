/*
 * Shared HTTP base for the plugin's back-end API. Each subclass supplies its root URL, and get,
 * post and put send JSON requests carrying the stored API key and return the response body as a
 * string. Settings are copied into fields by updateHttpClient, first from the constructor and
 * again whenever a caller re-invokes it. Every response passes through handleResponse, which maps
 * HTTP error codes to the plugin's exception types, and any other failure is wrapped in
 * ConnectionException.
 */
package com.veldedex.appli.service.api;

import com.veldedex.appli.service.SettingsService;
import com.veldedex.domain.error.ErrorMessage;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.service.IApiService;
import com.veldedex.infra.exception.ApiKeyException;
import com.veldedex.infra.exception.ConnectionException;
import com.veldedex.infra.exception.ExceptionUtils;
import com.veldedex.infra.exception.ForbiddenException;
import com.veldedex.infra.exception.NotFoundException;
import com.veldedex.infra.exception.PaymentRequiredException;
import com.veldedex.infra.exception.UnexpectedException;
import com.veldedex.infra.repository.VeldedexJSONAdapters;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ApiService implements IApiService {

    public final static MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private OkHttpClient client;
    /**
     * These are copied from settings by updateHttpClient, so changed settings take effect only
     * after it is called again.
     */
    private String apiKey;
    private String rootUrl;

    /**
     * Runs updateHttpClient, which calls the abstract getRootUrlForBack before the subclass
     * constructor body runs, so overrides must not rely on subclass instance fields.
     */
    protected ApiService() {
        updateHttpClient();
    }

    public void updateHttpClient() {
        try {
            this.client = getClient();
            this.apiKey = SettingsService.getApiKey();
            this.rootUrl = getRootUrlForBack();
        } catch (ApiKeyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String get(String endPoint) throws AbstractVeldedexException {
        // The endpoint is joined to the root with a slash, so get("users") on root R requests
        // R/users.
        final Request request = new Request.Builder()
                .url(rootUrl + "/" + endPoint)
                .addHeader("veldedex-api-key", apiKey)
                .addHeader("Accept", "application/json")
                .build();
        // try-with-resources closes the response once the body string has been read.
        try (Response response = client.newCall(request).execute()) {
            return handleResponse(response).body().string();
        } catch (IOException e1) {
            throw new ConnectionException("Error during request reading - "+ExceptionUtils.getExceptionStackTrace(e1));
        } catch (AbstractVeldedexException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new ConnectionException(ExceptionUtils.getExceptionStackTrace(e3));
        }
    }

    @Override
    public String post(String endPoint, Object body) throws AbstractVeldedexException {
        // The body is sent as its toString text, so callers must pass an object that renders as
        // JSON, such as a Gson JsonObject.
        final RequestBody requestBody = RequestBody.create(body.toString(), JSON);
        final Request request = new Request.Builder()
                .url(rootUrl + "/" + endPoint)
                .addHeader("veldedex-api-key", apiKey)
                .addHeader("Accept", "application/json")
                .post(requestBody)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return handleResponse(response).body().string();
        } catch (IOException e1) {
            throw new ConnectionException("Error during request reading - "+ExceptionUtils.getExceptionStackTrace(e1));
        } catch (AbstractVeldedexException e2) {
            throw e2;
        } catch (Exception e3) {
            throw new ConnectionException(ExceptionUtils.getExceptionStackTrace(e3));
        }
    }

    @Override
    public String put(String endPoint, Object body) throws AbstractVeldedexException {
        final RequestBody requestBody = RequestBody.create(body.toString(), JSON);
        final Request request = new Request.Builder()
                .url(rootUrl + "/" + endPoint)
                .addHeader("veldedex-api-key", apiKey)
                .addHeader("Accept", "application/json")
                .put(requestBody)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return handleResponse(response).body().string();
        } catch (IOException e) {
            throw new ConnectionException("Error during request reading - "+ ExceptionUtils.getExceptionStackTrace(e));
        } catch (AbstractVeldedexException e1) {
            throw e1;
        } catch (Exception e2) {
            throw new ConnectionException(ExceptionUtils.getExceptionStackTrace(e2));
        }
    }

    /**
     * Connect, write and read are each capped at 20 seconds, and so is the whole call.
     */
    private OkHttpClient getClient() throws ApiKeyException {
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    private Response handleResponse(Response response) throws AbstractVeldedexException {
        if (!response.isSuccessful()) {
            // isSuccessful covers only 2xx codes, so 1xx and 3xx responses come back unchanged and
            // skip the server-error reset.
            if (response.code() < HttpURLConnection.HTTP_BAD_REQUEST) {
                return response;
            }

            if (response.code() == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {
                try {
                    // A 402 body is parsed as an ErrorMessage to carry the server's text; if
                    // reading the body fails, the exception is thrown without a message.
                    final ErrorMessage errorMessage = VeldedexJSONAdapters.errorMessage.fromJson(response.body().string());
                    throw new PaymentRequiredException(errorMessage.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new PaymentRequiredException();
                }
            }

            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new ForbiddenException();
            }
            if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException();
            }
            // 502 and 504 count as connection problems; any other 4xx or 5xx, such as 400 or 500,
            // becomes UnexpectedException.
            if (response.code() == HttpURLConnection.HTTP_BAD_GATEWAY || response.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                throw new ConnectionException(extractErrorMessage(response));
            }

            throw new UnexpectedException(extractErrorMessage(response));

        }
        VeldedexNotifier.resetServerErrorNotification();
        return response;
    }

    private String extractErrorMessage(Response response) {
        try {
            // Reading the body consumes it; status 500 with body X gives "500 X", and on a read
            // error the IOException message replaces the body.
            return response.code() + " " + response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return response.code() + " " + e.getMessage();
        }
    }

    /**
     * Each subclass returns one of the UrlService back-end roots; an ApiKeyException thrown here
     * is caught and printed by updateHttpClient.
     */
    protected abstract String getRootUrlForBack() throws ApiKeyException;

}
