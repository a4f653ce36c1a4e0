/*
 * Holds one RendezVous as a Serializable mutable bean: room and centre codes, labels, names, a
 * start and an end Calendar, an int height, and a RendezVousPk reached through getListRdvAndPK.
 * Salle keeps a list of these, so serialising a Salle also serialises each RendezVous together
 * with its Calendars and RendezVousPk. toString formats both dates through
 * DateFunction.getDateHeure, so it needs both Calendars to be non-null.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RendezVous implements Serializable {

    private String centre;

    private String codeCentre;

    private String codeSalle;

    private String designation = "";

    /**
     * Each of the two GregorianCalendar calls captures the current instant in the default time
     * zone and locale. As separate calls, dateDebut and dateFin may differ by a few milliseconds
     * until the setters replace them.
     */
    private Calendar dateDebut = new GregorianCalendar();

    private Calendar dateFin = new GregorianCalendar();

    private String designationExam;

    private String id;

    private String nomCli;

    private String prenom;

    /**
     * Starts at 0 and changes only through setHeight.
     */
    private int height = 0;

    /**
     * May stay null, because nothing in this class creates a RendezVousPk.
     */
    private RendezVousPk listRdvAndPK;

    public RendezVousPk getListRdvAndPK() {

        return listRdvAndPK;

    }

    public void setListRdvAndPK(final RendezVousPk listRdvAndPK) {

        this.listRdvAndPK = listRdvAndPK;

    }

    public String getId() {

        return id;

    }

    public void setId(final String id) {

        this.id = id;

    }

    @Override
    public String toString() {

        // Only designation, height and the two dates are printed, and height is wrapped in quotes
        // even though it is an int. Each Calendar is reduced to epoch milliseconds with
        // getTimeInMillis before formatting, so a null dateDebut or dateFin makes this throw
        // NullPointerException.
        return "RendezVous{" + ", designation='" + designation + '\'' + ", height='" + height + '\'' + ", dateDebut="
               + DateFunction.getDateHeure(dateDebut.getTimeInMillis()) + ", dateFin="
               + DateFunction.getDateHeure(dateFin.getTimeInMillis()) + '}';

    }

    public String getCodeCentre() {

        return codeCentre;

    }

    public void setCodeCentre(final String codeCentre) {

        this.codeCentre = codeCentre;

    }

    public String getCentre() {

        return centre;

    }

    public int getHeight() {

        return height;

    }

    public void setHeight(final int height) {

        this.height = height;

    }

    /**
     * Returns the stored Calendar itself, not a copy, so a caller that runs add or set on it moves
     * this appointment's start. The same holds for getDateFin.
     */
    public Calendar getDateDebut() {

        return dateDebut;

    }

    public void setDateDebut(final Calendar dateDebut) {

        this.dateDebut = dateDebut;

    }

    public Calendar getDateFin() {

        return dateFin;

    }

    public void setDateFin(final Calendar dateFin) {

        this.dateFin = dateFin;

    }

    public void setCentre(final String centre) {

        this.centre = centre;

    }

    public String getCodeSalle() {

        return codeSalle;

    }

    public void setCodeSalle(final String codeSalle) {

        this.codeSalle = codeSalle;

    }

    public String getDesignation() {

        return designation;

    }

    public void setDesignation(final String designation) {

        this.designation = designation;

    }

    public String getPrenom() {

        return prenom;

    }

    public void setPrenom(final String prenom) {

        this.prenom = prenom;

    }

    public String getNomCli() {

        return nomCli;

    }

    public void setNomCli(final String nomCli) {

        this.nomCli = nomCli;

    }

    public String getDesignationExam() {

        return designationExam;

    }

    public void setDesignationExam(final String designationExam) {

        this.designationExam = designationExam;

    }

}
