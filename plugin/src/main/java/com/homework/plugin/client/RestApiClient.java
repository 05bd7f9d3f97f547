package com.homework.plugin.client;

import com.homework.plugin.callback.TaskShower;
import com.homework.plugin.dialog.AdvertisementDialog;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.dto.task.common.TaskUserSolution;
import com.homework.plugin.dto.task.question.QuestionFullInfo;
import com.homework.plugin.client.dto.publishgame.AppManageInfo;
import com.homework.plugin.client.dto.publishgame.ProjectInfo;
import com.intellij.openapi.project.Project;

import java.io.InputStream;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The old versions' REST client: one shared instance (RestApiClientFactory.CLIENT) talks to the
 * platform's server. ApacheHttpClient and HttpsURLConnectionClient are its two implementations.
 */
public interface RestApiClient {

    /**
     * Cookies shared by every implementation: the session cookie set at login is kept here and
     * cleared on logout.
     */
    CookieStore cookieStore = new BasicCookieStore();

    boolean testConnection();

    /**
     * The task chooser calls this before every search, page and question request, and stops when
     * it gives false.
     */
    boolean login(Project project);

    void logout(Project project);

    /**
     * True when the key the server holds for the stored session is the key stored in the project.
     */
    boolean isSessionAppropriateWithSecretKey(Project project);

    String getSecretKey();

    void setSecretKey(String secretKey);

    /**
     * See ServerAvailabilityStatus for how the site root's answer maps to a value.
     */
    ServerAvailabilityStatus getServerAvailabilityStatus();

    boolean isWebViewSupported();

    /**
     * parameters is an already encoded query string; returns null on failure.
     */
    TaskInfo[] getFilteredTasks(String parameters);

    TaskInfo getTask(String taskKey);

    TaskTemplateInfo getTaskTemplateInfo(String taskKey);

    TaskTemplateInfo getCorrectSolution(String taskKey);

    QuestionFullInfo getFilesFromQuestion(String questionKID);

    ProjectInfo getProject(String taskKey);

    void resetTask(String currentTask);

    /**
     * Returns nothing; the caller learns nothing back through the return value.
     */
    void validate(String taskKey, String taskTitle, TaskUserSolution taskUserSolution, TaskShower validator,
                  Project project, AdvertisementDialog advertisementDialog);

    void checkStyle(String taskKey, String taskTitle, TaskUserSolution taskUserSolution, TaskShower styleChecker,
                    Project project, AdvertisementDialog advertisementDialog);

    void publish(String taskTitle, TaskUserSolution taskUserSolution, TaskShower taskShower,
                 Project project, AppManageInfo appManageInfo, AdvertisementDialog advertisementDialog);

    /**
     * resource is a full URL (or, for HttpsURLConnectionClient, a path on the API host); the
     * caller closes the stream. Returns null on failure.
     */
    InputStream getWebResourceAsStream(String resource);

    /**
     * Reports whether the user was active on the task during the last minute.
     */
    void sendEvent(String taskKey, boolean isActive);

    /**
     * Begins the analytics session of the project's GAService for the signed-in user.
     */
    void startGA(Project project, Integer userId, Integer level, String socialKey);
}
