/*
 * Keeps an in-memory map of string values under keys prefixed "com.veldedex.": the last version
 * used and the fields of the last negative craft tag added. One lazily created instance holds the
 * map. Storing a tag writes five entries, reading rebuilds a LastCraftTagNegative from them, and
 * clearing sets them to null. Nothing is persisted, so the values last only as long as that
 * instance.
 */
package com.veldedex.appli.service;

import com.veldedex.domain.entity.CraftTag;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.FileWorkshop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class StorageService {

  private static StorageService instance;

  public static StorageService getInstance() {
    if (instance == null) {
      instance = new StorageService();
    }
    return instance;
  }

  private final Map<String, String> stringProperties = new HashMap<>();

  private final String prefixStorage = "com.veldedex.";
  // LAST VERSION USED
  private final String lastVersionStorage = prefixStorage + "last_version";
  // LAST NEGATIVE CRAFT TAG ADDED
  private final String lastNegativeTagPrefixStorage = prefixStorage + "last_negative_craft_tag.";
  /**
   * Each field of the last negative tag gets its own key under the shared prefix, for example
   * "com.veldedex.last_negative_craft_tag.id".
   */
  private final String craftTagIdStorage = lastNegativeTagPrefixStorage + "id";
  private final String craftTagSpaceIdStorage = lastNegativeTagPrefixStorage + "space_id";
  private final String craftTagPracticeNameStorage = lastNegativeTagPrefixStorage + "practice_name";
  private final String craftTagFileNameStorage = lastNegativeTagPrefixStorage + "file_name";
  private final String craftTagDateStorage = lastNegativeTagPrefixStorage + "date";

  public void storeCurrentVersionUsed(String currentVersion) {
    this.stringProperties.put(lastVersionStorage, currentVersion);
  }

  public String getLastVersionUsed() {
    return this.stringProperties.get(lastVersionStorage);
  }

  public void storeNewCraftTagNegativeAdded(
      CraftTag craftTag,
      CraftTagReference craftTagReference,
      FileWorkshop fileWorkshop) {
    this.stringProperties.put(craftTagIdStorage, craftTag.get_id());
    this.stringProperties.put(craftTagSpaceIdStorage, craftTag.getSpace());
    this.stringProperties.put(craftTagPracticeNameStorage, craftTagReference.getName());
    // The file name entry stores the workshop's path.
    this.stringProperties.put(craftTagFileNameStorage, fileWorkshop.getPath());
    // The date is the storage time as text: day/month/year and 24-hour time, two digits each
    // except the four-digit year.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    this.stringProperties
        .put(craftTagDateStorage, simpleDateFormat.format(new Date()));
  }

  public LastCraftTagNegative getLastCraftTagNegativeAdded() {
    String craftTagId = this.stringProperties.get(craftTagIdStorage);
    String spaceId = this.stringProperties.get(craftTagSpaceIdStorage);
    String practiceName = this.stringProperties.get(craftTagPracticeNameStorage);
    String fileName = this.stringProperties.get(craftTagFileNameStorage);
    String date = this.stringProperties.get(craftTagDateStorage);

    // Only the id and the space id are required. A missing practice name, file name or date still
    // gives a record, with those fields null.
    if (craftTagId == null || spaceId == null) {
      return null;
    }

    return new LastCraftTagNegative(craftTagId, spaceId, practiceName, fileName, date);
  }

  public void clearLastCraftTagNegativeAdded() {
    // Entries are set to null rather than removed. Because get returns null either way,
    // getLastCraftTagNegativeAdded then returns null.
    this.stringProperties.put(craftTagIdStorage, null);
    this.stringProperties.put(craftTagSpaceIdStorage, null);
    this.stringProperties.put(craftTagPracticeNameStorage, null);
    this.stringProperties.put(craftTagFileNameStorage, null);
    this.stringProperties.put(craftTagDateStorage, null);
  }
}
