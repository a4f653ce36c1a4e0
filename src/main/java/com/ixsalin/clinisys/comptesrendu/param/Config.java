/*
 * Holds mutable static settings shared by the app: the WSDL address of the core web service, the
 * module name, a shared list of CompteRendu objects, storage folders and grid display values. The
 * storage paths are computed once, when the class is first loaded.
 */
package com.ixsalin.clinisys.comptesrendu.param;

import android.os.Environment;

import com.ixsalin.clinisys.comptesrendu.model.CompteRendu;

import java.util.ArrayList;

public class Config {

    public static String SERVEUR_CSYS_CORE = "http://203.0.113.10:8000/dmi-core/DossierSoinWSService?wsdl";

    public static final Boolean IS_DEBUGGING = true;
    public static String MODULE = "Comptes_Rendu";

    public static ArrayList<CompteRendu> compteRendusNotification = new ArrayList<>();

    public static String PATHCLINISYS = Environment.getExternalStorageDirectory() + "/Android/data/Clinisys/";
    public static String PATHAUDIO = Environment.getExternalStorageDirectory() + "/Android/data/Clinisys/AudioCR/";
    /**
     * Holds the same relative folder as PATHAUDIO, but without the external storage root in front
     * of it.
     */
    public static String PATH_AUDIO_SERVER = "/Android/data/Clinisys/AudioCR/";

    public static int HEUREHEIGHT = 60;
    public static String COLOR_GRID = "#FFFFFF";
    public static int ZOOM = 2;
    public static int CURRENT_HOUR = 15;
}
