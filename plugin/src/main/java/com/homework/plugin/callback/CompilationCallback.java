package com.homework.plugin.callback;

import com.homework.plugin.Configuration;
import com.intellij.openapi.application.ApplicationManager;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.slf4j.Logger;

/**
 * Follows the compile request sent before a publish. The caller waits for the response itself and
 * hands it to CompilationCompleted, so this only logs the code and reports a failed or cancelled
 * request.
 */
public class CompilationCallback implements FutureCallback<HttpResponse> {

    private final Logger logger;

    public CompilationCallback(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void completed(HttpResponse httpResponse) {
        // Only the status code is read here, and the body is left untouched.
        manualComplete(httpResponse.getStatusLine().getStatusCode());
    }

    /**
     * Used when the code comes from somewhere other than an HttpResponse.
     */
    public void manualComplete(int responseCode) {
        logger.info(Configuration.getLogMessages().getString("log.compilation.response.code") + responseCode);
    }

    @Override
    public void failed(Exception e) {
        // Apache async callbacks run off the event thread, so the failure and cancel notices are
        // queued with invokeLater before they touch the UI.
        ApplicationManager.getApplication().invokeLater(new TaskFailed(e));
    }

    @Override
    public void cancelled() {
        ApplicationManager.getApplication().invokeLater(new TaskCancelled());
    }
}
