/*
 * Lists the access roles that a profile's roleStatus field can hold.
 */
package com.homework.plugin.user;

public enum MeRole
{
	UNKNOWN,
	ADMINISTRATOR,
	MODERATOR,
	USER,
	READONLY,
	BLOCKED,
	SPECIAL,
	BETA
}
