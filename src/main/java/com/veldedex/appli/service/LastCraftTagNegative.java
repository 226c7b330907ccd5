/*
 * Immutable record of the last negative craft tag that StorageService rebuilds from its saved
 * string entries. Every field is plain text, and any field other than the id and the space id may
 * be null.
 */
package com.veldedex.appli.service;

/**
 * Last negative craft tag saved in memory
 */
public class LastCraftTagNegative {
    private final String _id;
    private final String spaceId;
    private final String practiceName;
    private final String fileName;
    /**
     * Holds the date as text in day/month/year form with 24-hour time, as StorageService formats
     * it, not as a date object.
     */
    private final String date;

    public LastCraftTagNegative(String id, String spaceId, String practiceName, String fileName, String date) {
        this._id = id;
        this.spaceId = spaceId;
        this.practiceName = practiceName;
        this.fileName = fileName;
        this.date = date;
    }

    public String get_id() {
        return _id;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getPracticeName() {
        return practiceName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }
}
