/*
 * Lists the report states as code and description pairs and finds one by description or by code.
 * Lookups scan in list order, match ignoring case, and return an empty Etat rather than null when
 * nothing matches.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.util.ArrayList;

public class Etat {

    private String code = "";
    private String description = "";

    public Etat(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public Etat() {
    }

    @Override
    public String toString() {
        return "Etat{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds a new list of seven states on each call, in this fixed order, so changes a caller
     * makes never reach other callers.
     */
    public static ArrayList<Etat> getListEtats() {
        ArrayList<Etat> list = new ArrayList<Etat>();
        list.add(new Etat("enAttente", "En Attente"));
        list.add(new Etat("enSalle", "En Salle"));
        list.add(new Etat("nonEcrit", "Terminé"));
        list.add(new Etat("dictee", "Dictée"));
        list.add(new Etat("ecrit", "Ecrit"));
        list.add(new Etat("valide", "Validé"));
        list.add(new Etat("livre", "Livré"));

        return list;

    }

    /**
     * Returns the first element whose description equals the argument ignoring case. For example,
     * "dictée" gives the entry with code dictee. The match is the caller's own list element, and a
     * null description matches nothing.
     */
    public static Etat getEtatDesc(ArrayList<Etat> listEtats, String description) {
        Etat etat = new Etat();
        for (int i = 0; i < listEtats.size(); i++) {
            if (listEtats.get(i).getDescription().equalsIgnoreCase(description)) {
                etat = listEtats.get(i);
                return etat;
            }
        }

        return etat;
    }

    /**
     * Searches a freshly built list, so "VALIDE" returns a valide entry that no other caller
     * shares.
     */
    public static Etat getEtatByCode(String codeEtat) {
        ArrayList<Etat> listEtats = Etat.getListEtats();
        Etat etat = new Etat();
        for (int i = 0; i < listEtats.size(); i++) {
            if (listEtats.get(i).getCode().equalsIgnoreCase(codeEtat)) {
                etat = listEtats.get(i);
                return etat;
            }
        }
        return etat;
    }

}
