/*
 * Every URL here begins with the root from getRootUrlForVeldedex, which is built from the host and
 * the secured flag kept by SettingsService. Back-end URLs add an /api/plugin/ path for each client
 * kind. Page URLs add /# followed by the space's URL name, a route and a query carrying the entity
 * id. Each method throws ApiKeyException when no host is configured.
 */
package com.veldedex.appli.service;

import com.google.common.base.Strings;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.CraftWorkshopSession;
import com.veldedex.domain.entity.Entity;
import com.veldedex.infra.exception.ApiKeyException;

/**
 * Builds the back-end API URLs and the front-end page URLs from the configured host
 */
public class UrlService {

    public static String getCommonUrlForBack() throws ApiKeyException {
        return getRootUrlForVeldedex() + "/api/plugin/common";
    }

    public static String getSpecificBrowserUrlForBack() throws ApiKeyException {
        return getRootUrlForVeldedex() + "/api/plugin/browser";
    }

    public static String getSpecificIdeUrlForBack() throws ApiKeyException {
        return getRootUrlForVeldedex() + "/api/plugin/ide";
    }

    public static String getUrlForCraftWorkshopSession(CraftWorkshopSession craftWorkshopSession) throws ApiKeyException {
        return getRootUrlForFront() + "/"
                + craftWorkshopSession.getSpace().getNameForUrl() + "/craft-workshop/app?craftWorkshopSession="
                + craftWorkshopSession.get_id();
    }

    public static String getUrlForCraftTagReference(Entity craftTagReference) throws ApiKeyException {
        return getRootUrlForFront() + "/"
                + craftTagReference.getSpace().getNameForUrl() + "/home?practiceId="
                + craftTagReference.get_id();
    }

    /**
     * Same URL as getUrlForCraftTagReference, with &inBattle=true appended.
     */
    public static String getUrlForCraftTagReferenceBattle(CraftTagReference craftTagReference) throws ApiKeyException {
        return getRootUrlForFront() + "/"
                + craftTagReference.getSpace().getNameForUrl() + "/home?practiceId="
                + craftTagReference.get_id() + "&inBattle=true";
    }

    private static String getRootUrlForFront() throws ApiKeyException {
        return getRootUrlForVeldedex() + "/#";
    }

    private static String getRootUrlForVeldedex() throws ApiKeyException {
        final String host = SettingsService.getHost();
        // A null or empty host fails here, before any URL is assembled.
        if (Strings.isNullOrEmpty(host)) {
            throw new ApiKeyException();
        }
        final String httpProtocol = SettingsService.getIsSecured() ? "https" : "http";
        return httpProtocol+ "://" + host;
    }
}
