/*
 * Closed set of language constants; UNKNOWN comes first, so it holds ordinal zero and sorts before
 * every named language.
 */
package com.homework.plugin.task;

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
