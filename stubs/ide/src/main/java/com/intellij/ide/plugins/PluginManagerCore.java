// Stand-in for the IDE's PluginManagerCore: the one loaded plug-in, read once from its plugin.xml.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
    private static IdeaPluginDescriptorImpl loaded;

    private PluginManagerCore() {
    }

    public static IdeaPluginDescriptor[] getPlugins() {
        return new IdeaPluginDescriptor[]{getLoadedPlugin()};
    }

    /** The plug-in's plugin.xml; read from the classpath on first use. */
    public static synchronized IdeaPluginDescriptorImpl getLoadedPlugin() {
        if (loaded == null) {
            loaded = IdeaPluginDescriptorImpl.loadFromClasspath();
        }
        return loaded;
    }
}
