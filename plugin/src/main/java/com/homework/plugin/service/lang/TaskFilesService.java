/*
 * Manages a task's files under the plugin's source-files root, where each task has a directory
 * built from its normalized key with dots turned into slashes. downloadTaskFiles passes a fetched
 * TaskTemplateInfo to a callback from the caller. saveFilesOnDisk writes such a template only when
 * the task directory is missing or empty, while saveFilesOnDiskHard overwrites each listed file.
 * Both decode Base64 content, check that each target path stays inside the root, and refresh the
 * IDE's virtual file system. getTaskFileInfos walks the directory back into Base64-encoded
 * entries, and the list methods filter files by extension. Implementations supply the per-language
 * file path, the entry point and the post-save step.
 */
package com.homework.plugin.service.lang;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskFileInfo;
import com.homework.plugin.client.dto.TaskTemplateInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.PluginProjectService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiElement;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

public interface TaskFilesService {

    /**
     * Interface fields are implicitly static and final, so these services are looked up once, when
     * the interface is initialized, and shared by every implementation.
     */
    PluginProjectService pluginProjectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
    Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    /**
     * Extensions treated as binary, covering images and videos. Matching is exact and
     * case-sensitive, so "PNG" is not included.
     */
    Set<String> images = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "mp4", "mov", "avi", "mkv", "webm"));

    /**
     * Walks the task directory and returns every non-binary file as a path relative to the source
     * root plus its Base64-encoded bytes.
     */
    default TaskFileInfo[] getTaskFileInfos(Task task) {
        Path taskFilesRootPath = getTaskFilesRootPath(task);
        List<TaskFileInfo> taskFileInfos = new ArrayList<>();
        try {
            Files.walkFileTree(taskFilesRootPath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    if (!Files.isDirectory(file)) {
                        // These are substring checks on the whole path, so any path containing
                        // "target" or "node_modules" anywhere is skipped.
                        if (file.toString().contains("target") || file.toString().contains("node_modules") || file.toString().contains("package-lock.json")) {
                            return FileVisitResult.CONTINUE;
                        }
                        if(isBinaryFile(file)) {
                            return FileVisitResult.CONTINUE;
                        }

                        // The root prefix is removed and backslashes become slashes. For example
                        // "<root>/csharp/app/Main.cs" becomes "csharp/app/Main.cs" and then, after
                        // the split below, "app/Main.cs".
                        String subPath = file.toString().replace(pluginProjectService.getSourceFilesPath() + System.getProperty("file.separator"), "").replace("\\","/");
                        if(subPath.contains("csharp/")) {
                            subPath = subPath.split("csharp/")[1];
                        }
                        if(subPath.contains("python/") &&  task.getQuestTitle().equals("Python marathon")) {
                            subPath = subPath.split("python/")[1];
                        }

                        if(task.getQuestTitle().equalsIgnoreCase("Java marathon")){
                            if(subPath.contains("marathon/")){
                                // The path is cut from the first occurrence of "marathon", so
                                // "java/marathon/t1/A.java" becomes "marathon/t1/A.java".
                                int startIndex = subPath.indexOf("marathon");
                                subPath = subPath.substring(startIndex);
                            }
                        }
                        TaskFileInfo taskFileInfo = new TaskFileInfo();
                        taskFileInfo.path = subPath;
                        Base64 base64 = new Base64();
                        VirtualFile virtualFile = VirtualFileManager.getInstance().refreshAndFindFileByNioPath(file);
                        if (virtualFile == null) {
                            // When a file has no VirtualFile, the whole walk stops and only the
                            // entries gathered so far are returned.
                            return FileVisitResult.TERMINATE;
                        }
                        try {
                            // If reading fails, the stack trace is printed and the entry is still
                            // added, with its content left unset.
                            taskFileInfo.content = new String(base64.encode(virtualFile.contentsToByteArray()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        taskFileInfos.add(taskFileInfo);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        TaskFileInfo[] array = new TaskFileInfo[taskFileInfos.size()];
        return taskFileInfos.toArray(array);
    }

    default VirtualFile getTaskFilesRootVirtualFile(Task task) {
        return VirtualFileManager.getInstance().refreshAndFindFileByNioPath(getTaskFilesRootPath(task));
    }

    default Path getTaskFilesRootPath(Task task) {
        // The normalized key "a.b.c" maps to "<root>/a/b/c".
        return Paths.get(pluginProjectService.getSourceFilesPath().toString(), task.getNormalizedKey().replaceAll("\\.", "/"));
    }

    /**
     * whenComplete calls the callback with either the template or the failure. If the client
     * returns null, only a severe log is written and the callback never runs.
     */
    default void downloadTaskFiles(Task task, BiConsumer<TaskTemplateInfo, Throwable> callback) {
        PluginHttpClient client = PluginHttpClient.getInstance();
        CompletableFuture<TaskTemplateInfo> taskFiles = client.getTaskFiles(task.getKey());
        if (Objects.isNull(taskFiles)) {
            LOG.log(Level.SEVERE, String.format("Task files for task %s is null.", task.getKey()));
        }
        else {
            LOG.log(Level.INFO, String.format("Task files for task %s received.", task.getKey()));
            taskFiles.whenComplete(callback);
        }
    }

    /**
     * Returns true when the directory was deleted or never existed, and false only when deletion
     * throws. The refresh lets the IDE drop the removed files.
     */
    default boolean deleteTaskFiles(Task task) {
        Path destinationPath = pluginProjectService.getSourceFilesPath();
        String packageName = taskKeyToPackageName(task.getNormalizedKey());
        Path packagePath = Path.of(destinationPath.toString(), packageName);
        if (Files.exists(packagePath)) {
            try {
                FileUtils.deleteDirectory(packagePath.toFile());
                VirtualFileManager.getInstance().refreshAndFindFileByNioPath(packagePath);
                return true;

            } catch (IOException e) {
                LOG.log(Level.SEVERE, String.format("Error while deleting task %s files from the disk in %s directory.", task.getKey(), packagePath), e);
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the task directory exists and holds at least one entry. A missing or empty
     * directory, or a listing error, gives false.
     */
    default boolean isTaskFilesExists(Task task) {
        Path sourceFilesPath = pluginProjectService.getSourceFilesPath();
        Path taskRootFiles = Path.of(sourceFilesPath.toString(), taskKeyToPackageName(task.getNormalizedKey()));
        boolean result = false;
        if (Files.exists(taskRootFiles) && Files.isDirectory(taskRootFiles)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(taskRootFiles)) {
                result = dirStream.iterator().hasNext();
            } catch (IOException e) {
                result = false;
            }
        }

        return result;
    }



    default void saveFilesOnDisk(TaskTemplateInfo taskTemplateInfo, Task task, boolean forceCreateDir) {
        Path destinationPath = pluginProjectService.getSourceFilesPath();
        String packageName = taskKeyToPackageName(task.getNormalizedKey());
        Path packagePath = Path.of(destinationPath.toString(), packageName);
        // Existing task files are left untouched. Writing happens only for a missing or empty task
        // directory.
        if (!isTaskFilesExists(task)) {
            try {
                Files.createDirectories(packagePath);
                TaskFileInfo[] files = taskTemplateInfo.files;
                for (TaskFileInfo file : files) {
                    // Each path is checked to stay inside the source root before anything is
                    // created for it.
                    Path filePath = resolveTaskFilePath(destinationPath, task, file);
                    Files.createDirectories(filePath.getParent());
                    // createFile throws if the file already exists. The catch below then logs, and
                    // the remaining files are not written.
                    Path createdFile = Files.createFile(filePath);
                    Base64 base64 = new Base64();
                    if(isBinaryFile(createdFile)){
                        // Binary extensions are decoded twice, so their content must arrive
                        // Base64-encoded twice. Text is decoded once.
                        Files.write(createdFile, base64.decode(base64.decode(file.content)));
                    }else {
                        Files.write(createdFile, base64.decode(file.content));
                    }

                    // The refresh makes the new file visible to the IDE's virtual file system.
                    VirtualFileManager.getInstance().refreshAndFindFileByNioPath(createdFile);
                }

                LOG.log(Level.INFO, String.format("Task file for task %s saved on disk in %s directory.", task.getKey(), packagePath));
            } catch (IOException e) {
                LOG.log(Level.SEVERE, String.format("Error while saving task %s files on disk in %s directory.", task.getKey(), packagePath), e);
            }
        }
    }
    /**
     * Writes every template file whether or not the task already has files. Each listed file is
     * deleted and recreated, while files on disk that the template does not list remain.
     */
    default void saveFilesOnDiskHard(TaskTemplateInfo taskTemplateInfo, Task task, boolean forceCreateDir) {
        Path destinationPath = pluginProjectService.getSourceFilesPath();
        String packageName = taskKeyToPackageName(task.getNormalizedKey());
        Path packagePath = Path.of(destinationPath.toString(), packageName);
        try {
            Files.createDirectories(packagePath);
            TaskFileInfo[] files = taskTemplateInfo.files;
            for (TaskFileInfo file : files) {
                Path absolutePath = resolveTaskFilePath(destinationPath, task, file);
                Files.createDirectories(absolutePath.getParent());
                // Deleting first lets createFile succeed when the file already exists.
                Files.deleteIfExists(absolutePath);
                Path createdFile = Files.createFile(absolutePath);
                Base64 base64 = new Base64();
                if(isBinaryFile(absolutePath)){
                    Files.write(createdFile, base64.decode(base64.decode(file.content)));
                }else {
                    Files.write(createdFile, base64.decode(file.content));
                }

                VirtualFileManager.getInstance().refreshAndFindFileByNioPath(absolutePath);
            }

            LOG.log(Level.INFO, String.format("Task file for task %s Override on disk in %s directory.", task.getKey(), packagePath));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, String.format("Error while saving task %s files on disk in %s directory.", task.getKey(), packagePath), e);
        }
    }

    default String taskKeyToPackageName(String taskKey) {
        return taskKey.replaceAll("\\.", "/");
    }

    /**
     * Resolves the implementation's relative path against the root. A path such as "../x.txt"
     * normalizes outside the root and is rejected, as is a path with no parent directory, since
     * callers create that parent.
     */
    private Path resolveTaskFilePath(Path destinationPath, Task task, TaskFileInfo file) throws IOException {
        Path filePath = Path.of(destinationPath.toString(), getFilePath(task, file));
        Path base = destinationPath.toAbsolutePath().normalize();
        if (!filePath.toAbsolutePath().normalize().startsWith(base) || filePath.getParent() == null) {
            throw new IOException(String.format("Task file path %s is outside of %s directory.", file.path, destinationPath));
        }
        return filePath;
    }


    default List<VirtualFile> getJavaFilesForTask(Task task) {
        VirtualFile taskFilesRootVirtualFile = getTaskFilesRootVirtualFile(task);
        List<VirtualFile> result = new ArrayList<>();

        // super.visitFile returns true, so the visit continues into every subdirectory. The same
        // holds for the other list methods below.
        VfsUtil.visitChildrenRecursively(taskFilesRootVirtualFile, new VirtualFileVisitor<>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                if (isJavaFile(file)) {
                    result.add(file);
                }

                return super.visitFile(file);
            }
        });

        return result;
    }
    default List<VirtualFile> getHtmlFilesForTask(Task task) {
        VirtualFile taskFilesRootVirtualFile = getTaskFilesRootVirtualFile(task);
        List<VirtualFile> result = new ArrayList<>();

        VfsUtil.visitChildrenRecursively(taskFilesRootVirtualFile, new VirtualFileVisitor<>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                if (isHtmlFile(file)) {
                    result.add(file);
                }

                return super.visitFile(file);
            }
        });

        return result;
    }
    default List<VirtualFile> getSqlFilesForTask(Task task) {
        VirtualFile taskFilesRootVirtualFile = getTaskFilesRootVirtualFile(task);
        List<VirtualFile> result = new ArrayList<>();

        VfsUtil.visitChildrenRecursively(taskFilesRootVirtualFile, new VirtualFileVisitor<>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                if (isSqlFile(file)) {
                    result.add(file);
                }

                return super.visitFile(file);
            }
        });

        return result;
    }

    default List<VirtualFile> getPythonFilesForTask(Task task) {
        VirtualFile taskFilesRootVirtualFile = getTaskFilesRootVirtualFile(task);
        List<VirtualFile> result = new ArrayList<>();

        VfsUtil.visitChildrenRecursively(taskFilesRootVirtualFile, new VirtualFileVisitor<>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                if (isPythonFile(file)) {
                    result.add(file);
                }

                return super.visitFile(file);
            }
        });

        return result;
    }

    /**
     * Collects every non-directory file under the task root, whatever its extension.
     */
    default List<VirtualFile> getAllFilesForTask(Task task) {
        VirtualFile taskFilesRootVirtualFile = getTaskFilesRootVirtualFile(task);
        List<VirtualFile> result = new ArrayList<>();

        VfsUtil.visitChildrenRecursively(taskFilesRootVirtualFile, new VirtualFileVisitor<>() {
            @Override
            public boolean visitFile(@NotNull VirtualFile file) {
                if (!file.isDirectory()) {
                    result.add(file);
                }

                return super.visitFile(file);
            }
        });

        return result;
    }

    /**
     * Returns the first direct child in getChildren order, which may be a directory, or null when
     * the root is empty.
     */
    default VirtualFile getFirstFile(Task task) {
        VirtualFile taskFilesRootVirtualFile = getTaskFilesRootVirtualFile(task);

        VirtualFile[] children = taskFilesRootVirtualFile.getChildren();
        return children.length > 0 ? children[0] : null;
    }

    default boolean isBinaryFile(Path file){
        String name = file.getFileName().toString();
        int lastDotIndex = name.lastIndexOf('.');
        // A name with no dot gives an empty extension, which is not in the set, so such files
        // count as text.
        String extension = (lastDotIndex == -1) ? "" : name.substring(lastDotIndex + 1);
        return images.contains(extension);
    }

    default boolean isJavaFile(VirtualFile virtualFile) {
        return "java".equals(virtualFile.getExtension());
    }
    default boolean isHtmlFile(VirtualFile virtualFile) {
        return "html".equals(virtualFile.getExtension()) || "htmlx".equals(virtualFile.getExtension());
    }
    default boolean isSqlFile(VirtualFile virtualFile) {
        return "sql".equals(virtualFile.getExtension()) || "sql".equals(virtualFile.getExtension());
    }

    default boolean isPythonFile(VirtualFile virtualFile) {
        return "py".equals(virtualFile.getExtension());
    }

    PsiElement getEntryPoint(Task task);

    VirtualFile getEntryPointFile(Task task);

    String getPackageNameForTreeView(VirtualFile virtualFile);

    /**
     * Maps a template entry to a path relative to the source root, which resolveTaskFilePath then
     * checks.
     */
    String getFilePath(Task task, TaskFileInfo taskFileInfo);

    void postSaveFilesAction(Task task, Task currentTask);
}
