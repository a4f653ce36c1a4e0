/*
 * Describes one exam as a plain bean: codexam and desexam, famexam, idType, nature, coeff, three
 * prix strings, mnthoExamCNAM, total and an actif flag. Only codexam and desexam start as empty
 * strings; the other strings begin as null and actif as false.
 */
package com.ixsalin.clinisys.comptesrendu.model;

public class Examrad {

    private boolean actif;
    private String codexam = "";
    /**
     * coeff, the prix fields, mnthoExamCNAM and total are all held as text. Nothing here parses or
     * adds them up, so total is only what a caller stores and is not derived from the prix values.
     */
    private String coeff;

    private String desexam = "";
    private String famexam;
    private String idType;
    private String mnthoExamCNAM;
    private String nature;
    private String prixhon;
    private String prixpharm;
    private String prixrad;
    private String total;

    /**
     * Every string field is quoted, so a null shows as 'null'. A new instance prints codexam=''
     * and desexam='' because of their initializers.
     */
    @Override
    public String toString() {
        return "Examrad{" +
                "actif=" + actif +
                ", codexam='" + codexam + '\'' +
                ", coeff='" + coeff + '\'' +
                ", desexam='" + desexam + '\'' +
                ", famexam='" + famexam + '\'' +
                ", idType='" + idType + '\'' +
                ", mnthoExamCNAM='" + mnthoExamCNAM + '\'' +
                ", nature='" + nature + '\'' +
                ", prixhon='" + prixhon + '\'' +
                ", prixpharm='" + prixpharm + '\'' +
                ", prixrad='" + prixrad + '\'' +
                ", total='" + total + '\'' +
                '}';
    }

    /**
     * Primitive flag read through isActif, so it can never be null and starts false.
     */
    public boolean isActif() {
        return actif;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }

    public String getCodexam() {
        return codexam;
    }

    public void setCodexam(String codexam) {
        this.codexam = codexam;
    }

    public String getCoeff() {
        return coeff;
    }

    public void setCoeff(String coeff) {
        this.coeff = coeff;
    }

    public String getDesexam() {
        return desexam;
    }

    public void setDesexam(String desexam) {
        this.desexam = desexam;
    }

    public String getFamexam() {
        return famexam;
    }

    public void setFamexam(String famexam) {
        this.famexam = famexam;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getMnthoExamCNAM() {
        return mnthoExamCNAM;
    }

    public void setMnthoExamCNAM(String mnthoExamCNAM) {
        this.mnthoExamCNAM = mnthoExamCNAM;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getPrixhon() {
        return prixhon;
    }

    public void setPrixhon(String prixhon) {
        this.prixhon = prixhon;
    }

    public String getPrixpharm() {
        return prixpharm;
    }

    public void setPrixpharm(String prixpharm) {
        this.prixpharm = prixpharm;
    }

    public String getPrixrad() {
        return prixrad;
    }

    public void setPrixrad(String prixrad) {
        this.prixrad = prixrad;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
