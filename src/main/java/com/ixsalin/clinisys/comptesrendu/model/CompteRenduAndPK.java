/*
 * Carries two exam code strings, codeExam and codeExamen, as a small serializable object that
 * CompteRendu embeds. The constructor sets both to empty strings so the getters start out
 * non-null.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.io.Serializable;

public class CompteRenduAndPK implements Serializable {

    private  String codeExam;

    public String getCodeExam() {
        return codeExam;
    }

    public void setCodeExam(String codeExam) {
        this.codeExam = codeExam;
    }

    private  String codeExamen;

    public String getCodeExamen() {
        return codeExamen;
    }

    public void setCodeExamen(String codeExamen) {
        this.codeExamen = codeExamen;
    }

    public CompteRenduAndPK() {
        this.codeExam="";
        this.codeExamen="";
    }
}
