/*
 * Provides static helpers for room and appointment screens: look up a room by code, build a list
 * of events for one room code, sum appointment heights, and map a status string to a drawable
 * resource id. The methods share no state, and each works only on its arguments.
 */
package com.ixsalin.clinisys.comptesrendu.helper;

import com.ixsalin.clinisys.comptesrendu.R;
import com.ixsalin.clinisys.comptesrendu.model.Event;
import com.ixsalin.clinisys.comptesrendu.model.RendezVous;
import com.ixsalin.clinisys.comptesrendu.model.Salle;

import java.util.ArrayList;

public class CompteRenduFunction  {

    public CompteRenduFunction() {

    }


    /**
     * Runs a case-insensitive linear search. When the list is empty or no code matches, it returns
     * a new empty Salle rather than null.
     */
    public static Salle findSalleByCode(ArrayList<Salle> lstSalle, String codeSalle) {

        Salle salle = new Salle();
        for (int i = 0; i < lstSalle.size(); i++) {

            if ((lstSalle.get(i).getCodeSalle()).equalsIgnoreCase(codeSalle)) {

                salle = lstSalle.get(i);
                break;
            }

        }

        return salle;

    }


    public static ArrayList<Event> getListeEvent(String codeSalle, int nbSalles) {


        ArrayList<Event> lstEvent = new ArrayList<Event>();



        // Builds one event per hour and room, all with the same room code, e.g. 2 rooms give 48 events.
        for (int i = 0; i < nbSalles * 24; i++) {
            lstEvent.add(new Event(codeSalle));

        }


        return lstEvent;

    }


    /**
     * Sums getHeight over every appointment, so an empty list gives 0 and heights 30 and 45 give
     * 75.
     */
    public static int getHeightEvent(ArrayList<RendezVous> lstRdv) {
        int height = 0;

        for (int i = 0; i < lstRdv.size(); i++) {
            height += lstRdv.get(i).getHeight();
        }

        return height;
    }


    /**
     * Unknown states keep the vide drawable. A null etat makes the switch throw, which is caught,
     * so null also yields vide.
     */
    public static int getImageViewEtat(String etat) {

        int ressourceImage = R.drawable.vide;

        try {
            switch (etat) {

                case "enAttente":
                    ressourceImage = R.drawable.attente;
                    break;

                case "enSalle":
                    ressourceImage = R.drawable.door;
                    break;

                case "nonEcrit":
                    ressourceImage = R.drawable.exit;
                    break;

                case "dictee":
                    ressourceImage = R.drawable.microphone;
                    break;

                case "ecrit":
                    ressourceImage = R.drawable.ecrit;
                    break;

                case "valide":
                    ressourceImage = R.drawable.valide;
                    break;

                case "livre":
                    ressourceImage = R.drawable.etatlivree;
                    break;
            }

        } catch (Exception e) {

        }


        return ressourceImage;
    }
}
