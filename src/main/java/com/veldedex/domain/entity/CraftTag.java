/*
 * Holds a tag's reference name, a positive or negative flag, a position and a space, and only the
 * id can change after construction. The three constructors fill different subsets of these fields.
 */
package com.veldedex.domain.entity;

import com.veldedex.domain.entity.helpers.Position;

public class CraftTag {
    private String _id;
    private final String craftTagReference;
    private final boolean isPositive;
    private final Position position;
    private final String space;

    /**
     * Builds a tag known only by id and space: the reference is an empty string, the flag is true
     * and the position is null.
     */
    public CraftTag(String _id,String space){
        this._id = _id;
        this.craftTagReference = "";
        this.isPositive = true;
        this.position = null;
        this.space = space;
    }

    /**
     * Leaves _id null until set_id is called.
     */
    public CraftTag(String craftTagReference, boolean isPositive, Position position,String space) {
        this.craftTagReference = craftTagReference;
        this.isPositive = isPositive;
        this.position = position;
        this.space = space;
    }

    /**
     * Unlike the id-only constructor, this one sets the reference to null rather than to an empty
     * string.
     */
    public CraftTag(boolean isPositive, Position position,String space) {
        this.craftTagReference = null;
        this.isPositive = isPositive;
        this.position = position;
        this.space = space;
    }

    public String get_id() {
        return _id;
    }

    public String getCraftTagReference() {
        return craftTagReference;
    }

    public boolean getIsPositive() {
        return isPositive;
    }

    public Position getPosition() {
        return position;
    }

    public String getSpace(){return space;}

    public void set_id(String _id) {
        this._id = _id;
    }
}
