/*
 * A mutable bean for a Societe with numSoc and desSoc, both starting as "", so the getters return
 * null only after a setter is given null. toString prints both fields.
 */
package com.ixsalin.clinisys.comptesrendu.model;

public class Societe {

    private String desSoc = "";

    private String numSoc = "";

    public String getNumSoc() {

        return numSoc;

    }

    public void setNumSoc(final String numSoc) {

        this.numSoc = numSoc;

    }

    public String getDesSoc() {

        return desSoc;

    }

    public void setDesSoc(final String desSoc) {

        this.desSoc = desSoc;

    }

    @Override
    public String toString() {

        return "Societe{" + "numSoc='" + numSoc + '\'' + ", desSoc='" + desSoc + '\'' + '}';

    }
}
