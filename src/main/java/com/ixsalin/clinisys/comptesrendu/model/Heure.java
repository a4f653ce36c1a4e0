package com.ixsalin.clinisys.comptesrendu.model;

/**
 * One hour label of the reservation grid, 0 to 23.
 */
public class Heure {

    private int heure;

    public Heure(int heure) {
        this.heure = heure;
    }

    public int getHeure() {
        return heure;
    }
}
