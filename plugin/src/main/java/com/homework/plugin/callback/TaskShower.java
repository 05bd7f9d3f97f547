/*
 * Opens a file in the system temp directory, named after the given title, as an editor tab for the
 * project. The file is closed first if it is already open, then opened with focus.
 */
package com.homework.plugin.callback;

import com.homework.plugin.Configuration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskShower {
	private static final Logger logger = LoggerFactory.getLogger(TaskShower.class);

	public void show(final String tempFileName, final Project project) {

		// An AtomicBoolean is used because the anonymous Runnable can change a captured value only
		// through a holder. The loop ends when the open succeeds or the user answers No.
		final AtomicBoolean retry = new AtomicBoolean(true);

		while (retry.get()) {
			// runWriteAction runs the body synchronously, so retry has been updated before the
			// loop condition is checked again.
			ApplicationManager.getApplication().runWriteAction(new Runnable() {
				@Override
				public void run() {
					try {
						String tDir = System.getProperty("java.io.tmpdir");
						File file = new File(tDir, tempFileName);
						// createNewFile leaves an existing file untouched, so repeated calls reuse
						// the same path.
						file.createNewFile();
						FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);

						// A failure while closing is logged and ignored, so opening the file is
						// still attempted.
						try {
							fileEditorManager.closeFile(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file));
						} catch (Exception e) {
							logger.error(Configuration.getLogMessages().getString("log.task.temp.file.close.error"), e);
						}

						fileEditorManager.openFile(LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file), true);

						retry.set(false);
					} catch (Exception e) {
						String message = Configuration.getMessages().getString("task.temp.file.create.error");
						logger.error(Configuration.getLogMessages().getString("log.task.temp.file.create.error"), e);

						// Any failure while creating, finding or opening the file asks the user
						// whether to try again. Only a YES answer runs the loop again.
						retry.set(Messages.showYesNoDialog(
								message + Configuration.getMessages().getString("dialog.try.again.suffix"),
								Configuration.getMessages().getString("error.title"),
								Messages.getWarningIcon()) == Messages.YES);
					}
				}
			});
		}

	}

}
