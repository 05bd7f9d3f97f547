/*
 * Holds the error body of a failed task run; RunResultHandler reads only code and premiumRequired,
 * and JSON properties not declared here are skipped.
 */
package com.homework.plugin.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data about task run failure
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskErrorResult {
    public JarErrorCode code;
    public String message;
    public String recommendation;
    public String developerMessage;
    public String moreInfoUrl;
    public PremiumRequired premiumRequired;
}
