/*
 * Reports a failed request on the UI thread as a network problem. Only the exception's class name
 * goes to the log, and the user sees a modal error dialog with localized text.
 */
package com.homework.plugin.callback;

import com.homework.plugin.Configuration;
import com.intellij.openapi.ui.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskFailed implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TaskFailed.class);
	private final Exception e;

	public TaskFailed(Exception e) {
		this.e = e;
	}

	@Override
	public void run() {
		String message = Configuration.getMessages().getString("task.validation.error.check.network");
		logger.error(Configuration.getLogMessages().getString("log.task.validation.error.check.network") + " : " + e
				.getClass().getName());
		Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
	}

}
