// Stand-in for the IDE's PluginManager: finds the loaded plug-in; disabling is only recorded.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginManager {
    /** Ids of the plug-ins the code asked to disable, in order; a test may read them. */
    public static final List<String> DISABLED_PLUGINS = new CopyOnWriteArrayList<>();
    private static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public IdeaPluginDescriptor findEnabledPlugin(PluginId id) {
        if (id == null || DISABLED_PLUGINS.contains(id.getIdString())) {
            return null;
        }
        for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
            if (Objects.equals(plugin.getPluginId(), id)) {
                return plugin;
            }
        }
        return null;
    }

    public static boolean disablePlugin(String id) {
        DISABLED_PLUGINS.add(id);
        System.out.println("[ide] plug-in disabled: " + id + " (takes effect after restart)");
        return true;
    }
}
