// Stand-in for the IDE's LocalFileSystem: virtual files over the real files on disk.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files on disk. Files are read live from disk, so refreshing has nothing to do.
 */
public class LocalFileSystem extends VirtualFileSystem {
    public static final String PROTOCOL = "file";
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    protected LocalFileSystem() {
    }

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    /** The file at {@code path}, or null if nothing is there. */
    @Nullable
    public VirtualFile findFileByNioFile(@NotNull Path path) {
        // Each lookup builds a new PathVirtualFile, so two lookups of one path give equal but
        // distinct objects; in the IDE the same path gives the same instance, so compare these
        // with equals, not ==.
        Path absolute = path.toAbsolutePath().normalize();
        return Files.exists(absolute) ? new PathVirtualFile(this, absolute, "") : null;
    }

    @Nullable
    public VirtualFile refreshAndFindFileByNioFile(@NotNull Path path) {
        return findFileByNioFile(path);
    }

    @Nullable
    public VirtualFile findFileByIoFile(@NotNull File file) {
        return findFileByNioFile(file.toPath());
    }

    @Nullable
    public VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
        return findFileByIoFile(file);
    }

    @Override
    @NotNull
    public String getProtocol() {
        return PROTOCOL;
    }

    @Override
    @Nullable
    public VirtualFile findFileByPath(@NotNull String path) {
        return findFileByNioFile(Paths.get(path));
    }

    @Override
    @Nullable
    public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
        return findFileByPath(path);
    }

    /**
     * The IDE rescans the disk here and posts change events; this stub does nothing and sends no
     * events.
     */
    @Override
    public void refresh(boolean asynchronous) {
        // files are read from disk on every call
    }

    public void refreshFiles(@NotNull Iterable<? extends VirtualFile> files) {
        // files are read from disk on every call
    }

    /**
     * Deletes straight on disk and sends no change events, whereas the IDE notifies its file
     * listeners and keeps its cached tree in step.
     */
    @Override
    public void deleteFile(Object requester, @NotNull VirtualFile file) throws IOException {
        Path path = pathOf(file);
        if (!Files.exists(path)) {
            return;
        }
        Files.walkFileTree(path, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
                Files.delete(f);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    @Override
    public void moveFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent) throws IOException {
        Path path = pathOf(file);
        Files.move(path, pathOf(newParent).resolve(path.getFileName().toString()));
    }

    @Override
    public void renameFile(Object requester, @NotNull VirtualFile file, @NotNull String newName) throws IOException {
        Path path = pathOf(file);
        Files.move(path, path.resolveSibling(newName));
    }

    @Override
    @NotNull
    public VirtualFile createChildFile(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
        return new PathVirtualFile(this, Files.createFile(pathOf(parent).resolve(name)), "");
    }

    @Override
    @NotNull
    public VirtualFile createChildDirectory(Object requester, @NotNull VirtualFile parent, @NotNull String name) throws IOException {
        return new PathVirtualFile(this, Files.createDirectory(pathOf(parent).resolve(name)), "");
    }

    @Override
    @NotNull
    public VirtualFile copyFile(Object requester, @NotNull VirtualFile file, @NotNull VirtualFile newParent, @NotNull String copyName)
            throws IOException {
        Path target = pathOf(newParent).resolve(copyName);
        if (file instanceof PathVirtualFile) {
            Path source = pathOf(file);
            Files.walkFileTree(source, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    Files.createDirectories(target.resolve(source.relativize(dir).toString()));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
                    Files.copy(f, target.resolve(source.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
                    return FileVisitResult.CONTINUE;
                }
            });
        } else {
            Files.write(target, file.contentsToByteArray());
        }
        return new PathVirtualFile(this, target, "");
    }

    private static Path pathOf(VirtualFile file) throws IOException {
        if (file instanceof PathVirtualFile && file.isInLocalFileSystem()) {
            return ((PathVirtualFile) file).getNioPath();
        }
        throw new IOException("Not a local file: " + file.getPath());
    }
}
