// Stand-in for the IDE's text file editor: a plain text area over a file's Document.
package com.intellij.openapi.fileEditor;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows and edits a file's text; edits go into the file's document and are written on save.
 * The annotators' findings are marked in the text, with their tooltips; they are checked again
 * after a pause in typing. Alt+Enter, or the right-click menu, on a mark lists its quick fixes.
 */
public class TextFileEditor implements FileEditor {
    private static final Highlighter.HighlightPainter ERROR_MARK = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 0, 0, 90));
    private static final Highlighter.HighlightPainter OTHER_MARK = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 200, 0, 90));

    private final Project project;
    private final VirtualFile file;
    private final Editor editor;
    private final JTextComponent text;
    private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();
    /** The marks of the last check, each with its annotation. */
    private final Map<Highlighter.Highlight, Annotation> marks = new LinkedHashMap<>();
    private final Timer recheck = new Timer(500, event -> annotate());

    public TextFileEditor(@NotNull Project project, @NotNull VirtualFile file, @NotNull Document document) {
        this.project = project;
        this.file = file;
        this.editor = EditorFactory.getInstance().createEditor(document);
        text = (JTextComponent) editor.getContentComponent();
        text.setEnabled(true);
        text.setEditable(file.isWritable());
        recheck.setRepeats(false);
        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                recheck.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                recheck.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        text.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                List<Annotation> here = marksAt(text.viewToModel2D(e.getPoint()));
                text.putClientProperty(JComponent.TOOL_TIP_TEXT_KEY, here.isEmpty() ? null : here.get(0).getTooltip());
            }
        });
        // registered after the listener above, so the tooltip manager reads the text set for the same move
        ToolTipManager.sharedInstance().registerComponent(text);
        text.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // the popup trigger is the press on some systems, the release on others
                mouseReleased(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showFixes(text.viewToModel2D(e.getPoint()), e.getPoint());
                }
            }
        });
        text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK), "showFixes");
        text.getActionMap().put("showFixes", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Rectangle2D caret = text.modelToView2D(text.getCaretPosition());
                    showFixes(text.getCaretPosition(), new Point((int) caret.getX(), (int) caret.getMaxY()));
                } catch (BadLocationException ignored) {
                    // the caret is always in the text
                }
            }
        });
    }

    /**
     * Runs the annotators over the document's text and marks what they found in place of the
     * marks of the previous run.
     */
    void annotate() {
        List<Annotation> annotations = FileEditorManager.runAnnotators(project, file);
        FileEditorManager.onEdt(() -> {
            marks.keySet().forEach(text.getHighlighter()::removeHighlight);
            marks.clear();
            for (Annotation annotation : annotations) {
                try {
                    marks.put((Highlighter.Highlight) text.getHighlighter().addHighlight(annotation.getStartOffset(), annotation.getEndOffset(),
                            annotation.getSeverity() == HighlightSeverity.ERROR ? ERROR_MARK : OTHER_MARK), annotation);
                } catch (BadLocationException ignored) {
                    // the text changed since the run: the next run marks it
                }
            }
        });
    }

    private List<Annotation> marksAt(int offset) {
        List<Annotation> found = new ArrayList<>();
        marks.forEach((mark, annotation) -> {
            if (mark.getStartOffset() <= offset && offset <= mark.getEndOffset()) {
                found.add(annotation);
            }
        });
        return found;
    }

    /**
     * Lists the fixes of the marks at the offset in a menu at the point; the one chosen is applied
     * in a write command. Marks waiting to be checked again are checked first.
     */
    private void showFixes(int offset, Point point) {
        if (recheck.isRunning()) {
            recheck.stop();
            annotate();
        }
        JPopupMenu menu = new JPopupMenu();
        for (Annotation annotation : marksAt(offset)) {
            for (Annotation.Fix fix : annotation.getFixes()) {
                JMenuItem item = menu.add(fix.fix().getFamilyName());
                item.addActionListener(e -> WriteCommandAction.runWriteCommandAction(project, () -> fix.fix().applyFix(project, fix.descriptor())));
            }
        }
        if (menu.getComponentCount() > 0) {
            menu.show(text, point.x, point.y);
        }
    }

    @Override
    @NotNull
    public VirtualFile getFile() {
        return file;
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return editor.getComponent();
    }

    @Override
    @Nullable
    public JComponent getPreferredFocusedComponent() {
        return editor.getContentComponent();
    }

    @Override
    @NotNull
    public String getName() {
        return "Text";
    }

    /**
     * The state is ignored here; the IDE's text editor restores the caret and scroll position from
     * it.
     */
    @Override
    public void setState(@NotNull FileEditorState state) {
    }

    @Override
    public boolean isModified() {
        return FileDocumentManager.getInstance().isDocumentUnsaved(editor.getDocument());
    }

    @Override
    public boolean isValid() {
        return file.isValid();
    }

    /**
     * Listeners are dropped here, so no "modified" or "valid" change is ever reported, unlike the
     * IDE's editors.
     */
    @Override
    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
    }

    @Override
    @Nullable
    public FileEditorLocation getCurrentLocation() {
        return null;
    }

    @Override
    public void dispose() {
        recheck.stop();
        EditorFactory.getInstance().releaseEditor(editor);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(@NotNull Key<T> key) {
        return (T) userData.get(key);
    }

    @Override
    public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }
}
