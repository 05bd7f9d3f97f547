// Stand-in for the IDE's FileDocumentManager: one Document per file, loaded from and saved to the file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one {@link Document} per file. A document without unsaved changes is reloaded when its
 * file changed since it was read; saving writes the text back in the file's charset.
 */
public class FileDocumentManager {
    private static final Logger LOG = Logger.getLogger(FileDocumentManager.class.getName());
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();

    private final Map<VirtualFile, Entry> entries = new ConcurrentHashMap<>();

    protected FileDocumentManager() {
    }

    public static FileDocumentManager getInstance() {
        return INSTANCE;
    }

    /** The file's document, or null for a directory or a file that cannot be read. */
    @Nullable
    public synchronized Document getDocument(@NotNull VirtualFile file) {
        if (file.isDirectory() || !file.isValid()) {
            return null;
        }
        Entry entry = entries.get(file);
        try {
            if (entry == null) {
                entry = new Entry(file, new Document(readText(file)));
                entries.put(file, entry);
            } else if (!isDocumentUnsaved(entry.document) && file.getTimeStamp() != entry.fileTimeStamp) {
                entry.document.setText(readText(file));
                entry.savedStamp = entry.document.getModificationStamp();
                entry.fileTimeStamp = file.getTimeStamp();
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot read " + file.getPath(), e);
            return null;
        }
        return entry.document;
    }

    /** The file's document if one was made for it (reloaded as in {@link #getDocument}), else null. */
    @Nullable
    public Document getCachedDocument(@NotNull VirtualFile file) {
        return entries.containsKey(file) ? getDocument(file) : null;
    }

    @Nullable
    public VirtualFile getFile(@NotNull Document document) {
        for (Entry entry : entries.values()) {
            if (entry.document == document) {
                return entry.file;
            }
        }
        return null;
    }

    public boolean isDocumentUnsaved(@NotNull Document document) {
        for (Entry entry : entries.values()) {
            if (entry.document == document) {
                return entry.savedStamp != document.getModificationStamp();
            }
        }
        return false;
    }

    public synchronized void saveDocument(@NotNull Document document) {
        for (Entry entry : entries.values()) {
            if (entry.document == document) {
                save(entry);
            }
        }
    }

    public synchronized void saveAllDocuments() {
        for (Entry entry : entries.values()) {
            save(entry);
        }
    }

    private void save(Entry entry) {
        if (entry.savedStamp == entry.document.getModificationStamp() || !entry.file.isValid()) {
            return;
        }
        try {
            // Writes '\n' line ends, so a CRLF file comes back with LF; the IDE keeps the file's
            // separator.
            entry.file.setBinaryContent(entry.document.getText().getBytes(entry.file.getCharset()));
            entry.savedStamp = entry.document.getModificationStamp();
            entry.fileTimeStamp = entry.file.getTimeStamp();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot save " + entry.file.getPath(), e);
        }
    }

    /**
     * Only CRLF becomes '\n'; a lone '\r' stays, whereas the IDE converts it too.
     */
    private static String readText(VirtualFile file) throws IOException {
        // line separators are kept as '\n' in documents
        return new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n");
    }

    private static final class Entry {
        final VirtualFile file;
        final Document document;
        long savedStamp;
        long fileTimeStamp;

        Entry(VirtualFile file, Document document) {
            this.file = file;
            this.document = document;
            this.savedStamp = document.getModificationStamp();
            this.fileTimeStamp = file.getTimeStamp();
        }
    }
}
