package com.homework.plugin.client;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.dto.task.question.QuestionFullInfo;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.project.Project;

import java.net.SocketTimeoutException;

import org.apache.http.cookie.Cookie;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The part both REST clients share: the secret key, the "already signed in" check, the checks of
 * parsed answers, the error logging of downloads and events, and the start of analytics.
 */
public abstract class AbstractRestApiClient implements RestApiClient {

    private static final Logger logger = LoggerFactory.getLogger(AbstractRestApiClient.class);

    /**
     * The key the user signs in with; null until it is read from the project or typed in, and again
     * after logout or a rejected login.
     */
    private volatile String secretKey;

    @Override
    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Only the Apache client can show the web view (it shares its cookies with it).
     */
    @Override
    public boolean isWebViewSupported() {
        return false;
    }

    /**
     * Signed in already when the cookie store holds the session cookie whose value is the session
     * stored in the project.
     */
    protected boolean loggedInAlready(Project project) {
        String sessionCookieName = Configuration.getProperties().getString("cookies.jsession.id");
        String storedSession = PluginUtil.getSession(project);
        // A missing cookie name property or no saved session means not signed in, so login sends
        // the full request.
        if (sessionCookieName == null || storedSession == null) {
            return false;
        }
        // Both name and value must match, so a leftover session cookie with another value does not
        // count. The domain is not checked here, unlike the cookie pick after login.
        for (Cookie cookie : cookieStore.getCookies()) {
            if (sessionCookieName.equals(cookie.getName()) && storedSession.equals(cookie.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A template is usable only when it carries files; an error answer parsed into the same type
     * has none.
     */
    protected boolean checkTaskTemplateErrorCode(TaskTemplateInfo taskTemplateInfo) {
        // An empty file list still passes; only a missing list is rejected.
        if (taskTemplateInfo == null || taskTemplateInfo.files == null) {
            logger.warn(Configuration.getLogMessages().getString("log.server.task.template.error"));
            return false;
        }
        return true;
    }

    /**
     * A question is usable only when it names its task; an error answer does not.
     */
    protected boolean checkQuestionResponse(QuestionFullInfo questionFullInfo) {
        if (questionFullInfo == null || questionFullInfo.taskInfo == null || questionFullInfo.taskInfo.key == null) {
            logger.warn(Configuration.getLogMessages().getString("log.server.files.from.question.error"));
            return false;
        }
        return true;
    }

    protected void processExceptionGetWebResource(String resource, Exception e) {
        logger.error(Configuration.getLogMessages().getString("log.server.web.resource.error") + " " + resource
                + " : " + describe(e));
    }

    protected void processExceptionSendEvent(Exception e) {
        logger.error(Configuration.getLogMessages().getString("log.server.send.event.error") + " : " + describe(e));
    }

    /**
     * Timeouts are expected when the server can't be reached, so only their message is kept;
     * otherwise the exception class is named.
     */
    private static String describe(Exception e) {
        // Only the direct cause is checked, so a timeout wrapped two levels deep is logged by
        // class name. A timeout without a message logs as "null".
        if (e instanceof SocketTimeoutException
                || (e.getCause() != null && e.getCause() instanceof SocketTimeoutException)) {
            return e.getMessage();
        }
        return e.getClass().getName();
    }

    @Override
    public void startGA(Project project, Integer userId, Integer level, String socialKey) {
        GAService gaService = GAService.get(project);
        // No analytics session starts without a service or a user id. level and socialKey may be
        // null and are passed on as they are.
        if (gaService == null || userId == null) {
            return;
        }
        gaService.beginSession(project, userId, level, socialKey);
    }
}
