/*
 * Builds an in-memory file tree of two parts under one shared root. The "Right solution" part is
 * decoded from a task template, and the "User solution" part is copied from the user's real files.
 * getInstance hands out one shared instance, and each call after the first empties that root.
 * userVirtualFileToHWVirtualFile registers a fresh document listener before copying, because every
 * copied user file is bound to its original through that listener. Creation, deletion and renaming
 * fire the platform's file-system events around each change.
 */
package com.homework.plugin.vf;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.analytics.LogstashEventListener;
import com.homework.plugin.dto.task.common.TaskFileInfo;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.dummy.DummyFileSystem;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory file system holding copies of the right solution and the user solution.
 * Copied user files are bound to their originals through the diff change listener.
 */
public class HWDummyFileSystem extends DummyFileSystem {
    private static final Logger logger = LoggerFactory.getLogger(PluginUtil.class);
    /**
     * Parent of both solution trees; set by createRoot, and each later call of getInstance empties
     * it rather than replacing it.
     */
    private HWVirtualFileDirectoryImpl root;
    /**
     * Shared by all callers and replaced by createDiffChangeListener; copyRecursively adds a
     * binding to it for each file it copies.
     */
    private static HWDocumentListener diffChangeListener;
    private static HWDummyFileSystem instance;
    private static LogstashEventListener logstashEventListener;

    /**
     * Private so that instances come only from getInstance.
     */
    private HWDummyFileSystem() {
    }

    /**
     * The first call creates the instance and a root with an empty name. Later calls keep that
     * root but delete its children, so trees built earlier disappear. A failed cleanup is logged
     * and the instance is still returned.
     */
    public static HWDummyFileSystem getInstance(LogstashEventListener logstashEventListener) {
        HWDummyFileSystem.logstashEventListener = logstashEventListener;
        if (instance == null) {
            instance = new HWDummyFileSystem();
            instance.createRoot("");
        } else {
            try {
                instance.cleanUpRoot();
            } catch (IOException e) {
                logger.error("Error while cleaning up root : ", e);
            }
        }

        return instance;
    }

    private void cleanUpRoot() throws IOException {
        // Only direct children are deleted, each through deleteFile so deletion events fire;
        // deeper entries go with their parent directory.
        VirtualFile[] children = root.getChildren();
        for (int i = 0; i < children.length; i++) {
            deleteFile(this, children[i]);
        }
    }

    public VirtualFile createRoot(String rootName) {
        // Replaces any earlier root object and announces it with a null requester.
        root = new HWVirtualFileDirectoryImpl(this, null, rootName);
        fireFileCreated(null, root);
        return root;
    }

    @Override
    @Nullable
    public VirtualFile findById(int id) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public String getProtocol() {
        return "HWdummy";
    }

    /**
     * Lookup by path is not supported: this always returns null, and so does
     * refreshAndFindFileByPath.
     */
    @Override
    public VirtualFile findFileByPath(@NotNull String path) {
        return null;
    }

    @NotNull
    @Override
    public String extractPresentableUrl(@NotNull String url) {
        return url;
    }

    @Override
    public void refresh(boolean asynchronous) {
        // nothing to refresh, the files are in memory only
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
        return findFileByPath(path);
    }

    @Override
    public void deleteFile(Object requester, @NotNull VirtualFile virtualFile) throws IOException {
        // The before-deletion event goes out before the parent check. Deleting the root, which has
        // no parent, therefore announces the deletion and then throws the localized IOException.
        fireBeforeFileDeletion(requester, virtualFile);
        // The casts require the file and its parent to be this file system's own implementation
        // classes.
        HWVirtualFileDirectoryImpl parentDirectory = (HWVirtualFileDirectoryImpl) virtualFile.getParent();
        if (parentDirectory == null) {
            throw new IOException(Configuration.getMessages().getString("file.delete.root.error"));
        }
        parentDirectory.removeChild((HWVirtualFileImpl) virtualFile);
        fireFileDeleted(requester, virtualFile, virtualFile.getName(), parentDirectory);
    }

    @Override
    public void moveFile(Object requester, @NotNull VirtualFile fileToMove, @NotNull VirtualFile newParent) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies virtualFile as a new child of destination; the requester and new-name arguments are
     * ignored, and destination itself is returned rather than the copy.
     */
    @NotNull
    @Override
    public VirtualFile copyFile(Object requesterIgnored, @NotNull VirtualFile virtualFile, @NotNull VirtualFile destination, @NotNull String ignored)
            throws IOException {
        copyRecursively(virtualFile, destination);
        return destination;
    }

    @Override
    public void renameFile(Object requester, @NotNull VirtualFile file, @NotNull String newName) {
        // The old name is captured first so both property events can carry the old and new value.
        String oldName = file.getName();
        fireBeforePropertyChange(requester, file, VirtualFile.PROP_NAME, oldName, newName);
        ((HWVirtualFileImpl) file).setName(newName);
        firePropertyChanged(requester, file, VirtualFile.PROP_NAME, oldName, newName);
    }

    @NotNull
    @Override
    public VirtualFile createChildFile(Object requester, @NotNull VirtualFile rootFile, @NotNull String name) {
        // Unlike createChildDirectory, this does not look for an existing child with the same
        // name.
        HWVirtualFileDirectoryImpl parentDirectory = (HWVirtualFileDirectoryImpl) rootFile;
        HWVirtualFileDataImpl file = new HWVirtualFileDataImpl(this, parentDirectory, name);
        parentDirectory.addChild(file);
        fireFileCreated(requester, file);
        return file;
    }

