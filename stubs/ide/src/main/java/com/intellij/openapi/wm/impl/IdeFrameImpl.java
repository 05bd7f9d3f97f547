// Stand-in for the IDE's project frame: one JFrame per open project with north panel, menu, tool windows and editor area.
package com.intellij.openapi.wm.impl;

import com.intellij.ide.ui.UISettings;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.wm.IdeRootPaneNorthExtension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Layout: the north panel extensions on top; left- and right-anchored tool windows at the sides
 * (with a button strip to show or hide each); in the centre the editor area, which shows
 * {@code FileEditorManager.getInstance(project).getComponent()}.
 * <p>
 * {@link #getFrame(Project)} gives the frame of an open project (null when it has none).
 */
public class IdeFrameImpl extends JFrame {
    private static final Map<Project, IdeFrameImpl> FRAMES = new LinkedHashMap<>();

    private final Project project;
    private final JPanel northPanel = new JPanel();
    private final JPanel leftPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final JToolBar leftStrip = new JToolBar(SwingConstants.VERTICAL);
    private final JToolBar rightStrip = new JToolBar(SwingConstants.VERTICAL);
    private final JPanel editorArea = new JPanel(new BorderLayout());
    private final JSplitPane centre = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorArea, null);
    private final Map<JMenu, ActionGroup> topMenus = new LinkedHashMap<>();
    /** Runs the top menu groups' update() every second, which shows or hides them. */
    private final Timer menuUpdater = new Timer(1000, e -> updateTopMenus());

    public IdeFrameImpl(Project project) {
        super(project.getName() + " - " + ApplicationNamesInfo.getInstance().getProductName());
        this.project = project;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (ProjectManagerEx.getInstanceEx().closeAndDispose(project)) {
                    Main.projectFrameClosed();
                }
            }
        });

        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
        for (IdeRootPaneNorthExtension extension
                : ExtensionPointName.<IdeRootPaneNorthExtension>create("com.intellij.ideRootPaneNorthExtension").getExtensionList()) {
            JComponent component = extension.createComponent(project, false);
            if (component != null) {
                component.setAlignmentX(Component.LEFT_ALIGNMENT);
                northPanel.add(component);
            }
        }

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
        leftStrip.setFloatable(false);
        rightStrip.setFloatable(false);
        JPanel west = new JPanel(new BorderLayout());
        west.add(leftStrip, BorderLayout.WEST);
        west.add(leftPanel, BorderLayout.CENTER);
        JPanel east = new JPanel(new BorderLayout());
        east.add(rightPanel, BorderLayout.CENTER);
        east.add(rightStrip, BorderLayout.EAST);

        editorArea.add(FileEditorManager.getInstance(project).getComponent(), BorderLayout.CENTER);
        centre.setResizeWeight(0.7);

        JPanel content = new JPanel(new BorderLayout());
        content.add(northPanel, BorderLayout.NORTH);
        content.add(west, BorderLayout.WEST);
        content.add(east, BorderLayout.EAST);
        content.add(centre, BorderLayout.CENTER);
        setContentPane(content);
        setJMenuBar(createMenuBar());
        applyUISettings();

        ToolWindowManagerImpl toolWindowManager = ToolWindowManagerImpl.getInstance(project);
        for (ToolWindowImpl toolWindow : toolWindowManager.getToolWindows()) {
            JButton button = new JButton(toolWindow.getId());
            button.addActionListener(e -> {
                if (toolWindow.isVisible()) {
                    toolWindow.hide();
                } else {
                    toolWindow.show();
                }
            });
            ("right".equals(toolWindow.getAnchor()) ? rightStrip : leftStrip).add(button);
        }
        toolWindowManager.setLayoutListener(this::layoutToolWindows);
        layoutToolWindows();

        updateTopMenus();
        menuUpdater.start();
        setSize(1280, 800);
        setLocationByPlatform(true);
        synchronized (FRAMES) {
            FRAMES.put(project, this);
        }
    }

    /** The frame of an open project, or null. */
    public static IdeFrameImpl getFrame(Project project) {
        synchronized (FRAMES) {
            return FRAMES.get(project);
        }
    }

    /**
     * Shows the visible tool windows at their sides. Panels that stay visible are left in place:
     * removing one drops its pending resize events, which the tool window's content may wait for.
     */
    void layoutToolWindows() {
        int[] count = new int[2];
        for (ToolWindowImpl toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) {
            // An anchor other than "right", "bottom" included, goes on the left side in this stub,
            // as does its strip button, while the IDE docks bottom tool windows below the editor
            // area.
            boolean right = "right".equals(toolWindow.getAnchor());
            JPanel side = right ? rightPanel : leftPanel;
            JComponent decorator = toolWindow.getDecorator();
            if (!toolWindow.isVisible()) {
                side.remove(decorator);
            } else {
                int index = count[right ? 1 : 0]++;
                if (decorator.getParent() != side) {
                    side.add(decorator, index);
                }
            }
        }
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    /** The main menu follows UISettings' showMainMenu. */
    public void applyUISettings() {
        if (getJMenuBar() != null) {
            getJMenuBar().setVisible(UISettings.getInstance().getShowMainMenu());
        }
    }

    /** Applies UISettings to every open frame. */
    public static void applyUISettingsToAll() {
        synchronized (FRAMES) {
            for (IdeFrameImpl frame : FRAMES.values()) {
                frame.onEdt(frame::applyUISettings);
            }
        }
    }

    /** Closes the window without asking the project manager (it calls this on close). */
    public void disposeFrame() {
        synchronized (FRAMES) {
            FRAMES.remove(project);
        }
        onEdt(() -> {
            menuUpdater.stop();
            dispose();
        });
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        // The File menu here holds only Close Project and Exit, while the IDE builds its File menu
        // from an action group, like its other main menu entries.
        JMenu file = new JMenu("File");
        JMenuItem close = new JMenuItem("Close Project");
        close.addActionListener(e -> {
            if (ProjectManagerEx.getInstanceEx().closeAndDispose(project)) {
                Main.projectFrameClosed();
            }
        });
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> Main.exitApplication());
        file.add(close);
        file.add(exit);
        menuBar.add(file);
        ActionManager actionManager = ActionManager.getInstance();
        for (String id : actionManager.getMainMenuGroupIds()) {
            AnAction group = actionManager.getAction(id);
            if (group instanceof ActionGroup) {
                JMenu menu = createMenu((ActionGroup) group);
                topMenus.put(menu, (ActionGroup) group);
                menuBar.add(menu);
            }
        }
        return menuBar;
    }

    /**
     * A menu for the group; its items are made again from the group's children, after their
     * update(), every time the menu opens.
     */
    private JMenu createMenu(ActionGroup group) {
        JMenu menu = new JMenu(text(group, group.getTemplatePresentation().getText()));
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                fillMenu(menu, group);
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    private void updateTopMenus() {
        ActionManager actionManager = ActionManager.getInstance();
        for (Map.Entry<JMenu, ActionGroup> entry : topMenus.entrySet()) {
            AnActionEvent event = actionManager.createEvent(entry.getValue(), project);
            entry.getKey().setVisible(actionManager.update(entry.getValue(), event));
            entry.getKey().setText(text(entry.getValue(), event.getPresentation().getText()));
        }
    }

    private void fillMenu(JMenu menu, ActionGroup group) {
        ActionManager actionManager = ActionManager.getInstance();
        menu.removeAll();
        AnActionEvent groupEvent = actionManager.createEvent(group, project);
        for (AnAction child : group.getChildren(groupEvent)) {
            if (child instanceof Separator) {
                menu.addSeparator();
                continue;
            }
            AnActionEvent event = actionManager.createEvent(child, project);
            if (!actionManager.update(child, event)) {
                continue;
            }
            String text = text(child, event.getPresentation().getText());
            JMenuItem item;
            if (child instanceof ActionGroup) {
                JMenu subMenu = createMenu((ActionGroup) child);
                subMenu.setText(text);
                item = subMenu;
            } else if (child instanceof ToggleAction) {
                item = new JCheckBoxMenuItem(text, event.getPresentation().isSelected());
                item.addActionListener(e -> actionManager.perform(child, actionManager.createEvent(child, project)));
            } else {
                item = new JMenuItem(text);
                item.addActionListener(e -> actionManager.perform(child, actionManager.createEvent(child, project)));
            }
            item.setIcon(event.getPresentation().getIcon());
            item.setEnabled(event.getPresentation().isEnabled());
            menu.add(item);
        }
    }

    private static String text(AnAction action, String text) {
        if (text != null && !text.isEmpty()) {
            return text;
        }
        String id = ActionManager.getInstance().getId(action);
        return id != null ? id.substring(id.lastIndexOf('.') + 1) : action.getClass().getSimpleName();
    }

    private void onEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            ApplicationManager.getApplication().invokeLater(runnable);
        }
    }
}
