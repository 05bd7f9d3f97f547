// Stand-in for the IDE's ActionManager: the actions and groups of plugin.xml's <actions>, by id; performed actions are recorded.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

/**
 * Reads {@code <action id class text>} and {@code <group id class text popup>} elements (nested
 * ones are the group's children, {@code <separator/>}, {@code <reference ref>}, and
 * {@code <add-to-group group-id>}; groups added to "MainMenu" become menus of every project frame).
 * Test hooks: {@link #PERFORMED} and {@link #performAction(String, Project)}.
 */
public class ActionManager {
    /** Ids (class names for unregistered actions) of the actions performed, in order. */
    public static final List<String> PERFORMED = new CopyOnWriteArrayList<>();
    /** The IDE's own actions the code asks for by id: id -> class. */
    private static final Map<String, String> BUILT_IN = Map.of(
            "ExcludeAction", "com.jetbrains.rider.projectView.actions.ExcludeAction",
            "IncludeAction", "com.jetbrains.rider.projectView.actions.IncludeAction");
    private static ActionManager instance;

    private final Map<String, AnAction> actions = new LinkedHashMap<>();
    private final Map<AnAction, String> ids = new HashMap<>();
    private final List<String> mainMenuGroupIds = new ArrayList<>();

    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
            instance.load(PluginManagerCore.getLoadedPlugin());
        }
        return instance;
    }

    private void load(IdeaPluginDescriptorImpl descriptor) {
        List<String[]> addToGroup = new ArrayList<>();
        for (Element element : descriptor.getActionElements()) {
            read(element, null, addToGroup);
        }
        for (String[] pair : addToGroup) {
            AnAction group = actions.get(pair[1]);
            if ("MainMenu".equals(pair[1])) {
                mainMenuGroupIds.add(pair[0]);
            } else if (group instanceof DefaultActionGroup) {
                ((DefaultActionGroup) group).add(actions.get(pair[0]));
            }
        }
    }

    private void read(Element element, DefaultActionGroup parent, List<String[]> addToGroup) {
        switch (element.getTagName()) {
            case "action", "group" -> {
                boolean isGroup = element.getTagName().equals("group");
                String className = element.getAttribute("class");
                if (className.isEmpty()) {
                    className = isGroup ? DefaultActionGroup.class.getName() : null;
                }
                AnAction action = (AnAction) ExtensionPointName.instantiate(className);
                String id = element.hasAttribute("id") ? element.getAttribute("id") : className;
                if (element.hasAttribute("text")) {
                    action.getTemplatePresentation().setText(element.getAttribute("text"));
                }
                if (element.hasAttribute("description")) {
                    action.getTemplatePresentation().setDescription(element.getAttribute("description"));
                }
                if (action instanceof ActionGroup) {
                    ((ActionGroup) action).setPopup(Boolean.parseBoolean(element.getAttribute("popup")));
                }
                registerAction(id, action);
                if (parent != null) {
                    parent.add(action);
                }
                for (Element child : IdeaPluginDescriptorImpl.children(element)) {
                    if (child.getTagName().equals("add-to-group")) {
                        addToGroup.add(new String[]{id, child.getAttribute("group-id")});
                    } else if (action instanceof DefaultActionGroup) {
                        read(child, (DefaultActionGroup) action, addToGroup);
                    }
                }
            }
            case "separator" -> {
                if (parent != null) {
                    parent.addSeparator();
                }
            }
            case "reference" -> {
                AnAction referenced = getAction(element.getAttribute("ref"));
                if (parent != null && referenced != null) {
                    parent.add(referenced);
                }
            }
            // Other tags, such as keyboard-shortcut, are skipped here; the IDE reads them.
            default -> {
            }
        }
    }

    public synchronized void registerAction(String actionId, AnAction action) {
        // A repeated id silently replaces the earlier action here; the IDE reports a duplicate id.
        actions.put(actionId, action);
        ids.put(action, actionId);
    }

    /** A registered action, or one of the IDE's own actions the stand-in can create; else null. */
    public synchronized AnAction getAction(String actionId) {
        AnAction action = actions.get(actionId);
        if (action == null && BUILT_IN.containsKey(actionId)) {
            try {
                action = (AnAction) ExtensionPointName.instantiate(BUILT_IN.get(actionId));
                registerAction(actionId, action);
            } catch (IllegalStateException e) {
                return null;
            }
        }
        return action;
    }

    public synchronized String getId(AnAction action) {
        return ids.get(action);
    }

    /** Ids of the groups added to "MainMenu", in plugin.xml order. */
    public synchronized List<String> getMainMenuGroupIds() {
        return new ArrayList<>(mainMenuGroupIds);
    }

    /**
     * An event for the action in the project: a copy of the action's template presentation, and
     * the editor's selected file as PlatformDataKeys.VIRTUAL_FILE.
     */
    public AnActionEvent createEvent(AnAction action, Project project) {
        Map<String, Object> data = new HashMap<>();
        if (project != null) {
            VirtualFile[] selected = FileEditorManager.getInstance(project).getSelectedFiles();
            if (selected.length > 0) {
                data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), selected[0]);
            }
        }
        return new AnActionEvent(project, action.getTemplatePresentation().clone(), "MainMenu", data);
    }

    /** Runs update(); true when the action is then visible (an exception in update hides it). */
    public boolean update(AnAction action, AnActionEvent event) {
        try {
            action.update(event);
        } catch (RuntimeException e) {
            System.out.println("[ide] update of " + describe(action) + " failed: " + e);
            return false;
        }
        return event.getPresentation().isVisible();
    }

    /** Records and performs the action. */
    public void perform(AnAction action, AnActionEvent event) {
        String name = describe(action);
        PERFORMED.add(name);
        System.out.println("[ide] action " + name);
        action.actionPerformed(event);
    }

    /**
     * Test hook: updates the registered action in the project and performs it when it is visible
     * and enabled; returns whether it was performed.
     */
    public boolean performAction(String actionId, Project project) {
        AnAction action = getAction(actionId);
        if (action == null) {
            return false;
        }
        AnActionEvent event = createEvent(action, project);
        if (!update(action, event) || !event.getPresentation().isEnabled()) {
            return false;
        }
        perform(action, event);
        return true;
    }

    private String describe(AnAction action) {
        String id = getId(action);
        return id != null ? id : action.getClass().getName();
    }
}
