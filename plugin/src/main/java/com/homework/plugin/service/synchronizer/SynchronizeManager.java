package com.homework.plugin.service.synchronizer;

import com.fasterxml.jackson.databind.JsonNode;
import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.TaskInfo;
import com.homework.plugin.client.dto.TaskStatusUpdateInfo;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.SocialService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.ui.PluginImageUtil;
import com.homework.plugin.visualtree.MyTree;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * Keeps the task tree's statuses, the stored profile and the unread counts in step with the server: in the
 * background while the synchronizers run, after a validation or a reset, and on the user's
 * request (at most once per cooldown).
 * Services are looked up on use, because this singleton is created while they are being built.
 */
public final class SynchronizeManager {

    /**
     * Both periods are fixed delays. The next run starts this long after the previous one ends, so
     * a slow request postpones the next.
     */
    private static final long TASKS_SYNCHRONIZATION_PERIOD_MS = TimeUnit.MINUTES.toMillis(3);
    private static final long PROFILE_SYNCHRONIZATION_PERIOD_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Wait between two manual synchronizations.
     */
    private static final long MANUAL_SYNCHRONIZATION_COOLDOWN_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Created lazily; getInstance is synchronized, so only one instance is ever made.
     */
    private static SynchronizeManager instance;

    /**
     * Null before start and after stop. It is read and replaced only under this object's monitor.
     */
    private ScheduledExecutorService scheduler;
    /**
     * 0 means no manual synchronization yet. It is volatile so a write on one thread is seen by
     * readers on others.
     */
    private volatile long lastManualSynchronization = 0;

    private SynchronizeManager() {
    }

    public static synchronized SynchronizeManager getInstance() {
        if (instance == null) {
            instance = new SynchronizeManager();
        }
        return instance;
    }

