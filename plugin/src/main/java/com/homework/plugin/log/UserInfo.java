/*
 * Builds a snapshot of user and environment details that is attached to every remote log entry. It
 * combines the stored user id, the IDE version, the current project's SDK name, and the OS name,
 * version and architecture. It also adds the installed plugin's version and the chosen interface
 * language. Each text field starts as "0" and keeps that value whenever its source is null or
 * cannot be read. The settings and registry services are looked up once, when the class is loaded.
 */
package com.homework.plugin.log;

import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.UserSettingsService;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.SystemInfo;

import java.util.Objects;

public class UserInfo {
    /**
     * The service registered under PersistentStateComponent is cast to
     * PropertiesPersistenceService, so any other registered type fails when the class loads.
     */
    private static final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication()
            .getService(PersistentStateComponent.class);
    private static final PluginRegistry pluginRegistry = ApplicationManager.getApplication()
            .getService(PluginRegistry.class);

    public String userId = "0";
    public String ideaVersion = "0";
    public String sdkName = "0";
    public String osName = "0";
    public String osVersion = "0";
    public String osArch = "0";
    public String pluginVersion = "0";
    public String interfaceLanguage = "0";

    public static UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        String userId = settings.getUserId();
        if (Objects.nonNull(userId)) {
            userInfo.userId = userId;
        }
        userInfo.ideaVersion = ApplicationInfo.getInstance().getFullVersion();
        Project currentProject = pluginRegistry.getCurrentProject();
        if (Objects.nonNull(currentProject)) {
            ProjectRootManager manager;
            // Any exception while getting the root manager is swallowed, which leaves sdkName as
            // "0".
            try {
                manager = ProjectRootManager.getInstance(currentProject);
            } catch (Exception ignored) {
                manager = null;
            }
            if (Objects.nonNull(manager)) {
                Sdk projectSdk = manager.getProjectSdk();
                if (Objects.nonNull(projectSdk)) {
                    userInfo.sdkName = projectSdk.getName();
                }
            }
        }
        userInfo.osName = SystemInfo.OS_NAME;
        userInfo.osVersion = SystemInfo.OS_VERSION;
        userInfo.osArch = SystemInfo.OS_ARCH;

        // The plugin id comes from the plugin properties, and the version is read only if that
        // plugin is found enabled.
        IdeaPluginDescriptor enabledPlugin = PluginManager.getInstance().findEnabledPlugin(PluginId
                .getId(ApplicationManager.getApplication().getService(PluginPropertiesService.class)
                        .getProperty("plugin.id")));

        if (Objects.nonNull(enabledPlugin)) {
            userInfo.pluginVersion = enabledPlugin.getVersion();
        }
        // The language is stored as its enum constant name.
        userInfo.interfaceLanguage = ApplicationManager.getApplication().getService(UserSettingsService.class)
                .getUserSettings()
                .getInterfaceLanguage()
                .name();

        return userInfo;
    }
}
