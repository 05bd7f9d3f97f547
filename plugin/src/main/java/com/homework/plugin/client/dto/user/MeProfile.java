/*
 * Jackson holder for the current user's profile, with status, role, premium and profession kept in
 * their own types; unknown JSON keys are skipped.
 */
package com.homework.plugin.client.dto.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeProfile {
    public Integer id;
    public String key;
    public String pictureUrl;
    public String displayName;
    /**
     * Kept as a plain String, unlike contentLanguage, so any value sent is stored without enum
     * matching.
     */
    public String prefferedLanguage;
    public LanguageInfo contentLanguage;
    public Integer level;
    public Integer sublevel;
    public Integer blackMatter;
    public Integer rating;
    public String country;
    public String city;
    public Boolean isMailSet;
    public Boolean isPasswordSet;
    public String email;
    public String phone;
    public MeStatus statusCode;
    public String statusMessage;
    public MePremiumStatus premiumStatus;
    public MeRole roleStatus;
    public ProfessionInfo profession;
}
