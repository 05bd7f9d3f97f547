/*
 * Holds the current user's profile as read from JSON; unknown JSON fields are skipped instead of
 * failing, and boxed types let absent fields stay null.
 */
package com.homework.plugin.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeProfileInfo
{

	public Integer		id;
	public String		key;
	public String		pictureUrl;
	public String		displayName;
	public String		prefferedLanguage;
	/**
	 * Typed by LanguageInfo, whereas prefferedLanguage stays a plain string.
	 */
	public LanguageInfo contentLanguage;
	public Integer		level;
	public Integer		sublevel;
	public Integer		blackMatter;
	public Integer		rating;
	public String		country;
	public String		city;
	public Boolean		isMailSet;
	public Boolean		isPasswordSet;
	public String		email;
	public String		phone;
	public MeStatus		statusCode;
	public String		statusMessage;

	public MePremiumStatus premiumStatus;
	public MeRole		roleStatus;

}
