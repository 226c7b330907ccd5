/*
 * Immutable holder of a file's path, content and language. The path-only constructor sets the
 * content and language to empty strings rather than null.
 */
package com.veldedex.domain.entity;

public class FileWorkshop {
    private final String content;
    private final String lang;
    private final String path;

    public FileWorkshop(String path) {
        this.content = "";
        this.lang = "";
        this.path = path;
    }

    public FileWorkshop(String content, String lang, String path) {
        this.content = content;
        this.lang = lang;
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public String getLang() {
        return lang;
    }

    public String getPath() {
        return path;
    }
}
