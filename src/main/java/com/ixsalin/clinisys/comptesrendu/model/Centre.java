/*
 * Holds one centre's settings as a serializable bean: a code and designation, some hour and period
 * strings, several descriptive strings and four boolean flags. A centre is built either empty or
 * with just its code and designation, then filled through setters. No method checks or converts
 * any value, and toString joins every field into one line.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.io.Serializable;

public class Centre implements Serializable {
    /**
     * Every field without an initializer starts as null (strings) or false (booleans). Callers of
     * the no-arg constructor must therefore expect null from most getters.
     */
    private String autorisFacturationHonoraire;
    private boolean bloc;
    private  String codMotif;
    /**
     * codeCentre and designCentre start as empty strings rather than null, so an instance made by
     * the no-arg constructor still yields non-null values from getCodeCentre and getDesignCentre.
     * Only a setter, or the two-argument constructor given null, can make them null.
     */
    private  String codeCentre="";
    private  String designCentre="";
    private  String designationNature;
    /**
     * duree, firstHour, lastHour, periode and periodeRdv are kept as plain text. Nothing in this
     * class parses them or checks their format.
     */
    private  String duree;
    private boolean externe;
    private String firstHour;
    private boolean hopital;
    private String imgCpt;
    private String indImage;
    private boolean kt;
    private String lastHour;
    private String nature;
    private String natureActe;
    private String natureAdmission;
    private String numrecept;
    private String ordre;
    private String periode;
    private String periodeRdv;
    private String tableCptRendu;


    /**
     * Leaves every field at its default; values arrive later through the setters.
     */
    public Centre() {
    }

    /**
     * Sets only the code and designation, so an object built this way has no flags set and no
     * hours. A null argument is stored as given and replaces the empty-string default.
     */
    public Centre(String codeCentre, String designCentre) {
        this.codeCentre = codeCentre;
        this.designCentre = designCentre;
    }

    /**
     * Some string fields are quoted and some are not. A quoted field that is null prints as
     * 'null', an unquoted one as bare null, so a fresh Centre shows codMotif='null' but
     * firstHour=null. Booleans print as true or false.
     */
    @Override
    public String toString() {
        return "Centre{" +
                "autorisFacturationHonoraire='" + autorisFacturationHonoraire + '\'' +
                ", bloc=" + bloc +
                ", codMotif='" + codMotif + '\'' +
                ", codeCentre='" + codeCentre + '\'' +
                ", designCentre='" + designCentre + '\'' +
                ", designationNature='" + designationNature + '\'' +
                ", duree='" + duree + '\'' +
                ", externe=" + externe +
                ", firstHour=" + firstHour +

                ", hopital=" + hopital +
                ", imgCpt=" + imgCpt +
                ", indImage=" + indImage +
                ", kt=" + kt +
                ", lastHour=" + lastHour +
                ", nature=" + nature +
                ", natureActe=" + natureActe +
                ", natureAdmission='" + natureAdmission + '\'' +
                ", numrecept='" + numrecept + '\'' +
                ", ordre=" + ordre +
                ", periode=" + periode +
                ", periodeRdv=" + periodeRdv +
                ", tableCptRendu=" + tableCptRendu +
                '}';
    }

    public String getAutorisFacturationHonoraire() {
        return autorisFacturationHonoraire;
    }

    public void setAutorisFacturationHonoraire(String autorisFacturationHonoraire) {
        this.autorisFacturationHonoraire = autorisFacturationHonoraire;
    }

    /**
     * The four boolean flags use is-prefixed getters, the JavaBeans convention for primitive
     * boolean properties. Bean-based tools therefore see them as the properties bloc, externe,
     * hopital and kt.
     */
    public boolean isBloc() {
        return bloc;
    }

    public void setBloc(boolean bloc) {
        this.bloc = bloc;
    }

    public String getCodMotif() {
        return codMotif;
    }

    public void setCodMotif(String codMotif) {
        this.codMotif = codMotif;
    }

    public String getCodeCentre() {
        return codeCentre;
    }

    public void setCodeCentre(String codeCentre) {
        this.codeCentre = codeCentre;
    }

    public String getDesignCentre() {
        return designCentre;
    }

    public void setDesignCentre(String designCentre) {
        this.designCentre = designCentre;
    }

    public String getDesignationNature() {
        return designationNature;
    }

    public void setDesignationNature(String designationNature) {
        this.designationNature = designationNature;
    }

    public String getDuree() {
        return duree;
    }

    public void setDuree(String duree) {
        this.duree = duree;
    }

    public boolean isExterne() {
        return externe;
    }

    public void setExterne(boolean externe) {
        this.externe = externe;
    }

    public String getFirstHour() {
        return firstHour;
    }

    public void setFirstHour(String firstHour) {
        this.firstHour = firstHour;
    }

    public boolean isHopital() {
        return hopital;
    }

    public void setHopital(boolean hopital) {
        this.hopital = hopital;
    }

    public String getImgCpt() {
        return imgCpt;
    }

    public void setImgCpt(String imgCpt) {
        this.imgCpt = imgCpt;
    }

    public String getIndImage() {
        return indImage;
    }

    public void setIndImage(String indImage) {
        this.indImage = indImage;
    }

    public boolean isKt() {
        return kt;
    }

    public void setKt(boolean kt) {
        this.kt = kt;
    }

    public String getLastHour() {
        return lastHour;
    }

    public void setLastHour(String lastHour) {
        this.lastHour = lastHour;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getNatureActe() {
        return natureActe;
    }

    public void setNatureActe(String natureActe) {
        this.natureActe = natureActe;
    }

    public String getNatureAdmission() {
        return natureAdmission;
    }

    public void setNatureAdmission(String natureAdmission) {
        this.natureAdmission = natureAdmission;
    }

    public String getNumrecept() {
        return numrecept;
    }

    public void setNumrecept(String numrecept) {
        this.numrecept = numrecept;
    }

    public String getOrdre() {
        return ordre;
    }

    public void setOrdre(String ordre) {
        this.ordre = ordre;
    }

    public String getPeriode() {
        return periode;
    }

    public void setPeriode(String periode) {
        this.periode = periode;
    }

    public String getPeriodeRdv() {
        return periodeRdv;
    }

    public void setPeriodeRdv(String periodeRdv) {
        this.periodeRdv = periodeRdv;
    }

    public String getTableCptRendu() {
        return tableCptRendu;
    }

    public void setTableCptRendu(String tableCptRendu) {
        this.tableCptRendu = tableCptRendu;
    }
}
