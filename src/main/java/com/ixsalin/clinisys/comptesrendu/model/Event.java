package com.ixsalin.clinisys.comptesrendu.model;

/**
 * One blank cell of the reservation grid; it only carries a code, read back as the room code when
 * the cell is long-pressed.
 */
public class Event {

    private String salle = "";

    public Event(String salle) {
        this.salle = salle;
    }

    public String getSalle() {
        return salle;
    }
}
