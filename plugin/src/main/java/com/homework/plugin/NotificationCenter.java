/*
 * Shows error dialogs by queuing them with invokeLater, so callers on any thread get the dialog on
 * the UI thread.
 */
package com.homework.plugin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NotificationCenter {

    public static void showErrorMessage(final String reason, final Throwable e){
        ApplicationManager.getApplication().invokeLater(new Runnable(){
            @Override
            public void run() {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // The full stack trace is captured as text so it can be embedded in the dialog
                // body.
                e.printStackTrace( pw );
                String stackTrace = sw.toString();
                // The message template receives reason, exception class, message, cause and stack
                // trace in that order, so its placeholders must follow that order.
                Messages.showErrorDialog(String.format(Configuration.getMessages().getString("notification.show.error.dialog"), reason, e.getClass().getName(), e.getMessage(), e.getCause(), stackTrace), Configuration.getMessages().getString("error.title"));
            }
        });
    }

    public static void showErrorMessage(final String message, final String caption){
        ApplicationManager.getApplication().invokeLater(new Runnable(){
            @Override
            public void run() {
                Messages.showErrorDialog(message, caption);
            }
        });
    }

}
