package com.veldedex.domain.repository;

import com.veldedex.domain.entity.CraftTagReference;

import java.util.List;

/**
 * Lists come back empty, not null, when the server call fails; the user is notified instead of the
 * caller.
 */
public interface ICraftTagReferenceRepo {

    List<CraftTagReference> getAllCraftTagReferences();

    List<CraftTagReference> getAllCraftTagReferencesInSpace(String spaceId);

    List<String> getAllCategoriesInSpace(String spaceId);

    List<CraftTagReference> getCraftTagReferencesWithBattleOngoing();

    /**
     * @return the craft tag reference with its examples, null when it failed
     */
    CraftTagReference getCraftTagReferenceDetails(String id, String spaceId);
}
