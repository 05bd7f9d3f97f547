/*
 * Jackson holder pairing a task key with a visibility status, skipping unknown JSON keys.
 */
package com.homework.plugin.client.dto.publishgame;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppManageInfo {
    public String taskKey;
    public VisibilityStatus visibilityStatus;
}
