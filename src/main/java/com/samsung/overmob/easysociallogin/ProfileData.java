/*
 * Holds the profile a social login returns: eight text fields start as "" and are filled all at
 * once by the full constructor. Afterwards only the id and token can be changed, and only the id,
 * token, name, surname and mail can be read back.
 */
package com.samsung.overmob.easysociallogin;

/**
 * Profilo restituito da un login social. Ogni campo vale "" finche' non viene impostato.
 */
public class ProfileData {

    private String profileId = "";
    private String token = "";
    private String name = "";
    private String surname = "";
    private String birth = "";
    private String mail = "";
    private String age = "";
    private String gender = "";

    public ProfileData() {
    }

    /**
     * Stores each argument as given, so a null passed here replaces the "" default and is what the
     * getters return.
     */
    public ProfileData(String id, String token, String name, String surname, String birth,
                       String mail, String age, String gender) {
        this.profileId = id;
        this.token = token;
        this.name = name;
        this.surname = surname;
        this.birth = birth;
        this.mail = mail;
        this.age = age;
        this.gender = gender;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getMail() {
        return mail;
    }
}