    @Override
    public void fireBeforeContentsChange(Object requester, @NotNull VirtualFile file) {
        super.fireBeforeContentsChange(requester, file);
    }

    @Override
    public void fireContentsChanged(Object requester, @NotNull VirtualFile file, long modificationStamp) {
        super.fireContentsChanged(requester, file, modificationStamp);
    }

    @NotNull
    @Override
    public VirtualFile createChildDirectory(Object requester, @NotNull VirtualFile parentDir, @NotNull String dirName) {
        // Reuse an existing child with the same name
        for (VirtualFile vf : parentDir.getChildren()) {
            if (vf.getName().equals(dirName)) {
                return vf;
            }
        }
        HWVirtualFileDirectoryImpl parentDirectory = (HWVirtualFileDirectoryImpl) parentDir;
        HWVirtualFileDirectoryImpl directory = new HWVirtualFileDirectoryImpl(this, parentDirectory, dirName);
        parentDirectory.addChild(directory);
        fireFileCreated(requester, directory);
        return directory;
    }

    /**
     * Replaces the document listener that tracks the changes of the bound user files.
     */
    public void createDiffChangeListener(LogstashEventListener logstashEventListener) {
        if (diffChangeListener != null) {
            diffChangeListener.clear();
            EditorFactory.getInstance().getEventMulticaster().removeDocumentListener(diffChangeListener);
        }
        diffChangeListener = new HWDocumentListener(logstashEventListener);
        EditorFactory.getInstance().getEventMulticaster().addDocumentListener(diffChangeListener);
    }

    public void removeDiffChangeListener() {
        EditorFactory.getInstance().getEventMulticaster().removeDocumentListener(diffChangeListener);
    }

    /**
     * Returns null when there is no root. Each template file becomes a read-only file under "Right
     * solution", with its directories created or reused along its path.
     */
    public VirtualFile templateToHWVirtualFile(TaskTemplateInfo taskTemplateInfo, String rootDir) throws IOException {
        if (root == null) {
            return null;
        }

        VirtualFile rightRoot = createChildDirectory(null, root, "Right solution");

        for (TaskFileInfo taskFileInfo : taskTemplateInfo.files) {
            // The path is cut to start at rootDir, then split on "/". For example
            // "/tmp/t/src/Main.java" with rootDir "src" gives ["src", "Main.java"].
            String[] splitPath = taskFileInfo.getPath().substring(taskFileInfo.getPath().indexOf(rootDir)).split("/");
            VirtualFile parent = rightRoot;
            for (int i = 0; i < splitPath.length ; i++) {
                // Only the last segment is a file; every earlier segment becomes, or reuses, a
                // directory that is the parent for the next segment.
                if (splitPath.length - 1 == i) {
                    VirtualFile createdFile = createChildFile(null, parent, splitPath[i]);
                    Charset utf8 = Charset.forName("UTF-8");
                    createdFile.setCharset(utf8);
                    Base64 base64 = new Base64();
                    // Template content arrives Base64-encoded and is stored as decoded bytes.
                    createdFile.setBinaryContent(base64.decode(taskFileInfo.getContent()));
                    createdFile.setWritable(false);
                } else {
                    parent = createChildDirectory(null, parent, splitPath[i]);
                }
            }
        }
        return rightRoot;
    }

    /**
     * Returns null when there is no root; otherwise copies the user's tree under "User solution"
     * and returns that directory.
     */
    public VirtualFile userVirtualFileToHWVirtualFile(VirtualFile userVirtualFile, LogstashEventListener logstashEventListener) throws IOException {
        if (root == null) {
            return null;
        }

        VirtualFile userRoot = createChildDirectory(null, root, "User solution");

        // Must run before copyRecursively, which calls addBinding on the listener for each copied
        // file.
        createDiffChangeListener(logstashEventListener);
        copyRecursively(userVirtualFile, userRoot);

        return userRoot;
    }

    /**
     * This function is copying the directory structure recursively.
     *
     * @param fileToCopy  original file to copy
     * @param destination directory to copy the file into
     * @throws IOException if the content of a file cannot be read or written
     */
    private void copyRecursively(VirtualFile fileToCopy, VirtualFile destination) throws IOException {
        if (fileToCopy.isDirectory()) {
            // Directories are recreated with the same name, and their children are copied into the
            // new directory.
            VirtualFile createdDirectory = createChildDirectory(null, destination, fileToCopy.getName());

            for (VirtualFile virtualFile : fileToCopy.getChildren()) {
                copyRecursively(virtualFile, createdDirectory);
            }
        } else {
            // Skip the task condition file
            if (Objects.equals(fileToCopy.getExtension(), Configuration.getProperties().getString("homework.plugin.condition.file.type"))) {
                return;
            }

            // Save pending editor changes before copying the content
            FileDocumentManager manager = FileDocumentManager.getInstance();
            // Saving the open document first makes contentsToByteArray read what the editor shows,
            // including edits not yet written.
            Document document = manager.getDocument(fileToCopy);
            if (document != null) {
                manager.saveDocument(document);
            }
            VirtualFile createdFile = createChildFile(null, destination, fileToCopy.getName());

            Charset utf8 = Charset.forName("UTF-8");
            createdFile.setCharset(utf8);
            createdFile.setBinaryContent(fileToCopy.contentsToByteArray());
            // Links the copy to its original so the listener can relate edits of one to the other.
            diffChangeListener.addBinding(createdFile, fileToCopy);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The shared listener is unregistered when this object is finalized.
        removeDiffChangeListener();
    }
}
