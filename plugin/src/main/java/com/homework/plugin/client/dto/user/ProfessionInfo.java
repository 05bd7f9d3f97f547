/*
 * Profession tracks held in MeProfile.profession, matched from JSON by constant name.
 */
package com.homework.plugin.client.dto.user;

public enum ProfessionInfo {
    UNKNOWN,
    JAVA,
    JAVA_FULLSTACK,
    PYTHON,
    PYTHON_FULLSTACK,
    FRONTEND,
    FRONTEND_FULLSTACK,
    DOCKER,
    SQL,
    C_SHARP,
    JAVA_25,
    PYTHON_MARATHON,
    JAVA_MARATHON,
    CHATGPT_APPS,
    GO,
    KOTLIN,
    CPP,
}
