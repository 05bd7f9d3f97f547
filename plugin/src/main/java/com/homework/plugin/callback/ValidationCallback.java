/*
 * Turns the outcome of an asynchronous validation or compilation HTTP request into work on the UI
 * thread. It mirrors StyleCheckCallback, except that TaskCompleted always gets isValidation true.
 * A successful body is therefore routed by its job type to the validation panel or the compilation
 * panel. Each entry point queues an AdvertisementCloser for the shared dialog ahead of the outcome
 * runnable, so the closer is queued first.
 */
package com.homework.plugin.callback;

import com.homework.plugin.Configuration;
import com.homework.plugin.dialog.AdvertisementDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.slf4j.Logger;

public class ValidationCallback implements FutureCallback<HttpResponse> {

    private final TaskShower taskShower;
    private final Project project;
    private final AdvertisementDialog advertisementDialog;
    private final String taskTitle;
    private final Logger logger;

    public ValidationCallback(Logger logger, TaskShower taskShower,
                              Project project, AdvertisementDialog advertisementDialog, String taskTitle) {
        this.logger = logger;
        this.taskShower = taskShower;
        this.project = project;
        this.advertisementDialog = advertisementDialog;
        this.taskTitle = taskTitle;
    }

    @Override
    public void completed(HttpResponse httpResponse) {
        logger.info(Configuration.getLogMessages().getString("log.notification.response.code")
                + httpResponse.getStatusLine().getStatusCode());
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        // The TaskCompleted constructor reads the response entity here, on the callback's thread.
        // Only the parsing and the display wait for the UI thread.
        ApplicationManager.getApplication().invokeLater(new TaskCompleted(httpResponse, null, null,
                taskShower, project, taskTitle, true));
    }

    /**
     * This is the entry point for a caller that already has the code and body. A null HttpResponse
     * makes TaskCompleted use these values as given, and its error path then reports the exception
     * message instead of a reason phrase.
     */
    public void manualComplete(Integer responseCode, String response) {
        logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        ApplicationManager.getApplication().invokeLater(new TaskCompleted(null, responseCode, response,
                taskShower, project, taskTitle, true));
    }

    @Override
    public void failed(final Exception e) {
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        ApplicationManager.getApplication().invokeLater(new TaskFailed(e));
    }

    @Override
    public void cancelled() {
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        ApplicationManager.getApplication().invokeLater(new TaskCancelled());
    }

}
