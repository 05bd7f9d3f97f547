/*
 * Turns a finished check request into UI feedback. The constructor fixes the status code and body
 * on the caller's thread, and run() is queued for the UI thread. Any code other than 200 is parsed
 * as a TaskErrorResult, and its error code picks one notification. A 200 body is parsed as a
 * TaskRunResult. Its validation or style-check part is stored in a static field of the matching
 * panel before TaskShower opens that panel's editor tab. A parse failure on an error response
 * produces a generic message that includes the status.
 */
package com.homework.plugin.callback;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.client.dto.PremiumRequired;
import com.homework.plugin.client.dto.TaskRunResult.TaskJobResult.TaskJobType;
import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.client.dto.JarErrorCode;
import com.homework.plugin.client.dto.TaskErrorResult;
import com.homework.plugin.panel.CompilationPanel;
import com.homework.plugin.panel.StyleCheckPanel;
import com.homework.plugin.panel.ValidationPanel;
import com.intellij.openapi.project.Project;

import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TaskCompleted implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TaskCompleted.class);
	private final HttpResponse httpResponse;
	private final TaskShower taskShower;
	private final Project project;
	private final String taskTitle;
	private final boolean isValidation;
	private final int responseCode;
	private final String jsonResponse;

	/**
	 * When httpResponse is non-null, its status and entity override responseCode and response.
	 * Otherwise both are taken exactly as passed.
	 */
	public TaskCompleted(HttpResponse httpResponse, Integer responseCode, String response, TaskShower taskShower,
						 Project project, String taskTitle, boolean isValidation) {
		this.httpResponse = httpResponse;
		this.taskShower = taskShower;
		this.project = project;
		this.taskTitle = taskTitle;
		this.isValidation = isValidation;
		try {
			if (httpResponse != null) {
				responseCode = httpResponse.getStatusLine().getStatusCode();
				response = new String(EntityUtils.toString(httpResponse.getEntity()).getBytes("UTF-8"),
						Charset.forName("UTF-8"));
			}
		} catch (Exception e) {
			logger.error(Configuration.getLogMessages().getString("log.error.receive.response.or.response_code"), e.getMessage());
			// If reading the code or the entity throws, -1 makes run() take the error path. The
			// body keeps whatever value it had before the failure, which is null when the call
			// came from completed.
			responseCode = -1;
		}
		this.responseCode = responseCode;
		this.jsonResponse = response;
	}

	/**
	 * The unknown-code branch and the catch block both append to this builder, and its text
	 * becomes the notification message.
	 */
	private final StringBuilder errorMessageBuilder = new StringBuilder();

	@Override
	public void run() {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// Every code other than 200, including -1, is treated as an error body. Each branch
			// below shows one notification and returns, so the success parsing is never reached.
			if (responseCode != 200) {
				final TaskErrorResult taskErrorResult = objectMapper.readValue(jsonResponse, TaskErrorResult.class);

				if (JarErrorCode.TASK_SOLVED.equals(taskErrorResult.code)) {
					String message = Configuration.getMessages().getString("validation.task_solved.message");
					String logMessage = Configuration.getLogMessages().getString("log.validation.task_solved.message");
					// The %s in both the user text and the log text is replaced by the task title
					// in quotes. For example, a task called Sum becomes "Sum".
					message = message.replace("%s", "\"" + taskTitle + "\"");
					logMessage = logMessage.replace("%s", "\"" + taskTitle + "\"");

					logger.warn(logMessage);
					NotificationCenter.showErrorMessage(message,
							Configuration.getMessages().getString("validation.task_solved.title"));
					return;

				} else if (JarErrorCode.TOO_MANY_REQUESTS.equals(taskErrorResult.code)) {
					String message = Configuration.getMessages().getString("task.validation.previous.task.not.finished");
					logger.warn(Configuration.getLogMessages().getString("log.task.validation.previous.task.not.finished"));
					NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
					return;

				} else if (JarErrorCode.TASK_NO_JAVA_FILES_ERROR.equals(taskErrorResult.code)) {
					String message = Configuration.getMessages().getString("compilation.no.java_files");
					logger.warn(Configuration.getLogMessages().getString("log.compilation.no.java_files"));
					NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
					return;

				} else if (JarErrorCode.SIZE_LIMIT_EXCEEDED.equals(taskErrorResult.code)) {
					String message = Configuration.getMessages().getString("task.validation.to_big.size");
					logger.warn(Configuration.getLogMessages().getString("log.task.validation.to_big.size"));
					NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
					return;

				} else if (PremiumRequired.PREMIUM_PRO == taskErrorResult.premiumRequired) {
					String message = Configuration.getMessages().getString("premium.pro.required");
					logger.warn(Configuration.getLogMessages().getString("log.premium.pro.required"));
					NotificationCenter.showErrorMessage(message,
							Configuration.getMessages().getString("premium.pro.title"));
					return;

				} else if (JarErrorCode.TASK_UNAVAILABLE.equals(taskErrorResult.code)) {
					String message = Configuration.getMessages().getString("task.unavailable.caption");
					logger.warn(Configuration.getLogMessages().getString("log.task.unavailable.caption"));
					NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
					return;

				} else {
					// Here the raw JSON body is passed to the log call as an argument, and the
					// user sees only the generic unknown-error text.
					errorMessageBuilder.append(Configuration.getMessages().getString("task.validation.error.unknown"));
					String message = errorMessageBuilder.toString();

					logger.warn(Configuration.getLogMessages().getString("log.task.validation.error.unknown"), jsonResponse);
					NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
					return;
				}
			}

			// For validation requests, the job type decides which panel's static result is set and
			// which title is opened. A type that is neither VALIDATION nor COMPILATION shows
			// nothing.
			if (isValidation) {
				final TaskRunResult taskRunResult = objectMapper.readValue(jsonResponse, TaskRunResult.class);

				if (taskRunResult.validationResult.type == TaskJobType.VALIDATION) {
					ValidationPanel.taskValidationResult = taskRunResult.validationResult;
					taskShower.show(Configuration.getMessages().getString("task.validation.title"), project);

				} else if (taskRunResult.validationResult.type == TaskJobType.COMPILATION) {
					CompilationPanel.taskCompilationResult = taskRunResult.validationResult;
					taskShower.show(Configuration.getMessages().getString("compilation.title"), project);
				}

			} else {
				final TaskRunResult taskRunResult = objectMapper.readValue(jsonResponse, TaskRunResult.class);
				// Style-check requests take styleCheckResult from the same TaskRunResult type.
				StyleCheckPanel.taskStyleCheckResult = taskRunResult.styleCheckResult;
				taskShower.show(Configuration.getMessages().getString("style_check.title"), project);
			}

		} catch (Exception e) {
			// A parse failure or any other exception on an error response is reported to the user.
			// With a 200 response it is only logged.
			if (responseCode != 200) {
				StringBuilder logMessageBuilder = new StringBuilder();

				errorMessageBuilder.append(Configuration.getMessages().getString("task.validation.error.general.message")).append("\n");
				logMessageBuilder.append(Configuration.getLogMessages().getString("log.task.validation.error.general.message")).append("\n");

				// Example: for a 404 whose body is not JSON, the message is the general text, a
				// newline, then a newline and a space, the status label, then "404 " and the
				// reason phrase from the status line.
				errorMessageBuilder.append("\n ").append(Configuration.getMessages().getString("notification.status.code"));
				logMessageBuilder.append("\n ").append(Configuration.getLogMessages().getString("log.notification.status.code"));

				errorMessageBuilder.append(responseCode);
				logMessageBuilder.append(responseCode);

				errorMessageBuilder.append(" ");
				logMessageBuilder.append(" ");

				// A manual call has no status line, so the exception's message takes the reason
				// phrase's place.
				if (httpResponse != null) {
					errorMessageBuilder.append(httpResponse.getStatusLine().getReasonPhrase());
					logMessageBuilder.append(httpResponse.getStatusLine().getReasonPhrase());
				} else {
					errorMessageBuilder.append(e.getMessage());
					logMessageBuilder.append(e.getMessage());
				}

				String message = errorMessageBuilder.toString();

				logger.error(logMessageBuilder.toString() + " : " + e.getClass().getName());
				NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
			} else {
				logger.error(Configuration.getLogMessages().getString("log.compilation.error.exception.message") + " : "
						+ e.getClass().getName());
			}
		}
	}
}
