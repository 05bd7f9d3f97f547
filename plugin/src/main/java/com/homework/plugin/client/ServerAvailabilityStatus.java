package com.homework.plugin.client;

/**
 * What the site root answered: UNAVAILABLE and UPDATES come from a 503 page carrying the matching
 * marker text (or, for UNAVAILABLE, a failed connection); anything else is AVAILABLE.
 */
public enum ServerAvailabilityStatus {
    AVAILABLE,
    UNAVAILABLE,
    UPDATES
}
