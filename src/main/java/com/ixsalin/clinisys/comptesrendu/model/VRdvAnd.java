/*
 * A flat mutable bean for one VRdvAnd row: identifiers and codes as Strings, yes/no flags as
 * booleans, date-like values as longs, and a list of Examrad. Every field is private, with a plain
 * getter and setter that store the argument unchecked, so the object is only as consistent as the
 * code that fills it. It carries dateRDV, heureRDV and numRDV directly instead of holding a
 * VRdvAndPK. Neither class refers to the other, so keeping the two in step is left to whoever
 * copies the values. It does not implement Serializable.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.util.ArrayList;

public class VRdvAnd {

    /**
     * Starts null, not empty, so getExamList returns null until setExamList is called and callers
     * must check before iterating. Once set, the getter returns the very list that was passed in,
     * so a change made through either reference is seen by both.
     */
    private ArrayList<Examrad> examList;

    /**
     * Every boolean flag in this class starts false, so an unset object reads as not abscent, not
     * anesthesie, not confirme and not valide.
     */
    private boolean            abscent;

    private boolean            anesthesie;

    private String             codeCentre;

    private String             codeChambre;

    private String             codeExamen;

    private String             codeMachine;

    private String             codeMed;

    /**
     * codMedPres has its own getter and setter but is the only field left out of toString.
     */
    private String             codMedPres;

    private String             nomMed;

    private String             codeSalle;

    private String             codeTech;

    private boolean            confirme;

    /**
     * Each long field starts at 0. This class stores these values as given and never interprets
     * their units or converts them to dates.
     */
    private long               datarr;

    private long               dateConfirme;

    private long               dateCre;

    private long               datenais;

    /**
     * duree is a primitive long like the date fields, yet toString wraps it in quotes.
     */
    private long               duree;

    private String             email;

    private String             fax;

    /**
     * Every String field starts null, and toString prints the text null for any that were never
     * set.
     */
    private String             nom;

    private String             numBonCathe;

    private String             numDoss;

    private String             numSoc;

    private String             numdemande;

    private String             objet;

    private String             prenom;

    private String             regime;

    private String             telFixe;

    private String             telPort;

    private String             userConfirme;

    private String             userCre;

    private boolean            valide;

    /**
     * dateRDV, heureRDV and numRDV mirror the three fields of VRdvAndPK one for one, with the same
     * types. RendezVousPk holds the same two dates as boxed Longs and spells its number field
     * numRdv.
     */
    private long               dateRDV;

    private long               heureRDV;

    private String             numRDV;

    public String getCodMedPres() {

        return codMedPres;

    }

    public void setCodMedPres(final String codMedPres) {

        this.codMedPres = codMedPres;

    }

    public boolean isAbscent() {

        return abscent;

    }

    public void setAbscent(final boolean abscent) {

        this.abscent = abscent;

    }

    public boolean isAnesthesie() {

        return anesthesie;

    }

    public void setAnesthesie(final boolean anesthesie) {

        this.anesthesie = anesthesie;

    }

    public String getCodeCentre() {

        return codeCentre;

    }

    public void setCodeCentre(final String codeCentre) {

        this.codeCentre = codeCentre;

    }

    public String getCodeChambre() {

        return codeChambre;

    }

    public void setCodeChambre(final String codeChambre) {

        this.codeChambre = codeChambre;

    }

    public String getCodeExamen() {

        return codeExamen;

    }

    public void setCodeExamen(final String codeExamen) {

        this.codeExamen = codeExamen;

    }

    public String getCodeMachine() {

        return codeMachine;

    }

    public void setCodeMachine(final String codeMachine) {

        this.codeMachine = codeMachine;

    }

    public String getCodeMed() {

        return codeMed;

    }

    public void setCodeMed(final String codeMed) {

        this.codeMed = codeMed;

    }

    public String getCodeSalle() {

        return codeSalle;

    }

    public void setCodeSalle(final String codeSalle) {

        this.codeSalle = codeSalle;

    }

    public String getCodeTech() {

        return codeTech;

    }

    public void setCodeTech(final String codeTech) {

        this.codeTech = codeTech;

    }

    public boolean isConfirme() {

        return confirme;

    }

    public void setConfirme(final boolean confirme) {

        this.confirme = confirme;

    }

    public long getDatarr() {

        return datarr;

    }

    public void setDatarr(final long datarr) {

        this.datarr = datarr;

    }

    public long getDateConfirme() {

        return dateConfirme;

    }

    public void setDateConfirme(final long dateConfirme) {

        this.dateConfirme = dateConfirme;

    }

    public long getDateCre() {

        return dateCre;

    }

    public void setDateCre(final long dateCre) {

        this.dateCre = dateCre;

    }

    public long getDatenais() {

        return datenais;

    }

    public void setDatenais(final long datenais) {

        this.datenais = datenais;

    }

    public long getDuree() {

        return duree;

    }

    public void setDuree(final long duree) {

        this.duree = duree;

    }

    public String getEmail() {

        return email;

    }

    public void setEmail(final String email) {

        this.email = email;

    }

    public String getFax() {

        return fax;

    }

    public void setFax(final String fax) {

        this.fax = fax;

    }

    public String getNom() {

        return nom;

    }

    public void setNom(final String nom) {

        this.nom = nom;

    }

    public String getNumBonCathe() {

        return numBonCathe;

    }

    public void setNumBonCathe(final String numBonCathe) {

        this.numBonCathe = numBonCathe;

    }

    public String getNumDoss() {

        return numDoss;

    }

    public void setNumDoss(final String numDoss) {

        this.numDoss = numDoss;

    }

    public String getNumSoc() {

        return numSoc;

    }

    public void setNumSoc(final String numSoc) {

        this.numSoc = numSoc;

    }

    public String getNumdemande() {

        return numdemande;

    }

    public void setNumdemande(final String numdemande) {

        this.numdemande = numdemande;

    }

    public String getObjet() {

        return objet;

    }

    public void setObjet(final String objet) {

        this.objet = objet;

    }

    public String getPrenom() {

        return prenom;

    }

    public void setPrenom(final String prenom) {

        this.prenom = prenom;

    }

    public String getRegime() {

        return regime;

    }

    public void setRegime(final String regime) {

        this.regime = regime;

    }

    public String getTelFixe() {

        return telFixe;

    }

    public void setTelFixe(final String telFixe) {

        this.telFixe = telFixe;

    }

    public String getTelPort() {

        return telPort;

    }

    public void setTelPort(final String telPort) {

        this.telPort = telPort;

    }

    public String getUserConfirme() {

        return userConfirme;

    }

    public void setUserConfirme(final String userConfirme) {

        this.userConfirme = userConfirme;

    }

    public String getUserCre() {

        return userCre;

    }

    public void setUserCre(final String userCre) {

        this.userCre = userCre;

    }

    public boolean isValide() {

        return valide;

    }

    public void setValide(final boolean valide) {

        this.valide = valide;

    }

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

    /**
     * Returns the stored reference directly, which is null on a fresh object. Wrap it in a new
     * ArrayList before changing it if the change must not show through this VRdvAnd.
     */
    public ArrayList<Examrad> getExamList() {

        return examList;

    }

    public void setExamList(final ArrayList<Examrad> examList) {

        this.examList = examList;

    }

    @Override
    public String toString() {

        // The output contains every field except codMedPres, starting with abscent and ending with
        // examList. examList is printed through ArrayList.toString, so each Examrad appears via
        // its own toString, and a null list prints as null. A row with every field unset still
        // prints in full, with 0, false and null values.
        return "VRdvAnd{" + "abscent=" + abscent + ", anesthesie=" + anesthesie + ", codeCentre='" + codeCentre + '\''
               + ", codeChambre='" + codeChambre + '\'' + ", codeExamen='" + codeExamen + '\'' + ", codeMachine='"
               + codeMachine + '\'' + ", codeMed='" + codeMed + '\'' + ", nomMed='" + nomMed + '\'' + ", codeSalle='"
               + codeSalle + '\'' + ", codeTech='" + codeTech + '\'' + ", confirme=" + confirme + ", datarr=" + datarr
               + ", dateConfirme=" + dateConfirme + ", dateCre=" + dateCre + ", datenais=" + datenais + ", duree='"
               + duree + '\'' + ", email='" + email + '\'' + ", fax='" + fax + '\'' + ", nom='" + nom + '\''
               + ", numBonCathe='" + numBonCathe + '\'' + ", numDoss='" + numDoss + '\'' + ", numSoc='" + numSoc + '\''
               + ", numdemande='" + numdemande + '\'' + ", objet='" + objet + '\'' + ", prenom='" + prenom + '\''
               + ", regime='" + regime + '\'' + ", telFixe='" + telFixe + '\'' + ", telPort='" + telPort + '\''
               + ", userConfirme='" + userConfirme + '\'' + ", userCre='" + userCre + '\'' + ", valide=" + valide
               + ", dateRDV=" + dateRDV + ", heureRDV=" + heureRDV + ", numRDV='" + numRDV + '\'' + ", examList="
               + examList + '}';

    }

    /**
     * nomMed's accessors sit after toString, away from the other fields, but they behave like the
     * rest: the setter stores the value unchecked and toString prints it right after codeMed.
     */
    public String getNomMed() {

        return nomMed;

    }

    public void setNomMed(final String nomMed) {

        this.nomMed = nomMed;

    }
}
