/*
 * Resolves a plugin service interface to an implementation registered on an extension point. The
 * point's name is the plugin.id property plus a fixed suffix for each interface. A single
 * registered implementation is returned as is. When several exist, the IDE product name picks the
 * one whose class simple name starts with Python, Web, CSharp or Java. Nothing is cached, so each
 * getService call reads the property and extension list again.
 */
package com.homework.plugin.service;

import com.homework.plugin.service.lang.PluginPlatformService;
import com.homework.plugin.service.lang.SdkService;
import com.homework.plugin.service.lang.SourceCodeFileService;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.service.lang.TaskRunDebugService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

public class PluginServiceProvider {
    /**
     * Six interfaces are mapped; any other class, or an extension point with no registrations,
     * yields null rather than an exception.
     */
    public <T> T getService(Class<T> serviceInterface) {
        if (serviceInterface.equals(PluginPlatformService.class)) {
            return getImplementation("pluginPlatform");
        } else if (serviceInterface.equals(SdkService.class)) {
            return getImplementation("sdk");
        } else if (serviceInterface.equals(SourceCodeFileService.class)) {
            return getImplementation("sourceCodeFile");
        } else if (serviceInterface.equals(StyleCheckService.class)) {
            return getImplementation("styleCheck");
        } else if (serviceInterface.equals(TaskFilesService.class)) {
            return getImplementation("taskFiles");
        } else if (serviceInterface.equals(TaskRunDebugService.class)) {
            return getImplementation("taskRunDebug");
        } else return null;
    }

    private <T> T getImplementation(String suffix) {
        // Example: plugin.id set to P and the suffix sdk give the extension point P.sdk.
        final ExtensionPointName<T> EP_NAME = ExtensionPointName.create(getId() + "." + suffix);

        final List<T> extensionList = EP_NAME.getExtensionList();
        if (extensionList.isEmpty()) {
            return null;
        }
        // A single extension is returned whatever the platform, so the name prefixes below matter
        // only when implementations for several IDEs are registered together.
        if (extensionList.size() == 1) {
            return extensionList.get(0);
        } else {
            final PluginPlatform platform = getPlatform();
            if (platform == PluginPlatform.PYCHARM) {
                // findAny().get() throws NoSuchElementException when no implementation has the
                // expected prefix; if several match, any one of them may be returned.
                return extensionList.stream().filter(t -> t.getClass().getSimpleName().startsWith("Python")).findAny().get();
            } else if (platform == PluginPlatform.WEB_STORM) {
                return extensionList.stream().filter(t -> t.getClass().getSimpleName().startsWith("Web")).findAny().get();
            } else if (platform == PluginPlatform.RIDER) {
                return extensionList.stream().filter(t -> t.getClass().getSimpleName().startsWith("CSharp")).findAny().get();
            } else {
                return extensionList.stream().filter(t -> t.getClass().getSimpleName().startsWith("Java")).findAny().get();
            }
        }
    }

    private String getId() {
        return ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("plugin.id");
    }

    /**
     * Compares the product name case-insensitively; any name other than the three listed maps to
     * INTELLIJ and so selects Java-prefixed classes.
     */
    private PluginPlatform getPlatform() {
        final String productName = ApplicationNamesInfo.getInstance().getProductName();
        if (productName.equalsIgnoreCase("PyCharm")) {
            return PluginPlatform.PYCHARM;
        } else if (productName.equalsIgnoreCase("WebStorm")) {
            return PluginPlatform.WEB_STORM;
        } else if (productName.equalsIgnoreCase("Rider")) {
            return PluginPlatform.RIDER;
        } else {
            return PluginPlatform.INTELLIJ;
        }
    }
}
