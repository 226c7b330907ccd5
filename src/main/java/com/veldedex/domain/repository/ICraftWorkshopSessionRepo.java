/*
 * Contract for fetching the craft workshop sessions whose step is the workshop.
 */
package com.veldedex.domain.repository;

import com.veldedex.domain.entity.CraftWorkshopSession;

import java.util.List;

public interface ICraftWorkshopSessionRepo {

    List<CraftWorkshopSession> getCraftWorkshopSessionsWithStepOnWorkshop();
}
