/*
 * Fetches craft tag references, categories and single reference details from the server and parses
 * the JSON answers with VeldedexJSONAdapters. Each method catches the checked API exception, hands
 * it to VeldedexNotifier and returns an empty list or null instead, so callers never see the
 * exception. The battles request goes through the browser API service, and every other request
 * goes through the common one.
 */
package com.veldedex.infra.repository;

import com.veldedex.appli.service.api.ApiService;
import com.veldedex.appli.service.api.BrowserApiService;
import com.veldedex.appli.service.api.CommonApiService;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.ArrayList;
import java.util.List;

public class CraftTagReferenceRepo implements ICraftTagReferenceRepo {

    @Override
    public List<CraftTagReference> getAllCraftTagReferences() {
        return getCraftTagReferences(CommonApiService.getInstance(), "craft-tag-references");
    }

    @Override
    public List<CraftTagReference> getAllCraftTagReferencesInSpace(String spaceId) {
        return getCraftTagReferences(CommonApiService.getInstance(), "spaces/" + spaceId + "/craft-tag-references");
    }

    @Override
    public List<String> getAllCategoriesInSpace(String spaceId) {
        try {
            // This follows the same catch pattern as getCraftTagReferences, but the answer is
            // parsed as a plain list of strings.
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.strings, CommonApiService.getInstance().get("spaces/" + spaceId + "/categories"));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<CraftTagReference> getCraftTagReferencesWithBattleOngoing() {
        return getCraftTagReferences(BrowserApiService.getInstance(), "craft-tag-references/battles");
    }

    @Override
    public CraftTagReference getCraftTagReferenceDetails(String id, String spaceId) {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftTagReference, CommonApiService.getInstance().get("spaces/" + spaceId + "/craft-tag-references/" + id));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            // Any failed lookup ends here, including one for a reference requested in a space that
            // is not its own.
            return null;
        }
    }

    /**
     * This is shared by the list end points: the service argument decides which ApiService sends
     * the GET, and any failure gives an empty list.
     */
    private List<CraftTagReference> getCraftTagReferences(ApiService apiService, String endPoint) {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftTagReferences, apiService.get(endPoint));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }
}
