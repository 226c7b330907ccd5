/*
 * Lists the spaces, adds a snippet to a space, and creates a craft tag from a practice dialog
 * result, talking to the server through the common and IDE API services. Each method turns an API
 * error into a user notification and a fallback value: an empty list, false or null.
 */
package com.veldedex.infra.repository;

import com.veldedex.appli.service.api.CommonApiService;
import com.veldedex.appli.service.api.IDEApiService;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.Space;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ISpaceRepo;
import com.veldedex.ui.dialog.TagPracticeDialogResult;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.util.ArrayList;
import java.util.List;

public class SpaceRepo implements ISpaceRepo {

    @Override
    public List<Space> getAllSpaces() {
        try {
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.spaces, CommonApiService.getInstance().get("spaces"));
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return new ArrayList<>();
        }
    }

    @Override
    public boolean addSnippetToSession(FileWorkshop fileWorkshop, Space space) {
        try {
            // The response body is ignored: reaching the return only means the POST did not throw.
            // A space id the server does not know makes the POST fail, so the method returns
            // false.
            IDEApiService.getInstance().post("spaces/" + space.get_id() + "/snippets", VeldedexJSONAdapters.gson.toJsonTree(fileWorkshop));
            return true;
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            return false;
        }
    }

    @Override
    public String addPracticeToSession(TagPracticeDialogResult tagPracticeDialogResult) {
        try {
            String answer = IDEApiService.getInstance().post("craft-tags", VeldedexJSONAdapters.gson.toJsonTree(tagPracticeDialogResult));
            // The answer is parsed as a craft tag only to read the id the server gave the new tag.
            return VeldedexJSONAdapters.read(VeldedexJSONAdapters.craftTag, answer).get_id();
        } catch (AbstractVeldedexException e) {
            VeldedexNotifier.notifyVeldedexError(e);
            // Callers must test for null before using the returned id.
            return null;
        }
    }
}
