/*
 * A Serializable bean that groups codexam, numdemande, numRdv, dateRDV and heureRDV, and is
 * referenced from RendezVous through its listRdvAndPK field. Its toString prints all five fields.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.io.Serializable;

public class RendezVousPk implements Serializable {

    /**
     * The three String fields start null.
     */
    private String  codexam;

    /**
     * These are boxed Longs initialised to 0L, so getDateRDV and getHeureRDV return 0 on a fresh
     * object. If a setter is given null, a caller that later unboxes the value gets a
     * NullPointerException.
     */
    private Long    dateRDV     = 0L;

    private Long    heureRDV    = 0L;

    private String  numdemande;

    private String  numRdv;

    public String getNumRdv() {

        return numRdv;

    }

    public void setNumRdv(final String numRdv) {

        this.numRdv = numRdv;

    }

    public String getCodexam() {

        return codexam;

    }

    public void setCodexam(final String codexam) {

        this.codexam = codexam;

    }

    public String getNumdemande() {

        return numdemande;

    }

    public void setNumdemande(final String numdemande) {

        this.numdemande = numdemande;

    }

    public Long getDateRDV() {

        return dateRDV;

    }

    public void setDateRDV(final Long dateRDV) {

        this.dateRDV = dateRDV;

    }

    public Long getHeureRDV() {

        return heureRDV;

    }

    public void setHeureRDV(final Long heureRDV) {

        this.heureRDV = heureRDV;

    }

    @Override
    public String toString() {

        return "RendezVousPk{" + "codexam='" + codexam + '\'' + ", numdemande='" + numdemande + '\'' + ", numRdv='"
               + numRdv + '\'' + ", dateRDV=" + dateRDV + ", heureRDV=" + heureRDV + '}';

    }
}
