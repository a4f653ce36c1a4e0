/*
 * Holds one exam detail line as a mutable bean: designation, valeur, medPres, a Medecin in
 * medDicte, and Long dates, some paired with hour or user strings. For example, dateOpe goes with
 * heureOpe, and dateValid with heureValid and userValid. Its two-part key sits in a separate
 * DetailsExamenLaboRadioPK object, and toString prints that key and the Medecin through their own
 * toString. This class does not implement Serializable. No field has an initializer, so a new
 * instance starts with nulls and false flags.
 */
package com.ixsalin.clinisys.comptesrendu.model;

public class DetailsExamenLaboRadio {

   private String designation;

    /**
     * Primitive boolean, read through isCodmem, so it defaults to false and can never be null.
     */
    private boolean codmem;


    /**
     * medDicte holds a whole Medecin object while medPres is only a String; the two are set
     * independently. validerMedDictee is a separate primitive flag that starts false.
     */
    private Medecin medDicte;
    private boolean validerMedDictee;
    /**
     * The dates are Long wrappers, so each stays null until set. heureOpe and heureValid keep
     * their times as text, next to dateOpe and dateValid.
     */
    private Long dateHeureLivreExamen;
    private Long dateImp;
    private Long dateOpe;
    private Long dateSupp;
    private Long dateValid;
    private String desmem;
    /**
     * Package-private rather than private, so classes in this package can read or assign the key
     * directly as well as through the getter and setter.
     */
    DetailsExamenLaboRadioPK detailsExamenLaboRadioPK;
    private String heureOpe;
    private String heureValid;
    private String medPres;
    private String observ;
    private String supprimer;
    private String userLivreExamen;
    private String userSupp;
    private String userValid;
    private String valeur;

    /**
     * Nested objects are printed through their own toString. A null key or medDicte shows as null
     * instead of throwing, because string concatenation turns null into the text null. Some string
     * fields are quoted and others are not.
     */
    @Override
    public String toString() {
        return "DetailsExamenLaboRadio{" +
                ", designation=" + designation +
                ", codmem=" + codmem +
                ", dateHeureLivreExamen=" + dateHeureLivreExamen +
                ", dateImp=" + dateImp +
                ", dateOpe=" + dateOpe +
                ", dateSupp=" + dateSupp +
                ", dateValid=" + dateValid +
                ", desmem='" + desmem + '\'' +
                ", detailsExamenLaboRadioPK=" + detailsExamenLaboRadioPK +
                ", heureOpe='" + heureOpe + '\'' +
                ", heureValid='" + heureValid + '\'' +
                ", medDicte=" + medDicte +
                ", medPres='" + medPres + '\'' +
                ", observ='" + observ + '\'' +
                ", supprimer='" + supprimer + '\'' +
                ", userLivreExamen='" + userLivreExamen + '\'' +
                ", userSupp='" + userSupp + '\'' +
                ", userValid='" + userValid + '\'' +
                ", valeur='" + valeur + '\'' +
                ", validerMedDictee=" + validerMedDictee +
                '}';
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public boolean isCodmem() {
        return codmem;
    }

    public void setCodmem(boolean codmem) {
        this.codmem = codmem;
    }

    public Long getDateHeureLivreExamen() {
        return dateHeureLivreExamen;
    }

    public void setDateHeureLivreExamen(Long dateHeureLivreExamen) {
        this.dateHeureLivreExamen = dateHeureLivreExamen;
    }

    public Long getDateImp() {
        return dateImp;
    }

    public void setDateImp(Long dateImp) {
        this.dateImp = dateImp;
    }

    public Long getDateOpe() {
        return dateOpe;
    }

    public void setDateOpe(Long dateOpe) {
        this.dateOpe = dateOpe;
    }

    public Long getDateSupp() {
        return dateSupp;
    }

    public void setDateSupp(Long dateSupp) {
        this.dateSupp = dateSupp;
    }

    public Long getDateValid() {
        return dateValid;
    }

    public void setDateValid(Long dateValid) {
        this.dateValid = dateValid;
    }

    public String getDesmem() {
        return desmem;
    }

    public void setDesmem(String desmem) {
        this.desmem = desmem;
    }

    public DetailsExamenLaboRadioPK getDetailsExamenLaboRadioPK() {
        return detailsExamenLaboRadioPK;
    }

    public void setDetailsExamenLaboRadioPK(DetailsExamenLaboRadioPK detailsExamenLaboRadioPK) {
        this.detailsExamenLaboRadioPK = detailsExamenLaboRadioPK;
    }

    public String getHeureOpe() {
        return heureOpe;
    }

    public void setHeureOpe(String heureOpe) {
        this.heureOpe = heureOpe;
    }

    public String getHeureValid() {
        return heureValid;
    }

    public void setHeureValid(String heureValid) {
        this.heureValid = heureValid;
    }

    public Medecin getMedDicte() {
        return medDicte;
    }

    public void setMedDicte(Medecin medDicte) {
        this.medDicte = medDicte;
    }

    public String getMedPres() {
        return medPres;
    }

    public void setMedPres(String medPres) {
        this.medPres = medPres;
    }

    public String getObserv() {
        return observ;
    }

    public void setObserv(String observ) {
        this.observ = observ;
    }

    public String getSupprimer() {
        return supprimer;
    }

    public void setSupprimer(String supprimer) {
        this.supprimer = supprimer;
    }

    public String getUserLivreExamen() {
        return userLivreExamen;
    }

    public void setUserLivreExamen(String userLivreExamen) {
        this.userLivreExamen = userLivreExamen;
    }

    public String getUserSupp() {
        return userSupp;
    }

    public void setUserSupp(String userSupp) {
        this.userSupp = userSupp;
    }

    public String getUserValid() {
        return userValid;
    }

    public void setUserValid(String userValid) {
        this.userValid = userValid;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }

    /**
     * validerMedDictee is read through isValiderMedDictee, following the is-prefix convention for
     * primitive booleans.
     */
    public boolean isValiderMedDictee() {
        return validerMedDictee;
    }

    public void setValiderMedDictee(boolean validerMedDictee) {
        this.validerMedDictee = validerMedDictee;
    }
}
