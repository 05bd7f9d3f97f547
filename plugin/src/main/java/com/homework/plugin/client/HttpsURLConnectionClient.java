package com.homework.plugin.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.Configuration;
import com.homework.plugin.NotificationCenter;
import com.homework.plugin.PluginTasksProjectComponent;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.button.PublishButton;
import com.homework.plugin.callback.CompilationCallback;
import com.homework.plugin.callback.CompilationCompleted;
import com.homework.plugin.callback.PublishCallback;
import com.homework.plugin.callback.StyleCheckCallback;
import com.homework.plugin.callback.TaskShower;
import com.homework.plugin.callback.ValidationCallback;
import com.homework.plugin.dialog.AdvertisementDialog;
import com.homework.plugin.dto.statistic.TaskActionType;
import com.homework.plugin.dto.statistic.TaskEventManageInfo;
import com.homework.plugin.dto.statistic.TaskEventSource;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.dto.task.common.TaskUserSolution;
import com.homework.plugin.client.dto.JarErrorCode;
import com.homework.plugin.client.dto.publishgame.AppManageInfo;
import com.homework.plugin.client.dto.publishgame.ProjectInfo;
import com.homework.plugin.dto.task.question.QuestionFullInfo;
import com.homework.plugin.dto.user.UserInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.net.HttpConfigurable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each request gets its own connection, which is disconnected in a finally block. The only state
 * kept between requests is the cached API base URL and the session cookie text.
 */
public class HttpsURLConnectionClient extends AbstractRestApiClient {

    /**
     * The same logger is handed to every callback object created below, so their output lands in
     * this class's log category.
     */
    private static final Logger logger = LoggerFactory.getLogger(HttpsURLConnectionClient.class);

    /**
     * Full cookie text in "name=value" form, copied verbatim into the Cookie header by
     * configureConnection. It is null until setCookieFromSession or refreshUserInfo fills it, and
     * until then requests go out without a Cookie header.
     */
    private String cookieJSESSIONID;
    /**
     * Lazily resolved API base URL, cached on the first successful lookup in configureConnection.
     * While the lookup yields null it is retried on every call.
     */
    private String serverApi;

    /**
     * Construction has process-wide effects: a system property is changed and the default
     * Authenticator is replaced, so every URL connection in the JVM is affected, not only this
     * client's.
     */
    public HttpsURLConnectionClient() {
        // Clearing this list lets the JDK offer Basic credentials when tunnelling HTTPS through a
        // proxy, which it refuses by default.
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");

        // Proxy host and port are captured once, here, into finals used by the authenticator.
        // Changing the IDE proxy settings later does not reach an authenticator built earlier.
        HttpConfigurable proxyConfigurable = HttpConfigurable.getInstance();
        final String proxy_host = proxyConfigurable.PROXY_HOST;
        // The port is turned into text so it can be captured, then parsed back in the
        // authenticator, for example 3128 to "3128" to 3128.
        final String proxy_port = String.valueOf(proxyConfigurable.PROXY_PORT);

        String loginName = "";
        try {
            // Reflection is used so the getter is optional. If it is absent or returns null,
            // toString throws, and control falls to the field lookup below.
            Method method = HttpConfigurable.class.getDeclaredMethod("getProxyLogin");
            loginName = method.invoke(proxyConfigurable).toString();
        } catch (Exception e) {
            // fall back to the field for platform versions without the getter
            try {
                // The field may be non-public, hence setAccessible. If this also fails, only an
                // error is logged and loginName stays empty.
                Field field = HttpConfigurable.class.getDeclaredField("PROXY_LOGIN");
                field.setAccessible(true);
                loginName = field.get(proxyConfigurable).toString();
            } catch (Exception ex) {
                logger.error(Configuration.getLogMessages().getString("log.server.proxy.login.error"));
            }
        }
        String pass = "";
        try {
            // Any failure reading the password leaves it empty rather than aborting construction.
            pass = proxyConfigurable.getPlainProxyPassword();
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.proxy.password.error"));

        }
        // This normalisation is needed because the authenticator calls toCharArray on the
        // password, which would throw on null.
        if (pass == null) {
            pass = "";
        }

        // Effectively-final copies are required for capture by the anonymous Authenticator below.
        final String finalLoginName = loginName;
        final String finalPass = pass;
        // Credentials are answered only for proxy challenges.
        Authenticator authenticator = new Authenticator() {
            public PasswordAuthentication getPasswordAuthentication() {
                // All three must match: a proxy-type request, the configured host compared
                // case-insensitively, and the exact configured port. A challenge from any other
                // host, port or origin server goes to the base implementation instead.
                if (getRequestorType() == RequestorType.PROXY
                        && getRequestingHost().equalsIgnoreCase(proxy_host)
                        && Integer.parseInt(proxy_port) == getRequestingPort()) {

                    logger.info(Configuration.getLogMessages().getString("log.server.url.authenticator.used"));

                    return new PasswordAuthentication(finalLoginName, finalPass.toCharArray());
                }
                // The base Authenticator implementation supplies no credentials, so non-matching
                // challenges are left unanswered.
                return super.getPasswordAuthentication();
            }
        };
        // setDefault is global, so a second client instance replaces the authenticator installed
        // by the first.
        Authenticator.setDefault(authenticator);
    }


