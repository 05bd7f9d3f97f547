// Stand-in for the IDE's CompilerManager: compiles a project's Java files with the JDK's compiler.
package com.intellij.openapi.compiler;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Compiles Java files with the compiler of the running JDK into "out/production" under the
 * project folder; the class path is the project SDK's class roots. The work runs on a background
 * thread and the callback on the Swing thread.
 */
public class CompilerManager {
    private static final Map<Project, CompilerManager> MANAGERS = new WeakHashMap<>();

    private final Project project;

    protected CompilerManager(@NotNull Project project) {
        this.project = project;
    }

    public static CompilerManager getInstance(@NotNull Project project) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(project, CompilerManager::new);
        }
    }

    /** The folder compiled classes go to. */
    @NotNull
    public Path getOutputDirectory() {
        // The folder is fixed under the project's base path in this stub, while the IDE takes it
        // from the project's compiler output setting, with a folder per module.
        return Path.of(project.getBasePath(), "out", "production");
    }

    public void compile(@NotNull VirtualFile[] files, @NotNull CompileStatusNotification callback) {
        // As in the IDE, a compile first saves the documents open in editors.
        FileDocumentManager.getInstance().saveAllDocuments();
        List<String> paths = new ArrayList<>();
        for (VirtualFile file : files) {
            paths.add(file.getPath());
        }
        System.out.println("[ide] compile " + paths);
        // Each request gets its own thread running the JDK compiler in-process, unlike the IDE,
        // which hands the build to its external build process.
        Thread worker = new Thread(() -> {
            CompileContext context = new CompileContext(project, paths, getOutputDirectory());
            boolean aborted = !compile(files, context);
            System.out.println("[ide] compile finished: " + context.getErrors().size() + " error(s)"
                    + (context.getErrors().isEmpty() ? "" : "\n" + String.join("\n", context.getErrors())));
            SwingUtilities.invokeLater(() -> callback.finished(aborted, context.getErrors().size(),
                    context.getWarnings().size(), context));
        }, "compile " + project.getName());
        worker.setDaemon(true);
        worker.start();
    }

    /** False when the compile could not be started. */
    private boolean compile(VirtualFile[] files, CompileContext context) {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            context.addError("No Java compiler in this runtime");
            return false;
        }
        if (files.length == 0) {
            return true;
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, Locale.ROOT, StandardCharsets.UTF_8)) {
            Files.createDirectories(context.getOutputDirectory());
            List<File> sources = new ArrayList<>();
            for (VirtualFile file : files) {
                sources.add(file.toNioPath().toFile());
            }
            List<String> options = new ArrayList<>(List.of("-encoding", "UTF-8", "-d", context.getOutputDirectory().toString()));
            String classPath = classPath();
            if (!classPath.isEmpty()) {
                options.add("-cp");
                options.add(classPath);
            }
            StringWriter out = new StringWriter();
            compiler.getTask(out, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(sources)).call();
        } catch (IOException | RuntimeException e) {
            context.addError("Compiler failure: " + e);
            return false;
        }
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            String source = d.getSource() == null ? "" : d.getSource().getName() + ":" + d.getLineNumber() + ": ";
            String text = source + d.getMessage(Locale.ROOT);
            if (d.getKind() == Diagnostic.Kind.ERROR) {
                context.addError(text);
            } else if (d.getKind() == Diagnostic.Kind.WARNING || d.getKind() == Diagnostic.Kind.MANDATORY_WARNING) {
                context.addWarning(text);
            }
        }
        return true;
    }

    /** The project SDK's class roots (jar roots become their jar files). */
    private String classPath() {
        // Only the SDK's class roots go on the class path in this stub, while the IDE also adds
        // module outputs and library roots.
        Sdk sdk = ProjectRootManager.getInstance(project).getProjectSdk();
        List<String> entries = new ArrayList<>();
        if (sdk != null) {
            for (VirtualFile root : sdk.getRoots(OrderRootType.CLASSES)) {
                VirtualFile jar = JarFileSystem.getInstance().getVirtualFileForJar(root);
                entries.add(jar != null ? jar.getPath() : root.getPath());
            }
        }
        return String.join(File.pathSeparator, entries);
    }
}
