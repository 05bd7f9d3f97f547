/*
 * Enumerates subscription statuses; its twelve constants have the same names as the first twelve
 * constants of PremiumRequired, which adds further per-course tiers after them.
 */
package com.homework.plugin.client.dto;

/**
 * Premium subscription status
 */
@SuppressWarnings("unused")
public enum PremiumStatus {
    UNKNOWN,
    PREMIUM,
    PREMIUM_PRO,
    PREMIUM_UNIV_BASE,
    PREMIUM_UNIV_STANDARD,
    PREMIUM_UNIV_PRO,
    PREMIUM_JAVA_SELF,
    PREMIUM_JAVA_UNIV_PRO,
    PREMIUM_PYTHON_SELF,
    PREMIUM_PYTHON_UNIV_PRO,
    PREMIUM_FRONTEND_SELF,
    PREMIUM_FRONTEND_UNIV_PRO
}
