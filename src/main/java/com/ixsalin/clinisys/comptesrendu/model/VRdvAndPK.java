/*
 * A small mutable bean that holds dateRDV and heureRDV as primitive longs, both 0 by default, and
 * numRDV, which is null by default. toString prints all three. Unlike RendezVousPk, it is not
 * Serializable.
 */
package com.ixsalin.clinisys.comptesrendu.model;

public class VRdvAndPK {

    private long   dateRDV;

    private long   heureRDV;

    private String numRDV;

    public long getDateRDV() {

        return dateRDV;

    }

    public void setDateRDV(final long dateRDV) {

        this.dateRDV = dateRDV;

    }

    public long getHeureRDV() {

        return heureRDV;

    }

    public void setHeureRDV(final long heureRDV) {

        this.heureRDV = heureRDV;

    }

    public String getNumRDV() {

        return numRDV;

    }

    public void setNumRDV(final String numRDV) {

        this.numRDV = numRDV;

    }

    @Override
    public String toString() {

        return "VRdvAndPK{" + "dateRDV=" + dateRDV + ", heureRDV=" + heureRDV + ", numRDV='" + numRDV + '\'' + '}';

    }
}
