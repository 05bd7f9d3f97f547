package com.homework.plugin.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.client.dto.TaskConditionInfo;
import com.homework.plugin.client.dto.TaskInfo;
import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.client.dto.TaskRunUserSolution;
import com.homework.plugin.client.dto.TaskTemplateInfo;
import com.homework.plugin.client.dto.publishgame.AppManageInfo;
import com.homework.plugin.client.dto.publishgame.ProjectInfo;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plug-in's client of the platform server. Every request goes to the address in the
 * {@code host} property; the session cookie set at sign-in is kept by {@link PersistentCookieStore}.
 * A request answered with 401 (session lost, e.g. after a restart) signs in again once with the
 * stored secret key and is sent again.
 */
public final class PluginHttpClient {

    /**
     * This one value is the connect timeout, the per-request timeout and the wait in the
     * synchronous getters. The wait covers the whole chain, so a 401 followed by a sign-in and a
     * resend must all finish within one TIMEOUT.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final String serverUrl;
    private final CookieManager cookieManager;
    private final HttpClient httpClient;
    /**
     * Fields the server sends that the DTOs lack are ignored rather than failing the read.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Nothing may be logged while the instance is being built: the log handler sends every record
     * through this client, and the client does not exist yet.
     */
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    public static PluginHttpClient getInstance() {
        return InstanceHolder.instance;
    }

