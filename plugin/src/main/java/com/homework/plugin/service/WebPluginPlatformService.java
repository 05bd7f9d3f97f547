/*
 * Tells the plugin it runs on the web platform by returning the fixed WEB_STORM value.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.PluginPlatformService;

public class WebPluginPlatformService implements PluginPlatformService {
    @Override
    public PluginPlatform getPluginPlatform() {
        return PluginPlatform.WEB_STORM;
    }
}
