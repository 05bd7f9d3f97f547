/*
 * Converts the HTTP response to a task-run request into a TaskRunResult, or shows an error dialog
 * and returns null. A status of exactly 200 is parsed straight into TaskRunResult. Any other
 * status is parsed as a TaskErrorResult, whose code and premiumRequired pick one of several
 * localized messages, most formatted with the task's title. Every failure path, including a body
 * Jackson cannot parse, goes through showMessageError, which closes the active popup at once and
 * queues the dialog on the UI thread, so callers see only a null result.
 */
package com.homework.plugin.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.client.dto.JarErrorCode;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.client.dto.TaskErrorResult;
import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.ConnectionChecker;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;

import java.net.http.HttpResponse;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns the server's response to a task run into a result, showing an error dialog on failure
 */
public class RunResultHandler {
    /**
     * Used only for its title, which fills the format placeholders of the error messages.
     */
    private final Task task;

    /**
     * Creates a new {@link RunResultHandler} for a {@link Task} provided.
     *
     * @param task {@link Task} the results of which will be represented.
     */
    public RunResultHandler(Task task) {
        this.task = task;
    }

    /**
     * Handle the {@link HttpResponse} to run request associated with the {@link Task} provided at construction time of this instance
     *
     * @return analyzed response in a form of a {@link TaskRunResult} instance OR {@code null} if analysis failed
     */
    public TaskRunResult handle(HttpResponse<String> response) {
        // The logger and localizer are fetched before the try block because the catch block needs
        // both; an exception thrown here is not caught and reaches the caller.
        Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        // A default ObjectMapper is built on each call; with default settings, a premiumRequired
        // value in the body that matches no PremiumRequired constant makes readValue throw, which
        // ends in the catch block's generic dialog.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Any status other than exactly 200, including other 2xx codes, is read as an error
            // body.
            if (response.statusCode() != 200) {
                TaskErrorResult taskErrorResult = objectMapper.readValue(response.body(), TaskErrorResult.class);
                // The constant is on the left of equals, so a body without a code skips every code
                // check instead of throwing.
                if (JarErrorCode.TASK_SOLVED.equals(taskErrorResult.code)) {
                    LOG.log(Level.WARNING, "Validation failed with code : TASK_SOLVED");
                    showMessageError(
                            String.format(localizer.getString("validation.error.task.solved"), task.getTitle()),
                            localizer.getString("validation.error.task.solved.title"));
                    return null;
                } else if (JarErrorCode.TOO_MANY_REQUESTS_PER_DAY.equals(taskErrorResult.code)) {
                    LOG.log(Level.WARNING, "Validation failed with code : TOO_MANY_REQUESTS_PER_DAY");
                    showMessageError(
                            localizer.getString("validation.error.to.many.per.day"),
                            localizer.getString("validation.error.not.finished.title"));
                    return null;
                } else if (JarErrorCode.TOO_MANY_REQUESTS.equals(taskErrorResult.code)) {
                    LOG.log(Level.WARNING, "Validation failed with code : TOO_MANY_REQUESTS");
                    showMessageError(
                            localizer.getString("validation.error.not.finished"),
                            localizer.getString("validation.error.not.finished.title"));
                    return null;
                } else if (JarErrorCode.TASK_NO_JAVA_FILES_ERROR.equals(taskErrorResult.code)) {
                    LOG.log(Level.WARNING, "Validation failed with code : TASK_NO_JAVA_FILES_ERROR");
                    showMessageError(
                            String.format(localizer.getString("validation.error.missed.files"), task.getTitle()),
                            localizer.getString("validation.error.missed.files.title"));
                    return null;
                } else if (JarErrorCode.SIZE_LIMIT_EXCEEDED.equals(taskErrorResult.code)) {
                    LOG.log(Level.WARNING, "Validation failed with code : SIZE_LIMIT_EXCEEDED");
                    showMessageError(
                            String.format(localizer.getString("validation.error.big.size"), task.getTitle()),
                            localizer.getString("validation.error.big.size.title"));
                    return null;
                } else if (PremiumRequired.PREMIUM_PRO == taskErrorResult.premiumRequired) {
                    LOG.log(Level.WARNING, "Validation failed with code : PREMIUM_PRO");
                    showMessageError(
                            String.format(localizer.getString("validation.error.premium.pro"), task.getTitle()),
                            localizer.getString("validation.error.premium.pro.title"));
                    return null;
                } else if (JarErrorCode.TASK_UNAVAILABLE.equals(taskErrorResult.code)
                        && PremiumRequired.PREMIUM == taskErrorResult.premiumRequired) {
                    LOG.log(Level.WARNING, "Validation failed with code : TASK_UNAVAILABLE + PREMIUM");
                    // The subscription link from the plugin properties is the second format
                    // argument, after the title.
                    PluginPropertiesService pluginPropertiesService = ApplicationManager.getApplication().getService(PluginPropertiesService.class);
                    showMessageError(
                            String.format(localizer.getString("validation.error.unavailable.premium"), task.getTitle(), pluginPropertiesService.getProperty("subscriptions.link")),
                            localizer.getString("validation.error.unavailable.premium.title"));
                    return null;
                } else if (JarErrorCode.TASK_UNAVAILABLE.equals(taskErrorResult.code)) {
                    LOG.log(Level.WARNING, "Validation failed with code : TASK_UNAVAILABLE");
                    showMessageError(
                            String.format(localizer.getString("validation.error.unavailable"), task.getTitle()),
                            localizer.getString("validation.error.unavailable.title"));
                    return null;
                } else {
                    // Codes not matched above, including a null code, reach the connectivity check
                    // before the generic unknown message.
                    ConnectionChecker checker = ApplicationManager.getApplication().getService(ConnectionChecker.class);
                    if (!checker.isInternetAvailable()) {
                        LOG.log(Level.WARNING, "Validation failed with code : INTERNET_UNAVAILABLE");
                        showMessageError(
                                String.format(localizer.getString("validation.error.user.unavailable"), task.getTitle()),
                                localizer.getString("validation.error.user.unavailable.title"));
                        return null;
                    }
                    if (!checker.isInternetAvailable()) {
                        LOG.log(Level.WARNING, "Validation failed with code : SERVER_UNAVAILABLE");
                        showMessageError(
                                String.format(localizer.getString("validation.error.server.unavailable"), task.getTitle()),
                                localizer.getString("validation.error.server.unavailable.title"));
                        return null;
                    }
                    // The code is concatenated as it is, so a null code appears in the log as the
                    // text null.
                    LOG.log(Level.WARNING, "Validation failed with code : UNKNOWN" + taskErrorResult.code);
                    showMessageError(
                            String.format(localizer.getString("validation.error.unknown"), task.getTitle()),
                            localizer.getString("validation.error.unknown.title"));
                    return null;
                }
            }
            // Only reached for status 200; the class's ignoreUnknown annotation drops properties
            // it does not declare.
            return objectMapper.readValue(response.body(), TaskRunResult.class);
        } catch (Exception e) {
            // Catches any exception from either readValue or the branches above, logs it at SEVERE
            // and shows the generic unknown-error dialog.
            LOG.log(Level.SEVERE, "Error while handling RunResult : ", e);
            showMessageError(
                    String.format(localizer.getString("validation.error.unknown"), task.getTitle()),
                    localizer.getString("validation.error.unknown.title"));
            return null;
        }
    }

    /**
     * Cancels the registry's active popup on the calling thread first, then defers the modal
     * dialog with invokeLater so it runs later on the UI thread; the method returns before the
     * dialog appears.
     */
    private void showMessageError(String message, String title) {
        PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
        registry.cancelActivePopup();
        ApplicationManager.getApplication().invokeLater(() -> {
            Messages.showErrorDialog(message, title);
        });
    }
}
