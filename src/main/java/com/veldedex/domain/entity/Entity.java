/*
 * Base entity holding an identifier, a name and the space it belongs to; only the name can be set
 * through a constructor, since _id and space have no setter here.
 */
package com.veldedex.domain.entity;

public class Entity {
    private String _id;
    protected String name;
    private Space space;

    public Entity() {
    }

    public Entity(String name) {
        this.name = name;
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public Space getSpace() {
        return space;
    }
}
