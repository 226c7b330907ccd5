/*
 * Fetches the craft workshop sessions at the workshop step through the browser API service and
 * parses them with VeldedexJSONAdapters. On an API error it notifies the user through
 * VeldedexNotifier and returns an empty list, so callers get an empty result instead of an
 * exception.
 */
package com.veldedex.infra.repository;

import com.veldedex.appli.service.api.BrowserApiService;
import com.veldedex.domain.entity.CraftWorkshopSession;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ICraftWorkshopSessionRepo;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.ArrayList;
import java.util.List;

public class CraftWorkshopSessionRepo implements ICraftWorkshopSessionRepo {

    @Override
    public List<CraftWorkshopSession> getCraftWorkshopSessionsWithStepOnWorkshop() {
        try {
            // The step filter travels as a query parameter inside the end point string.
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftWorkshopSessions, BrowserApiService.getInstance().get("craft-workshop-sessions?step=workshop"));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }
}
