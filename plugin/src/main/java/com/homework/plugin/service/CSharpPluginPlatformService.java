/*
 * Identifies the running plugin platform as Rider; getPluginPlatform returns the same RIDER
 * constant on every call.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.PluginPlatformService;

public class CSharpPluginPlatformService implements PluginPlatformService {

    @Override
    public PluginPlatform getPluginPlatform() {
        return PluginPlatform.RIDER;
    }

}
