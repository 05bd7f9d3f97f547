// Stand-in for the IDE's EditorFactory: makes text editors and keeps the list of live ones.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorEventMulticaster;

import java.awt.Font;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

/**
 * Makes text editors (a text area over a {@link Document}) and keeps the live ones.
 */
public class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();

    private final List<Editor> editors = new CopyOnWriteArrayList<>();
    private final EditorEventMulticaster eventMulticaster = new EditorEventMulticaster();

    protected EditorFactory() {
    }

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    @NotNull
    public EditorEventMulticaster getEventMulticaster() {
        return eventMulticaster;
    }

    @NotNull
    public Editor[] getAllEditors() {
        return editors.toArray(new Editor[0]);
    }

    /** A text area showing the document; typing goes into the document. Call on the Swing thread. */
    @NotNull
    public Editor createEditor(@NotNull Document document) {
        TextEditor editor = new TextEditor(document);
        editors.add(editor);
        return editor;
    }

    /**
     * This only drops the editor from the list, whereas the IDE's release also disposes the
     * editor.
     */
    public void releaseEditor(@NotNull Editor editor) {
        editors.remove(editor);
    }

    /** A plain text area editor. */
    private static final class TextEditor implements Editor {
        private final Document document;
        private final JTextArea textArea;
        private final JScrollPane scrollPane;
        private boolean updating;

        /**
         * Unlike the IDE's editor, this is a plain JTextArea. Each keystroke copies the whole text
         * into the Document, and a Document change replaces the area's text later on the Swing
         * thread. The updating flag stops each side from echoing the change back.
         */
        TextEditor(Document document) {
            this.document = document;
            textArea = new JTextArea(document.getText());
            textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
            textArea.setTabSize(4);
            textArea.setCaretPosition(0);
            scrollPane = new JScrollPane(textArea);
            textArea.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    toDocument();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    toDocument();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    toDocument();
                }
            });
            document.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
                @Override
                public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent event) {
                    if (!updating) {
                        javax.swing.SwingUtilities.invokeLater(() -> {
                            int caret = textArea.getCaretPosition();
                            updating = true;
                            textArea.setText(document.getText());
                            updating = false;
                            textArea.setCaretPosition(Math.min(caret, textArea.getDocument().getLength()));
                        });
                    }
                }
            });
        }

        private void toDocument() {
            if (!updating) {
                updating = true;
                document.setText(textArea.getText());
                updating = false;
            }
        }

        @Override
        @NotNull
        public Document getDocument() {
            return document;
        }

        @Override
        @NotNull
        public JComponent getContentComponent() {
            return textArea;
        }

        @Override
        @NotNull
        public JComponent getComponent() {
            return scrollPane;
        }
    }
}
