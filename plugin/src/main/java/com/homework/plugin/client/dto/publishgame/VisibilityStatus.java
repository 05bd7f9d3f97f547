/*
 * Set of visibility states carried by AppInfo and AppManageInfo, matched from JSON by constant
 * name.
 */
package com.homework.plugin.client.dto.publishgame;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum VisibilityStatus {
    UNKNOWN,
    RESTRICTED,
    PUBLIC,
    PROTECTED,
    PRIVATE,
    DISABLED,
    DELETED
}
