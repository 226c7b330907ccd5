/*
 * Sends a correction to the server as the JSON tree of the Correction, with a PUT to that craft
 * tag's corrections end point. Unlike the other repositories, it does not catch errors, so they
 * reach the caller.
 */
package com.veldedex.infra.repository;

import com.veldedex.appli.service.api.IDEApiService;
import com.veldedex.domain.entity.helpers.Correction;
import com.veldedex.domain.exception.AbstractVeldedexException;
import com.veldedex.domain.repository.ICraftTagRepo;

public class CraftTagRepo implements ICraftTagRepo {

    @Override
    public void addCorrectionToCraftTag(Correction correction) throws AbstractVeldedexException {
        IDEApiService.getInstance().put("craft-tags/" + correction.getCraftTagId() + "/corrections", VeldedexJSONAdapters.gson.toJsonTree(correction));
    }
}
