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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.ChallengeState;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the client operations declared by AbstractRestApiClient; the private constructor and
 * getInstance keep a single shared instance.
 */
public class ApacheHttpClient extends AbstractRestApiClient {

    /**
     * Also passed to the Validation, StyleCheck, Compilation and Publish callbacks, so their log
     * lines appear under this class's logger name.
     */
    private static final Logger logger = LoggerFactory.getLogger(ApacheHttpClient.class);

    /**
     * Base REST URL, resolved once in the constructor. Each endpoint path is concatenated straight
     * onto it, and it is also the URI given to the IDE proxy selector.
     */
    private final String host;

    /**
     * One context object shared by all requests. createAsyncHttpClient fills it with the cookie
     * store, the cookie spec and, when a proxy login is configured, the proxy credentials and auth
     * cache, so these apply to every call that passes it.
     */
    private final HttpClientContext httpContext;
    /**
     * Stays null when building the client throws, and testConnection then reports false up front.
     */
    private CloseableHttpAsyncClient httpAsyncClient;

    /**
     * The first call loads InstanceHolder, whose static initializer runs the constructor once
     * under the JVM's class-initialization lock, so all callers share one client.
     */
    public static ApacheHttpClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The context must exist before createAsyncHttpClient stores cookie and proxy settings in it,
     * and host must be set first because proxy selection builds a URI from it. Any exception from
     * building or starting is only logged, which leaves the instance in place with a null or
     * unstarted client.
     */
    private ApacheHttpClient() {
        this.httpContext = HttpClientContext.adapt(new BasicHttpContext());
        this.host = Configuration.getProperties().getStringWithAppendedHost("homework.rest.api.host");
        try {
            this.httpAsyncClient = createAsyncHttpClient();
            logger.info(Configuration.getLogMessages().getString("log.server.apache.initialization.success"));
            // An Apache async client rejects execute calls until start has launched its I/O
            // reactor, so start runs once here rather than per request.
            this.httpAsyncClient.start();
        } catch (Exception e) {
            String message = Configuration.getLogMessages().getString("log.server.apache.initialization.error");
            logger.error(message, e);
        }
    }

    /**
     * Reads the proxy user name from the IDE's HttpConfigurable by reflection. It first tries a
     * getProxyLogin method. If that lookup or call fails, including a null result whose toString
     * throws, it reads the PROXY_LOGIN field after making it accessible. When both fail it logs
     * and returns an empty string, which the caller takes to mean no proxy authentication.
     */
    private String getProxyLoginFromHttpConfigurable(HttpConfigurable httpConfigurable){
        String loginName = "";
        try {
            Method method = HttpConfigurable.class.getDeclaredMethod("getProxyLogin");
            loginName = method.invoke(httpConfigurable).toString();
        } catch (Exception ignored) {
            try {
                Field field = HttpConfigurable.class.getDeclaredField("PROXY_LOGIN");
                field.setAccessible(true);
                loginName = field.get(httpConfigurable).toString();
            } catch (Exception ignoredAgain) {
                logger.error(
                    Configuration.getLogMessages().getString("log.server.proxy.login.error"),
                        ignoredAgain.getMessage()
                );
            }
        }
        return loginName;
    }

