/*
 * Holds one user's account fields as strings, filled by Gson from the login answer by field name
 * and read back from the local user table. Other code reads a few of them: the description and the
 * doctor code choose the report filters, islocal picks the clinic's local address, and the token
 * is sent in the x-auth-token header.
 */
package com.ixsalin.clinisys.comptesrendu.model;

import java.io.Serializable;

/**
 * The signed-in user, as the server's login answers it (Gson fills the fields by these names) and
 * as stored in the local user table. Every field starts as "".
 */
public class User implements Serializable {

    private String userName = "";
    private String passWord = "";
    /**
     * Appended as cdeMedPres to the report query when the description is neither admin nor radio
     * and is not empty.
     */
    private String codeMed = "";
    private String codeCli = "";
    private String statu = "";
    private String active = "";
    private String isInf = "";
    /**
     * Only "true", in any case, makes Clinique.getUrlCli return the local address; any other value
     * keeps the public one.
     */
    private String islocal = "";
    /**
     * Matched case-insensitively against "admin" and "radio" to choose the report endpoint; an
     * empty description means no doctor filter is added.
     */
    private String description = "";
    private String etage = "";
    private String codePin = "";
    private String isBlocked = "";
    /**
     * The capital first letter is part of the name Gson matches, so renaming this field changes
     * which JSON key fills it.
     */
    private String DateBlockage = "";
    /**
     * Sent as the x-auth-token header on the REST calls.
     */
    private String token = "";

    /**
     * The no-arg constructor lets Gson create instances through it, so the "" initializers stay
     * for any key the JSON leaves out.
     */
    public User() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCodeMed() {
        return codeMed;
    }

    public void setCodeMed(String codeMed) {
        this.codeMed = codeMed;
    }

    public String getCodeCli() {
        return codeCli;
    }

    public void setCodeCli(String codeCli) {
        this.codeCli = codeCli;
    }

    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getIsInf() {
        return isInf;
    }

    public void setIsInf(String isInf) {
        this.isInf = isInf;
    }

    public String getIslocal() {
        return islocal;
    }

    public void setIslocal(String islocal) {
        this.islocal = islocal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEtage() {
        return etage;
    }

    public void setEtage(String etage) {
        this.etage = etage;
    }

    public String getCodePin() {
        return codePin;
    }

    public void setCodePin(String codePin) {
        this.codePin = codePin;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getDateBlockage() {
        return DateBlockage;
    }

    public void setDateBlockage(String DateBlockage) {
        this.DateBlockage = DateBlockage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * statu, isInf, etage, codePin, isBlocked and DateBlockage are not printed either.
     */
    @Override
    public String toString() {
        // The password and token are left out.
        return "User{" +
                "userName='" + userName + '\'' +
                ", codeMed='" + codeMed + '\'' +
                ", codeCli='" + codeCli + '\'' +
                ", active='" + active + '\'' +
                ", islocal='" + islocal + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
