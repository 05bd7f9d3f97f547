// Stand-in for the IDE's WorkspaceModel: a project's model entities, found by file URL.
package com.intellij.platform.backend.workspace;

import com.intellij.openapi.project.Project;
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project's model entities by file URL: a file on disk is one plain solution item, as the IDE's
 * model holds every file and folder of the opened solution; any other URL has none.
 */
public class WorkspaceModel {
    private static final Map<Project, WorkspaceModel> MODELS = new WeakHashMap<>();

    private final VirtualFileUrlManager urlManager = new VirtualFileUrlManager();
    private final EntityStorage snapshot = new EntityStorage();

    protected WorkspaceModel() {
    }

    public static WorkspaceModel getInstance(@NotNull Project project) {
        synchronized (MODELS) {
            return MODELS.computeIfAbsent(project, p -> new WorkspaceModel());
        }
    }

    @NotNull
    public VirtualFileUrlManager getVirtualFileUrlManager() {
        return urlManager;
    }

    @NotNull
    public EntityStorage getCurrentSnapshot() {
        return snapshot;
    }

    /** A file URL. */
    public static final class VirtualFileUrl {
        private final String url;

        VirtualFileUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof VirtualFileUrl && ((VirtualFileUrl) o).url.equals(url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public String toString() {
            return url;
        }
    }

    /** Makes {@link VirtualFileUrl}s. */
    public static final class VirtualFileUrlManager {
        @NotNull
        public VirtualFileUrl findByUrl(@NotNull String url) {
            return new VirtualFileUrl(url);
        }
    }

    /** The model's current state. */
    public static final class EntityStorage {
        private final VirtualFileUrlIndex index = new VirtualFileUrlIndex();

        @NotNull
        public VirtualFileUrlIndex getVirtualFileUrlIndex() {
            return index;
        }
    }

    /** Entities by URL. */
    public static final class VirtualFileUrlIndex {
        @NotNull
        public synchronized List<Object> findEntitiesByUrl(@Nullable VirtualFileUrl url) {
            List<Object> found = List.of();
            if (url != null && url.getUrl().startsWith("file://")
                    && Files.exists(Path.of(url.getUrl().substring("file://".length())))) {
                found = List.of(new ProjectModelEntity() {
                    @Override
                    public String toString() {
                        return "solution item " + url;
                    }
                });
            }
            return new ArrayList<>(found);
        }
    }
}
