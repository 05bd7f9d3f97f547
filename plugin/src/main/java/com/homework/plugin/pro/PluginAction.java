/*
 * Common base type for the plugin's menu actions.
 */
package com.homework.plugin.pro;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class PluginAction extends AnAction {
}
