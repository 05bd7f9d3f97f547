// Stand-in for the IDE's ProjectManagerEx: opens project folders in frames, runs startup activities, asks close handlers and closes.
package com.intellij.openapi.project.ex;

import com.intellij.ide.impl.OpenProjectTask;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectCloseHandler;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.wm.impl.IdeFrameImpl;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;
import com.intellij.util.messages.Topic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Opening a folder (on the event thread): a project named after the folder; the plugin.xml
 * projectListeners subscribed on its message bus; its tool windows registered; its frame shown;
 * ProjectManagerListener.projectOpened; then the postStartupActivity extensions run (a
 * ProjectActivity through execute, a StartupActivity through runActivity).
 * Closing: every projectCloseHandler and listener may refuse; projectClosing; the application's
 * component state is saved; the frame is closed; projectClosed.
 */
public class ProjectManagerEx extends ProjectManager {
    private static final ProjectManagerEx INSTANCE = new ProjectManagerEx();
    private static final String RECENT_PROJECT_FILE = "recent-project.txt";

    private final List<Project> openProjects = new CopyOnWriteArrayList<>();
    private final Map<Project, List<ProjectManagerListener>> projectListeners = new ConcurrentHashMap<>();

    public static ProjectManagerEx getInstanceEx() {
        return INSTANCE;
    }

    @Override
    public Project[] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    @Override
    public void addProjectManagerListener(Project project, ProjectManagerListener listener) {
        projectListeners.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeProjectManagerListener(Project project, ProjectManagerListener listener) {
        List<ProjectManagerListener> list = projectListeners.get(project);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public Project loadAndOpenProject(String filePath) {
        return openProject(Path.of(filePath), OpenProjectTask.build());
    }

    /**
     * Opens the folder in a new frame and returns its project; an already open folder's project
     * is returned as it is. Null when the folder does not exist.
     */
    public Project openProject(Path projectDir, OpenProjectTask options) {
        if (!SwingUtilities.isEventDispatchThread()) {
            AtomicReference<Project> result = new AtomicReference<>();
            ApplicationManager.getApplication().invokeAndWait(() -> result.set(openProject(projectDir, options)));
            return result.get();
        }
        Path dir = projectDir.toAbsolutePath().normalize();
        for (Project project : openProjects) {
            if (project instanceof ProjectImpl && ((ProjectImpl) project).getBaseNioPath().equals(dir)) {
                IdeFrameImpl frame = IdeFrameImpl.getFrame(project);
                if (frame != null) {
                    frame.toFront();
                }
                return project;
            }
        }
        if (!Files.isDirectory(dir)) {
            System.out.println("[ide] cannot open project: no folder " + dir);
            return null;
        }
        ProjectImpl project = new ProjectImpl(dir);
        openProjects.add(project);
        subscribeProjectListeners(project);
        ToolWindowManagerImpl.getInstance(project).registerToolWindows();
        IdeFrameImpl frame = new IdeFrameImpl(project);
        frame.setVisible(true);
        System.out.println("[ide] project opened: " + project.getName() + " (" + project.getBasePath() + ")");
        rememberRecentProject(dir);
        for (ProjectManagerListener listener : listenersOf(project)) {
            listener.projectOpened(project);
        }
        runStartupActivities(project);
        return project;
    }

    /** The folder of the project opened last, which the launcher reopens when given none; null if none. */
    public static Path getRecentProject() {
        try {
            Path recent = Application.getConfigDir().resolve(RECENT_PROJECT_FILE);
            return Files.exists(recent) ? Path.of(Files.readString(recent).trim()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void rememberRecentProject(Path dir) {
        try {
            Files.createDirectories(Application.getConfigDir());
            Files.writeString(Application.getConfigDir().resolve(RECENT_PROJECT_FILE), dir.toString());
        } catch (IOException e) {
            System.out.println("[ide] cannot remember the recent project: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void subscribeProjectListeners(Project project) {
        for (String[] listener : PluginManagerCore.getLoadedPlugin().getProjectListeners()) {
            try {
                ClassLoader loader = ProjectManagerEx.class.getClassLoader();
                Topic<Object> topic = (Topic<Object>) Class.forName(listener[1], true, loader).getField("TOPIC").get(null);
                project.getMessageBus().connect(project).subscribe(topic, ExtensionPointName.instantiate(listener[0]));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("[ide] cannot subscribe " + listener[0], e);
            }
        }
    }

    /** Runs the postStartupActivity extensions of plugin.xml for the project, in order. */
    public void runStartupActivities(Project project) {
        Continuation<Unit> continuation = new Continuation<>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        // Activities run one after another on the calling thread, which is the event thread when
        // reached from openProject. A ProjectActivity gets a continuation with an empty context
        // that ignores its result, so anything it throws after a suspension is lost. The IDE
        // instead runs ProjectActivity in a coroutine away from the event thread.
        for (Object activity : ExtensionPointName.create("com.intellij.postStartupActivity").getExtensionList()) {
            if (activity instanceof ProjectActivity) {
                ((ProjectActivity) activity).execute(project, continuation);
            } else if (activity instanceof StartupActivity) {
                ((StartupActivity) activity).runActivity(project);
            }
        }
    }

    /**
     * Closes the project unless a close handler or listener refuses; returns whether it closed.
     */
    public boolean closeAndDispose(Project project) {
        if (!SwingUtilities.isEventDispatchThread()) {
            AtomicBoolean result = new AtomicBoolean();
            ApplicationManager.getApplication().invokeAndWait(() -> result.set(closeAndDispose(project)));
            return result.get();
        }
        if (!openProjects.contains(project)) {
            return false;
        }
        for (Object handler : ExtensionPointName.create("com.intellij.projectCloseHandler").getExtensionList()) {
            if (!((ProjectCloseHandler) handler).canClose(project)) {
                return false;
            }
        }
        List<ProjectManagerListener> projectAndGlobal = listenersOf(project);
        for (ProjectManagerListener listener : projectAndGlobal) {
            if (!listener.canCloseProject(project)) {
                return false;
            }
        }
        for (ProjectManagerListener listener : projectAndGlobal) {
            listener.projectClosing(project);
        }
        ApplicationManager.getApplication().saveAll();
        IdeFrameImpl frame = IdeFrameImpl.getFrame(project);
        if (frame != null) {
            frame.disposeFrame();
        }
        openProjects.remove(project);
        ToolWindowManagerImpl.projectClosed(project);
        for (ProjectManagerListener listener : projectAndGlobal) {
            listener.projectClosed(project);
        }
        projectListeners.remove(project);
        project.dispose();
        System.out.println("[ide] project closed: " + project.getName());
        return true;
    }

    /** Closes every open project; returns whether all closed. */
    public boolean closeAndDisposeAllProjects(boolean checkCanClose) {
        boolean all = true;
        for (Project project : getOpenProjects()) {
            // checkCanClose is ignored, so every project's close handlers and listeners are always
            // asked. In the IDE, passing false skips those checks.
            all &= closeAndDispose(project);
        }
        return all;
    }

    private List<ProjectManagerListener> listenersOf(Project project) {
        // Only listeners added for this project through addProjectManagerListener are returned,
        // and opening and closing are not published on any message bus. The IDE also tells
        // application-wide ProjectManagerListener subscribers on ProjectManager.TOPIC.
        List<ProjectManagerListener> result = new ArrayList<>(projectListeners.getOrDefault(project, List.of()));
        return result;
    }
}