    /**
     * Two probes are made, but only the HTTPS probe decides the return value. The plain-HTTP probe
     * result is just logged.
     */
    @Override
    public boolean testConnection() {
        HttpURLConnection conn = null;
        boolean resultHttp;
        try {
            // The probe URL is the root URL with the users-count path appended.
            String host = Configuration.getProperties().getString("homework.root.url") +
                    Configuration.getProperties().getString("homework.users.count");
            host = host.replaceFirst("https://", "http://");
            URL url = new URL(host);
            // The probe needs to see the raw redirect status rather than the redirected page. This
            // switch is static, so connections opened afterwards in the same JVM stop following
            // redirects too.
            HttpURLConnection.setFollowRedirects(false);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();
            // Only exactly 301 counts as success, so a 302 or a 200 on plain HTTP gives false.
            resultHttp = (301 == conn.getResponseCode());
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.url.connection.http.error"), e);
            // Any failure, from a malformed URL to a timeout, becomes false here and does not stop
            // the HTTPS probe.
            resultHttp = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        logger.info(Configuration.getLogMessages().getString("log.server.url.http.result") + resultHttp);

        HttpsURLConnection connection = null;
        boolean resultHttps;
        try {
            String host = Configuration.getProperties().getString("homework.root.url");
            URL url = new URL(host);

            // The cast requires an https root URL. An http root would throw ClassCastException,
            // which the catch turns into false.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.connect();
            // Only a 200 from the root URL counts as reachable. A redirect or a 503 maintenance
            // page yields false.
            resultHttps = (200 == connection.getResponseCode());
            logger.info(Configuration.getLogMessages().getString("log.server.url.using.proxy")
                    + connection.usingProxy());
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.url.connection.https.error"), e);
            resultHttps = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        logger.info(Configuration.getLogMessages().getString("log.server.url.https.result") + resultHttps);

        return resultHttps;
    }

    /**
     * Returns true on success. Every failure path shows a modal error dialog or returns false, and
     * on login failures the stored secret key is also cleared.
     */
    @Override
    public boolean login(final Project project) {
        // When loggedInAlready reports true, no login request is sent and only the user info is
        // refreshed.
        if (loggedInAlready(project)) {
            refreshUserInfo(project);
            return true;
        }

        PluginUtil.setPluginSecretKey(project);

        HttpsURLConnection connection = null;

        try {
            // The request is opened before the secret key is known, and nothing is sent until
            // processPost writes the body.
            connection = configureConnection("/auth/login/secret", HttpMethod.POST);
            final AuthLoginInfo loginInfo = new AuthLoginInfo();
            loginInfo.secretKey = RestApiClientFactory.CLIENT.getSecretKey();
            // With no stored key, the user is prompted. The answer is stored on the shared client
            // and persisted again before it is sent.
            if (loginInfo.secretKey == null || loginInfo.secretKey.isEmpty()) {
                String secretKey = PluginUtil.getSecretKeyFromDialog();
                RestApiClientFactory.CLIENT.setSecretKey(secretKey);
                PluginUtil.setPluginSecretKey(project);
                loginInfo.secretKey = secretKey;
            }

            // Writing the body opens the connection and sends the headers. The connect call that
            // follows does nothing on a connection that is already open.
            processPost(loginInfo, connection);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            // The cookie is taken before the status is examined. If no session can be obtained,
            // login fails whatever the status was, and 400 and 407 are only checked once a session
            // exists.
            boolean isSessionCreated = setCookieFromSession(project, connection);

            if (!isSessionCreated) {
                return false;
            }

            // 400 means the server rejected the secret key. Clearing it makes the next login
            // attempt prompt the user again.
            if (responseCode == 400) {
                String message = Configuration.getMessages().getString("server.error.login.secret_key");
                Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
                logger.warn(Configuration.getLogMessages().getString("log.server.error.login.secret_key"));
                RestApiClientFactory.CLIENT.setSecretKey(null);
                return false;
            } else if (responseCode == 407) {
                String message = Configuration.getMessages().getString("server.url.login.error.check.connection");
                Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
                logger.warn(Configuration.getLogMessages().getString("log.server.url.login.error.check.connection"));
                RestApiClientFactory.CLIENT.setSecretKey(null);
                return false;
            }


        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.error.login.connection");
            logger.error(Configuration.getLogMessages().getString("log.server.error.login.connection") + " : "
                    + e);
            Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Any status other than 400 or 407, including 200, reaches this point. It refreshes the
        // user info and reports success.
        refreshUserInfo(project);
        return true;
    }

    @Override
    public void resetTask(String currentTask) {
        HttpsURLConnection connection = null;

        try {
            connection = configureConnection("/tasks/task" + currentTask + "/reset?profile=PLUGIN", HttpMethod.POST);

            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            // The body is read and discarded, which makes the call wait for the full response. A
            // 4xx or 5xx status makes getInputStream throw, and that ends in the log-only catch.
            readResponse(connection);
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.url.reset.error.check.connection")
                            + " : " + e.getClass().getName());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public TaskInfo[] getFilteredTasks(String parameters) {
        HttpsURLConnection connection = null;
        try {
            connection = configureConnection("/tasks?" + parameters, HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            // Unlike the other getters, the error stream is never read here. A 4xx or 5xx makes
            // getInputStream throw, which ends in the notification path and returns null.
            String output = readResponse(connection);

            ObjectMapper objectMapper = new ObjectMapper();
            // The body must be a JSON array; an object or empty body fails to parse and also
            // yields null.
            TaskInfo[] tasksInfo = objectMapper.readValue(output, TaskInfo[].class);

            return tasksInfo;
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.tasks.filtered.error");
            logger.error(Configuration.getLogMessages().getString("log.server.tasks.filtered.error")
                    + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public TaskTemplateInfo getTaskTemplateInfo(String taskKey) {
        HttpsURLConnection connection = null;
        try {
            connection = configureConnection("/tasks/task" + taskKey + "/files?profile=PLUGIN", HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            String output;
            if (responseCode == 200) {
                output = readResponse(connection);
            } else {
                // Error bodies are parsed into the same DTO, so a server error code can reach
                // checkTaskTemplateErrorCode. When the connection has no error stream, the reader
                // constructor throws and the catch reports it.
                output = readErrorResponse(connection);
            }

            ObjectMapper objectMapper = new ObjectMapper();
            TaskTemplateInfo result = objectMapper.readValue(output, TaskTemplateInfo.class);
            // A rejected result ends in the final return null without the catch's notification.
            if (checkTaskTemplateErrorCode(result)) {
                return result;
            }
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.task.template.error");
            logger.error(Configuration.getLogMessages().getString("log.server.task.template.error")
                    + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    @Override
    public QuestionFullInfo getFilesFromQuestion(String questionKID) {
        HttpsURLConnection connection = null;
        try {
            connection = configureConnection("/questions/question" + questionKID + "?profile=PLUGIN", HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            String output;
            if (responseCode == 200) {
                output = readResponse(connection);
            } else {
                output = readErrorResponse(connection);
            }

            ObjectMapper objectMapper = new ObjectMapper();
            QuestionFullInfo result = objectMapper.readValue(output, QuestionFullInfo.class);
            if (checkQuestionResponse(result)) {
                return result;
            }
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.files.from.question.error");
            logger.error(Configuration.getLogMessages().getString("log.server.files.from.question.error")
                    + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * The request is sent on the calling thread, but the response is read later on a pooled thread
     * and handed to the callback on the UI thread, so this method returns before the result is known.
     */
    @Override
    public void validate(String taskKey, final String taskTitle, TaskUserSolution taskUserSolution,
                         final TaskShower validator, final Project project, AdvertisementDialog advertisementDialog) {
        HttpsURLConnection connection = null;
        // The callback is built before the try so it exists even when sending fails. The reader
        // scheduled in the finally block always has somewhere to report.
        final ValidationCallback callback = new ValidationCallback(logger, validator, project,
                advertisementDialog, taskTitle);
        try {
            // The dialog is shown before the request is made and is handed to the callback, so the
            // callback receives it along with the outcome.
            advertisementDialog.show();

            connection = configureConnection("/tasks/task" + taskKey + "/run", HttpMethod.POST);
            processPost(taskUserSolution, connection);
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.url.task.validation.error")
                            + " : " + e.getClass().getName());
        } finally {
            // Final copies are needed for capture by the anonymous Runnables.
            final HttpsURLConnection finalConnection = connection;
            final ValidationCallback finalCallback = callback;
            {
                ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getResponseCode blocks until the server answers, so it runs on a
                            // pooled thread and only the callback runs on the UI thread.
                            final int responseCode = finalConnection.getResponseCode();
                            final String output;
                            if (responseCode == 200) {
                                output = readResponse(finalConnection);
                            } else {
                                output = readErrorResponse(finalConnection);
                            }
                            // Only the callback runs on the UI thread. Both responseCode and
                            // output are final locals so they can be captured after the blocking
                            // read.
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    finalCallback.manualComplete(responseCode, output);
                                }
                            });

                        } catch (final Exception e) {
                            // The exception is final so the UI-thread Runnable can capture it and
                            // pass it to the callback.
                            final String message = Configuration.getMessages().
                                    getString("server.url.task.reading.response.error");
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalCallback != null) {
                                        finalCallback.failed(e);
                                    } else {
                                        NotificationCenter.showErrorMessage(message,
                                                Configuration.getMessages().getString("error.title"));
                                    }
                                }
                            });
                            // Logging happens on the pooled thread after the UI work has only been
                            // queued, so the log line may precede the callback.
                            logger.error(Configuration.getLogMessages()
                                    .getString("log.server.url.task.reading.response.error")
                                            + " : " + e.getClass().getName());
                        } finally {
                            // The connection is released on the pooled thread only after the body
                            // has been read. Disconnecting on the calling thread would cut off the
                            // pending response.
                            if (finalConnection != null) {
                                finalConnection.disconnect();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void checkStyle(String taskKey, final String taskTitle, TaskUserSolution taskUserSolution,
                           final TaskShower styleChecker, final Project project,
                           AdvertisementDialog advertisementDialog) {
        HttpsURLConnection connection = null;
        final StyleCheckCallback callback = new StyleCheckCallback(logger, styleChecker, project,
                advertisementDialog, taskTitle);
        try {
            advertisementDialog.show();
            connection = configureConnection("/tasks/task" + taskKey + "/run", HttpMethod.POST);
            processPost(taskUserSolution, connection);

        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.task.check_style.error")
                    + " : " + e.getClass().getName());
        } finally {
            final HttpsURLConnection finalConnection = connection;
            final StyleCheckCallback finalCallback = callback;
            {
                ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks the pooled thread until the server answers. A null connection
                            // from a failed send throws here and goes to the failure callback.
                            final int responseCode = finalConnection.getResponseCode();
                            final String output;
                            if (responseCode == 200) {
                                output = readResponse(finalConnection);
                            } else {
                                output = readErrorResponse(finalConnection);
                            }
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // The callback receives the raw status and body text and
                                    // interprets them itself.
                                    finalCallback.manualComplete(responseCode, output);
                                }
                            });

                        } catch (final Exception e) {
                            final String message = Configuration.getMessages().
                                    getString("server.url.style_checking.reading.response.error");
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalCallback != null) {
                                        finalCallback.failed(e);
                                    } else {
                                        NotificationCenter.showErrorMessage(message,
                                                Configuration.getMessages().getString("error.title"));
                                    }
                                }
                            });
                            logger.error(Configuration.getLogMessages()
                                    .getString("log.server.url.style_checking.reading.response.error")
                                            + " : " + e.getClass().getName());
                        } finally {
                            if (finalConnection != null) {
                                // The connection is released on the pooled thread after reading,
                                // as in validate.
                                finalConnection.disconnect();
                            }
                        }


                    }
                });
            }
        }
    }

