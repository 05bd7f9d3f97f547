// Stand-in for the platform server's task runner: compiles submitted Java with the JDK's compiler, runs it and checks the requirements.
package com.homework.server;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Compiles the submitted files (path to text), runs the program's main class in a separate JVM
 * and checks each requirement of a task against the code and the output.
 */
public class SolutionChecker {

    private static final Pattern MAIN_METHOD = Pattern.compile("public\\s+static\\s+void\\s+main\\s*\\(");
    private static final Pattern PACKAGE = Pattern.compile("(?m)^\\s*package\\s+([\\w.]+)\\s*;");
    private static final long RUN_TIMEOUT_SECONDS = 10;

    /**
     * The outcome of compiling; holds the class files in a temporary folder until closed.
     */
    public static class Compilation implements AutoCloseable {
        public boolean success;
        public String output = "";
        public List<Map<String, Object>> errors = new ArrayList<>();
        public Path classes;

        @Override
        public void close() throws IOException {
            if (classes != null) {
                try (Stream<Path> paths = Files.walk(classes)) {
                    for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                        Files.deleteIfExists(path);
                    }
                }
            }
        }
    }

    /**
     * Compiles every {@code .java} file; a submission without Java files compiles trivially.
     */
    public static Compilation compile(Map<String, String> files) throws IOException {
        Compilation compilation = new Compilation();
        List<JavaFileObject> sources = new ArrayList<>();
        files.forEach((path, text) -> {
            if (path.endsWith(".java")) {
                sources.add(new SimpleJavaFileObject(URI.create("string:///" + path), JavaFileObject.Kind.SOURCE) {
                    @Override
                    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                        return text;
                    }
                });
            }
        });
        compilation.classes = Files.createTempDirectory("stub-server-classes");
        if (sources.isEmpty()) {
            compilation.success = true;
            return compilation;
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new IllegalStateException("The server must run on a JDK to compile solutions");
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        StringWriter compilerOutput = new StringWriter();
        compilation.success = compiler.getTask(compilerOutput, null, diagnostics,
                List.of("-d", compilation.classes.toString(), "-proc:none", "-encoding", "UTF-8"), null, sources).call();
        StringBuilder output = new StringBuilder(compilerOutput.toString());
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() != Diagnostic.Kind.ERROR) {
                continue;
            }
            String fileName = diagnostic.getSource() == null ? "" : diagnostic.getSource().toUri().getPath().substring(1);
            String message = diagnostic.getMessage(Locale.ENGLISH);
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("failCode", 1);
            error.put("compilerCode", diagnostic.getCode());
            error.put("compilerMessage", message);
            error.put("fileName", fileName);
            error.put("errorPosition", diagnostic.getPosition());
            error.put("errorColumn", diagnostic.getColumnNumber());
            error.put("errorLine", diagnostic.getLineNumber());
            error.put("startPosition", diagnostic.getStartPosition());
            error.put("endPosition", diagnostic.getEndPosition());
            compilation.errors.add(error);
            output.append(fileName).append(':').append(diagnostic.getLineNumber()).append(": error: ")
                    .append(message).append('\n');
        }
        compilation.output = output.toString();
        return compilation;
    }

    /**
     * Runs the first class with a main method and gives what it printed (stdout, line ends as \n);
     * a program that runs longer than ten seconds is stopped.
     */
    public static String run(Compilation compilation, Map<String, String> files, String input) throws IOException, InterruptedException {
        String mainClass = null;
        for (Map.Entry<String, String> file : files.entrySet()) {
            if (file.getKey().endsWith(".java") && MAIN_METHOD.matcher(file.getValue()).find()) {
                String simpleName = Path.of(file.getKey()).getFileName().toString().replace(".java", "");
                Matcher packageMatcher = PACKAGE.matcher(file.getValue());
                mainClass = packageMatcher.find() ? packageMatcher.group(1) + "." + simpleName : simpleName;
                break;
            }
        }
        if (mainClass == null || !compilation.success) {
            return "";
        }
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        Path stdout = Files.createTempFile("stub-server-run", ".out");
        try {
            Process process = new ProcessBuilder(java.toString(), "-cp", compilation.classes.toString(), mainClass)
                    .redirectOutput(stdout.toFile())
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().write(input == null ? new byte[0] : input.getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            if (!process.waitFor(RUN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
            return Files.readString(stdout).replace("\r\n", "\n");
        } finally {
            Files.deleteIfExists(stdout);
        }
    }

    /**
     * Checks each requirement: a regex must be found in the code of all files, an output must be
     * contained in what the program printed (a program that does not compile prints nothing).
     *
     * @return the requirements as the plug-in reads them, with status SUCCESS or FAILED
     */
    public static List<Map<String, Object>> check(ServerData.TaskDef task, Map<String, String> files,
                                                  Compilation compilation, String input) throws IOException, InterruptedException {
        String code = String.join("\n", files.values());
        String output = null;
        List<Map<String, Object>> results = new ArrayList<>();
        for (ServerData.Requirement requirement : task.requirements) {
            boolean passed;
            if (requirement.output != null) {
                if (output == null) {
                    output = run(compilation, files, input);
                }
                passed = output.contains(requirement.output);
            } else {
                passed = requirement.regex != null && Pattern.compile(requirement.regex).matcher(code).find();
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("status", passed ? "SUCCESS" : "FAILED");
            result.put("description", requirement.description);
            if (!passed && requirement.recommendation != null) {
                Map<String, Object> recommendation = new LinkedHashMap<>();
                recommendation.put("description", requirement.recommendation);
                recommendation.put("teacher", task.teacher);
                result.put("recommendation", recommendation);
            }
            results.add(result);
        }
        return results;
    }
}
