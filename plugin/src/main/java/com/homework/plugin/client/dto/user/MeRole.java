/*
 * Role levels held in MeProfile.roleStatus, matched from JSON by constant name.
 */
package com.homework.plugin.client.dto.user;

public enum MeRole {
    UNKNOWN,
    ADMINISTRATOR,
    MODERATOR,
    USER,
    READONLY,
    BLOCKED,
    SPECIAL,
    BETA
}
