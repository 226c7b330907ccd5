/*
 * Posts a request body, already serialized as a string, to the suggestion end points of the IDE
 * API service and parses the answers. getAllSuggestions returns one flat list, and
 * getNegativeSuggestionsByChunks returns one list per chunk. On an API error both notify the user
 * and return an empty outer list.
 */
package com.veldedex.infra.repository;

import com.veldedex.appli.service.api.IDEApiService;
import com.veldedex.domain.entity.CraftTagReferenceSuggestion;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ISuggestionRepo;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.ArrayList;
import java.util.List;

public class SuggestionRepo implements ISuggestionRepo {

    @Override
    public List<CraftTagReferenceSuggestion> getAllSuggestions(String requestBody) {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.suggestions, IDEApiService.getInstance().post("suggestions", requestBody));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<List<CraftTagReferenceSuggestion>> getNegativeSuggestionsByChunks(String requestBody) {
        try {
            // On an error the outer list is empty, so a caller that reads chunks by position finds
            // no chunk at all rather than empty chunks.
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.suggestionsByChunks, IDEApiService.getInstance().post("suggestions/negative-chunks", requestBody));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }
}
