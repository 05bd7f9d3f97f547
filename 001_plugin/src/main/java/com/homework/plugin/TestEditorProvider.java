/*
 * Tells the platform which files open in the plugin's own editor, creates that editor for them and
 * hides the default text editor. Validation, compilation and style-check result files and the two
 * info files must match a name exactly. Condition files match by substring and are accepted unless
 * the user property that disables HTML is true.
 */
package com.homework.plugin;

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

import static com.homework.plugin.Configuration.getLogMessages;
import static com.homework.plugin.Configuration.getProperties;

public class TestEditorProvider implements FileEditorProvider, DumbAware {
    private static final Logger logger = LoggerFactory.getLogger(TestEditorProvider.class);

    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        String fileName = virtualFile.getName();
        if (fileName.equals(getProperties().getString("homework.plugin.result.type.validation"))
                || fileName.equals(getProperties().getString("homework.plugin.result.type.compilation"))
                || fileName.equals(getProperties().getString("homework.plugin.result.type.style_check"))
                || fileName.equals("Quest.info") || fileName.equals("Internship.info")) {
            return true;
        }
        if (fileName.contains(getProperties().getString("homework.plugin.result.type.condition"))) {
            boolean isHtmlDisabled = false;
            try {
                // Boolean.valueOf yields true only for the text true in any case. A missing
                // property or any other text gives false, and a failure is logged and also leaves
                // false, so the condition file still opens here.
                isHtmlDisabled = Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(getProperties().getString("homework.plugin.html.disable"), project));
            } catch (Exception e) {
                logger.error(getLogMessages().getString("log.property.get.html.error"), e.getMessage());
            }
            return !isHtmlDisabled;
        }
        return false;
    }

    @NotNull
    @Override
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        // Each editor creation is logged with the file it is for.
        logger.debug(getLogMessages().getString("log.editor.invocation.create.error")  + virtualFile);
        return new TestEditor(project, virtualFile);
    }

    @Override
    public void disposeEditor(@NotNull FileEditor fileEditor) {

    }

    @NotNull
    @Override
    public FileEditorState readState(@NotNull Element element, @NotNull Project project, @NotNull VirtualFile virtualFile) {
        // Matches TestEditor, which keeps no state: the shared empty state is read back and
        // nothing is written.
        return FileEditorState.INSTANCE;
    }

    @Override
    public void writeState(@NotNull FileEditorState fileEditorState, @NotNull Project project, @NotNull Element element) {

    }

    @NotNull
    @Override
    public String getEditorTypeId() {
        return "HomeWorkEditorType_Id";
    }

    @NotNull
    @Override
    public FileEditorPolicy getPolicy() {
        // Only this editor is shown for accepted files; the default editor tab is hidden.
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }
}
