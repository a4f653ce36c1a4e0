/*
 * Models one exam report record: patient name, identifier and birth date, exam designation and
 * type, centre and room, state, notes, several durations kept as text, and Long timestamps. Every
 * field has a non-null initializer, and two getters add their own fallback for null, so a newly
 * built object can be read without null checks. getIcon turns sex and birth date into an Android
 * drawable id. It uses DateFunction to get the age in days and falls back to a sex-only icon when
 * that fails.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.helper.DateFunction;

import java.io.Serializable;

public class CompteRendu implements Serializable {

    /**
     * codeExam here and codeExamen further down are separate fields with separate accessors, and
     * CompteRenduAndPK keeps its own pair of the same names. Setting one never updates any of the
     * others.
     */
    private  String codeExam = "";
    private String medecinDictee = "";
    /**
     * dicte, hasHist and sex are Boolean wrappers, so their setters accept null even though each
     * starts with a value.
     */
    private Boolean dicte = true;

    /**
     * Holds a single CompteRenduAndPK, created eagerly so the getter returns null only if a setter
     * stored null. That class is Serializable too, which Java serialization requires for this
     * field to be written with the report.
     */
    private CompteRenduAndPK listCompteRenduAndPK = new CompteRenduAndPK();

    private String patient = "";
    private String identifiant = "";
    private String ndossier = "";

    private String designation = "";

    private String centre = "";
    private String salle = "";

    private  String medPres = "";
    private String observ = "";

    private String typeExamen = "";

    /**
     * The Long time fields start at 1L rather than null. getArriveCentre also returns 1L when its
     * field was set to null, so both paths give the same value.
     */
    private Long datNai = 1L;
    private String etat = "";


    private Long date = 1L;
    private Long heure = 1L;
    private Long entreeSalle = 1L;

    private Boolean hasHist = false;

    private Boolean sex = true;


    /**
     * dureeAttente and dureeattente differ only in letter case. They are two independent fields
     * with their own getters and setters. All duration fields are text and are never computed
     * here.
     */
    private String dureeAttente = "";
    private String dureeensalle = "";
    private String dureeattente = "";
    private String rensClin ="";
    private  String dureeattenteArriv = "";
    private  String dureeEnSalleEnMinute = "";
    private Long arriveCentre = 1L;

    private String codeExamen="";
    public String getCodeExamen() {
        return codeExamen;
    }

    public void setCodeExamen(String codeExamen) {
        this.codeExamen = codeExamen;
    }

    /**
     * Prints only patient, designation, date and heure, under the label CompteRenduFunction; every
     * other field is left out.
     */
    @Override
    public String toString() {
        return "CompteRenduFunction{" +
                "patient='" + patient + '\'' +
                ", designation='" + designation + '\'' +
                ", date=" + date +
                ", heure=" + heure +
                '}';
    }

    public CompteRenduAndPK getListCompteRenduAndPK() {
        return listCompteRenduAndPK;
    }

    public void setListCompteRenduAndPK(CompteRenduAndPK listCompteRenduAndPK) {
        this.listCompteRenduAndPK = listCompteRenduAndPK;
    }

    public Long getEntreeSalle() {
        return entreeSalle;
    }

    public void setEntreeSalle(Long entreeSalle) {
        this.entreeSalle = entreeSalle;
    }

    public Boolean getDicte() {
        return dicte;
    }

    public void setDicte(Boolean dicte) {
        this.dicte = dicte;
    }
    public Boolean getHasHist() {
        return hasHist;
    }

    public String getSalle() {
        return salle;
    }

    public void setSalle(String salle) {
        this.salle = salle;
    }

    public String getMedecinDictee() {
        return medecinDictee;
    }

    public void setMedecinDictee(String medecinDictee) {
        this.medecinDictee = medecinDictee;
    }

    public void setHasHist(Boolean hasHist) {
        this.hasHist = hasHist;
    }

    public String getRensClin() {
        return rensClin;
    }

    public void setRensClin(String rensClin) {
        this.rensClin = rensClin;
    }

    public Boolean getSex() {
        return sex;
    }

    public String getDureeAttente() {
        return dureeAttente;
    }

    public void setDureeAttente(String dureeAttente) {
        this.dureeAttente = dureeAttente;
    }

    public String getDureeensalle() {
        return dureeensalle;
    }

    public void setDureeensalle(String dureeensalle) {
        this.dureeensalle = dureeensalle;
    }

    public String getDureeattente() {
        return dureeattente;
    }

    public void setDureeattente(String dureeattente) {
        this.dureeattente = dureeattente;
    }

    public String getDureeEnSalleEnMinute() {
        return dureeEnSalleEnMinute;
    }

    public void setDureeEnSalleEnMinute(String dureeEnSalleEnMinute) {
        this.dureeEnSalleEnMinute = dureeEnSalleEnMinute;
    }

    public void setSex(Boolean sex) {
        this.sex = sex;
    }

    public String getObserv() {
        return observ;
    }

    public void setObserv(String observ) {
        this.observ = observ;
    }

    public String getMedPres() {
        return medPres;
    }

    public String getNdossier() {
        return ndossier;
    }

    public void setNdossier(String ndossier) {
        this.ndossier = ndossier;
    }

    public void setMedPres(String medPres) {
        this.medPres = medPres;
    }

    public Long getDatNai() {
        return datNai;
    }

    public void setDatNai(Long datNai) {
        this.datNai = datNai;
    }

    public String getTypeExamen() {
        return typeExamen;
    }

    public void setTypeExamen(String typeExamen) {
        this.typeExamen = typeExamen;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }


    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public String getIdentifiant() {
        return identifiant;
    }

    public void setIdentifiant(String identifiant) {
        this.identifiant = identifiant;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCentre() {
        return centre;
    }

    public void setCentre(String centre) {
        this.centre = centre;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Long getHeure() {
        return heure;
    }

    public void setHeure(Long heure) {
        this.heure = heure;
    }

    public String getCodeExam() {
        return codeExam;
    }

    public void setCodeExam(String codeExam) {
        this.codeExam = codeExam;
    }

    /**
     * Returns an empty string when the field was set to null, so callers can concatenate or
     * compare the result directly. The field itself still holds null.
     */
    public String getDureeattenteArriv() {
        if (dureeattenteArriv != null) {
            return dureeattenteArriv;
        } else {
            return "";
        }

    }

    public void setDureeattenteArriv(String dureeattenteArriv) {
        this.dureeattenteArriv = dureeattenteArriv;
    }

    /**
     * Returns 1L for a null field, the same value the field starts with, so storing null through
     * setArriveCentre reads back as the default.
     */
    public Long getArriveCentre() {
        if (arriveCentre != null) {
            return arriveCentre;
        } else {
            return 1L;
        }

    }

    public void setArriveCentre(Long arriveCentre) {
        this.arriveCentre = arriveCentre;
    }

    /**
     * getSexe and setSexe read and write the same sex field as getSex and setSex, so both pairs
     * always see the same value.
     */
    public Boolean getSexe() {
        return sex;
    }

    public void setSexe(Boolean sex) {
        this.sex = sex;
    }
    /**
     * Picks a drawable from sex and age in days. Under 1095 days gives a baby icon, 1095 up to but
     * not including 21900 gives the standard male or female icon, and 21900 or more gives the
     * mature icon. For example, sex true with an age of 800 days gives babyboy, and sex false with
     * 25000 days gives maturewoman.
     */
    public int getIcon() {
        // sex must be non-null: this default is computed before the try, so a null sex throws here
        // and is not caught. The default depends only on sex.
        int icone =
                (this.sex.toString().equals("true")) ? R.drawable.imagem :R.drawable.imagef ;
        try {
            // Comparing the string form with "true" matches a Boolean.TRUE value. The age is
            // recomputed from datNai in each condition, so each test calls DateFunction again.
            if (this.sex.toString().equals("true")) {
                if (Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) < 1095) {
                    icone = R.drawable.babyboy;
                } else if (Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) >= 1095 && Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) < 21900) {
                    icone = R.drawable.imagem;
                } else if (Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) >= 21900) {
                    icone = R.drawable.matureman;
                }
            } else {
                if (Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) < 1095) {
                    icone = R.drawable.babygirl;
                } else if (Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) >= 1095 && Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) < 21900) {
                    icone = R.drawable.imagef;
                } else if (Integer.valueOf(DateFunction.getAgeEnJours(DateFunction.getDate(datNai))) >= 21900) {
                    icone = R.drawable.maturewoman;

                }
            }
        } catch (Exception ignored) {


        }
        // If any step inside the try threw, whether in DateFunction or in Integer.valueOf, the
        // exception was swallowed and icone still holds the sex-only default chosen above.
        return icone;


    }

    /**
     * Reassigns the values the initializers already give, so a new report has empty strings, 1L
     * for each Long, dicte and sex true, hasHist false and a fresh CompteRenduAndPK.
     */
    public CompteRendu() {
        this.codeExamen = "";
        this.dicte = true;
    }
}
