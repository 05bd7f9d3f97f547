// Stand-in for the IDE's project implementation: a real folder with a name, a message bus and project services.
package com.intellij.openapi.project.impl;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.ex.ProjectEx;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ProjectImpl implements ProjectEx {
    private final Path basePath;
    private String name;
    private final MessageBus messageBus = new MessageBus();
    private final Map<String, Object> services = new HashMap<>();
    private volatile boolean disposed;

    public ProjectImpl(Path basePath) {
        this.basePath = basePath.toAbsolutePath().normalize();
        Path fileName = this.basePath.getFileName();
        this.name = fileName == null ? this.basePath.toString() : fileName.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setProjectName(String name) {
        this.name = name;
    }

    @Override
    public void save() {
        ApplicationManager.getApplication().saveAll();
    }

    @Override
    public String getBasePath() {
        return basePath.toString().replace('\\', '/');
    }

    public Path getBaseNioPath() {
        return basePath;
    }

    /** The stand-in keeps no project file; this is where the IDE would keep it. */
    @Override
    public String getProjectFilePath() {
        return getBasePath() + "/.idea/misc.xml";
    }

    @Override
    public String getLocationHash() {
        return name + Integer.toHexString(getBasePath().hashCode());
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        for (Map<String, String> attributes : PluginManagerCore.getLoadedPlugin().getExtensions("com.intellij.projectService")) {
            String implementation = attributes.get("serviceImplementation");
            if (serviceClass.getName().equals(attributes.getOrDefault("serviceInterface", implementation))) {
                synchronized (services) {
                    return (T) services.computeIfAbsent(implementation, ExtensionPointName::instantiate);
                }
            }
        }
        return null;
    }

    @Override
    public <T> T getComponent(Class<T> componentClass) {
        // This stub always returns null and ignores the class, unlike the IDE, which returns the
        // component registered for that class.
        return null;
    }

    @Override
    public boolean hasComponent(Class<?> componentClass) {
        return false;
    }

    @Override
    public void dispose() {
        // The cached services are left undisposed, unlike the IDE, which disposes a project's
        // disposable services along with the project.
        disposed = true;
        messageBus.dispose();
    }

    @Override
    public String toString() {
        return "Project '" + getBasePath() + "' " + name;
    }
}
