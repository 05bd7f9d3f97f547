// Stand-in for the IDE's FileEditorManager: the project's open files, each shown as text in a tab.
package com.intellij.openapi.fileEditor;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * The open files of one project. Each open file is a tab of {@link #getComponent()} holding a
 * text editor; the project frame shows that component. Opening, closing and selecting are
 * published to {@link FileEditorManagerListener#FILE_EDITOR_MANAGER} on the project's message bus.
 * Test hook: {@link #getOpenFiles()} per project, and {@link #getOpenLog()} for every file opened
 * in any project, in order.
 */
public class FileEditorManager {
    private static final Map<Project, FileEditorManager> MANAGERS = new WeakHashMap<>();
    private static final List<String> OPEN_LOG = Collections.synchronizedList(new ArrayList<>());
    /** The annotator language of a file extension (as plugin.xml names the languages). */
    private static final Map<String, String> LANGUAGES = Map.of("java", "JAVA", "py", "Python", "cs", "C#");

    private final Project project;
    private final Map<VirtualFile, FileEditor> openEditors = new LinkedHashMap<>();
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    private VirtualFile selectedFile;

    protected FileEditorManager(@NotNull Project project) {
        this.project = project;
    }

    public static FileEditorManager getInstance(@NotNull Project project) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(project, FileEditorManager::new);
        }
    }

    /** Paths of every file opened in any project, in order (test hook). */
    public static List<String> getOpenLog() {
        synchronized (OPEN_LOG) {
            return new ArrayList<>(OPEN_LOG);
        }
    }

    /** The tabs of the open files; the project frame places it in its centre. */
    @NotNull
    public JComponent getComponent() {
        return tabs;
    }

    /**
     * Opens the file (or selects it if already open) and makes it the selected one. A directory or
     * unreadable file opens nothing.
     */
    @NotNull
    public FileEditor[] openFile(@NotNull VirtualFile file, boolean focusEditor) {
        FileEditor editor;
        boolean opened = false;
        synchronized (this) {
            editor = openEditors.get(file);
            if (editor == null) {
                Document document = FileDocumentManager.getInstance().getDocument(file);
                if (document == null) {
                    return new FileEditor[0];
                }
                // Always a plain text editor; registered FileEditorProvider extensions are not
                // asked, unlike the IDE.
                editor = new TextFileEditor(project, file, document);
                openEditors.put(file, editor);
                opened = true;
            }
        }
        OPEN_LOG.add(file.getPath());
        System.out.println("[ide] open file " + file.getPath());
        FileEditor shown = editor;
        if (opened) {
            onEdt(() -> tabs.addTab(file.getName(), null, shown.getComponent(), file.getPath()));
            publisher().fileOpened(this, file);
            ((TextFileEditor) shown).annotate();
        }
        select(file, shown, focusEditor);
        return new FileEditor[] {editor};
    }

    public void closeFile(@NotNull VirtualFile file) {
        FileEditor editor;
        synchronized (this) {
            editor = openEditors.remove(file);
        }
        if (editor == null) {
            return;
        }
        onEdt(() -> tabs.remove(editor.getComponent()));
        editor.dispose();
        publisher().fileClosed(this, file);
        if (file.equals(selectedFile)) {
            VirtualFile[] left = getOpenFiles();
            VirtualFile next = left.length == 0 ? null : left[left.length - 1];
            selectedFile = next;
            publisher().selectionChanged(new FileEditorManagerEvent(this, file, next));
        }
    }

    @NotNull
    public synchronized VirtualFile[] getOpenFiles() {
        return openEditors.keySet().toArray(VirtualFile.EMPTY_ARRAY);
    }

    public synchronized boolean isFileOpen(@NotNull VirtualFile file) {
        return openEditors.containsKey(file);
    }

    @NotNull
    public VirtualFile[] getSelectedFiles() {
        VirtualFile selected = selectedFile;
        return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[] {selected};
    }

    private void select(VirtualFile file, FileEditor editor, boolean focusEditor) {
        VirtualFile old = selectedFile;
        selectedFile = file;
        onEdt(() -> {
            int index = tabs.indexOfComponent(editor.getComponent());
            if (index >= 0) {
                tabs.setSelectedIndex(index);
            }
            JComponent focus = editor.getPreferredFocusedComponent();
            if (focusEditor && focus != null) {
                focus.requestFocusInWindow();
            }
        });
        if (!file.equals(old)) {
            publisher().selectionChanged(new FileEditorManagerEvent(this, old, file));
        }
    }

    /**
     * Runs the annotators plugin.xml registers for the file's language over the file's current text,
     * as the editor's highlighting does, and returns their annotations (also recorded by
     * {@link AnnotationHolder}).
     */
    static List<Annotation> runAnnotators(Project project, VirtualFile file) {
        List<Annotation> annotations = new ArrayList<>();
        // The language comes from the file extension through this fixed table, not from the IDE's
        // file types; other extensions get no annotations.
        String language = LANGUAGES.get(String.valueOf(file.getExtension()).toLowerCase());
        PsiFile psiFile = language == null ? null : PsiManager.getInstance(project).findFile(file);
        if (psiFile == null) {
            return annotations;
        }
        for (Map<String, String> attributes : PluginManagerCore.getLoadedPlugin().getExtensions("com.intellij.annotator")) {
            if (language.equals(attributes.get("language"))) {
                try {
                    annotations.addAll(AnnotationHolder.annotate((Annotator) ExtensionPointName.instantiate(ExtensionPointName.classNameOf(attributes)), psiFile));
                } catch (RuntimeException | LinkageError e) {
                    System.out.println("[ide] annotator " + ExtensionPointName.classNameOf(attributes) + " failed: " + e);
                }
            }
        }
        return annotations;
    }

    private FileEditorManagerListener publisher() {
        return project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    }

    static void onEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