    private PluginHttpClient() {
        // The address is read once, when the single instance is built. Changing the host property
        // later does not move an existing client.
        PluginPropertiesService properties = ApplicationManager.getApplication().getService(PluginPropertiesService.class);
        // The API scheme is https unless the settings name another one.
        serverUrl = properties.getPropertyOrDefault("host.scheme", "https") + "://" + properties.getProperty("host");
        // A cookie is accepted only if its domain matches the host that set it. Downloads from
        // other addresses through this client therefore cannot set cookies for the API host.
        cookieManager = new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        // Redirects are followed, except from https to http, so callers see the status of the
        // final answer.
        httpClient = HttpClient.newBuilder()
                .cookieHandler(cookieManager)
                .connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    /**
     * Built on first use, once; the JVM makes this thread-safe.
     */
    private static class InstanceHolder {
        private static final PluginHttpClient instance = new PluginHttpClient();
    }

    /**
     * Signs in with the secret key; the server answers with the session cookie.
     *
     * @return true if the server accepted the key
     */
    public boolean loginWithSecretKey(String secretKey) {
        AuthLoginInfo loginInfo = new AuthLoginInfo();
        loginInfo.secretKey = secretKey;
        try {
            // This uses httpClient.send rather than sendAsync. A 401 here must not trigger another
            // sign-in, because sendAsync calls this method and would recurse.
            HttpResponse<String> response = httpClient.send(
                    post("/auth/login/secret", objectMapper.writeValueAsString(loginInfo)),
                    HttpResponse.BodyHandlers.ofString());
            LOG.log(Level.INFO, "Login response code : " + response.statusCode());
            // Only a 200 counts. Because of &&, the second check runs only after a 200.
            return response.statusCode() == 200 && ClientResponseValidator.validate();
        } catch (IOException | InterruptedException e) {
            LOG.log(Level.SEVERE, "Error while logging in with secret key", e);
            return false;
        }
    }

    /**
     * Asks for the signed-in user's profile; the future fails if the server does not answer it.
     */
    public CompletableFuture<MeProfile> getUserInfo() {
        return sendAsync(get("/me")).thenApply(response -> readBody(response, MeProfile.class));
    }

    /**
     * Same as {@link #getUserInfo()} but waits for the answer.
     *
     * @return the profile or {@code null} if it could not be had
     */
    public MeProfile getUserInfoSync() {
        try {
            // A timeout or failed future lands in the catch, so callers get null and never an
            // exception.
            return getUserInfo().get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while retrieving UserInfo", e);
            return null;
        }
    }

    /**
     * The signed-in user's unread counts, {@code messages} and {@code notifications}.
     *
     * @return the counts or {@code null} on failure
     */
    public JsonNode getUnreadCounts() {
        try {
            // readBody throws here outside any future; the same catch turns that into null.
            return readBody(sendAsync(get("/me/unread")).get(TIMEOUT.toSeconds(), TimeUnit.SECONDS), JsonNode.class);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while retrieving unread counts", e);
            return null;
        }
    }

    /**
     * Ends the session on the server (if the server can be reached) and drops the session cookie.
     */
    public void logout() {
        try {
            // Like sign-in, logout bypasses sendAsync, so a 401 here cannot cause a new sign-in.
            HttpResponse<String> response = httpClient.send(post("/auth/logout", ""), HttpResponse.BodyHandlers.ofString());
            LOG.log(Level.INFO, "Logout response code : " + response.statusCode());
        } catch (IOException | InterruptedException e) {
            LOG.log(Level.WARNING, "Error while logging out", e);
        }
        // The cookies are cleared even when the server could not be reached, so the local session
        // always ends.
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * All tasks of the user with their current statuses.
     *
     * @return the tasks or {@code null} on failure
     */
    public List<TaskInfo> getTaskMap() {
        try {
            HttpResponse<String> response = sendAsync(get("/tasks")).get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove tasks from
            // it.
            return Arrays.asList(readBody(response, TaskInfo[].class));
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while retrieving task map", e);
            return null;
        }
    }

    public CompletableFuture<TaskConditionInfo> getTaskCondition(String key) {
        // The key is appended straight after "task", so key "42" gives "/tasks/task42". It is not
        // encoded and must be safe inside a path.
        return sendAsync(get("/tasks/task" + key)).thenApply(response -> readBody(response, TaskConditionInfo.class));
    }

    /**
     * The user's files of the task (the template until the user saved a solution).
     */
    public CompletableFuture<TaskTemplateInfo> getTaskFiles(String key) {
        return sendAsync(get("/tasks/task" + key + "/files?profile=PLUGIN"))
                .thenApply(response -> readBody(response, TaskTemplateInfo.class));
    }

    public CompletableFuture<TaskTemplateInfo> getCorrectSolution(String key) {
        return sendAsync(get("/tasks/task" + key + "/solution"))
                .thenApply(response -> readBody(response, TaskTemplateInfo.class));
    }

    /**
     * Sends the solution to run the jobs it names; the answer is turned into a result by
     * {@link RunResultHandler}, which shows the error dialogs and gives {@code null} on an error.
     */
    public CompletableFuture<TaskRunResult> run(Task task, TaskRunUserSolution taskRunUserSolution) {
        // Returns null, not a failed future, when the solution cannot be written as JSON. Callers
        // must check for null before chaining.
        try {
            HttpRequest request = post("/tasks/task" + task.getKey() + "/run",
                    objectMapper.writeValueAsString(taskRunUserSolution));
            // One handler per call, bound to the task being run.
            RunResultHandler runResultHandler = new RunResultHandler(task);
            return sendAsync(request).thenApply(runResultHandler::handle);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while preparing run of task " + task.getKey(), e);
            return null;
        }
    }

    /**
     * @return true if the server brought the task back to its template
     */
    public boolean resetTask(String key) {
        try {
            HttpResponse<String> response = sendAsync(post("/tasks/task" + key + "/reset?profile=PLUGIN", ""))
                    .get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
            LOG.log(Level.INFO, "Reset response code : " + response.statusCode());
            return response.statusCode() == 200;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while resetting task " + key, e);
            return false;
        }
    }

    /**
     * @return the game project of the task or {@code null} if there is none
     */
    public ProjectInfo getProjectInfo(String key) {
        try {
            HttpResponse<String> response = sendAsync(get("/projects/project" + key)).get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
            // Any status but 200, e.g. a 404 for a task with no project, gives null without an
            // exception.
            if (response.statusCode() != 200) {
                LOG.log(Level.WARNING, "No ProjectInfo of task " + key + " : " + response.statusCode());
                return null;
            }
            return readBody(response, ProjectInfo.class);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while retrieving ProjectInfo of task " + key, e);
            return null;
        }
    }

    /**
     * @return true if the server published the app
     */
    public boolean publish(AppManageInfo appManageInfo) {
        try {
            HttpResponse<String> response = sendAsync(post("/apps", objectMapper.writeValueAsString(appManageInfo)))
                    .get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
            LOG.log(Level.INFO, "Publish response code : " + response.statusCode());
            return response.statusCode() == 200;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while publishing " + appManageInfo.taskKey, e);
            return false;
        }
    }

    /**
     * Sends one log document without waiting. Failures are dropped silently: logging them would
     * send them here again.
     */
    public void sendLogs(String json) {
        // The raw client is used, so a 401 here never starts a sign-in whose logging would come
        // back through here. Nothing keeps the future.
        httpClient.sendAsync(post("/logs", json), HttpResponse.BodyHandlers.discarding());
    }

    /**
     * Opens a stream on any address (server downloads, libraries, SDKs); the caller closes it.
     *
     * @return the body or {@code null} if it could not be had
     */
    public InputStream downloadWebResource(String url) {
        try {
            // The address is used as given and is not joined to serverUrl. Unlike get(), the
            // request sets no per-request timeout and no Accept header.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).GET().build();
            HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() != 200) {
                LOG.log(Level.WARNING, "Download of " + url + " answered " + response.statusCode());
                // The body is closed so the connection is released; the caller receives only null.
                response.body().close();
                return null;
            }
            return response.body();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while downloading " + url, e);
            return null;
        }
    }

    private HttpRequest get(String path) {
        // path must begin with "/", since it is appended directly to the scheme and host.
        return HttpRequest.newBuilder(URI.create(serverUrl + path))
                .timeout(TIMEOUT)
                .header("Accept", "application/json")
                .GET()
                .build();
    }

    private HttpRequest post(String path, String json) {
        // An empty json string sends an empty body that still carries the JSON content type
        // (logout, reset).
        return HttpRequest.newBuilder(URI.create(serverUrl + path))
                .timeout(TIMEOUT)
                .header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                .build();
    }

    /**
     * Sends the request; on 401 signs in again with the stored secret key and sends it once more.
     */
    private CompletableFuture<HttpResponse<String>> sendAsync(HttpRequest request) {
        // Only one resend is made; a second 401 is passed on as it is. The sign-in runs
        // synchronously inside this stage.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenCompose(response -> {
                    if (response.statusCode() != 401) {
                        return CompletableFuture.completedFuture(response);
                    }
                    // The service registered as PersistentStateComponent must be a
                    // PropertiesPersistenceService. Otherwise the cast fails and so does the
                    // future.
                    PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
                    String secretKey = settings.getSecretKey();
                    // Without a stored key, or after a refused sign-in, callers get the original
                    // 401.
                    if (Objects.isNull(secretKey) || !loginWithSecretKey(secretKey)) {
                        return CompletableFuture.completedFuture(response);
                    }
                    // The same HttpRequest is sent again; its string body can be published more
                    // than once.
                    return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString());
                });
    }

    /**
     * Reads a 200 answer's JSON; any other answer fails with its status and body.
     */
    private <T> T readBody(HttpResponse<String> response, Class<T> type) {
        // A CompletionException thrown inside thenApply fails the future with its cause without
        // wrapping it again. Synchronous callers catch it as an Exception.
        if (response.statusCode() != 200) {
            throw new CompletionException(new IOException(
                    response.request().uri() + " answered " + response.statusCode() + " : " + response.body()));
        }
        try {
            return objectMapper.readValue(response.body(), type);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }
}
