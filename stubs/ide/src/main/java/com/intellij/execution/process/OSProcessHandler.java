// Stand-in for the IDE's OSProcessHandler: reads a real process's output and prints it.
package com.intellij.execution.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The process was started by the caller; {@link #startNotify()} reads its output line by line on
 * its own thread, prints it to stdout and passes it to the attached console.
 */
public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final String commandLine;

    public OSProcessHandler(Process process, String commandLine) {
        this.process = process;
        this.commandLine = commandLine;
    }

    @Override
    public void startNotify() {
        System.out.println("[ide] process started: " + commandLine);
        Thread reader = new Thread(() -> {
            // Only stdout is read; the IDE's handler also reads stderr, which is lost here unless
            // merged.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println(line);
                    notifyTextAvailable(line + "\n");
                }
                int exitCode = process.waitFor();
                String end = "Process finished with exit code " + exitCode;
                System.out.println("[ide] " + commandLine + ": " + end);
                notifyTextAvailable("\n" + end + "\n");
            } catch (IOException e) {
                notifyTextAvailable("\n" + e + "\n");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                notifyProcessTerminated();
            }
        }, "process " + commandLine);
        reader.setDaemon(true);
        reader.start();
    }
}
