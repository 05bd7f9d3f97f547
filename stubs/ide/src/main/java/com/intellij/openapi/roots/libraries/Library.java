// Stand-in for the IDE's Library: a named set of jar and class roots.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A named set of roots. Changed through {@link #getModifiableModel()}.
 */
public class Library {
    private final String name;
    private final Map<OrderRootType, List<VirtualFile>> roots = new LinkedHashMap<>();

    public Library(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public ModifiableModel getModifiableModel() {
        return new ModifiableModel(this);
    }

    /**
     * Roots to add; they join the library on {@link #commit()}.
     */
    public static class ModifiableModel {
        private final Library library;
        private final Map<OrderRootType, List<VirtualFile>> added = new LinkedHashMap<>();

        ModifiableModel(Library library) {
            this.library = library;
        }

        public void addRoot(@NotNull VirtualFile root, @NotNull OrderRootType type) {
            added.computeIfAbsent(type, t -> new ArrayList<>()).add(root);
        }

        /** Adds every jar in the folder (and, if recursive, below it) as a class root. */
        public void addJarDirectory(@NotNull VirtualFile directory, boolean recursive) {
            // The IDE keeps the folder itself as a jar-directory root and picks up later jars;
            // this adds the jars present now.
            VfsUtil.visitChildrenRecursively(directory, new VirtualFileVisitor<>() {
                @Override
                public boolean visitFile(@NotNull VirtualFile file) {
                    if (!file.isDirectory() && "jar".equalsIgnoreCase(file.getExtension())) {
                        addRoot(file, OrderRootType.CLASSES);
                    }
                    return file.equals(directory) || recursive;
                }
            });
        }

        public void commit() {
            synchronized (library) {
                for (Map.Entry<OrderRootType, List<VirtualFile>> entry : added.entrySet()) {
                    library.roots.computeIfAbsent(entry.getKey(), t -> new ArrayList<>()).addAll(entry.getValue());
                }
            }
            added.clear();
        }
    }
}
