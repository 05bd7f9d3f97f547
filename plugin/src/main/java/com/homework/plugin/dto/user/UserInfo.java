/*
 * Holds a user's profile as read from JSON by Jackson, skipping unknown properties; only id, key
 * and level are public, and those three are what the startup code passes on to analytics.
 */
package com.homework.plugin.dto.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

    public Integer id;

    public String key;

    private String pictureUrl;

    private String displayName;

    private String contentLanguage;

    public Integer level;

    private Integer sublevel;

    private Integer blackMatter;

    private String country;

    private String city;

    private String email;

    private String phone;

    private String statusMessage;

}
