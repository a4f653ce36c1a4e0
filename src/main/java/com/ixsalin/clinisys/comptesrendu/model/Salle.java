/*
 * Holds one Salle: string codes and labels, all starting as "", plus an ArrayList of RendezVous
 * reservations. Salle is Serializable, and so are RendezVous, RendezVousPk, Calendar and
 * ArrayList, so the whole reservation list travels with the Salle. toString prints only codeSalle
 * and the reservations, and relies on each RendezVous's own toString.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Salle implements Serializable {

    private String codSalleEndo     = "";

    private String codeCentre       = "";

    private String codeSalle        = "";

    private String descModalite     = "";

    private String designation      = "";
    private String modalite         = "";

    private String num              = "";

    /**
     * Starts as an empty list, so getReservations returns non-null unless setReservations(null) is
     * called. The getter hands out this same list and the setter keeps the caller's list, so
     * adding to either reference changes this Salle.
     */
    private ArrayList<RendezVous> reservations    = new ArrayList<>();

    private String                stationAet      = "";

    public ArrayList<RendezVous> getReservations() {

        return reservations;

    }

    public void setReservations(final ArrayList<RendezVous> reservations) {

        this.reservations = reservations;

    }

    public String getCodSalleEndo() {

        return codSalleEndo;

    }

    public void setCodSalleEndo(final String codSalleEndo) {

        this.codSalleEndo = codSalleEndo;

    }

    public String getCodeCentre() {

        return codeCentre;

    }

    public void setCodeCentre(final String codeCentre) {

        this.codeCentre = codeCentre;

    }

    public String getCodeSalle() {

        return codeSalle;

    }

    public void setCodeSalle(final String codeSalle) {

        this.codeSalle = codeSalle;

    }

    public String getNum() {

        return num;

    }

    public void setNum(final String num) {

        this.num = num;

    }

    public String getDescModalite() {

        return descModalite;

    }

    public void setDescModalite(final String descModalite) {

        this.descModalite = descModalite;

    }

    public String getDesignation() {

        return designation;

    }

    public void setDesignation(final String designation) {

        this.designation = designation;

    }

    public String getModalite() {

        return modalite;

    }

    public void setModalite(final String modalite) {

        this.modalite = modalite;

    }

    public String getStationAet() {

        return stationAet;

    }

    public void setStationAet(final String stationAet) {

        this.stationAet = stationAet;

    }

    @Override
    public String toString() {

        // ArrayList.toString calls RendezVous.toString on each element, so a reservation with a
        // null dateDebut or dateFin makes this throw. An empty list prints as [].
        return "Salle{" + ", codeSalle=" + codeSalle + ", reservations=" + reservations + '}';

    }
}
