/*
 * Decides which files open in the plugin's own editor and creates that editor for them. `accept`
 * matches the file name against three result names read from configuration and two fixed info
 * names. A file whose name contains the configured condition marker is accepted unless a
 * per-project property turns HTML off. No editor state is saved: `readState` returns the shared
 * empty state and `writeState` does nothing. The hiding policy means accepted files open only in
 * this editor.
 */
package com.homework.plugin.extension;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestEditorProvider implements FileEditorProvider, DumbAware {

    private static final Logger logger = LoggerFactory.getLogger(TestEditorProvider.class);
    private static TestEditor currentHtmlTestEditor;

    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        String fileName = virtualFile.getName();
        if (fileName.equals(Configuration.getProperties().getString("homework.plugin.result.type.validation")) ||
                fileName.equals(Configuration.getProperties().getString("homework.plugin.result.type.compilation")) ||
                fileName.equals(Configuration.getProperties().getString("homework.plugin.result.type.style_check")) ||
                fileName.equals("Quest.info") ||
                fileName.equals("Internship.info")) {
            return true;
        } else if (fileName.contains(Configuration.getProperties().getString("homework.plugin.result.type.condition"))) {
            // Starts as false, so if reading the property throws, the file is still accepted.
            boolean isHtmlDisabled = false;
            try {
                // `Boolean.valueOf` yields true only for the text "true" in any case, so a missing
                // or other value leaves HTML enabled.
                isHtmlDisabled = Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.html.disable"), project));
            } catch (Exception e) {
                // The failure is only logged and the enabled default is kept.
                logger.error(Configuration.getLogMessages().getString("log.property.get.html.error"), e.getMessage());
            }
            return !isHtmlDisabled;
        }

        // Names that match neither rule fall through to the platform's normal editors.
        return false;
    }

    @NotNull
    @Override
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        // Each call builds a separate editor, so one file opened in two places gets two editors.
        return new TestEditor(project, virtualFile);
    }

    @Override
    public void disposeEditor(@NotNull FileEditor fileEditor) {
        // Cleanup is left entirely to the editor's own `dispose`.
        fileEditor.dispose();
    }

    @NotNull
    @Override
    public FileEditorState readState(@NotNull Element element, @NotNull Project project, @NotNull VirtualFile virtualFile) {
        return FileEditorState.INSTANCE;
    }

    @Override
    public void writeState(@NotNull FileEditorState fileEditorState, @NotNull Project project, @NotNull Element element) {

    }

    @NotNull
    @Override
    public String getEditorTypeId() {
        // Identifies editors from this provider to the platform, so it should stay the same across
        // runs.
        return "HomeWorkEditorType_Id";
    }

    @NotNull
    @Override
    public FileEditorPolicy getPolicy() {
        // For accepted files the platform's default text editor is not shown next to this one.
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }
}
