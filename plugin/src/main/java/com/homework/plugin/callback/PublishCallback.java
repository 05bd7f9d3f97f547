/*
 * Turns the answer to a publish into UI on the IntelliJ event thread. completed reads the body on
 * the callback's thread, then passes the code and body to manualComplete. manualComplete queues
 * two tasks: first the advertisement closer, then the result report. failed and cancelled likewise
 * queue the closer before their own report. PublishButton.isPressed is cleared on every path, so
 * another publish can start.
 */
package com.homework.plugin.callback;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.button.PublishButton;
import com.homework.plugin.client.dto.TaskErrorResult;
import com.homework.plugin.client.dto.publishgame.AppInfo;
import com.homework.plugin.dialog.AdvertisementDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;

import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

/**
 * Follows the POST /apps request of a publish: closes the advertisement, then tells the user
 * where the published game is, or why publishing failed. Either way the publish button can be
 * pressed again afterwards.
 */
public class PublishCallback implements FutureCallback<HttpResponse> {

    private final Logger logger;
    private final AdvertisementDialog advertisementDialog;

    public PublishCallback(Logger logger, AdvertisementDialog advertisementDialog) {
        this.logger = logger;
        this.advertisementDialog = advertisementDialog;
    }

    @Override
    public void completed(HttpResponse httpResponse) {
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        String response;
        try {
            response = EntityUtils.toString(httpResponse.getEntity(), Charset.forName("UTF-8"));
        } catch (Exception e) {
            // A body that can't be read is handled like a failed request, so the button is
            // released and the advertisement is closed there.
            failed(e);
            return;
        }
        manualComplete(responseCode, response);
    }

    /**
     * Used when the code and body come from somewhere other than an HttpResponse.
     */
    public void manualComplete(final int responseCode, final String response) {
        logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);
        // Queued ahead of the result task, so the dialog is closed before any message appears.
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                // Cleared inside the queued task, so the button stays blocked until the result is
                // about to be shown.
                PublishButton.isPressed = false;
                ObjectMapper objectMapper = new ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    if (responseCode == 200) {
                        AppInfo appInfo = objectMapper.readValue(response, AppInfo.class);
                        // pageUrl wins over appUrl. If both are null, the success text is shown
                        // with no link line.
                        String url = appInfo.pageUrl != null ? appInfo.pageUrl : appInfo.appUrl;
                        Messages.showInfoMessage(Configuration.getMessages().getString("publish.success.message")
                                + (url == null ? "" : "\n" + url), Configuration.getMessages().getString("publish.success.title"));
                    } else {
                        // For example, 400 with {"message":"x","code":...} shows x and logs only
                        // the code. A body without a message falls back to the generic publish
                        // error.
                        TaskErrorResult errorResult = objectMapper.readValue(response, TaskErrorResult.class);
                        String message = errorResult.message != null ? errorResult.message
                                : Configuration.getMessages().getString("server.publish.error");
                        logger.warn(Configuration.getLogMessages().getString("log.server.publish.error") + " : " + errorResult.code);
                        NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                    }
                } catch (Exception e) {
                    // The body did not parse as the expected type, so the generic publish error is
                    // shown instead of raw server text.
                    logger.error(Configuration.getLogMessages().getString("log.server.publish.error") + " : "
                            + e.getClass().getName());
                    NotificationCenter.showErrorMessage(Configuration.getMessages().getString("server.publish.error"),
                            Configuration.getMessages().getString("error.title"));
                }
            }
        });
    }

    @Override
    public void failed(Exception e) {
        // Cleared at once on the callback's thread, not later on the event thread as in
        // manualComplete.
        PublishButton.isPressed = false;
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        ApplicationManager.getApplication().invokeLater(new TaskFailed(e));
    }

    @Override
    public void cancelled() {
        PublishButton.isPressed = false;
        ApplicationManager.getApplication().invokeLater(new AdvertisementCloser(advertisementDialog));
        ApplicationManager.getApplication().invokeLater(new TaskCancelled());
    }
}
