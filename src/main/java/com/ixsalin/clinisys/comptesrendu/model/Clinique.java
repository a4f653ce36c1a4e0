package com.ixsalin.clinisys.comptesrendu.model;

import java.io.Serializable;

/**
 * A clinic as stored in the local clinique table; it travels between screens as the "Clinique"
 * extra. Every field starts as "".
 */
public class Clinique implements Serializable {

    private String idCli = "";
    private String nomCli = "";
    private String codCli = "";
    private String isActive = "";
    private String urlCli = "";
    private String urlLocalCli = "";

    public Clinique() {
    }

    /**
     * Base address for the REST calls: the local address when the user works on the local network
     * (islocal "true") and the clinic has one, else the public address.
     */
    public String getUrlCli(User user) {
        if (user != null && "true".equalsIgnoreCase(user.getIslocal())
                && urlLocalCli != null && urlLocalCli.length() > 0) {
            return urlLocalCli;
        }
        return urlCli;
    }

    public String getUrlCli() {
        return urlCli;
    }

    public void setUrlCli(String urlCli) {
        this.urlCli = urlCli;
    }

    public String getIdCli() {
        return idCli;
    }

    public void setIdCli(String idCli) {
        this.idCli = idCli;
    }

    public String getNomCli() {
        return nomCli;
    }

    public void setNomCli(String nomCli) {
        this.nomCli = nomCli;
    }

    public String getCodCli() {
        return codCli;
    }

    public void setCodCli(String codCli) {
        this.codCli = codCli;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getUrlLocalCli() {
        return urlLocalCli;
    }

    public void setUrlLocalCli(String urlLocalCli) {
        this.urlLocalCli = urlLocalCli;
    }

    @Override
    public String toString() {
        return "Clinique{" +
                "idCli='" + idCli + '\'' +
                ", nomCli='" + nomCli + '\'' +
                ", codCli='" + codCli + '\'' +
                ", isActive='" + isActive + '\'' +
                ", urlCli='" + urlCli + '\'' +
                ", urlLocalCli='" + urlLocalCli + '\'' +
                '}';
    }
}
