/*
 * Keeps one project's plugin state in a single place so that the startup activity, its listeners
 * and the editors all share it. ProjectStartupHandler fills it in order: first the watched
 * project, then the shared key and mouse adapters, and, once login succeeds, the analytics and
 * events services. Its listeners set the activity flag and fill the two timing tables. Apart from
 * dispose, which ends the analytics service if one was set, the class only stores and hands out
 * references.
 */
package com.homework.plugin.extension;

import com.homework.plugin.dto.user.UserInfo;
import com.homework.plugin.service.EventsService;
import com.homework.plugin.service.GAService;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginProjectService implements Disposable {

    private static final Logger logger = LoggerFactory.getLogger(PluginProjectService.class);

    /**
     * Null until login succeeds in ProjectStartupHandler, which is why dispose checks it before
     * use.
     */
    private GAService gaService;

    private UserInfo userInfo;

    /**
     * Maps a task key to the milliseconds its files were open, summed over every visit; Hashtable
     * makes each get and put synchronized.
     */
    private final Hashtable<String, Long> taskTimingsMap = new Hashtable<>();

    /**
     * Maps a file to the wall-clock time in milliseconds when its timing began; an entry exists
     * only while that file is being timed.
     */
    private final Hashtable<VirtualFile, Long> fileStartTimeMap = new Hashtable<>();

    /**
     * Non-null means startup already attached the listeners, so ProjectStartupHandler returns
     * early on any later run for this project.
     */
    private Project listeningTo;

    private EventsService eventsService;

    private KeyAdapter keyAdapter;

    private MouseAdapter mouseAdapter;

    /**
     * Set to true by every key, mouse and file-editor callback; being atomic, the flag can be set
     * and read from different threads without a lock.
     */
    private AtomicBoolean isActive = new AtomicBoolean(false);

    public PluginProjectService(Project project) {
        logger.info("PluginProjectService for " + project.getName() + " initiated.");
    }

    @Override
    public void dispose() {
        if (gaService != null) {
            gaService.dispose();
        }

        logger.info("PluginProjectService disposed.");
    }

    public GAService getGaService() {
        return gaService;
    }

    public void setGaService(GAService gaService) {
        this.gaService = gaService;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isActive() {
        return isActive.get();
    }

    public void setActivity(boolean isActive) {
        this.isActive.set(isActive);
    }

    public void resetActivity() {
        isActive.set(false);
    }

    public KeyAdapter getKeyAdapter() {
        return keyAdapter;
    }

    public void setKeyAdapter(KeyAdapter keyAdapter) {
        this.keyAdapter = keyAdapter;
    }

    public MouseAdapter getMouseAdapter() {
        return mouseAdapter;
    }

    public void setMouseAdapter(MouseAdapter mouseAdapter) {
        this.mouseAdapter = mouseAdapter;
    }

    public Project getListeningTo() {
        return listeningTo;
    }

    public void setListeningTo(Project listeningTo) {
        this.listeningTo = listeningTo;
    }

    /**
     * Returns the live table, not a copy, so callers add and remove entries on it directly.
     */
    public Hashtable<VirtualFile, Long> getFileStartTimeMap() {
        return fileStartTimeMap;
    }

    public Hashtable<String, Long> getTaskTimingsMap() {
        return taskTimingsMap;
    }

    public EventsService getEventsService() {
        return eventsService;
    }

    public void setEventsService(EventsService eventsService) {
        this.eventsService = eventsService;
    }
}