    /**
     * Starts the background synchronization of task statuses (at once, then periodically) and of
     * the profile. Calling it again while they run changes nothing.
     */
    public synchronized void startSynchronizers() {
        if (scheduler != null && !scheduler.isShutdown()) {
            return;
        }
        // One thread runs the periodic jobs and every executeAsync job in turn, so two of them
        // never overlap here. The thread is a daemon, so it never keeps the JVM alive.
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "SynchronizeManager");
            thread.setDaemon(true);
            return thread;
        });
        // With an initial delay of 0, both synchronizations run once as soon as the synchronizers
        // start.
        scheduler.scheduleWithFixedDelay(() -> synchronizeTasks(false),
                0, TASKS_SYNCHRONIZATION_PERIOD_MS, TimeUnit.MILLISECONDS);
        scheduler.scheduleWithFixedDelay(this::synchronizeProfile,
                0, PROFILE_SYNCHRONIZATION_PERIOD_MS, TimeUnit.MILLISECONDS);
        getLogger().log(Level.INFO, "Synchronizers started.");
    }

    /**
     * Stops the background synchronization and waits briefly for a running one to end.
     */
    public void stopSynchronizers() {
        ScheduledExecutorService stopped;
        // The scheduler is swapped out under the lock but shut down and awaited outside it, so
        // startSynchronizers and executeAsync are not blocked for up to 2 s.
        synchronized (this) {
            stopped = scheduler;
            scheduler = null;
        }
        if (stopped == null) {
            return;
        }
        // Interrupts a running synchronization and drops queued ones, including pending async
        // requests.
        stopped.shutdownNow();
        try {
            if (!stopped.awaitTermination(2, TimeUnit.SECONDS)) {
                getLogger().log(Level.WARNING, "Synchronizer did not stop in time.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Refreshes the statuses in the background, for example after the task was solved.
     */
    public void synchronizeTasksAsync(Task task) {
        getLogger().log(Level.INFO, "Task synchronization requested after task " + (task == null ? null : task.getKey()));
        executeAsync(() -> synchronizeTasks(false));
    }

    /**
     * Refreshes the statuses and returns when the tree holds them, so the caller can use them at
     * once.
     */
    public void synchronizeTasksHard() {
        synchronizeTasks(true);
    }

    /**
     * The user's synchronization: statuses at once, the profile in the background. Starts the
     * cooldown read by {@link #getTimeBeforeSynchronizationAvailable()}.
     */
    public void synchronizeTasksManually() {
        // Stamped before the request, so the cooldown counts from its start. This method does not
        // check the cooldown itself.
        lastManualSynchronization = System.currentTimeMillis();
        synchronizeTasks(true);
        synchronizeMeProfile();
    }

    /**
     * @return milliseconds left before the next manual synchronization is allowed, 0 when it is
     * allowed now.
     */
    public long getTimeBeforeSynchronizationAvailable() {
        if (lastManualSynchronization == 0) {
            return 0;
        }
        // E.g. stamped at 1,000,000 and now 1,030,000: 1,000,000 + 60,000 - 1,030,000 = 30,000 ms
        // left. From 1,060,000 on, it is 0.
        return Math.max(0, lastManualSynchronization + MANUAL_SYNCHRONIZATION_COOLDOWN_MS - System.currentTimeMillis());
    }

    /**
     * Fetches the profile and the unread counts in the background and stores them.
     */
    public void synchronizeMeProfile() {
        executeAsync(this::synchronizeProfile);
    }

    private synchronized void executeAsync(Runnable runnable) {
        if (scheduler != null && !scheduler.isShutdown()) {
            // Queued behind whatever the single scheduler thread is running.
            scheduler.execute(runnable);
        } else {
            // Not signed in or stopped: a one-off thread that ends with the job.
            Thread thread = new Thread(runnable, "SynchronizeManager-once");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Takes the task map from the server and applies it on the UI thread; waits for that when
     * asked to. A failed request leaves the tree as it is.
     */
    private void synchronizeTasks(boolean wait) {
        List<TaskInfo> taskMap = PluginHttpClient.getInstance().getTaskMap();
        if (Objects.isNull(taskMap)) {
            getLogger().log(Level.WARNING, "Task map for synchronization is null.");
            return;
        }
        Runnable apply = () -> applyTaskMap(taskMap);
        // invokeAndWait cannot be called from the event dispatch thread, so on that thread the map
        // is applied directly.
        if (SwingUtilities.isEventDispatchThread()) {
            apply.run();
        } else if (wait) {
            try {
                SwingUtilities.invokeAndWait(apply);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Errors thrown by applyTaskMap arrive here wrapped and are only logged.
                getLogger().log(Level.SEVERE, "Error while applying task synchronization", e);
            }
        } else {
            ApplicationManager.getApplication().invokeLater(apply);
        }
    }

    /**
     * Changes the statuses of the known tasks in place; when the tree is missing or the server
     * lists tasks it lacks, a new tree replaces it. The task tree view is then rebuilt.
     */
    private void applyTaskMap(List<TaskInfo> taskMap) {
        TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        TaskTree taskTree = taskDispatcher.getTaskTree();
        Map<String, Task> knownTasks = taskTree == null ? Map.of()
                : taskTree.getTasks().stream().collect(Collectors.toMap(Task::getKey, Function.identity(), (a, b) -> a));
        // Only tasks the server adds force a rebuild. Tasks missing from the server map leave the
        // tree in place.
        if (taskTree == null || taskMap.stream().anyMatch(taskInfo -> !knownTasks.containsKey(taskInfo.key))) {
            taskTree = new TaskTree(taskMap);
            taskDispatcher.setTaskTree(taskTree);
            MyTree myTree = repaintService.getMyTree();
            if (Objects.nonNull(myTree)) {
                myTree.setTaskTree(taskTree);
            }
            getLogger().log(Level.INFO, "Task tree rebuilt by synchronization: " + taskMap.size() + " tasks.");
        } else {
            List<TaskStatusUpdateInfo> updates = new ArrayList<>();
            for (TaskInfo taskInfo : taskMap) {
                // get never returns null here, since the branch above rebuilt the tree if any key
                // was unknown.
                if (taskInfo.status != knownTasks.get(taskInfo.key).getTaskStatus()) {
                    TaskStatusUpdateInfo update = new TaskStatusUpdateInfo();
                    update.key = taskInfo.key;
                    update.status = taskInfo.status;
                    updates.add(update);
                }
            }
            if (updates.isEmpty()) {
                // Nothing changed, so there is no filter notification and no repaint.
                return;
            }
            taskTree.refreshTaskStatuses(updates);
            getLogger().log(Level.INFO, "Task statuses synchronized: " + updates.size() + " changed.");
        }
        repaintService.notifyTaskFiltersApplied();
        repaintService.repaintTaskTreeView();
    }

    private void synchronizeProfile() {
        MeProfile meProfile = PluginHttpClient.getInstance().getUserInfoSync();
        if (Objects.isNull(meProfile)) {
            getLogger().log(Level.WARNING, "Profile for synchronization is null.");
            return;
        }
        PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        MeProfile storedProfile = settings.getMeProfile();
        // Compared before the stored profile is replaced below. With no stored profile, the avatar
        // counts as changed.
        boolean avatarChanged = storedProfile == null || !Objects.equals(storedProfile.pictureUrl, meProfile.pictureUrl);
        settings.setMeProfile(meProfile);
        settings.setUserDisplayName(meProfile.displayName);
        settings.setUserId(String.valueOf(meProfile.id));
        if (avatarChanged) {
            PluginImageUtil.downloadAndSaveUserAvatar(meProfile.pictureUrl);
        }
        JsonNode unreadCounts = PluginHttpClient.getInstance().getUnreadCounts();
        if (Objects.nonNull(unreadCounts)) {
            SocialService socialService = ApplicationManager.getApplication().getService(SocialService.class);
            // path().asInt() gives 0 for a missing or non-numeric field.
            socialService.setUnreadMessagesCount(unreadCounts.path("messages").asInt());
            socialService.setUnreadNotificationsCount(unreadCounts.path("notifications").asInt());
        }
        // Repaints are queued on the UI thread, since this runs on a background thread.
        ApplicationManager.getApplication().invokeLater(() -> {
            UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
            if (avatarChanged) {
                repaintService.repaintUserAvatar();
            }
            repaintService.repaintNorthPanel();
        });
        getLogger().log(Level.INFO, "Profile synchronized.");
    }

    private Logger getLogger() {
        return ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    }
}
