/*
 * A space with an id, a display name and a URL form of that name; toString returns the display
 * name, so string conversions of a Space show it.
 */
package com.veldedex.domain.entity;

public class Space {
    private String _id;
    private String name;
    private String nameForUrl;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getNameForUrl() {
        return nameForUrl;
    }

    @Override
    public String toString() {
        return name;
    }
}
