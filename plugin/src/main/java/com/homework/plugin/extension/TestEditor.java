/*
 * Acts as an editor for the plugin's result and info files, showing a Swing panel chosen from the
 * file name instead of text. The constructor picks a validation, compilation, style-check,
 * condition or info panel and gives it the project's shared key and mouse adapters, so using the
 * panel counts as activity. It wraps every panel except the condition panel in a scroll pane. The
 * rest of the editor interface holds no state: it always reports modified and valid and keeps no
 * user data, and dispose releases only the browser wrapper that the condition and info panels
 * share.
 */
package com.homework.plugin.extension;

import com.homework.plugin.Configuration;
import com.homework.plugin.JBCefBrowserWrapper;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.panel.CompilationPanel;
import com.homework.plugin.panel.BrowserConditionPanel;
import com.homework.plugin.panel.InfoPanel;
import com.homework.plugin.panel.StyleCheckPanel;
import com.homework.plugin.panel.ValidationPanel;
import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TestEditor implements FileEditor {

    /**
     * Either the condition panel itself or a scroll pane around the chosen panel; stays null when
     * the project has no PluginProjectService.
     */
    private JComponent mainPanel;

    private final Project project;

    private final VirtualFile virtualFile;

    /**
     * Created with each editor and disposed with it; handed to the condition and info panels.
     */
    private final JBCefBrowserWrapper browserWrapper = new JBCefBrowserWrapper();

    public TestEditor(Project project, VirtualFile virtualFile) {
        this.project = project;
        this.virtualFile = virtualFile;

        PluginProjectService projectComponent = (PluginProjectService) project.getService(PluginProjectService.class);
        // Without the project service the constructor returns early and the editor has no
        // component.
        if (projectComponent == null) {
            return;
        }

        KeyAdapter keyAdapter = projectComponent.getKeyAdapter();
        MouseAdapter mouseAdapter = projectComponent.getMouseAdapter();
        String vFileName = virtualFile.getName();

        // The rules are checked in order and the first configured marker found in the name wins,
        // so a name containing two markers gets the earlier panel; the info rule needs an exact
        // file name.
        if (vFileName.contains(Configuration.getProperties().getString("homework.plugin.result.type.validation"))) {
            mainPanel = new ValidationPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.contains(Configuration.getProperties().getString("homework.plugin.result.type.compilation"))) {
            mainPanel = new CompilationPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.contains(Configuration.getProperties().getString("homework.plugin.result.type.style_check"))) {
            mainPanel = new StyleCheckPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.contains(Configuration.getProperties().getString("homework.plugin.result.type.condition"))) {
            // Only a name that also contains the condition file-type marker updates the task key;
            // other condition files reuse whatever key was last set.
            if (vFileName.contains(Configuration.getProperties().getString("homework.plugin.condition.file.type"))) {
                // The task key is stored in a static field shared by every BrowserConditionPanel, so the
                // last condition file opened sets it for all of them.
                BrowserConditionPanel.taskKey = PluginUtil.getCurrentTask(virtualFile);
            }

            // The condition panel is not wrapped in a scroll pane and returns early, so it skips
            // the scroll reset below.
            mainPanel = new BrowserConditionPanel(keyAdapter, mouseAdapter, browserWrapper);
            mainPanel.addKeyListener(keyAdapter);
            mainPanel.addMouseListener(mouseAdapter);

            mainPanel.setVisible(true);
            mainPanel.setPreferredSize(new Dimension(800, 800));

            return;
        } else if (vFileName.equals("Quest.info") || vFileName.equals("Internship.info")) {
            mainPanel = new InfoPanel(keyAdapter, mouseAdapter,  virtualFile, project, browserWrapper);
        }

        mainPanel.addKeyListener(keyAdapter);
        mainPanel.addMouseListener(mouseAdapter);

        mainPanel.setVisible(true);
        // From here mainPanel refers to the wrapper, so the preferred size is set on the scroll
        // pane rather than on the inner panel.
        mainPanel = new JBScrollPane(mainPanel);
        mainPanel.setPreferredSize(new Dimension(800, 800));

        // Deferred to the Swing event thread so the view opens scrolled to the top; the cast holds
        // because only the path that wraps the panel reaches this point.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ((JBScrollPane) mainPanel).getVerticalScrollBar().setValue(0);
            }
        });
    }

    @NotNull
    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return mainPanel;
    }

    @NotNull
    @Override
    public String getName() {
        return "TestEditor";
    }

    @NotNull
    @Override
    public FileEditorState getState(@NotNull FileEditorStateLevel fileEditorStateLevel) {
        return FileEditorState.INSTANCE;
    }

    @Override
    public void setState(@NotNull FileEditorState fileEditorState) {
        // doesn't do anything
    }

    @Override
    public boolean isModified() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void selectNotify() {
        // doesn't do anything
    }

    @Override
    public void deselectNotify() {
        // doesn't do anything
    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
        // doesn't do anything
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
        // doesn't do anything
    }

    @Nullable
    @Override
    public BackgroundEditorHighlighter getBackgroundHighlighter() {
        return null;
    }

    @Nullable
    @Override
    public FileEditorLocation getCurrentLocation() {
        return null;
    }

    @Nullable
    @Override
    public StructureViewBuilder getStructureViewBuilder() {
        return null;
    }

    /**
     * Releases only the browser wrapper; the panels and the shared adapters are not touched here.
     */
    @Override
    public void dispose() {
        browserWrapper.dispose();
    }

    @Nullable
    @Override
    public <T> T getUserData(@NotNull Key<T> key) {
        // User data is neither stored nor returned, so every key reads as null.
        return null;
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T t) {
        // doesn't do anything
    }

    @NotNull
    public VirtualFile getFile() {
        return virtualFile;
    }

}
