/*
 * Classifies tasks by substrings of their key: a key with "part" or "big" is a big task, and one
 * with "game" is a game. Downloaded big-task keys are loaded lazily from persistent settings and
 * cached in this instance. They are written back in full each time one is added, so shouldOverride
 * is true for a big task only until its first download has been recorded.
 */
package com.homework.plugin.service;

import com.homework.plugin.task.Task;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

import java.util.Objects;
import java.util.Set;

public class BigTasksService {
    private Set<String> bigTasksDownloaded;

    public boolean isBigTask(Task task) {
        return task.getKey().contains("part") || task.getKey().contains("big");
    }

    public boolean isGame(Task task) {
        return task.getKey().contains("game");
    }

    public String getGameId(Task task) {
        if (isGame(task)) {
            String key = task.getKey();
            // Example: "java.game.part1" gives the game id "java.game", the key up to where
            // ".part" begins.
            return key.substring(0, key.indexOf(".part"));
        }
        return null;
    }

    public Set<String> getBigTasksDownloaded() {
        if (Objects.isNull(bigTasksDownloaded)) {
            PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
            bigTasksDownloaded = settings.getBigTaskDownloaded();
        }

        return bigTasksDownloaded;
    }

    public void notifyBigTaskDownloaded(Task task) {
        if (isBigTask(task)) {
            Set<String> bigTasksDownloadedActual = getBigTasksDownloaded();
            // The set from settings must be mutable, because the key is added in place before the
            // whole set is saved again.
            bigTasksDownloadedActual.add(task.getKey());
            PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
            settings.setBigTaskDownloaded(bigTasksDownloadedActual);
        }
    }

    public boolean shouldOverride(Task task) {
        if (isBigTask(task)) {
            Set<String> bigTasksDownloadedActual = getBigTasksDownloaded();
            // Any key that is not a big task never overrides, and neither does a big task already
            // in the set.
            return !bigTasksDownloadedActual.contains(task.getKey());
        }
        return false;
    }
}
