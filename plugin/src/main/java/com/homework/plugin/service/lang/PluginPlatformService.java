/*
 * Declares how to obtain the PluginPlatform in use.
 */
package com.homework.plugin.service.lang;

import com.homework.plugin.service.PluginPlatform;

public interface PluginPlatformService {

    PluginPlatform getPluginPlatform();
}
