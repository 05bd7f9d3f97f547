// Stand-in for the IDE's IdeaPluginDescriptor: what the host knows of a loaded plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

public interface IdeaPluginDescriptor {
    PluginId getPluginId();

    String getVersion();

    Path getPluginPath();
}
