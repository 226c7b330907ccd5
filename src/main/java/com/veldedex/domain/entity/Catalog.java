/*
 * Catalog entity whose string form is simply its inherited name.
 */
package com.veldedex.domain.entity;

public class Catalog extends Entity {

    public Catalog() {
    }

    @Override
    public String toString(){
        return getName();
    }
}
