/*
 * Holds one Medecin record as a mutable bean with eleven private fields, each read and written
 * only through its own getter and setter, plus a toString that prints every field. The setters
 * store whatever they are given, with no checks and no copying, so the object's state is simply
 * what the last caller set. Unlike RendezVous, RendezVousPk and Salle, it does not implement
 * Serializable.
 */
package com.ixsalin.clinisys.comptesrendu.model;

public class Medecin {

    private String adresse;
    private String cabinet;
    /**
     * codMed and nomMed start as empty strings, so their getters return "" rather than null on a
     * fresh object. The other String fields start null. Calling a setter with null still replaces
     * the empty default.
     */
    private String codMed = "";
    private String codSpe;
    private String designationSpecialite;
    /**
     * This is a primitive, so isMedLecture returns false until setMedLecture(true) is called.
     */
    private boolean medLecture;
    private String nomMed = "";
    private String telAut;
    private String telBur;
    private String telDom;
    private String typMed;

    public String getAdresse() {

        return adresse;

    }

    public void setAdresse(final String adresse) {

        this.adresse = adresse;

    }

    public String getCabinet() {

        return cabinet;

    }

    public void setCabinet(final String cabinet) {

        this.cabinet = cabinet;

    }

    public String getCodMed() {

        return codMed;

    }

    public void setCodMed(final String codMed) {

        this.codMed = codMed;

    }

    public String getCodSpe() {

        return codSpe;

    }

    public void setCodSpe(final String codSpe) {

        this.codSpe = codSpe;

    }

    public String getDesignationSpecialite() {

        return designationSpecialite;

    }

    public void setDesignationSpecialite(final String designationSpecialite) {

        this.designationSpecialite = designationSpecialite;

    }

    public boolean isMedLecture() {

        return medLecture;

    }

    public void setMedLecture(final boolean medLecture) {

        this.medLecture = medLecture;

    }

    public String getNomMed() {

        return nomMed;

    }

    public void setNomMed(final String nomMed) {

        this.nomMed = nomMed;

    }

    public String getTelAut() {

        return telAut;

    }

    public void setTelAut(final String telAut) {

        this.telAut = telAut;

    }

    public String getTelBur() {

        return telBur;

    }

    public void setTelBur(final String telBur) {

        this.telBur = telBur;

    }

    public String getTelDom() {

        return telDom;

    }

    public void setTelDom(final String telDom) {

        this.telDom = telDom;

    }

    public String getTypMed() {

        return typMed;

    }

    public void setTypMed(final String typMed) {

        this.typMed = typMed;

    }

    @Override
    public String toString() {

        // A String field that was never set prints as the text null, e.g. adresse='null', while
        // codMed and nomMed print as '' by default. medLecture is the only value printed without
        // quotes.
        return "Medecin{" + "adresse='" + adresse + '\'' + ", cabinet='" + cabinet + '\'' + ", codMed='" + codMed
               + '\'' + ", codSpe='" + codSpe + '\'' + ", designationSpecialite='" + designationSpecialite + '\''
               + ", medLecture=" + medLecture + ", nomMed='" + nomMed + '\'' + ", telAut='" + telAut + '\''
               + ", telBur='" + telBur + '\'' + ", telDom='" + telDom + '\'' + ", typMed='" + typMed + '\'' + '}';

    }
}
