/*
 * Holds one shared instance of each repository, created when the class is first loaded. Static
 * getters hand them out, typed by their domain interfaces. Callers therefore depend only on the
 * interfaces, while the infra classes are chosen here.
 */
package com.veldedex.appli.service;

import com.veldedex.domain.repository.ICraftTagReferenceRepo;
import com.veldedex.domain.repository.ICraftTagRepo;
import com.veldedex.domain.repository.ICraftWorkshopSessionRepo;
import com.veldedex.domain.repository.ISpaceRepo;
import com.veldedex.domain.repository.ISuggestionRepo;
import com.veldedex.infra.repository.CraftTagReferenceRepo;
import com.veldedex.infra.repository.CraftTagRepo;
import com.veldedex.infra.repository.CraftWorkshopSessionRepo;
import com.veldedex.infra.repository.SpaceRepo;
import com.veldedex.infra.repository.SuggestionRepo;

public class VeldedexInfraService {

  /**
   * Nothing in this class reassigns these fields, so each getter returns the same repository
   * object for the life of the class.
   */
  private static ISpaceRepo spaceRepo = new SpaceRepo();
  private static ICraftTagRepo craftTagRepo = new CraftTagRepo();
  private static ICraftTagReferenceRepo craftTagReferenceRepo = new CraftTagReferenceRepo();
  private static ICraftWorkshopSessionRepo craftWorkshopSessionRepo = new CraftWorkshopSessionRepo();
  private static ISuggestionRepo suggestionRepo = new SuggestionRepo();

  public static ISpaceRepo getSpaceRepo() {
    return spaceRepo;
  }

  public static ICraftTagReferenceRepo getCraftTagReferenceRepo() {
    return craftTagReferenceRepo;
  }

  public static ICraftWorkshopSessionRepo getCraftWorkshopSessionRepo() {
    return craftWorkshopSessionRepo;
  }

  public static ICraftTagRepo getCraftTagRepo() {
    return craftTagRepo;
  }

  public static ISuggestionRepo getSuggestionRepo() {
    return suggestionRepo;
  }
}