    /**
     * Builds the async client but does not start it. Cookie handling and redirects are fixed, and
     * a proxy is added only when the IDE selector returns one with an address. The shared context
     * is filled with the cookie store and any proxy credentials. A host that is not a valid URI
     * makes new URI throw, and that exception propagates to the constructor.
     */
    private CloseableHttpAsyncClient createAsyncHttpClient() throws Exception {
        // The STANDARD cookie spec is applied both through this default request config and through
        // the context attribute set further down.
        RequestConfig requestConfig = RequestConfig.custom()
                .setCookieSpec(CookieSpecs.STANDARD)
                .build();

        // LaxRedirectStrategy also follows redirects for POST requests such as login and run,
        // which the default strategy would not follow automatically.
        HttpAsyncClientBuilder builder = HttpAsyncClients
                .custom()
                .setMaxConnPerRoute(100000)
                .setRedirectStrategy(new LaxRedirectStrategy())
                .setDefaultRequestConfig(requestConfig)
                .setConnectionReuseStrategy(DefaultConnectionReuseStrategy.INSTANCE);

        HttpConfigurable proxyConfigurable = HttpConfigurable.getInstance();
        // Asks the IDE's own proxy settings which proxy to use for the REST host; only the first
        // entry of the returned list is considered.
        List<Proxy> proxies = proxyConfigurable.getOnlyBySettingsSelector().select(new URI(host));
        // Stays as the configured "none" text for the log when the selector returns an empty list.
        String type = Configuration.getLogMessages().getString("log.type.none");
        InetSocketAddress address;
        if (proxies.size() > 0) {
            Proxy proxy = proxies.get(0);
            // A DIRECT entry has a null address, so the cast yields null and no proxy is
            // configured. For example, a list holding only DIRECT logs a count of 1 with type
            // DIRECT and connects straight to the server.
            address = (InetSocketAddress)proxy.address();
            type = proxy.type().name();
        } else {
            address = null;
        }
        logger.info(
            proxies.size() + Configuration.getLogMessages().getString(
                "log.server.apache.proxy.selected.type") + type
        );
        if (address != null) {
            // This local HttpHost shadows the host field, so inside this block host means the
            // proxy, not the REST server.
            HttpHost host = new HttpHost(address.getHostName(), address.getPort());

            String loginName = getProxyLoginFromHttpConfigurable(proxyConfigurable);
            // Credentials are registered only for a non-empty login. The password comes from the
            // IDE in plain form and is scoped to the proxy's host and port.
            if (!loginName.isEmpty()) {
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                UsernamePasswordCredentials usernamePasswordCredentials = new UsernamePasswordCredentials(
                    loginName, proxyConfigurable.getPlainProxyPassword()
                );
                credentialsProvider.setCredentials(
                    new AuthScope(host.getHostName(), host.getPort()), usernamePasswordCredentials
                );

                // Putting a Basic scheme marked as a proxy challenge into the auth cache makes the
                // client send proxy credentials preemptively, instead of waiting for a 407
                // response.
                AuthCache authCache = new BasicAuthCache();
                AuthScheme basicAuthScheme = new BasicScheme(ChallengeState.PROXY);
                authCache.put(host, basicAuthScheme);

                httpContext.setAttribute(HttpClientContext.AUTH_CACHE, authCache);
                httpContext.setCredentialsProvider(credentialsProvider);
            }
            // Routes every request from this client through the selected proxy, with or without
            // credentials.
            builder.setProxy(host);
        }

        // Attaching the inherited cookieStore lets login, logout and
        // isSessionAppropriateWithSecretKey inspect and edit the session cookie that requests
        // carry.
        httpContext.setCookieStore(cookieStore);
        httpContext.setAttribute(HttpClientContext.COOKIE_SPEC, CookieSpecs.STANDARD);

        // If the default SSL context cannot be created, the error is logged and null is passed to
        // the builder.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContexts.createDefault();
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.apache.ssl.context.error"));
        }
        builder.setSSLContext(sslContext);

