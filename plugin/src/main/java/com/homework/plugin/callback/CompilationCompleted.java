/*
 * Holds one compile answer, either read from an HttpResponse when it is built or supplied later
 * through the setters, and judges it when run. The status code picks the path. A code other than
 * 200 means the body is parsed as an error. A 200 means the body is parsed as a run result, and
 * its compilation part, or else its validation part, is checked. isCompilationResult means
 * something only once run has finished.
 */
package com.homework.plugin.callback;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.client.dto.TaskErrorResult;
import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.panel.CompilationPanel;
import com.intellij.openapi.project.Project;

import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the answer to the compile request sent before a publish, on the event thread. A
 * successful compilation sets the result to true; a failed one shows the compilation panel; an
 * error answer shows its message. The result stays false until run has seen a successful
 * compilation.
 */
public class CompilationCompleted implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(CompilationCompleted.class);
    private final TaskShower taskShower;
    private final Project project;
    /**
     * -1 marks "no usable answer". It is not 200, so run takes the error path unless
     * setResponseCode supplies a real code.
     */
    private int responseCode = -1;
    private String response;
    /**
     * Volatile, so the write made in run is seen by a reader on another thread.
     */
    private volatile boolean compilationResult = false;

    /**
     * httpResponse may be null; the code and body are then set later through the setters.
     */
    public CompilationCompleted(HttpResponse httpResponse, TaskShower taskShower, Project project) {
        this.taskShower = taskShower;
        this.project = project;
        if (httpResponse != null) {
            try {
                responseCode = httpResponse.getStatusLine().getStatusCode();
                response = EntityUtils.toString(httpResponse.getEntity(), Charset.forName("UTF-8"));
            } catch (Exception e) {
                logger.error(Configuration.getLogMessages().getString("log.error.receive.response.or.response_code")
                        + " : " + e.getClass().getName());
                // The status may already have been read before the body failed. Resetting it here
                // keeps run off the success path, because there is no body to parse.
                responseCode = -1;
            }
        }
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isCompilationResult() {
        return compilationResult;
    }

    @Override
    public void run() {
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Any code but 200, including -1, is treated as an error body. For example, 500 with
            // {"message":"x"} shows x, and a body without a message shows the unknown-error text.
            if (responseCode != 200) {
                TaskErrorResult errorResult = objectMapper.readValue(response, TaskErrorResult.class);
                String message = errorResult.message != null ? errorResult.message
                        : Configuration.getMessages().getString("task.validation.error.unknown");
                logger.warn(Configuration.getLogMessages().getString("log.compilation.error") + " : " + errorResult.code);
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                return;
            }

            TaskRunResult taskRunResult = objectMapper.readValue(response, TaskRunResult.class);
            // compilationResult is preferred and validationResult is the fallback, so an answer
            // carrying only the latter is still judged.
            TaskRunResult.TaskCompilationResult compilation = taskRunResult.compilationResult != null
                    ? taskRunResult.compilationResult : taskRunResult.validationResult;
            // Boolean.TRUE.equals treats a null status, or a missing compilation part, as a
            // failure.
            if (compilation != null && Boolean.TRUE.equals(compilation.compilationStatus)) {
                compilationResult = true;
                return;
            }

            // The compiler's messages are shown in the compilation panel.
            CompilationPanel.taskCompilationResult = compilation;
            // Runs after the static field is set, so the panel opens on this result. That field
            // may be null when the answer had neither part.
            taskShower.show(Configuration.getMessages().getString("compilation.title"), project);
        } catch (Exception e) {
            // Either body shape failing to parse ends up here. Only the exception's class is
            // logged, and the user gets the general message.
            logger.error(Configuration.getLogMessages().getString("log.compilation.error.exception.message")
                    + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(Configuration.getMessages().getString("task.validation.error.general.message"),
                    Configuration.getMessages().getString("error.title"));
        }
    }
}
