// Stand-in for the IDE's Project: an open project folder (see impl.ProjectImpl).
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.util.messages.MessageBus;

public interface Project extends Disposable {
    /** The project's name: its folder's name. */
    String getName();

    String getBasePath();

    String getProjectFilePath();

    String getLocationHash();

    boolean isDisposed();

    MessageBus getMessageBus();

    /** Project services of plugin.xml ({@code <projectService>}); null when none is registered. */
    <T> T getService(Class<T> serviceClass);

    /** The stand-in creates no old-style project components, so this is always null. */
    <T> T getComponent(Class<T> componentClass);

    boolean hasComponent(Class<?> componentClass);
}
