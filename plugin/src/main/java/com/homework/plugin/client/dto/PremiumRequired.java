/*
 * Lists the premium tiers a server response can demand and decides, for two of them, whether a
 * user's current status falls short.
 */
package com.homework.plugin.client.dto;

import com.homework.plugin.client.dto.user.MePremiumStatus;

/**
 * Premium level required for access
 */
@SuppressWarnings("unused")
public enum PremiumRequired {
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
    PREMIUM_FRONTEND_UNIV_PRO,
    PREMIUM_DOCKER_SELF_VIDEO,
    PREMIUM_SQL_SELF,
    PREMIUM_C_SHARP_SELF,
    PREMIUM_CHATGPT_APPS_SELF,
    PREMIUM_GO_SELF,
    PREMIUM_KOTLIN_SELF,
    PREMIUM_CPP_SELF;

    /**
     * Returns false for just two pairs: PREMIUM_PRO required with status PREMIUM, and
     * PREMIUM_UNIV_STANDARD required with status PREMIUM_UNIV_BASE. Every other pair returns true;
     * for example, PREMIUM_PRO required with a null status gives true. Only == is used, so null
     * arguments never throw.
     */
    public static boolean isSubscriptionAllowPremium(MePremiumStatus mePremiumStatus, PremiumRequired premiumRequired) {
        if (premiumRequired == PREMIUM_PRO) {
            if (mePremiumStatus == MePremiumStatus.PREMIUM) return false;
            return true;
        }

        if (premiumRequired == PREMIUM_UNIV_STANDARD) {
            if (mePremiumStatus == MePremiumStatus.PREMIUM_UNIV_BASE) return false;
            return true;
        }
        
        return true;
    }
}
