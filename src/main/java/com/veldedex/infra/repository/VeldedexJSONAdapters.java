package com.veldedex.infra.repository;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.veldedex.domain.entity.CraftTag;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.CraftTagReferenceSuggestion;
import com.veldedex.domain.entity.CraftWorkshopSession;
import com.veldedex.domain.entity.Space;
import com.veldedex.domain.error.ErrorMessage;
import com.veldedex.infra.exception.ExceptionUtils;
import com.veldedex.infra.exception.UnexpectedException;

import java.io.IOException;
import java.util.List;

/**
 * Reads the Veldedex server's JSON answers into the entities, and writes the request bodies
 */
public class VeldedexJSONAdapters {

    /**
     * A single shared Gson; Gson instances are thread-safe, so repositories on any thread can use
     * it.
     */
    public static final Gson gson = new Gson();

    /**
     * Adapters are built once. The anonymous TypeToken subclasses keep the list element types that
     * erasure would otherwise lose.
     */
    public static final TypeAdapter<ErrorMessage> errorMessage = gson.getAdapter(ErrorMessage.class);
    public static final TypeAdapter<CraftTag> craftTag = gson.getAdapter(CraftTag.class);
    public static final TypeAdapter<List<Space>> spaces = gson.getAdapter(new TypeToken<List<Space>>() {});
    public static final TypeAdapter<CraftTagReference> craftTagReference = gson.getAdapter(CraftTagReference.class);
    public static final TypeAdapter<List<CraftTagReference>> craftTagReferences = gson.getAdapter(new TypeToken<List<CraftTagReference>>() {});
    public static final TypeAdapter<List<String>> strings = gson.getAdapter(new TypeToken<List<String>>() {});
    public static final TypeAdapter<List<CraftWorkshopSession>> craftWorkshopSessions = gson.getAdapter(new TypeToken<List<CraftWorkshopSession>>() {});
    public static final TypeAdapter<List<CraftTagReferenceSuggestion>> suggestions = gson.getAdapter(new TypeToken<List<CraftTagReferenceSuggestion>>() {});
    /**
     * One inner list for each chunk of suggestions.
     */
    public static final TypeAdapter<List<List<CraftTagReferenceSuggestion>>> suggestionsByChunks = gson.getAdapter(new TypeToken<List<List<CraftTagReferenceSuggestion>>>() {});

    /**
     * Read a server answer, an answer that is no valid JSON for the type is an UnexpectedException
     */
    static <T> T read(TypeAdapter<T> adapter, String json) throws UnexpectedException {
        try {
            return adapter.fromJson(json);
        } catch (IOException | RuntimeException e) {
            // The trace follows the text on the same first line, and only that first line reaches
            // the popup; the full trace is logged.
            throw new UnexpectedException("Unreadable answer from Veldedex - " + ExceptionUtils.getExceptionStackTrace(e));
        }
    }
}
