/*
 * Holds the two strings, codeExamen and numeroExamen, that DetailsExamenLaboRadio keeps as its
 * key. It does not override equals or hashCode, so two keys holding equal codes are still
 * different objects to collections.
 */
package com.ixsalin.clinisys.comptesrendu.model;

public class DetailsExamenLaboRadioPK {

    private String codeExamen;
    private String numeroExamen;

    @Override
    public String toString() {
        return "DetailsExamenLaboRadioPK{" +

                "codeExamen='" + codeExamen + '\'' +
                ", numeroExamen='" + numeroExamen + '\'' +

                '}';
    }

    public String getCodeExamen() {
        return codeExamen;
    }

    public void setCodeExamen(String codeExamen) {
        this.codeExamen = codeExamen;
    }

    public String getNumeroExamen() {
        return numeroExamen;
    }

    public void setNumeroExamen(String numeroExamen) {
        this.numeroExamen = numeroExamen;
    }
}
