/*
 * Builds the Swing view shown instead of a text editor for plugin result and info files. The file
 * name picks a validation, compilation, style-check, condition or info panel, which is wrapped in
 * a scroll pane and handed back as the editor component. The panel gets the project component's
 * shared key and mouse adapters, so input inside it counts as user activity. Editor state,
 * listeners, user data and highlighting are stubs that keep nothing.
 */
package com.homework.plugin;

import com.homework.plugin.panel.CompilationPanel;
import com.homework.plugin.panel.ConditionPanel;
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

import static com.homework.plugin.Configuration.getProperties;

class TestEditor implements FileEditor {
    private JComponent mainPanel;

    /**
     * Name tests run in order and the first match wins. They use substring matching against
     * configured names, so a name holding both the validation and compilation markers gets a
     * ValidationPanel; only the two info names need an exact match.
     */
    TestEditor(final Project project, final VirtualFile virtualFile) {
        PluginTasksProjectComponent projectComponent = project.getComponent(PluginTasksProjectComponent.class);
        // Without the project component there are no shared adapters to hand to a panel, so
        // construction stops here.
        if (projectComponent == null) {
            return;
        }
        KeyAdapter keyAdapter = projectComponent.getKeyAdapter();
        MouseAdapter mouseAdapter = projectComponent.getMouseAdapter();
        String vFileName = virtualFile.getName();
        if (vFileName.contains(getProperties().getString("homework.plugin.result.type.validation"))) {
            mainPanel = new ValidationPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.contains(getProperties().getString("homework.plugin.result.type.compilation"))) {
            mainPanel = new CompilationPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.contains(getProperties().getString("homework.plugin.result.type.style_check"))) {
            mainPanel = new StyleCheckPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.contains(getProperties().getString("homework.plugin.result.type.condition"))) {
            if (vFileName.contains(getProperties().getString("homework.plugin.condition.file.type"))) {
                // The task key goes into a static field before the panel is built, so every
                // ConditionPanel shares it; it is only refreshed when the name also carries the
                // condition file type marker.
                ConditionPanel.taskKey = PluginUtil.getCurrentTask(virtualFile);
            }
            mainPanel = new ConditionPanel(keyAdapter, mouseAdapter);
        } else if (vFileName.equals("Quest.info") || vFileName.equals("Internship.info")) {
            mainPanel = new InfoPanel(keyAdapter, mouseAdapter, virtualFile, project);
        }
        // Listeners go on the inner panel before it is wrapped, so events inside it reach the
        // adapters that set the project component's activity flag.
        mainPanel.addKeyListener(keyAdapter);
        mainPanel.addMouseListener(mouseAdapter);
        mainPanel.setVisible(true);
        // From here the field holds the scroll pane, not the panel; getComponent returns it and
        // the later cast depends on it.
        mainPanel = new JBScrollPane(mainPanel);
        mainPanel.setPreferredSize(new Dimension(800, 800));
        // Queued on the event thread so the reset to the top runs after the new content has been
        // added and laid out.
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
        // No view state is kept: the shared empty state is returned, and setState ignores what it
        // gets.
        return FileEditorState.INSTANCE;
    }

    @Override
    public void setState(@NotNull FileEditorState fileEditorState) {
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

    }

    @Override
    public void deselectNotify() {

    }

    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener propertyChangeListener) {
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

    @Override
    public void dispose() {

    }

    @Nullable
    @Override
    public <T> T getUserData(@NotNull Key<T> key) {
        // User data is not stored, so every key reads as null and putUserData drops its value.
        return null;
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T t) {

    }
}
