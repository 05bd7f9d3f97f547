/*
 * Reports plugin usage to Google Analytics through a client whose proxy settings come from the
 * IDE's HTTP configuration for the REST host. beginSession stores the user id, level and social
 * key and starts an activity hit at once, then one every 25 minutes. Each report method checks
 * isGANotReady and then posts on a pooled thread a request built by HitWithDimensions, which reads
 * the session fields. dispose closes the client, clears the fields and stops the scheduler, after
 * which every report is dropped. The expected order is constructor, beginSession, reports or
 * endSession, then dispose.
 */
package com.homework.plugin.service;

import com.brsanthu.googleanalytics.DefaultRequest;
import com.brsanthu.googleanalytics.GoogleAnalytics;
import com.brsanthu.googleanalytics.GoogleAnalyticsConfig;
import com.homework.plugin.Configuration;
import com.homework.plugin.PluginTasksProjectComponent;
import com.homework.plugin.PluginUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GAService implements Disposable {
    private static final Logger logger = LoggerFactory.getLogger(GAService.class);
    private GoogleAnalytics ga;
    /**
     * Set to this at the end of the constructor; the report runnables pass it to
     * HitWithDimensions, and isGANotReady requires it non-null.
     */
    private final GAService gaService;

    /**
     * These three stay null until beginSession; isGANotReady returns true while any of them is
     * null.
     */
    private String userID;
    private Integer level;
    private String socialKey;

    /**
     * Each instance wraps one fresh request. Its constructor reads gs.level and gs.ga, so callers
     * build one only after isGANotReady has confirmed both are set.
     */
    private static class HitWithDimensions {
        private final DefaultRequest defaultRequest;
        private final GAService gs;

        HitWithDimensions (GAService gs) {
            this.gs = gs;
            // The event category is the session level, dimension 3 is the IDE's full version and
            // dimension 4 is the Java runtime version.
            defaultRequest =  new DefaultRequest(
                    Configuration.getMessages().getString("ga.event"),
                    gs.GA_ACCOUNT, Configuration.getMessages().getString("ga.app.name"), String.valueOf(PluginUtil.PLUGIN_VERSION))
                    .eventCategory(gs.level.toString())
                    .customDimension(3,ApplicationInfo.getInstance().getFullVersion())
                    .customDimension(4,java.lang.System.getProperty("java.runtime.version"));
            GoogleAnalyticsConfig config = gs.ga.getConfig();
            // Lets the library's parameter discoverer fill in request parameters from the client's
            // config.
            config.getRequestParameterDiscoverer().discoverParameters(config, defaultRequest);
        }

        DefaultRequest get() {
            return defaultRequest;
        }

        private HitWithDimensions setStaticDimensions() {
            // An empty or null user id leaves the request without a user id.
            if (StringUtil.isNotEmpty(gs.userID)) {
                defaultRequest.userId(gs.userID);
            }
            return this;
        }

        /**
         * The dimensions nest. Level "2", lesson "5" and task "" set dimension 1 to "2" and
         * dimension 2 to "2.5", but no label. A blank level adds nothing at all.
         */
        private HitWithDimensions addTaskDimensions(String levelID, String lessonID, String taskID) {
            if (StringUtil.isNotEmpty(levelID.trim())) {
                defaultRequest.customDimension(1, (levelID));
                if (StringUtil.isNotEmpty(lessonID.trim())) {
                    defaultRequest.customDimension(2, (levelID + "." + lessonID));
                    if (StringUtil.isNotEmpty(taskID.trim())) {
                        defaultRequest.eventLabel(String.format(Configuration.getMessages().getString("ga.default.request.event.label"), levelID, lessonID, taskID));
                    }
                }
            }
            return this;
        }

        /**
         * A keep-alive hit labelled with the social key and carrying no task dimensions.
         */
        static HitWithDimensions getActivityHit(GAService gs) {
            HitWithDimensions hitWithDimensions = new HitWithDimensions(gs);
            hitWithDimensions.get()
                    .eventAction(Configuration.getMessages().getString("ga.event.activity_hit"))
                    .eventLabel(gs.socialKey);
            return hitWithDimensions.setStaticDimensions();
        }

        /**
         * The duration goes both into metric 1 as text and into the event value, so one number
         * feeds both reports.
         */
        static HitWithDimensions getTaskActivityHit(GAService gs, String levelID, String lessonID, String taskID, Integer duration) {
            HitWithDimensions hitWithDimensions = new HitWithDimensions(gs);
            hitWithDimensions.get()
                    .eventAction(Configuration.getMessages().getString("ga.event.task_time"))
                    .customMetric(1, duration.toString())
                    .eventValue(duration);
            return hitWithDimensions.setStaticDimensions()
                    .addTaskDimensions(levelID, lessonID, taskID);
        }

        /**
         * Shared by all the report methods; only the event action string differs between them.
         */
        static HitWithDimensions getTaskActivityHit(GAService gs, String eventAction, String levelID, String lessonID, String taskID) {
            HitWithDimensions hitWithDimensions = new HitWithDimensions(gs);
            hitWithDimensions.get()
                    .eventAction(eventAction);
            return hitWithDimensions.setStaticDimensions()
                    .addTaskDimensions(levelID, lessonID, taskID);
        }
    }

    private final String GA_ACCOUNT;
    {
        // The instance initializer runs before the constructor body, so the account is set by the
        // time the client is created.
        GA_ACCOUNT = Configuration.getProperties().getString("com.homework.plugin.GAAccount");
    }

    /**
     * The proxy is looked up for the configured REST API host, and only the first proxy returned
     * is used. Any exception is logged by class name only, and the client is still created without
     * proxy settings.
     */
    public GAService() {
        GoogleAnalyticsConfig config = new GoogleAnalyticsConfig();
        try {
            HttpConfigurable proxyConfigurable = HttpConfigurable.getInstance();
            List<Proxy> proxies = proxyConfigurable.getOnlyBySettingsSelector().select(
                    new URI(Configuration.getProperties().getStringWithAppendedHost("homework.rest.api.host")));
            // A direct connection has no address, which leaves the config without proxy settings.
            InetSocketAddress address = proxies.size() > 0 ? (InetSocketAddress) proxies.get(0).address() : null;
            if (address != null) {
                config.setProxyHost(address.getHostName());
                config.setProxyPort(address.getPort());
                String loginName = getProxyLoginFromHttpConfigurable(proxyConfigurable);
                // An empty login means the login lookup failed or no login is set, so no
                // credentials are added.
                if (!loginName.isEmpty()) {
                    config.setProxyUserName(loginName);
                    config.setProxyPassword(proxyConfigurable.getPlainProxyPassword());
                }
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.error.ga.get.proxy.properties") + " : " + e.getClass().getName());
        }

        ga = new GoogleAnalytics(config, GA_ACCOUNT);
        gaService = this;
    }

    /**
     * Returns null if the project lacks the component or the component holds no service.
     */
    public static GAService get(Project project) {
        if(project.hasComponent(PluginTasksProjectComponent.class)) {
            PluginTasksProjectComponent homeworkProjectComponent = project.getComponent(PluginTasksProjectComponent.class);
            if(homeworkProjectComponent.getGaService() != null)
                return homeworkProjectComponent.getGaService();
        }
        return null;
    }

    public void dispose() {
        // Nulling ga and the session fields first makes isGANotReady true for any tick still
        // queued.
        ga.close();
        ga = null;
        userID = null;
        level = null;
        socialKey = null;

        if (activityHitScheduled != null && !activityHitScheduled.isCancelled()) {
            // cancel(true) interrupts a keep-alive run in progress, and shutdownNow then stops the
            // single scheduler thread.
            activityHitScheduled.cancel(true);
        }
        activityHitScheduled = null;

        scheduledExecutorService.shutdownNow();
    }

    public void beginSession(final Project project, Integer userID, Integer level, String socialKey) {
        this.userID = userID.toString();
        this.level = level;
        this.socialKey = socialKey;

        // With an initial delay of 0 the first activity hit fires immediately, and fixed delay
        // spaces later hits 25 minutes after each run ends.
        final long GA_KEEP_ALIVE_TIMEOUT = 25; // in minutes
        activityHitScheduled = scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (isGANotReady(project))
                    return;
                // Posting moves to a pooled thread, so a slow network call never holds up the
                // scheduler thread.
                ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
                    @Override
                    public void run() {
                        ga.post(HitWithDimensions.getActivityHit(GAService.this).get());
                    }
                });
            }
        }, 0, GA_KEEP_ALIVE_TIMEOUT, TimeUnit.MINUTES);
    }

    /**
     * Posts one last activity hit identical to the keep-alive; it does not cancel the schedule,
     * which only dispose does.
     */
    public void endSession(Project project) {
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                ga.post(HitWithDimensions.getActivityHit(GAService.this).get());
            }
        });
    };

    public void reportGetTask(Project project, final String level, final String lesson, final String taskKID) {
        // Reports made before beginSession are dropped silently, because activityHitScheduled is
        // still null.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions getTask = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.get_task"), level, lesson, taskKID);
                ga.post(getTask.get());
            }
        });
    }

    public void reportValidateTask(Project project, final String level, final String lesson, final String taskKID) {
        // Same pattern as reportGetTask with the validate action key; level, lesson and task go
        // through addTaskDimensions.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions validateTask = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.validate_task"), level, lesson, taskKID);
                ga.post(validateTask.get());
            }
        });
    }

    public void reportCompleteTask(Project project, final String level, final String lesson, final String taskKID) {
        // Completion report; a blank lesson or task trims the dimensions as addTaskDimensions
        // describes.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions completeTask = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.complete_task"), level, lesson, taskKID);
                ga.post(completeTask.get());
            }
        });
    }

    public void reportResetTask(Project project, final String level, final String lesson, final String taskKID) {
        // Reset report using the same nested dimensions.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions resetTask = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.reset_task"), level, lesson, taskKID);
                ga.post(resetTask.get());
            }
        });
    }

    public void reportStyleCheck(Project project, final String level, final String lesson, final String taskKID) {
        // Style-check report posted asynchronously; the caller gets no result or error.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions styleCheckTask = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.style_check"), level, lesson, taskKID);
                ga.post(styleCheckTask.get());
            }
        });
    }

    public void reportWantHelp(Project project, final String level, final String lesson, final String taskKID) {
        // Help-request report; like all these methods it returns at once and never blocks on the
        // network.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions wantHelp = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.want_help"), level, lesson, taskKID);
                ga.post(wantHelp.get());
            }
        });
    }


    public void reportDiscussTask(Project project, final String level, final String lesson, final String taskKID) {
        // Discussion report with the same readiness gate and dimensions.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions discussTask = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.discuss_task"), level, lesson, taskKID);
                ga.post(discussTask.get());
            }
        });
    }

    public void reportPublish(Project project, final String level, final String lesson, final String taskKID) {
        // Publish report posted under the publish-game action key.
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                HitWithDimensions publishGame = HitWithDimensions.getTaskActivityHit(gaService, Configuration.getMessages().getString("ga.event.publish_game"), level, lesson, taskKID);
                ga.post(publishGame.get());
            }
        });
    }

    public void timeSpentForTask(Project project, final String levelID, final String lessonID, final String taskKey, final long time) {
        if (isGANotReady(project)) return;
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                // The time is in milliseconds and is truncated to whole seconds: 95,500 ms gives
                // 95.
                HitWithDimensions taskTime = HitWithDimensions.getTaskActivityHit(gaService, levelID, lessonID, taskKey, (int) (time / 1000));
                ga.post(taskTime.get());
            }
        });
    }



    private boolean isGANotReady (Project project) {
        // The checks run cheapest first; all must pass, and the project must also have a live
        // session from PluginUtil.
        if (ga == null || gaService == null)
            return true;
        if (activityHitScheduled == null)
            return true;
        if (scheduledExecutorService.isShutdown())
            return true;
        if (userID == null || level == null || socialKey == null)
            return true;
        if (project == null)
            return true;
        return PluginUtil.getSession(project) == null;
    }

    /**
     * Field initializers run before the constructor body, so the pool exists from construction,
     * and its single thread runs every scheduled keep-alive.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Holds the keep-alive handle; beginSession sets it, dispose clears it.
     */
    private ScheduledFuture<?> activityHitScheduled;

    private String getProxyLoginFromHttpConfigurable(HttpConfigurable httpConfigurable) {
        String loginName = "";
        try {
            // Tries the public getter first, then the PROXY_LOGIN field by reflection. Any
            // exception, including a null value from toString, moves on to the next attempt, and
            // if both fail the result stays "".
            Method method = HttpConfigurable.class.getDeclaredMethod("getProxyLogin");
            loginName  = method.invoke(httpConfigurable).toString();
        } catch (Exception ignored) {
            try {
                Field field = HttpConfigurable.class.getDeclaredField("PROXY_LOGIN");
                field.setAccessible(true);
                loginName = field.get(httpConfigurable).toString();
            } catch (Exception e) {
                logger.error(Configuration.getLogMessages().getString("log.server.proxy.login.error"), e.getMessage());
            }
        }
        return loginName;
    }
}
