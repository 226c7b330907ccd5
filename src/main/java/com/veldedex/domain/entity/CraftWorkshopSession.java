/*
 * Entity that also carries a craft room value, with a no-argument constructor that delegates to
 * Entity's.
 */
package com.veldedex.domain.entity;

public class CraftWorkshopSession extends Entity {

    private String craftRoom;

    public CraftWorkshopSession(){
        super();
    }

    public String getCraftRoom() {
        return craftRoom;
    }

    public void setCraftRoom(String craftRoom) {
        this.craftRoom = craftRoom;
    }
}
