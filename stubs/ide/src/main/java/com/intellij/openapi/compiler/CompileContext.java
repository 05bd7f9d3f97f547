// Stand-in for the IDE's CompileContext: the result of one compile request (messages, output folder).
package com.intellij.openapi.compiler;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One compile request: the files asked for, the compiler's messages and the output folder.
 */
public class CompileContext {
    private final Path outputDirectory;
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    /**
     * The project and files are not kept; the IDE's context offers getProject.
     */
    public CompileContext(@NotNull Project project, @NotNull List<String> files, @NotNull Path outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    @NotNull
    public Path getOutputDirectory() {
        return outputDirectory;
    }

    /** Compiler errors, as "file:line: message". */
    @NotNull
    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    @NotNull
    public List<String> getWarnings() {
        return Collections.unmodifiableList(warnings);
    }

    void addError(String message) {
        errors.add(message);
    }

    void addWarning(String message) {
        warnings.add(message);
    }
}
