/*
 * A suggestion entity that adds a positive or negative flag to Entity's id, name and space.
 */
package com.veldedex.domain.entity;

public class CraftTagReferenceSuggestion extends Entity {

    private boolean isPositive;

    public boolean getIsPositive() {
        return isPositive;
    }
}
