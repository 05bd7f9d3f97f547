/*
 * Languages that MeProfile.contentLanguage can take, matched from JSON by constant name.
 */
package com.homework.plugin.client.dto.user;

public enum LanguageInfo {
    UNKNOWN,
    ENGLISH,
    GERMAN,
    SPANISH,
    HINDI,
    FRENCH,
    PORTUGUESE,
    POLISH,
    BENGALI,
    PUNJABI,
    CHINESE,
    ITALIAN,
    INDONESIAN,
    MARATHI,
    TAMIL,
    TELUGU,
    JAPANESE,
    KOREAN,
    URDU,
    TAIWANESE,
    NETHERLANDS,
    RUSSIAN,
    UKRAINIAN,
}