        return builder.build();
    }

    /**
     * The instance is created only when getInstance is first called, not when ApacheHttpClient
     * itself is loaded.
     */
    private static class InstanceHolder {
        private static final ApacheHttpClient instance = new ApacheHttpClient();
    }

    /**
     * Probes the server with a GET to the root URL plus the users-count path and returns true only
     * for status 200. Any other status logs the full response and returns false, and any exception
     * also returns false.
     */
    @Override
    public boolean testConnection() {
        boolean result = false;

        if (httpAsyncClient == null) {
            logger.warn(Configuration.getLogMessages().getString("log.server.apache.async.client.null") + result);
            return false;
        }

        try {
            HttpGet httpGet = new HttpGet(
                    Configuration.getProperties().getString("homework.root.url") +
                            Configuration.getProperties().getString("homework.users.count")
            );
            // A null callback means the result is read only through the future; getResponseCode
            // blocks this thread until the exchange finishes.
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(httpGet, httpContext, null);
            int responseCode = getResponseCode(futureResponse);
            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") + responseCode
            );

            if (responseCode == HttpStatus.SC_OK) {
                result = true;
            } else {
                // The future has already completed inside getResponseCode, so this second get
                // returns the same response at once.
                HttpResponse httpResponse = futureResponse.get();
                logger.warn(httpResponse.toString());
            }

        } catch (Exception e) {
            // Failures arrive wrapped in an ExecutionException, so the cause is inspected. A
            // socket timeout is logged as one line without a stack trace, and anything else is
            // logged with its trace.
            if (e.getCause() != null && SocketTimeoutException.class.equals(e.getCause().getClass())){
                logger.error(Configuration.getLogMessages().getString("log.server.error.check.connection") +
                        " : " + e.getMessage()
                );
            } else {
                logger.error(Configuration.getLogMessages().getString("log.server.error.check.connection"), e);
            }
            result = false;
        }

        logger.info(Configuration.getLogMessages().getString("log.notification.result") + result);
        return result;
    }

    /**
     * Reuses an existing login when possible. Otherwise it obtains a secret key, asking the user
     * if none is stored, and posts it as JSON to /auth/login/secret. On 200 the session cookie is
     * copied into the project settings and the user info is loaded. On 407 or any other status the
     * stored key is cleared and an error dialog is shown, while a thrown exception produces a
     * notification instead. It returns true only on the already-logged-in path or a 200.
     */
    @Override
    public boolean login(Project project) {

        if (loggedInAlready(project)) {
            refreshUserInfo(project);
            return true;
        }

        try {
            AuthLoginInfo loginInfo = new AuthLoginInfo();
            PluginUtil.setPluginSecretKey(project);
            loginInfo.secretKey = getSecretKey();
            // A null or empty key means nothing is stored yet. The user is prompted, and the
            // entered key is stored on RestApiClientFactory.CLIENT before the project setting is
            // updated again.
            if (loginInfo.secretKey == null || loginInfo.secretKey.isEmpty()) {
                String secretKey = PluginUtil.getSecretKeyFromDialog();
                RestApiClientFactory.CLIENT.setSecretKey(secretKey);
                PluginUtil.setPluginSecretKey(project);
                loginInfo.secretKey = secretKey;
            }

            ObjectMapper objectMapper = new ObjectMapper();
            // The key travels in the JSON body built from AuthLoginInfo, not in a header or
            // cookie.
            HttpPost post = new HttpPost(host + "/auth/login/secret");
            post.addHeader("Content-Type", "application/json");

            post.setEntity(new StringEntity(
                    objectMapper.writeValueAsString(loginInfo))
            );
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(post, httpContext, null);
            // Polls every 100 ms, logging each wait, until the future completes; getResponseCode
            // below then returns without blocking.
            while (!futureResponse.isDone()) {
                logger.info(Configuration.getLogMessages().getString("log.server.waiting.response"));
                Thread.sleep(100);
            }

            int responseStatusCode = getResponseCode(futureResponse);
            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") + responseStatusCode
            );
            switch (responseStatusCode) {
                case HttpStatus.SC_OK:
                    // Each cookie whose name equals the configured session cookie name, and whose
                    // domain contains the configured domain as a substring, is passed to
                    // setSession in cookie store order.
                    for (Cookie cookie : cookieStore.getCookies()) {
                        if (cookie.getName().equals(Configuration.getProperties().getString("cookies.jsession.id")) &&
                            cookie.getDomain().contains(Configuration.getProperties().getString("cookies.domain"))) {
                            PluginUtil.setSession(project, cookie.getValue());
                            logger.info(Configuration.getLogMessages().getString("log.cookies.jsession.id.ok"));
                        }
                    }
                    refreshUserInfo(project);
                    break;
                // A 407 means a proxy between the IDE and the server demanded authentication. The
                // key is cleared and the user sees the proxy message rather than the key message.
                case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                    String message = Configuration.getMessages().getString("server.apache.proxy.authentication.error");
                    logger.warn(
                        Configuration.getLogMessages().getString("log.server.apache.proxy.authentication.error")
                    );
                    Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
                    RestApiClientFactory.CLIENT.setSecretKey(null);
                    return false;
                // Any other status, for example 401 or 500, is treated as a rejected key: the
                // stored key is cleared and the key error dialog is shown.
                default:
                    RestApiClientFactory.CLIENT.setSecretKey(null);
                    message = Configuration.getMessages().getString("server.error.login.secret_key");
                    logger.warn(
                            Configuration.getLogMessages().getString("log.server.error.login.secret_key") +
                            Configuration.getLogMessages().getString("log.notification.response.code") +
                            responseStatusCode
                    );
                    Messages.showErrorDialog(message, Configuration.getMessages().getString("error.title"));
                    return false;
            }
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.error.login.connection");
            logger.error(Configuration.getLogMessages().getString("log.server.error.login.connection"), e);
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            return false;
        }
        return true;
    }

    /**
     * Fetches /me and caches the result in the project component only when the cached UserInfo is
     * missing or lacks id, level or key. A reply lacking any of those fields is discarded, so a
     * later call tries again. A null project or a missing component returns at once, and failures
     * are logged by exception class only.
     */
    private void refreshUserInfo(Project project) {
        try {
            if (project == null || !project.hasComponent(PluginTasksProjectComponent.class)) {
                return;
            }
            PluginTasksProjectComponent projectComponent = project.getComponent(PluginTasksProjectComponent.class);
            UserInfo info = projectComponent.getUserInfo();
            if (info == null || info.id == null || info.level == null || info.key == null) {
                ObjectMapper objectMapper = new ObjectMapper();
                HttpGet requestMe = new HttpGet(host + "/me");
                Future<HttpResponse> futureResponseMe = httpAsyncClient.execute(requestMe, httpContext, null);

                logger.info(
                        Configuration.getLogMessages().getString("log.notification.response.code") +
                                getResponseCode(futureResponseMe)
                );
                // Without a charset argument, EntityUtils decodes using the charset named in the
                // response's Content-Type, or ISO-8859-1 if it names none.
                String jsonResponse = EntityUtils.toString(futureResponseMe.get().getEntity());

                UserInfo userInfo = objectMapper.readValue(jsonResponse, UserInfo.class);
                if (userInfo != null && userInfo.id != null && userInfo.level != null && userInfo.key != null) {
                    projectComponent.setUserInfo(userInfo);
                    logger.info(Configuration.getLogMessages().getString("log.server.user.information.received"));
                }
            }
        } catch (Exception e) {
            logger.error(
                Configuration.getLogMessages().getString("log.server.user.information.error") +
                    " : " + e.getClass().getName()
            );
        }
    }

    /**
     * Asks the server to reset a task. The key is joined directly to "task", so key "12" yields
     * host + "/tasks/task12/reset". The response is awaited only to log its status, and failures
     * are logged but not reported to the caller.
     */
    @Override
    public void resetTask(String currentTask) {
        HttpGet get = new HttpGet(host + "/tasks/task" + currentTask + "/reset");

        try {
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);
            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") +
                    getResponseCode(futureResponse)
            );
        } catch (Exception e) {
            logger.error(
                    Configuration.getLogMessages().getString("log.error.reset.general.message") +
                    " : " + e.getClass().getName()
            );
        }
    }

    /**
     * The query string is appended after "?" exactly as given, for example "a=1&b=2". The status
     * code is only logged, and the body is parsed as a TaskInfo array whatever the status. A body
     * that does not parse ends in the catch, which notifies the user and returns null.
     */
    @Override
    public TaskInfo[] getFilteredTasks(String parameters) {
        HttpGet get = new HttpGet(host + "/tasks?" + parameters);
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") +
                    getResponseCode(futureResponse)
            );

            String jsonResponse = EntityUtils.toString(futureResponse.get().getEntity());

            return objectMapper.readValue(jsonResponse, TaskInfo[].class);
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.tasks.filtered.error");
            logger.error(
                Configuration.getLogMessages().getString("log.server.tasks.filtered.error")
                        + " : " + e.getClass().getName()
            );

            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            return null;
        }
    }

    /**
     * Downloads a task's files in the PLUGIN profile. The body is decoded as UTF-8 unless the
     * response names a charset. checkTaskTemplateErrorCode decides whether the parsed object is
     * usable, and a false result returns null without the error notification that exceptions
     * trigger.
     */
    @Override
    public TaskTemplateInfo getTaskTemplateInfo(String taskKey) {
        HttpGet get = new HttpGet(host + "/tasks/task" + taskKey + "/files?profile=PLUGIN");
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") +
                    getResponseCode(futureResponse)
            );

            String jsonResponse = EntityUtils.toString(futureResponse.get().getEntity(), Charset.forName("UTF-8"));

            TaskTemplateInfo taskTemplateInfo = objectMapper.readValue(jsonResponse, TaskTemplateInfo.class);

            if (!checkTaskTemplateErrorCode(taskTemplateInfo)) return null;

            return taskTemplateInfo;
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.task.template.error");
            logger.error(Configuration.getLogMessages().getString("log.server.task.template.error") +
                " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));

            return null;
        }
    }

    /**
     * Follows the same pattern as getTaskTemplateInfo, but for a question. The id is appended to
     * "question", so "7" gives /questions/question7?profile=PLUGIN, and checkQuestionResponse
     * turns unusable replies into a null return.
     */
    @Override
    public QuestionFullInfo getFilesFromQuestion(String questionKID) {
        HttpGet get = new HttpGet(host + "/questions/question" + questionKID + "?profile=PLUGIN");
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") +
                    getResponseCode(futureResponse)
            );

            String jsonResponse = EntityUtils.toString(futureResponse.get().getEntity(), Charset.forName("UTF-8"));
            QuestionFullInfo questionFullInfo = objectMapper.readValue(jsonResponse, QuestionFullInfo.class);

            if (!checkQuestionResponse(questionFullInfo)) return null;

            return questionFullInfo;
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.files.from.question.error");
            logger.error(Configuration.getLogMessages().getString("log.server.files.from.question.error") +
                    " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));

            return null;
        }
    }

    /**
     * Submits the solution to the task's run endpoint as UTF-8 JSON and returns without waiting.
     * ValidationCallback receives the response together with the task shower, project, dialog and
     * title. The dialog is shown right after submission, so the callback can run while it is open.
     * Only failures while building or submitting the request reach the catch; failures of the
     * exchange itself go to the callback.
     */
    @Override
    public void validate(String taskKey, String taskTitle, TaskUserSolution taskUserSolution, TaskShower validator,
                         Project project, AdvertisementDialog advertisementDialog) {
        try {
            HttpPost post = new HttpPost(host + "/tasks/task" + taskKey + "/run");
            ObjectMapper objectMapper = new ObjectMapper();

            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(
                    objectMapper.writeValueAsString(taskUserSolution),
                    Charset.forName("UTF-8"))
            );

            httpAsyncClient.execute(post, httpContext, new ValidationCallback(
                    logger, validator, project, advertisementDialog, taskTitle
            ));
            advertisementDialog.show();
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.apache.task.validation.error");
            logger.error(Configuration.getLogMessages().getString("log.server.apache.task.validation.error")
                + " : " + e.getClass().getName());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        }
    }

    /**
     * Posts the same body to the same run endpoint as validate; only the callback differs, and
     * StyleCheckCallback handles the reply. Its error log uses the exception message rather than
     * the class name.
     */
    @Override
    public void checkStyle(String taskKey, String taskTitle, TaskUserSolution taskUserSolution, TaskShower styleChecker,
                           Project project, AdvertisementDialog advertisementDialog) {

        try {
            HttpPost post = new HttpPost(host + "/tasks/task" + taskKey + "/run");
            ObjectMapper objectMapper = new ObjectMapper();

            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(objectMapper.writeValueAsString(taskUserSolution),
                    Charset.forName("UTF-8"))
            );

            httpAsyncClient.execute(post, httpContext, new StyleCheckCallback(
                    logger, styleChecker, project, advertisementDialog, taskTitle
            ));
            advertisementDialog.show();
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.task.check_style.error");
            logger.error(Configuration.getLogMessages().getString("log.server.task.check_style.error") + ":"
                    + e.getMessage());
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        }
    }

    /**
     * Compiles first, then publishes. The solution is posted to the run endpoint, and this thread
     * blocks on the future for the response even though a CompilationCallback is attached.
     * CompilationCompleted then runs on the IDE's event dispatch thread through invokeAndWait,
     * which returns only after it has run, so isCompilationResult is read afterwards. A failed
     * compilation ends here. On success appManageInfo is posted to /apps, and PublishCallback
     * handles that reply while the advertisement dialog is shown.
     */
    @Override
    public void publish(String taskTitle, TaskUserSolution taskUserSolution, TaskShower taskShower,
                        Project project, AppManageInfo appManageInfo, AdvertisementDialog advertisementDialog) {
        try {
            HttpPost postCompile = new HttpPost(host + "/tasks/task" + appManageInfo.taskKey + "/run");

            ObjectMapper objectMapper = new ObjectMapper();
            postCompile.addHeader("Content-Type", "application/json");
            postCompile.setEntity(new StringEntity(objectMapper.writeValueAsString(taskUserSolution),
                    Charset.forName("UTF-8"))
            );

            Future<HttpResponse> execute = httpAsyncClient.execute(postCompile, httpContext,
                    new CompilationCallback(logger));

            HttpResponse compileHttpResponse = execute.get();
            logger.info(Configuration.getLogMessages().getString("log.compilation.response.code") +
                    compileHttpResponse.getStatusLine().getStatusCode());

            CompilationCompleted compilationCompleted =
                    new CompilationCompleted(compileHttpResponse, taskShower, project);
            ApplicationManager.getApplication()
                    .invokeAndWait(compilationCompleted, ModalityState.defaultModalityState());
            if (!compilationCompleted.isCompilationResult()) {
                return;
            }

            // Set only after compilation succeeds, and before the /apps request is sent.
            PublishButton.isPressed = true;
            HttpPost post = new HttpPost(host + "/apps");

            post.addHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(objectMapper.writeValueAsString(appManageInfo),
                    Charset.forName("UTF-8"))
            );

            httpAsyncClient.execute(post, httpContext, new PublishCallback(logger, advertisementDialog));
            advertisementDialog.show();
        } catch (Exception e) {
            String message = Configuration.getMessages().getString("server.publish.error");
            logger.error(Configuration.getLogMessages().getString("log.server.publish.error"), e);
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        }
    }

    /**
     * Fetches project details for a task key, so "5" gives /projects/project5. On any failure it
     * logs with the stack trace and returns null without notifying the user.
     */
    @Override
    public ProjectInfo getProject(String taskKey) {
        HttpGet get = new HttpGet(host + "/projects/project" + taskKey);
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            logger.info(
                Configuration.getLogMessages().getString("log.notification.response.code") +
                getResponseCode(futureResponse)
            );

            String jsonResponse = EntityUtils.toString(futureResponse.get().getEntity());

            return objectMapper.readValue(jsonResponse, ProjectInfo.class);

        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.apache.project.info.error"), e);
            return null;
        }
    }

    /**
     * Loads one task by key as TaskInfo. Failures are logged by exception class and return null
     * with no notification, unlike getFilteredTasks, which also notifies.
     */
    @Override
    public TaskInfo getTask(String taskKey) {
        HttpGet get = new HttpGet(host + "/tasks/task" + taskKey);

        try {
            ObjectMapper objectMapper = new ObjectMapper();

            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            logger.info(
                    Configuration.getLogMessages().getString("log.notification.response.code") +
                    getResponseCode(futureResponse)
            );

            String jsonResponse = EntityUtils.toString(futureResponse.get().getEntity());

            return objectMapper.readValue(jsonResponse, TaskInfo.class);
        } catch (Exception e) {
            logger.error(
                Configuration.getLogMessages().getString("log.server.task.upload.error") +
                    " : " + e.getClass().getName()
            );
            return null;
        }
    }

    /**
     * The argument is used as a complete URL and is not joined to host, yet the request still
     * carries the shared context and its cookies. The entity's content stream is returned for the
     * caller to read. Errors go to processExceptionGetWebResource and return null.
     */
    @Override
    public InputStream getWebResourceAsStream(String resource) {
        HttpGet get = new HttpGet(resource);
        try {
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            logger.info(Configuration.getLogMessages().getString("log.notification.response.code")
                    + getResponseCode(futureResponse)
            );

            return futureResponse.get().getEntity().getContent();
        } catch (Exception e) {
            processExceptionGetWebResource(resource, e);
            return null;
        }
    }

    /**
     * Reports a task activity event, and a null task key makes it a no-op. The event carries the
     * task id, PLUGIN as source, ACTIVE as action type, the isActive flag and the local UTC offset
     * in hours. The reply status is only logged, and errors go to processExceptionSendEvent.
     */
    @Override
    public void sendEvent(String taskKey, boolean isActive) {
        try {
            if (taskKey == null) return;

            TaskEventManageInfo info = new TaskEventManageInfo();
            info.actionType = TaskActionType.ACTIVE;
            info.taskId = taskKey;
            info.eventSource = TaskEventSource.PLUGIN;
            info.isActive = isActive;

            Calendar calendar = Calendar.getInstance();
            // Adds the raw offset and the daylight-saving offset, both in milliseconds, and
            // converts the sum to hours. Multiplying by 1.0 makes the sum a double first, so
            // India's 19,800,000 ms gives 5.5 instead of the 5 that integer division would give.
            // Central Europe in summer gives (3,600,000 + 3,600,000) / 3,600,000 = 2.0.
            double zoneOffset = 1.0 *
                    (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (60 * 60 * 1000);
            info.zoneOffset = zoneOffset;


            ObjectMapper objectMapper = new ObjectMapper();
            HttpPost post = new HttpPost(host + "/events/task");
            post.addHeader("Content-Type", "application/json");

            post.setEntity(new StringEntity(
                    objectMapper.writeValueAsString(info)));

            Future<HttpResponse> futureResponse = httpAsyncClient.execute(post, httpContext, null);

            logger.info(Configuration.getLogMessages().getString("log.notification.response.code") +
                    getResponseCode(futureResponse));

        } catch (Exception e) {
            processExceptionSendEvent(e);
        }
    }

    /**
     * Classifies the server from a GET of the root URL. A 503 whose page contains the configured
     * unavailable marker yields UNAVAILABLE, and a 503 containing the updating marker yields
     * UPDATES. Any other reply, including other error statuses, yields AVAILABLE. The unavailable
     * marker is checked first, so a page with both markers counts as UNAVAILABLE, and any
     * exception also yields UNAVAILABLE.
     */
    @Override
    public ServerAvailabilityStatus getServerAvailabilityStatus() {
        try {
            HttpGet httpGet = new HttpGet(Configuration.getProperties().getString("homework.root.url"));
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(httpGet, httpContext, null);
            int responseCode = getResponseCode(futureResponse);
            HttpResponse response = futureResponse.get();

            InputStream inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            StringBuilder result = new StringBuilder();
            String line = "";
            // readLine drops line terminators, so the markers are matched against the page with
            // its line breaks removed.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            if (responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE && result.toString()
                    .contains(Configuration.getMessages().getString("server.unavailable.html")
                    )) {
                return ServerAvailabilityStatus.UNAVAILABLE;
            }

            if (responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE && result.toString()
                    .contains(Configuration.getMessages().getString("server.updating.html"))) {
                return ServerAvailabilityStatus.UPDATES;
            }
        } catch (Exception e) {
            String message = Configuration.getLogMessages().getString("log.server.check.connection.error");
            // Timeouts log only their message, and other exceptions log just the class name.
            if (e.getCause() != null && SocketTimeoutException.class.equals(e.getCause().getClass())) {
                logger.error(message + " : " + e.getMessage());
            } else {
                logger.error(message + " : " + e.getClass().getName());
            }
            return ServerAvailabilityStatus.UNAVAILABLE;
        }

        return ServerAvailabilityStatus.AVAILABLE;
    }

    /**
     * Blocks until the exchange completes. I/O failures surface as an ExecutionException wrapping
     * the original cause, which is why callers inspect getCause. A completed future returns the
     * same response on each get, so callers can still read the body afterwards.
     */
    private int getResponseCode(Future<HttpResponse> futureResponse) throws InterruptedException, ExecutionException {
        return futureResponse.get().getStatusLine().getStatusCode();
    }

    @Override
    public boolean isWebViewSupported() {
        return true;
    }

    /**
     * Checks whether the session id saved in the project still belongs to the current secret key.
     * With no saved id it returns false at once. Otherwise it puts a cookie with that id into the
     * shared store, for the configured domain and path "/", so the GET to /me/keys/secret is sent
     * in that session. The body is the key as a JSON string, so quotes are stripped ("\"k1\""
     * becomes k1). It returns true when wasSecretKeyChangedInProperty reports no change.
     */
    @Override
    public boolean isSessionAppropriateWithSecretKey(Project project) {
        String sessionId = PluginUtil.getUserPropertyFromProjectByKey(
            Configuration.getProperties().getString("homework.plugin.session.id"), project
        );

        if (sessionId == null) {
            logger.info(Configuration.getLogMessages().getString("log.server.session.property.error"));
            return false;
        }

        HttpGet get = new HttpGet(host + "/me/keys/secret");
        BasicClientCookie cookie =
                new BasicClientCookie(Configuration.getProperties().getString("cookies.jsession.id"), sessionId);
        cookie.setDomain(Configuration.getProperties().getString("cookies.domain"));
        cookie.setPath("/");
        // The cookie stays in the store after this method and goes out with later requests; within
        // this method only the failure path removes it.
        cookieStore.addCookie(cookie);

        try {
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            // Uses the same 100 ms polling as login before the body is read.
            while (!futureResponse.isDone()) {
                logger.info(Configuration.getLogMessages().getString("log.server.waiting.response"));
                Thread.sleep(100);
            }

            String secretKeyFromServer =
                    IOUtils.toString(futureResponse.get().getEntity().getContent(), "UTF-8")
                            .replaceAll("\"", "");

            boolean wasSecretKeyChangedInProperty = PluginUtil.wasSecretKeyChangedInProperty(
                    project,
                    secretKeyFromServer
            );

            return !wasSecretKeyChangedInProperty;

        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.authorization.error.session"));
            // Clears every cookie, including the one just added, so the rejected session is not
            // sent with later requests.
            cookieStore.clear();
            return false;
        }
    }

    /**
     * Sends /auth/logout only if a cookie with the session cookie name exists, whatever its
     * domain, then waits for completion while swallowing interrupts. Afterwards the project
     * session, the cookie store and the stored secret key are cleared, whether or not a request
     * was sent.
     */
    @Override
    public void logout(Project project) {
        List<Cookie> cookies = cookieStore.getCookies();
        boolean shouldSendLogout = false;
        for (Cookie cookie : cookies) {
            if (Configuration.getProperties().getString("cookies.jsession.id").equals(cookie.getName())) {
                shouldSendLogout = true;
                break;
            }
        }
        if (shouldSendLogout) {
            HttpPost post = new HttpPost(host + "/auth/logout");
            post.addHeader("Content-Type", "application/json");
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(post, httpContext, null);
            while (!futureResponse.isDone()) {
                logger.info(Configuration.getLogMessages().getString("log.server.waiting.response"));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
            }
        }
        PluginUtil.setSession(project, null);
        cookieStore.clear();
        RestApiClientFactory.CLIENT.setSecretKey(null);
    }

    /**
     * Fetches the reference solution for a task key as a TaskTemplateInfo, so "3" gives
     * /tasks/task3/solution. Unlike getTaskTemplateInfo it logs no status and shows no
     * notification. An error code rejected by checkTaskTemplateErrorCode, or any exception,
     * returns null.
     */
    @Override
    public TaskTemplateInfo getCorrectSolution(String taskKey) {
        HttpGet get = new HttpGet(host + "/tasks/task" + taskKey + "/solution");
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            Future<HttpResponse> futureResponse = httpAsyncClient.execute(get, httpContext, null);

            String jsonResponse = EntityUtils.toString(futureResponse.get().getEntity(), Charset.forName("UTF-8"));

            TaskTemplateInfo taskTemplateInfo = objectMapper.readValue(jsonResponse, TaskTemplateInfo.class);
            if (!checkTaskTemplateErrorCode(taskTemplateInfo)) return null;

            return taskTemplateInfo;
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.server.task.template.error") +
                    " : " + e.getClass().getName());

            return null;
        }
    }
}
