/*
 * Four IDE kinds that service lookup and project naming branch on.
 */
package com.homework.plugin.service;

public enum PluginPlatform {
    INTELLIJ,
    PYCHARM,
    WEB_STORM,
    RIDER
}
