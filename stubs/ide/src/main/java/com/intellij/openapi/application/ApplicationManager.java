// Stand-in for the IDE's ApplicationManager: holds the one Application, made from plugin.xml on first use.
package com.intellij.openapi.application;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.ExtensionPointName;

public final class ApplicationManager {
    private static Application application;

    private ApplicationManager() {
    }

    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application(PluginManagerCore.getLoadedPlugin());
        }
        return application;
    }

    static synchronized void applicationDisposed(Application disposed) {
        if (application == disposed) {
            application = null;
            ExtensionPointName.clearCache();
        }
    }
}
