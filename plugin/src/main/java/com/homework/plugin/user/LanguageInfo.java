/*
 * Names the content languages a profile can carry, with UNKNOWN as the first constant.
 */
package com.homework.plugin.user;

public enum LanguageInfo
{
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
	UKRAINIAN;
}
