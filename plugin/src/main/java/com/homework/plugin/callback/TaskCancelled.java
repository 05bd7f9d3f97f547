/*
 * Runs on the UI thread when a request is cancelled. It logs a warning and shows a modal error
 * dialog whose text comes from Configuration's message bundles.
 */
package com.homework.plugin.callback;

import com.homework.plugin.Configuration;
import com.intellij.openapi.ui.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskCancelled implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TaskCancelled.class);

	@Override
	public void run() {
		String message = Configuration.getMessages().getString("task.validation.cancelled");
		logger.warn(Configuration.getLogMessages().getString("log.task.validation.cancelled"));
		Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
	}

}
