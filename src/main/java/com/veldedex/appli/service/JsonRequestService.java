/*
 * Builds the JSON body for a suggestions request, holding a file's content, extension and path.
 */
package com.veldedex.appli.service;

import com.google.gson.JsonObject;

public class JsonRequestService {

    public static JsonObject getRequestBodyForSuggestions(String content, String path, String extension) {
        // Empty content gives null, so no body is built.
        if(content.isEmpty()) {
            return null;
        }
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("content", content);
        requestBody.addProperty("extension", extension);
        requestBody.addProperty("path", path);
        return requestBody;
    }
}
