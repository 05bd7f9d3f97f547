/*
 * Turns the outcome of an asynchronous style-check HTTP request into work on the UI thread. Each
 * of the four entry points first queues an AdvertisementCloser for the shared dialog, then queues
 * a runnable for the outcome. A response goes to TaskCompleted, an exception to TaskFailed and a
 * cancellation to TaskCancelled. TaskCompleted always gets isValidation false, so a successful
 * body is read as a style-check result.
 */
package com.homework.plugin.callback;

import com.homework.plugin.Configuration;
import com.homework.plugin.dialog.AdvertisementDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.slf4j.Logger;

public class StyleCheckCallback implements FutureCallback<HttpResponse> {

	private final TaskShower taskShower;
	private final Project project;
	private final AdvertisementDialog advertisementDialog;
	private final String taskTitle;
	private final Logger logger;

	public StyleCheckCallback(Logger logger, TaskShower taskShower,
							  Project project, AdvertisementDialog advertisementDialog, String taskTitle) {
		this.logger = logger;
		this.taskShower = taskShower;
		this.project = project;
		this.advertisementDialog = advertisementDialog;
		this.taskTitle = taskTitle;
	}

	@Override
	public void completed(HttpResponse httpResponse) {
		// Here the status code is only logged; TaskCompleted reads it again, together with the
		// body.
		logger.info(Configuration.getLogMessages().getString("log.notification.response.code")
				+ httpResponse.getStatusLine().getStatusCode());
		ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
		// The TaskCompleted constructor runs here, on the callback's thread, so the response
		// entity is read into a string before the runnable reaches the UI thread.
		ApplicationManager.getApplication().invokeLater(new TaskCompleted(httpResponse, null, null,
				taskShower, project, taskTitle, false));
	}

	/**
	 * This is the entry point for a caller that already has a status code and body and no
	 * HttpResponse. Passing a null response makes TaskCompleted use these two values exactly as
	 * given.
	 */
	public void manualComplete(Integer responseCode, String response) {
		logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);
		ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
		ApplicationManager.getApplication().invokeLater(new TaskCompleted(null, responseCode, response,
				taskShower, project, taskTitle, false));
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
