/*
 * Collects the relative endpoint paths of the radiology REST API as public static strings with no
 * host part, so a base address must be put in front of each one. Paths ending in '?' expect a
 * query string to be appended directly after them. Paths without it are either complete as they
 * stand or are extended with further path text. None of the fields are final, so any code can
 * reassign them at runtime.
 */
package com.ixsalin.clinisys.comptesrendu.webservice;

public class REST {

    public static String CENTRES = "/radiologie/api/centres";
    public static String FILTER_BY_DATE_AND_CENTRE_AND_SALLE = "/radiologie/api/listrdvands/filterByDateAndCentreAndSalle?";
    public static String FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_CODEMED = "/radiologie/api/listrdvands/findByDateBetweenAndCodeCentreAndCodeSalleAndCodeMedAndMedPres?";

    public static String SOCIETES = "/radiologie/api/societes";
    public static String VRDVANDS = "/radiologie/api/vrdvands";
    public static String FILTER_BY_NATURE = "/radiologie/api/examrads/filterByNature?";
    public static String CENTRES_RDV = "/radiologie/api/centres/getAllCentresRDV";
    public static String MEDECINS_PRES = "/radiologie/api/medecins";
    public static String FIND_SALLE_BY_CODECENTRE = "/radiologie/api/salles/findSalleByCodeCentre?";
    public static String DISPO_MEDECIN_RADIO = "/radiologie/api/vrdvands/verifDispoMedecinRadio";
    public static String EXAMEXPLORATIONS = "/radiologie/api/examexplorations";
    public static String CENTRES_BLOC = "/radiologie/api/centreblocs";
    public static String EXAMIRMS = "/radiologie/api/examirms";
    /**
     * Ends with a slash rather than '?', so whatever text is appended becomes a further path
     * segment instead of a query string.
     */
    public static String DOCUMENT = "/radiologie/api/html/";

    public static String LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT = "/radiologie/api/listcompterenduands/filterByDateAndCentreAndSalleAndEtat?";
    public static String LIST_COMPTERENDU_ANDS_FILTER_BY_DATE_AND_CENTRE_AND_SALLE_AND_ETAT_AND_CODMED = "/radiologie/api/listcompterenduands/filterByDateAndCentreAndSalleAndEtatAndCodeMedPres?";
    public static String FINDHISTORIQUEPATIENT = "/radiologie/api/historiquepatients/findHistoriquePatient?";
    public static String UPLOADAUDIO = "/radiologie/api/uploadAudio";
    public static String LIST_COMPTE_RENDU_BLOC_CATHE = "/radiologie/api/listcompterendublocands/filterCrBlocByDateAndCentreAndSalleAndEtatAndCodeMedPres?";
    public static String CENTRES_EXPLORATION = "/radiologie/api/centreexploration";
    /**
     * Holds exactly the same path as CENTRES; the two fields differ only in name.
     */
    public static String CENTRES_RDV_type_centre = "/radiologie/api/centres";
    public static String MEDECINS_RADDIO_type_centre = "/radiologie/api/medecins/filterByActifAndCodSpeIn";
    public static String DICTER_SAVE = "/radiologie/api/dictesands?";
    public static String LIST_COMPTE_RENDU_EXPLOANDS = "/radiologie/api/listcompterenduexploands/filterCrExploByDateAndCentreAndSalleAndEtatAndCodeMedPres?";

    /**
     * Differs from MEDECINS_RADDIO_type_centre only in lacking the trailing In. It has no '?', so
     * any query parameters would need their own separator.
     */
    public static String MEDECINS_RADDIO = "/radiologie/api/medecins/filterByActifAndCodSpe";
    public static String FIND_AUDIO_BY_NUMDEMANDE_AND_CODEEXAM = "/radiologie/api/findAudioByNumDemandeAndCodeExam?";

    //WS Login
    public static String LOGIN = "/radiologie/api/accesscontrols/findByUserNameAndPassWord?";
    public static String PARAM_SOURCE = "/radiologie/api/params/source";
    /**
     * Like PARAM_SOURCE, it has no trailing '?' and is a complete path on its own.
     */
    public static String GET_DATE = "/radiologie/api/accesscontrols/getDate";
}
