package com.veldedex.infra.repository;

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
        return getCraftTagReferences("craft-tag-references");
    }

    @Override
    public List<CraftTagReference> getAllCraftTagReferencesInSpace(String spaceId) {
        return getCraftTagReferences("spaces/" + spaceId + "/craft-tag-references");
    }

    @Override
    public List<String> getAllCategoriesInSpace(String spaceId) {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.strings, CommonApiService.getInstance().get("spaces/" + spaceId + "/categories"));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<CraftTagReference> getCraftTagReferencesWithBattleOngoing() {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftTagReferences, BrowserApiService.getInstance().get("craft-tag-references/battles"));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }

    @Override
    public CraftTagReference getCraftTagReferenceDetails(String id, String spaceId) {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftTagReference, CommonApiService.getInstance().get("spaces/" + spaceId + "/craft-tag-references/" + id));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return null;
        }
    }

    private List<CraftTagReference> getCraftTagReferences(String endPoint) {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftTagReferences, CommonApiService.getInstance().get(endPoint));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }
}