    @Override
    public void publish(final String taskTitle, TaskUserSolution taskUserSolution, final TaskShower taskShower,
                        final Project project, AppManageInfo appManageInfo, AdvertisementDialog advertisementDialog) {


        // compile blocks until the compilation result is known, so the result can be tested right
        // here.
        boolean compileResult = compile(appManageInfo.taskKey, taskUserSolution, taskShower, project);
        if (!compileResult) {
            return;
        }

        // This static flag is set only after a successful compile and is not reset anywhere in
        // this method.
        PublishButton.isPressed = true;
        advertisementDialog.show();

        HttpsURLConnection connection = null;
        // Unlike the other callbacks, this one receives only the logger and the dialog.
        final PublishCallback callback = new PublishCallback(logger, advertisementDialog);
        try {
            advertisementDialog.show();

            connection = configureConnection("/apps", HttpMethod.POST);
            processPost(appManageInfo, connection);
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.publish.error"), e);
        } finally {
            final HttpsURLConnection finalConnection = connection;
            final PublishCallback finalCallback = callback;
            {
                ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null connection from a failed send throws here and reaches
                            // finalCallback.failed on the UI thread.
                            final int responseCode = finalConnection.getResponseCode();
                            final String output;
                            if (responseCode == 200) {
                                output = readResponse(finalConnection);
                            } else {
                                output = readErrorResponse(finalConnection);
                            }
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    finalCallback.manualComplete(responseCode, output);
                                }
                            });

                        } catch (final Exception e) {
                            final String message = Configuration.getMessages().
                                    getString("server.url.publish.reading.response.error");
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalCallback != null) {
                                        finalCallback.failed(e);
                                    } else {
                                        NotificationCenter.showErrorMessage(message,
                                                Configuration.getMessages().getString("error.title "));
                                    }
                                }
                            });
                            logger.error(Configuration.getLogMessages().getString
                                    ("log.server.url.publish.reading.response.error") + " : "
                                    + e.getClass().getName());
                        } finally {
                            if (finalConnection != null) {
                                finalConnection.disconnect();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the other task calls this is synchronous. The read and the CompilationCompleted
     * handling run through invokeAndWait, so the outcome is known when the method returns.
     */
    private boolean compile(String taskKey, TaskUserSolution taskUserSolution, final TaskShower taskShower,
                            final Project project) {
        // This initial false is always overwritten in the finally block, so the result is whatever
        // compilationCompleted reports.
        boolean result = false;
        HttpsURLConnection connection = null;
        final CompilationCallback callback = new CompilationCallback(logger);
        try {
            // The key is appended after "task" with the PLUGIN profile, for example "7" gives
            // "/tasks/task7/run?profile=PLUGIN".
            connection = configureConnection("/tasks/task" + taskKey + "/run?profile=PLUGIN",
                    HttpMethod.POST);
            processPost(taskUserSolution, connection);
        } catch (Exception e) {
            // The failure is only logged and the finally block still tries to read a response.
            // With a null connection that read throws and reaches finalCallback.failed.
            logger.error(Configuration.getLogMessages().getString("log.server.url.compile.error"), e);
        } finally {
            final HttpsURLConnection finalConnection = connection;
            final CompilationCallback finalCallback = callback;
            // Created before the wait so the outer code can read its result after invokeAndWait
            // returns.
            final CompilationCompleted compilationCompleted = new CompilationCompleted(null, taskShower, project);
            // invokeAndWait runs the Runnable on the UI thread and blocks the caller until it
            // finishes, so the blocking network read below takes place on the UI thread.
            ApplicationManager.getApplication().invokeAndWait(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int responseCode = finalConnection.getResponseCode();
                                String output;
                                if (responseCode == 200) {
                                    output = readResponse(finalConnection);
                                } else {
                                    output = readErrorResponse(finalConnection);
                                }
                                // The callback is given only the status, while the body goes to
                                // compilationCompleted through its setters.
                                finalCallback.manualComplete(responseCode);
                                compilationCompleted.setResponseCode(responseCode);
                                compilationCompleted.setResponse(output);

                                // compilationCompleted is run only after both setters, so it
                                // always sees the code and body from this response.
                                ApplicationManager.getApplication().invokeAndWait(
                                        compilationCompleted, ModalityState.defaultModalityState());
                            } catch (Exception e) {
                                String message = Configuration.getMessages().
                                        getString("server.url.compile.reading.response.error");
                                // On this failure path the setters are never called, so the result
                                // read afterwards is whatever compilationCompleted holds without
                                // them.
                                if (finalCallback != null) {
                                    finalCallback.failed(e);
                                } else {
                                    NotificationCenter.showErrorMessage(message,
                                            Configuration.getMessages().getString("error.title"));
                                }
                                logger.error(Configuration.getLogMessages()
                                        .getString("log.server.url.compile.reading.response.error"), e);
                            } finally {
                                if (finalConnection != null) {
                                    finalConnection.disconnect();
                                }
                            }
                        }
                    }, ModalityState.defaultModalityState());
            // Read after invokeAndWait has returned, so any work done by compilationCompleted is
            // already visible.
            result = compilationCompleted.isCompilationResult();
        }
        return result;
    }

    @Override
    public ProjectInfo getProject(String taskKey) {
        HttpsURLConnection connection = null;

        try {
            connection = configureConnection("/projects/project" + taskKey, HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            String output;
            if (responseCode == 200) {
                output = readResponse(connection);
            } else {
                output = readErrorResponse(connection);
            }

            ObjectMapper objectMapper = new ObjectMapper();
            ProjectInfo projectInfo = objectMapper.readValue(output, ProjectInfo.class);

            if (projectInfo != null && projectInfo.id != null) {
                return projectInfo;
            }


        } catch (Exception e) {
            // Failures are only logged here, with no notification, and the method returns null.
            logger.error(Configuration.getLogMessages().getString("log.server.url.project.info.error")
                    + " : " + e.getClass().getName());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public TaskInfo getTask(String taskKey) {
        HttpsURLConnection connection = null;
        try {
            connection = configureConnection("/tasks/task" + taskKey, HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            String output;
            if (responseCode == 200) {
                output = readResponse(connection);
            } else {
                output = readErrorResponse(connection);
            }

            ObjectMapper objectMapper = new ObjectMapper();
            TaskInfo result = objectMapper.readValue(output, TaskInfo.class);
            // The constant is on the left, so a null code simply falls through to returning the
            // result. For example, a normal task body without a code is returned as is.
            if (JarErrorCode.TASK_NOT_FOUND.equals(result.code)) {
                logger.warn(Configuration.getLogMessages().getString("log.notification.task.not.found"));
                NotificationCenter.showErrorMessage(Configuration.
                                getMessages().getString("notification.task.not.found"),
                        Configuration.getMessages().getString("error.title"));
                return null;
            } else if (JarErrorCode.TASK_UNAVAILABLE.equals(result.code)) {
                logger.warn(Configuration.getLogMessages().getString("log.task.unavailable.caption"));
                NotificationCenter.showErrorMessage(Configuration.
                                getMessages().getString("task.unavailable.caption"),
                        Configuration.getMessages().getString("error.title"));
                return null;
            }

            return result;
        } catch (Exception e) {
            // A transport or parse failure is only logged; the user sees no notification on this
            // path.
            logger.error(Configuration.getLogMessages().getString("log.server.task.upload.error")
                    + " : " + e.getClass().getName());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public InputStream getWebResourceAsStream(String resource) {
        HttpsURLConnection connection = null;
        try {
            connection = configureConnection(resource, HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);
            InputStream inputStream;
            if (responseCode == 200) {
                // The error body is returned in place of content for non-200 responses, so callers
                // get a stream either way.
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            // The stream is copied into memory because the finally block disconnects before the
            // caller reads. A null error stream makes the copy throw, and that is handled by
            // processExceptionGetWebResource.
            return copyInputStream(inputStream);

        } catch (Exception e) {
            processExceptionGetWebResource(resource, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public void sendEvent(String taskKey, boolean isActive) {
        HttpsURLConnection connection = null;
        try {
            if (taskKey == null) {
                return;
            }
            connection = configureConnection("/events/task", HttpMethod.POST);
            connection.setDoOutput(true);

            TaskEventManageInfo info = new TaskEventManageInfo();
            info.actionType = TaskActionType.ACTIVE;
            info.taskId = taskKey;
            info.eventSource = TaskEventSource.PLUGIN;
            info.isActive = isActive;

            Calendar calendar = Calendar.getInstance();
            // Converts the combined zone and daylight offsets from milliseconds to hours. The 1.0
            // forces floating division, otherwise 19,800,000 ms would give 5 instead of 5.5. For
            // example, 3,600,000 plus 3,600,000 gives 2.0.
            double zoneOffset = 1.0 * (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET))
                    / (1000 * 60 * 60);
            info.zoneOffset = zoneOffset;

            ObjectMapper objectMapper = new ObjectMapper();
            String jsonBody = objectMapper.writeValueAsString(info);

            // The body is written by hand here instead of through processPost. getOutputStream
            // sends the headers, so setDoOutput must precede it.
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(jsonBody.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
            outputStream.close();
            connection.connect();
            // Only the status is fetched, to complete the exchange, and it is then logged. The
            // body is never read.
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);
        } catch (Exception e) {
            processExceptionSendEvent(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public ServerAvailabilityStatus getServerAvailabilityStatus() {
        HttpsURLConnection connection = null;

        try {
            String host = Configuration.getProperties().getString("homework.root.url");
            URL url = new URL(host);

            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);

            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any non-200 status other than 503, such as 404, falls through and still reports
            // AVAILABLE.
            if (responseCode != 200) {
                String output = readErrorResponse(connection);
                // The updating marker is tested first, so a page containing both markers is
                // reported as UPDATES.
                if (responseCode == 503 &&
                        output.contains(Configuration.getMessages().getString("server.updating.html"))) {
                    return ServerAvailabilityStatus.UPDATES;
                } else if (responseCode == 503 &&
                        output.contains(Configuration.getMessages().getString("server.unavailable.html"))) {
                    return ServerAvailabilityStatus.UNAVAILABLE;
                }
            }
        } catch (SocketTimeoutException se) {
            logger.error(Configuration.getLogMessages().getString("log.server.check.connection.error")
                    + se.getMessage());
            return ServerAvailabilityStatus.UNAVAILABLE;
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.check.connection.error"), e);
            return ServerAvailabilityStatus.UNAVAILABLE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ServerAvailabilityStatus.AVAILABLE;
    }

    private HttpsURLConnection configureConnection(String suffix, HttpMethod method) throws IOException {
        // Resolved lazily on first use. A null lookup is logged and left null so the next call
        // tries again.
        if (serverApi == null) {
            serverApi = Configuration.getProperties().getStringWithAppendedHost("homework.rest.api.host");
        }
        if (serverApi == null) {
            logger.error(Configuration.getLogMessages().getString("log.server.url.api.get.error"));
        }
        String url;
        // Suffixes that start with "http" are used as complete URLs. Everything else is appended,
        // so "/me" becomes the base plus "/me". With a null base, the text "null/me" has no
        // protocol and new URL throws MalformedURLException.
        if (suffix != null && suffix.startsWith("http")) {
            url = suffix;
        } else {
            url = serverApi + suffix;
        }
        URL obj = new URL(url);

        // The cast requires an https URL, so an http URL fails here with ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
        connection.setRequestMethod(method.name());
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("charset", "utf-8");
        // The request headers and method must all be set before anything opens the connection.
        // processPost and connect rely on this.
        connection.setUseCaches(false);
        connection.setConnectTimeout(55000);
        // Requests made before a session exists go out without a cookie.
        if (cookieJSESSIONID != null) {
            connection.setRequestProperty("Cookie", cookieJSESSIONID);
        }
        return connection;
    }

    /**
     * Serializes any object to JSON and writes it as the request body. A null body is written as
     * the JSON literal null, which logout relies on.
     */
    private void processPost(Object postBody, HttpsURLConnection connection) throws IOException {
        connection.setDoInput(true);
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonBody = objectMapper.writeValueAsString(postBody);

        // setDoOutput must be set before getOutputStream, otherwise the connection refuses to
        // provide one.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        // getOutputStream opens the connection and sends the headers. Closing the stream finishes
        // the body but does not wait for the response; getResponseCode does that later.
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        outputStream.write(jsonBody.getBytes(Charset.forName("UTF-8")));
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Reads the success body as UTF-8. readLine drops line terminators, so "a\nb" comes back as
     * "ab", which is harmless for JSON. A 4xx or 5xx status makes getInputStream throw
     * IOException.
     */
    private String readResponse(HttpsURLConnection connection) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                Charset.forName("UTF-8")));
        String inputLine;
        StringBuilder response = new StringBuilder();


        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }

    /**
     * Same as readResponse but reads the error stream, used for non-200 bodies. A connection
     * without an error stream makes the reader constructor throw.
     */
    private String readErrorResponse(HttpsURLConnection connection) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream(),
                Charset.forName("UTF-8")));
        String inputLine;
        StringBuilder response = new StringBuilder();


        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }

    /**
     * Restores the cookie from the stored session if needed, then fetches "/me" only when the
     * cached user info is incomplete. All failures are swallowed or logged.
     */
    private void refreshUserInfo(final Project project) {
        HttpsURLConnection connection = null;

        // Lets a client built after a restart reuse the session stored in the project instead of
        // logging in again.
        if (cookieJSESSIONID == null) {
            try {
                cookieJSESSIONID = Configuration.getProperties().getString("cookies.jsession.id.eq") +
                        PluginUtil.getSession(project);
            } catch (Exception e) {
                //ignore
            }
        }

        try {
            // Without the project component there is nowhere to store the user info, so no request
            // is made.
            if (project == null || !project.hasComponent(PluginTasksProjectComponent.class)) {
                return;
            }
            PluginTasksProjectComponent projectComponent = project.getComponent(PluginTasksProjectComponent.class);
            UserInfo info = projectComponent.getUserInfo();
            // Complete cached info, meaning all of id, level and key are set, means no network
            // call.
            if (info != null && info.id != null && info.level != null && info.key != null) {
                return;
            }
            connection = configureConnection("/me", HttpMethod.GET);
            // getResponseCode connects implicitly, so no explicit connect is needed here.
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") + responseCode);

            if (200 != responseCode) {
                return;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    Charset.forName("UTF-8")));
            String inputLine;
            StringBuilder response = new StringBuilder();


            while ((inputLine = in.readLine()) != null) {
                // Newlines are kept here, unlike readResponse; both forms parse the same as JSON.
                response.append(inputLine).append("\n");
            }
            in.close();

            ObjectMapper objectMapper = new ObjectMapper();
            UserInfo userInfo = objectMapper.readValue(response.toString(), UserInfo.class);
            // Stored only when all three fields are present, so a partial answer leaves the cache
            // empty and a later call retries.
            if (userInfo != null && userInfo.id != null && userInfo.level != null && userInfo.key != null) {
                projectComponent.setUserInfo(userInfo);
                logger.info(Configuration.getLogMessages().getString("log.server.user.information.received"));
            }

        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.user.information.error")
                    + " : " + e.getClass().getName());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Drains the whole stream into memory in 1024-byte chunks and returns an independent stream
     * over the bytes, which stays readable after the connection is closed.
     */
    private InputStream copyInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) > -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        byteArrayOutputStream.flush();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    @Override
    public boolean isSessionAppropriateWithSecretKey(final Project project) {
        String sessionId = PluginUtil.getUserPropertyFromProjectByKey(
                Configuration.getProperties().getString("homework.plugin.session.id"), project);
        HttpsURLConnection connection = null;
        if (sessionId == null) {
            logger.info(Configuration.getLogMessages().getString("log.server.session.property.error"));
            return false;
        }
        try {
            URL connURL = new URL(
                    Configuration.getProperties().getStringWithAppendedHost("homework.rest.api.host") +
                            "/me/keys/secret");
            connection = (HttpsURLConnection) connURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);
            // The connection is built by hand rather than with configureConnection, so it uses a
            // 20-second connect timeout and this session's cookie instead of the cached one.
            connection.setConnectTimeout(20000);
            connection.setRequestProperty("Cookie",
                    Configuration.getProperties().getString("cookies.jsession.id.eq") + sessionId);
            connection.connect();
            // The server returns the key as a JSON string, so its quotes are stripped, for example
            // "\"abc\"" becomes abc. A 4xx or 5xx status makes getInputStream throw, which yields
            // false.
            String secretKeyFromServer = IOUtils.toString(connection.getInputStream(), "UTF-8")
                    .replaceAll("\"", "");
            connection.disconnect();

            boolean wasSecretKeyChangedInProperty = PluginUtil.wasSecretKeyChangedInProperty(
                    project, secretKeyFromServer);

            return !wasSecretKeyChangedInProperty;
        } catch (IOException e) {
            logger.info(Configuration.getLogMessages().getString("log.server.authorization.error.session"));
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    @Override
    public void logout(Project project) {
        HttpsURLConnection connection = null;

        try {
            connection = configureConnection("/auth/logout", HttpMethod.POST);
            // Sends the JSON literal null as the body so the POST has a payload.
            processPost(null, connection);
            connection.connect();
            // The status is read only so the method waits for the server; its value is not
            // checked.
            connection.getResponseCode();

            PluginUtil.setSession(project, null);
            cookieStore.clear();
            RestApiClientFactory.CLIENT.setSecretKey(null);
            connection.disconnect();
        } catch (IOException e) {
            logger.error(Configuration.getLogMessages().getString("log.server.error.connection"));
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public TaskTemplateInfo getCorrectSolution(String taskKey) {
        HttpsURLConnection connection = null;
        try {
            connection = configureConnection("/tasks/task"
                    + taskKey + "/solution", HttpMethod.GET);
            connection.connect();
            int responseCode = connection.getResponseCode();
            logger.info(Configuration.getLogMessages().getString("log.notification.response.code")
                    + responseCode);

            String output;
            if (responseCode == 200) {
                output = readResponse(connection);
            } else {
                output = readErrorResponse(connection);
            }

            ObjectMapper objectMapper = new ObjectMapper();
            TaskTemplateInfo result = objectMapper.readValue(output, TaskTemplateInfo.class);
            if (checkTaskTemplateErrorCode(result)) {
                return result;
            }
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.task.template.error");
            logger.error(Configuration.getLogMessages().getString("log.server.task.template.error")
                    + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }


    /**
     * Finds the session cookie and persists it. It returns false only when no cookie can be found
     * at all and none was set before.
     */
    private boolean setCookieFromSession(final Project project, HttpsURLConnection connection) {
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        // This local shadows the field. The field is written only through this.cookieJSESSIONID
        // further down.
        String cookieJSESSIONID = "";
        if (cookies != null) {
            // The last matching header wins. Each one is cut at its first ';', so "NAME=abc;
            // Path=/" becomes "NAME=abc".
            for (String c : cookies) {
                if (c.contains(Configuration.getProperties().getString("cookies.jsession.id"))) {
                    cookieJSESSIONID = c.substring(0, c.indexOf(";"));
                }
            }
        }

        // Falls back to the session already stored in the project when the response set no
        // matching cookie.
        if (cookieJSESSIONID.length() == 0) {
            try {
                cookieJSESSIONID = Configuration.getProperties().getString("cookies.jsession.id.eq") + PluginUtil.getSession(project);
            } catch (Exception e) {
                //ignore
            }
        }

        // When a previous cookie exists, a response without one still returns true and the old
        // cookie stays in use.
        if (cookieJSESSIONID.length() == 0 && this.cookieJSESSIONID == null) {
            String message = Configuration.getMessages().getString("server.error.login");
            logger.warn(Configuration.getLogMessages().getString("log.server.error.login") +
                    Configuration.getLogMessages().getString("log.cookies.jsession.id.eq") + cookieJSESSIONID);
            Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
            return false;
        }

        // Everything after the first '=' becomes the cookie value, so "NAME=abc" stores abc. The
        // value is then saved to the project, the field and the shared cookie store.
        if (cookieJSESSIONID.length() != 0) {
            try {
                Cookie cookie = new BasicClientCookie(Configuration.getProperties().getString("cookies.jsession.id"),
                        cookieJSESSIONID.substring(cookieJSESSIONID.indexOf('=') + 1));
                PluginUtil.setSession(project, cookie.getValue());
                this.cookieJSESSIONID = cookieJSESSIONID;
                RestApiClient.cookieStore.addCookie(cookie);

                logger.info(Configuration.getLogMessages().getString("log.cookies.jsession.id.ok"));
            } catch (Exception e) {
                // A failure while saving is only logged and the method still returns true.
                logger.error(Configuration.getLogMessages().getString("log.cookies.error.save"));
            }
        }
        return true;
    }

    /**
     * Constant names are used directly as the HTTP method string through name(), so they must
     * match the method names exactly.
     */
    private enum HttpMethod {GET, POST}
}
