// Stand-in for the learning platform's server: serves the plug-in's REST calls from its data file and keeps each user's progress.
package com.homework.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A small working replacement of the platform's server on a port of this machine. It signs users
 * in by secret key (session cookie JSESSIONID), lists their tasks with their current statuses,
 * gives conditions, files and correct solutions, validates and compiles submitted solutions,
 * resets tasks, publishes finished games and keeps the plug-in's log records.
 * <p>
 * Users have no subscription.
 * <p>
 * Start: {@code java com.homework.server.StubServer [--port N]} (default 8765), or
 * {@code new StubServer(port).start()} from a test.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    private static final Pattern TASK_PATH = Pattern.compile("^/tasks/task([^/]+)(/files|/solution|/run|/reset)?$");
    private static final Pattern PROJECT_PATH = Pattern.compile("^/projects/project([^/]+)$");
    private static final Pattern AVATAR_PATH = Pattern.compile("^/avatars/([\\w-]+)\\.png$");
    private static final Set<String> UNAVAILABLE = Set.of("UNKNOWN", "RESTRICTED", "DISABLED", "ASSIGNED_HIDDEN", "PREASSIGNED");
    private static final Set<String> SOLVED = Set.of("SOLVED", "SOLVED_FINAL");
    private static final Set<String> NO_SUBSCRIPTION = Set.of("UNKNOWN", "FREE", "ARCHIVE");

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final ServerData data;
    private final HttpServer server;
    private ExecutorService executor;

    /** Session id to user key. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** User key to task key to that user's progress. */
    private final Map<String, Map<String, Progress>> progress = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final List<Map<String, Object>> apps = new ArrayList<>();

    /**
     * A user's state of one task; {@code files} null means the template.
     */
    private static class Progress {
        String status;
        int attempts;
        boolean rewarded;
        Map<String, String> files;
    }

    /**
     * Prepares the server on the port (0: any free port) with the shipped data; {@link #start()} opens it.
     */
    public StubServer(int port) throws IOException {
        try (InputStream json = StubServer.class.getResourceAsStream("/server-data.json")) {
            data = ServerData.load(json);
        }
        // It speaks plain HTTP only: a connection that sends no request within 3 seconds (such as an https
        // download's handshake) is dropped rather than held open, so that the client's download fails.
        System.setProperty("sun.net.httpserver.maxReqTime", "3");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        for (int i = 0; i < args.length - 1; i++) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        StubServer stubServer = new StubServer(port);
        stubServer.start();
        System.out.println("[server] listening on http://localhost:" + stubServer.getPort());
        stubServer.data.users.forEach(user ->
                System.out.println("[server] user " + user.profile.get("key") + ", secret key " + user.secretKey));
    }

    public void start() {
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The log documents received so far, as sent.
     */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /**
     * The apps published so far.
     */
    public synchronized List<Map<String, Object>> getPublishedApps() {
        return new ArrayList<>(apps);
    }

    /**
     * The user's current status of the task.
     */
    public synchronized String getTaskStatus(String userKey, String taskKey) {
        return progress(userKey, data.findTask(taskKey)).status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (!"/logs".equals(path)) {
            System.out.println("[server] " + method + " " + exchange.getRequestURI());
        }
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(method) && "/logs".equals(path)) {
                String record = new String(body, StandardCharsets.UTF_8);
                synchronized (this) {
                    logs.add(record);
                }
                System.out.println("[server] log: " + record);
                send(exchange, 200, Map.of());
                return;
            }
            if ("POST".equals(method) && "/auth/login/secret".equals(path)) {
                login(exchange, objectMapper.readTree(body));
                return;
            }
            if ("POST".equals(method) && "/auth/logout".equals(path)) {
                String sessionId = sessionId(exchange);
                if (sessionId != null) {
                    sessions.remove(sessionId);
                }
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=; Path=/; Max-Age=0");
                send(exchange, 200, Map.of());
                return;
            }
            Matcher avatar = AVATAR_PATH.matcher(path);
            if ("GET".equals(method) && avatar.matches()) {
                sendBytes(exchange, "image/png", avatar(avatar.group(1)));
                return;
            }
            if ("GET".equals(method) && path.startsWith("/downloads/") && !path.contains("..")) {
                try (InputStream resource = StubServer.class.getResourceAsStream(path)) {
                    if (resource == null) {
                        send(exchange, 404, error("TASK_NOT_FOUND", "No such download", null));
                    } else {
                        sendBytes(exchange, "application/octet-stream", resource.readAllBytes());
                    }
                }
                return;
            }
            String sessionId = sessionId(exchange);
            String userKey = sessionId == null ? null : sessions.get(sessionId);
            if (userKey == null) {
                send(exchange, 401, error("AUTHORIZATION_ERROR", "Not signed in", null));
                return;
            }
            synchronized (this) {
                route(exchange, method, path, userByKey(userKey), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, error("UNKNOWN_ERROR", String.valueOf(e), null));
        }
    }

    /**
     * Routes a signed-in user's request. Runs under the server's lock, so each user's state
     * changes one request at a time.
     */
    private void route(HttpExchange exchange, String method, String path, ServerData.User user, byte[] body) throws Exception {
        Matcher taskPath = TASK_PATH.matcher(path);
        Matcher projectPath = PROJECT_PATH.matcher(path);
        if ("GET".equals(method) && "/me".equals(path)) {
            send(exchange, 200, profile(exchange, user));
        } else if ("GET".equals(method) && "/me/unread".equals(path)) {
            send(exchange, 200, user.unread);
        } else if ("GET".equals(method) && "/tasks".equals(path)) {
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (ServerData.TaskDef task : data.allTasks()) {
                tasks.add(taskInfo(task, progress(key(user), task)));
            }
            send(exchange, 200, tasks);
        } else if (taskPath.matches()) {
            ServerData.TaskDef task = data.findTask(taskPath.group(1));
            if (task == null) {
                send(exchange, 404, error("TASK_NOT_FOUND", "No task " + taskPath.group(1), null));
                return;
            }
            String action = taskPath.group(2) == null ? "" : taskPath.group(2);
            Progress state = progress(key(user), task);
            if ("GET".equals(method) && action.isEmpty()) {
                send(exchange, 200, condition(user, task, state));
            } else if (UNAVAILABLE.contains(state.status)) {
                send(exchange, 403, error("TASK_UNAVAILABLE", "The task is not available yet", null));
            } else if ("GET".equals(method) && "/files".equals(action)) {
                if (needsSubscription(user, task)) {
                    send(exchange, 403, error("TASK_UNAVAILABLE", "A subscription is needed for this task", task.premiumRequired));
                } else {
                    send(exchange, 200, template(task, state.files != null ? state.files : lines(task.files)));
                }
            } else if ("GET".equals(method) && "/solution".equals(action)) {
                if (needsSubscription(user, task)) {
                    send(exchange, 403, error("TASK_UNAVAILABLE", "A subscription is needed for this task", task.premiumRequired));
                } else {
                    send(exchange, 200, template(task, lines(task.solution)));
                }
            } else if ("POST".equals(method) && "/run".equals(action)) {
                run(exchange, user, task, state, objectMapper.readTree(body));
            } else if ("POST".equals(method) && "/reset".equals(action)) {
                state.files = null;
                state.attempts = 0;
                state.status = "ASSIGNED";
                send(exchange, 200, Map.of());
            } else {
                send(exchange, 404, error("UNKNOWN_ERROR", "No route " + method + " " + path, null));
            }
        } else if ("GET".equals(method) && projectPath.matches()) {
            ServerData.Project project = project(projectPath.group(1));
            if (project == null) {
                send(exchange, 404, error("TASK_NOT_FOUND", "No project for task " + projectPath.group(1), null));
            } else {
                send(exchange, 200, projectInfo(user, project));
            }
        } else if ("POST".equals(method) && "/apps".equals(path)) {
            publish(exchange, user, objectMapper.readTree(body));
        } else {
            send(exchange, 404, error("UNKNOWN_ERROR", "No route " + method + " " + path, null));
        }
    }

    private void login(HttpExchange exchange, JsonNode loginInfo) throws IOException {
        String secretKey = loginInfo.path("secretKey").asText("");
        ServerData.User user = data.users.stream().filter(u -> u.secretKey.equals(secretKey)).findFirst().orElse(null);
        if (user == null) {
            System.out.println("[server] login refused: wrong secret key");
            send(exchange, 400, error("AUTHORIZATION_ERROR", "Wrong secret key", null));
            return;
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, key(user));
        System.out.println("[server] login: " + key(user));
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/; HttpOnly");
        Map<String, Object> me;
        synchronized (this) {
            me = profile(exchange, user);
        }
        send(exchange, 200, me);
    }

    /**
     * Runs the jobs asked for: COMPILE compiles, VALIDATE compiles and checks every requirement
     * and, when all pass, marks the task solved. The submitted files become the user's files.
     */
    private void run(HttpExchange exchange, ServerData.User user, ServerData.TaskDef task, Progress state, JsonNode solution) throws Exception {
        if (needsSubscription(user, task)) {
            send(exchange, 403, error("TASK_UNAVAILABLE", "A subscription is needed for this task", task.premiumRequired));
            return;
        }
        Map<String, String> files = new LinkedHashMap<>();
        for (JsonNode file : solution.path("files")) {
            files.put(file.path("path").asText(), new String(Base64.getMimeDecoder().decode(file.path("content").asText("")), StandardCharsets.UTF_8));
        }
        List<String> jobs = new ArrayList<>();
        solution.path("jobTypes").forEach(job -> jobs.add(job.asText()));
        String input = solution.path("inputData").isTextual() ? solution.path("inputData").asText() : null;
        boolean javaTask = task.files.keySet().stream().anyMatch(path -> path.endsWith(".java"));
        if (javaTask && files.keySet().stream().noneMatch(path -> path.endsWith(".java"))) {
            send(exchange, 400, error("TASK_NO_JAVA_FILES_ERROR", "No Java files in the solution", null));
            return;
        }
        boolean validate = jobs.contains("VALIDATE");
        if (validate && SOLVED.contains(state.status)) {
            send(exchange, 400, error("TASK_SOLVED", "The task is already solved", null));
            return;
        }
        state.files = files;
        if ("ASSIGNED".equals(state.status)) {
            state.status = "IN_PROGRESS";
        }
        Map<String, Object> result = new LinkedHashMap<>();
        try (SolutionChecker.Compilation compilation = SolutionChecker.compile(files)) {
            Map<String, Object> compilationResult = job("COMPILATION", task, compilation.success, compilation);
            if (jobs.contains("COMPILE") || validate) {
                result.put("compilationResult", compilationResult);
            }
            if (validate) {
                state.attempts++;
                List<Map<String, Object>> requirements = SolutionChecker.check(task, files, compilation, input);
                boolean solved = compilation.success && requirements.stream().allMatch(r -> "SUCCESS".equals(r.get("status")));
                int reward = 0;
                if (solved) {
                    state.status = "SOLVED";
                    task.averageAttempt = (task.averageAttempt * task.totalSolved + state.attempts) / (task.totalSolved + 1);
                    task.totalSolved++;
                    if (!state.rewarded) {
                        state.rewarded = true;
                        reward = task.reward;
                        user.profile.put("blackMatter", ((Number) user.profile.getOrDefault("blackMatter", 0)).intValue() + reward);
                    }
                }
                Map<String, Object> validationResult = job("VALIDATION", task, solved, compilation);
                validationResult.put("validationStatus", solved);
                validationResult.put("validationRequirements", requirements);
                validationResult.put("rewardDarkMatter", reward);
                validationResult.put("yourAttempts", state.attempts);
                validationResult.put("averageAttempts", Math.round(task.averageAttempt * 10) / 10.0);
                // Share of users who needed more attempts, estimated from the average.
                validationResult.put("youBetterThen", (int) Math.round(100 * task.averageAttempt / (task.averageAttempt + state.attempts)));
                validationResult.put("userSolvedCount", task.totalSolved);
                result.put("validationResult", validationResult);
                System.out.println("[server] validation of " + task.key + " by " + key(user) + ": " + (solved ? "solved" : "failed"));
            }
        }
        send(exchange, 200, result);
    }

    private void publish(HttpExchange exchange, ServerData.User user, JsonNode appManageInfo) throws IOException {
        String taskKey = appManageInfo.path("taskKey").asText();
        ServerData.Project project = project(taskKey);
        if (project == null) {
            send(exchange, 404, error("TASK_NOT_FOUND", "No project for task " + taskKey, null));
            return;
        }
        Map<String, Object> info = projectInfo(user, project);
        if ((int) info.get("tasksCompleted") < (int) info.get("tasksTotal")) {
            send(exchange, 400, error("ACCESS_DENIED", "The project is not complete", null));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("id", apps.size() + 1);
        app.put("projectKey", project.key);
        app.put("title", project.title);
        app.put("pageUrl", base + "/apps/" + project.key);
        app.put("appUrl", base + "/apps/" + project.key + "/play");
        app.put("visibilityStatus", appManageInfo.path("visibilityStatus").asText("PUBLIC"));
        app.put("publishedTime", System.currentTimeMillis());
        apps.add(app);
        System.out.println("[server] published app " + app);
        send(exchange, 200, app);
    }

    private Map<String, Object> profile(HttpExchange exchange, ServerData.User user) {
        Map<String, Object> profile = new LinkedHashMap<>(user.profile);
        if (profile.get("pictureUrl") == null) {
            profile.put("pictureUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatars/" + key(user) + ".png");
        }
        return profile;
    }

    private Map<String, Object> taskInfo(ServerData.TaskDef task, Progress state) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("key", task.key);
        info.put("teacher", task.teacher);
        info.put("status", state.status);
        info.put("reward", task.reward);
        info.put("title", task.title);
        info.put("level", task.level.level);
        info.put("levelTitle", task.level.title);
        info.put("lesson", task.lesson);
        info.put("rating", task.rating);
        info.put("difficulty", task.difficulty);
        info.put("questKey", task.quest.key);
        info.put("questTitle", task.quest.title);
        info.put("premiumRequired", task.premiumRequired);
        return info;
    }

    /**
     * The task's condition; an unavailable task, or one the user's subscription does not cover,
     * comes without its condition.
     */
    private Map<String, Object> condition(ServerData.User user, ServerData.TaskDef task, Progress state) {
        boolean available = !UNAVAILABLE.contains(state.status) && !needsSubscription(user, task);
        Map<String, Object> quest = new LinkedHashMap<>();
        quest.put("id", data.quests.indexOf(task.quest) + 1);
        quest.put("key", task.quest.key);
        quest.put("title", task.quest.title);
        quest.put("level", task.level.level);
        quest.put("lesson", task.lesson);
        List<Map<String, Object>> requirements = new ArrayList<>();
        for (ServerData.Requirement requirement : task.requirements) {
            requirements.add(Map.of("description", requirement.description));
        }
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("id", task.id);
        condition.put("key", task.key);
        condition.put("type", task.type);
        condition.put("title", task.title);
        condition.put("description", available ? task.condition : null);
        condition.put("language", "ENGLISH");
        condition.put("teacher", task.teacher);
        condition.put("reward", task.reward);
        condition.put("complexity", task.difficulty);
        condition.put("rating", task.rating);
        condition.put("userStatus", state.status);
        condition.put("quest", quest);
        condition.put("premiumRequired", task.premiumRequired);
        condition.put("condition", available ? task.condition : null);
        condition.put("conditionHtml", available ? task.conditionHtml : null);
        condition.put("requirements", available ? requirements : List.of());
        condition.put("averageAttempt", Math.round(task.averageAttempt * 10) / 10.0);
        condition.put("totalSolved", task.totalSolved);
        return condition;
    }

    /**
     * Files as the plug-in reads them: path and Base64 content.
     */
    private Map<String, Object> template(ServerData.TaskDef task, Map<String, String> files) {
        List<Map<String, Object>> fileInfos = new ArrayList<>();
        files.forEach((path, text) -> fileInfos.add(Map.of(
                "path", path,
                "content", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))));
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("files", fileInfos);
        template.put("executionType", task.key.contains(".games.") ? "PUBLISH" : "ALLOW");
        template.put("styleCheckType", "ALLOW");
        template.put("updatedTime", System.currentTimeMillis());
        return template;
    }

    /**
     * A job's result with the compilation's outcome, which the compilation and the validation
     * results both carry.
     */
    private Map<String, Object> job(String type, ServerData.TaskDef task, boolean success, SolutionChecker.Compilation compilation) {
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("type", type);
        job.put("taskKey", task.key);
        job.put("status", success ? "SUCCESS" : "ERROR");
        job.put("compilationStatus", compilation.success);
        job.put("compilationOutput", compilation.output);
        job.put("compilationErrors", compilation.errors);
        return job;
    }

    private static Map<String, Object> error(String code, String message, String premiumRequired) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        if (premiumRequired != null) {
            error.put("premiumRequired", premiumRequired);
        }
        return error;
    }

    private boolean needsSubscription(ServerData.User user, ServerData.TaskDef task) {
        Object premiumStatus = user.profile.get("premiumStatus");
        return task.premiumRequired != null && (premiumStatus == null || NO_SUBSCRIPTION.contains(premiumStatus.toString()));
    }

    /**
     * The user's progress of the task, started from the data file's status; a solved task starts
     * with its correct solution as the user's files.
     */
    private Progress progress(String userKey, ServerData.TaskDef task) {
        return progress.computeIfAbsent(userKey, k -> new HashMap<>()).computeIfAbsent(task.key, k -> {
            Progress state = new Progress();
            state.status = task.status;
            if (SOLVED.contains(task.status)) {
                state.rewarded = true;
                state.attempts = 1;
                state.files = lines(task.solution);
            }
            return state;
        });
    }

    /**
     * The project as the plug-in reads it (ProjectInfo), with its counts worked out from the user's
     * progress: a game project is its one task, so 1 task, completed once the user has solved it.
     */
    private Map<String, Object> projectInfo(ServerData.User user, ServerData.Project project) {
        Map<String, Object> info = objectMapper.convertValue(project, new TypeReference<Map<String, Object>>() { });
        info.put("tasksTotal", 1);
        info.put("tasksCompleted", SOLVED.contains(progress(key(user), data.findTask(project.taskKey)).status) ? 1 : 0);
        return info;
    }

    private ServerData.Project project(String taskKey) {
        return data.projects.stream().filter(p -> p.taskKey.equals(taskKey)).findFirst().orElse(null);
    }

    private ServerData.User userByKey(String userKey) {
        return data.users.stream().filter(u -> userKey.equals(key(u))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No user " + userKey));
    }

    private static String key(ServerData.User user) {
        return String.valueOf(user.profile.get("key"));
    }

    private static Map<String, String> lines(Map<String, List<String>> files) {
        Map<String, String> result = new LinkedHashMap<>();
        files.forEach((path, lines) -> result.put(path, String.join("\n", lines) + "\n"));
        return result;
    }

    private static String sessionId(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] nameValue = cookie.trim().split("=", 2);
                if (nameValue.length == 2 && "JSESSIONID".equals(nameValue[0]) && !nameValue[1].isEmpty()) {
                    // A quoted value (RFC 2965 style) is unquoted.
                    return nameValue[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    /**
     * A plain avatar: a coloured square with the user's initial.
     */
    private static byte[] avatar(String userKey) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((userKey.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, 120, 120);
        graphics.setColor(Color.WHITE);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        graphics.drawString(userKey.substring(0, 1).toUpperCase(), 40, 82);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] json = objectMapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    private static void sendBytes(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
