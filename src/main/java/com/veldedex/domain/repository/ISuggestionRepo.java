package com.veldedex.domain.repository;

import com.veldedex.domain.entity.CraftTagReferenceSuggestion;

import java.util.List;

public interface ISuggestionRepo {

    /**
     * The body is sent as given, already as JSON; the list is empty on failure.
     */
    List<CraftTagReferenceSuggestion> getAllSuggestions(String requestBody);

    /**
     * @return one list of negative suggestions for each chunk of SuggestionsManager.SUGGESTIONS_CHUNK_SIZE lines
     */
    List<List<CraftTagReferenceSuggestion>> getNegativeSuggestionsByChunks(String requestBody);
}
