package com.homework.plugin.vf;

import com.homework.plugin.analytics.LogstashEventListener;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the user's files in step with their copies in the diff: an edit made to a copy (e.g. a
 * line taken over from the correct solution) is written to the user's own file, and the number of
 * lines it brings in is counted for analytics.
 */
class HWDocumentListener implements DocumentListener {
    /**
     * May be null; edits are then still synced but not counted.
     */
    private final LogstashEventListener logstashEventListener;
    /**
     * Copy in the HWDummyFileSystem to the user's original file.
     */
    private final Map<VirtualFile, VirtualFile> bindings = new HashMap<>();

    HWDocumentListener(LogstashEventListener logstashEventListener) {
        this.logstashEventListener = logstashEventListener;
    }

    /**
     * A copy maps to one original; binding the same copy again replaces the earlier original.
     */
    void addBinding(VirtualFile copy, VirtualFile original) {
        bindings.put(copy, original);
    }

    void clear() {
        bindings.clear();
    }

    @Override
    public void documentChanged(@NotNull DocumentEvent event) {
        // Registered on the global multicaster, so it sees every document; only bound copies pass
        // the check below.
        FileDocumentManager manager = FileDocumentManager.getInstance();
        VirtualFile copy = manager.getFile(event.getDocument());
        if (copy == null || !bindings.containsKey(copy)) {
            return;
        }
        Document originalDocument = manager.getDocument(bindings.get(copy));
        if (originalDocument == null) {
            return;
        }
        String newText = event.getDocument().getText();
        // The whole text is replaced, not just the fragment. The original is not a key in
        // bindings, so its own change event stops at the check above.
        if (!newText.equals(originalDocument.getText())) {
            originalDocument.setText(newText);
        }

        // A fragment of n line breaks brings in n lines; a fragment without one, a single line.
        String newFragment = event.getNewFragment().toString();
        // A pure deletion brings an empty fragment and is not counted.
        if (logstashEventListener != null && !newFragment.isEmpty()) {
            // Example: "a\nb\n" splits into three parts, giving 2; "ab" gives one part, so 0,
            // raised to 1.
            int lines = newFragment.split("\n", -1).length - 1;
            logstashEventListener.addSolutionCopiedLines(Math.max(lines, 1));
        }
    }
}
