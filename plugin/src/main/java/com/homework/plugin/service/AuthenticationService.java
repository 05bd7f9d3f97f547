/*
 * Keeps the user's sign-in state around a secret key held in persistent settings. A login checks
 * the key through the HTTP client, stores it only on success, and then runs loginCompleted.
 * loginCompleted notifies listeners, switches the UI to task selection and, once the profile
 * request returns, stores the profile, prepares the project, fetches the avatar, notifies the
 * second listener group and starts the synchronizers. Logout clears the stored identity and task
 * state, resets the tool windows, logs out of the client and stops the synchronizers. Whether a
 * user counts as signed in is read only from whether a key is stored.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AuthenticationService {
    /**
     * The application service registered under PersistentStateComponent must be a
     * PropertiesPersistenceService, or this cast throws when the service is created.
     */
    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    private final PluginProjectService projectService = ApplicationManager.getApplication().getService(PluginProjectService.class);
    private final SynchronizeManager synchronizeManager = SynchronizeManager.getInstance();
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);

    /**
     * Fired at the start of loginCompleted, before any profile data exists.
     */
    private final List<AuthenticationListener> authenticationListeners = new ArrayList<>();
    /**
     * Fired only after a profile response has been handled, so these listeners can read the stored
     * profile, display name and user id.
     */
    private final List<AuthenticationListener> userInfoRefreshedListeners = new ArrayList<>();

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    /**
     * Tries to login as user with given <code>secretKey</code>.
     * Saves successfully login.
     * Informs about fail <code>secretKey</code> login attempt.
     *
     * @param secretKey user's secret key
     * @return true if login is successful, else - false.
     */
    public boolean loginWithSecretKey(final String secretKey){
        PluginHttpClient httpClient = PluginHttpClient.getInstance();
        boolean isAuthenticated = httpClient.loginWithSecretKey(secretKey);
        if(isAuthenticated){
            // Storing the key here, and only here on success, is what turns isAuthenticated true.
            // A rejected key leaves any earlier stored key untouched and only shows the localized
            // error dialog.
            settings.setSecretKey(secretKey);
            loginCompleted();
            return true;
        }else{
            String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("login.failed");
            Messages.showErrorDialog(text, "Authentication Error");
            return false;
        }
    }

    public boolean isAuthenticated() {
        // No server call is made, so a key stored in an earlier session counts as signed in until
        // logout sets it to null.
        return settings.getSecretKey() != null;
    }

    public void addAuthenticationListener(AuthenticationListener authenticationListener) {
        authenticationListeners.add(authenticationListener);
    }

    public void addUserInfoRefreshedListener(AuthenticationListener authenticationListener) {
        userInfoRefreshedListeners.add(authenticationListener);
    }

    public void loginCompleted() {
        this.authenticationListeners.forEach(AuthenticationListener::completed);

        CompletableFuture<MeProfile> userInfo = PluginHttpClient.getInstance().getUserInfo();

        // A null future is only logged, so the UI switch below still happens but the profile, the
        // project and the synchronizers are never set up.
        if (Objects.isNull(userInfo)) {
            LOG.log(Level.SEVERE, "UserInfo is null");
        } else {
            // The callback runs on whatever thread completes the future. An exceptional result
            // returns early, so neither listener group after it runs and the synchronizers stay
            // stopped.
            userInfo.whenComplete((meProfile, throwable) -> {
                if (Objects.nonNull(throwable)) {
                    LOG.log(Level.SEVERE, "Error while retrieving UserInfo", throwable);
                    return;
                }

                LOG.log(Level.INFO, "UserInfo received");

                // With a null profile the displayName access throws inside this try, so only the
                // profile setter runs and the error is logged. Project preparation still runs, but
                // the avatar download is skipped.
                try {
                    settings.setMeProfile(meProfile);
                    settings.setUserDisplayName(meProfile.displayName);
                    settings.setUserId(String.valueOf(meProfile.id));
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "Error while parsing UserInfo", e);
                }

                projectService.prepareAndInitProject();

                if (Objects.nonNull(meProfile)) {
                    //Run avatar downloader if available
                    PluginImageUtil.downloadAndSaveUserAvatar(meProfile.pictureUrl);
                }

                userInfoRefreshedListeners.forEach(AuthenticationListener::completed);
                synchronizeManager.startSynchronizers();
            });
        }

        // This part does not wait for the profile and runs at once on the calling thread.
        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        repaintService.setCurrentVisualisationMode(NorthPanelVisualisationMode.TASK_SELECTION);
        PluginToolWindowManager.getInstance().showTaskToolWindow();
    }

    /**
     * The stored user id, key, display name and current task are cleared before the task tree is
     * cleaned up and the tool windows are rebuilt in PREPARATION mode. After that the client
     * session ends and the synchronizers stop.
     */
    public void logout() {
        settings.setUserId(null);
        settings.setSecretKey(null);
        settings.setUserDisplayName(null);
        settings.setCurrentTaskKey(null);

        taskDispatcher.cleanupTaskTree();

        settings.setLastVisualizationMode(null);

        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        repaintService.setCurrentVisualisationMode(NorthPanelVisualisationMode.PREPARATION);
        PluginToolWindowManager.getInstance().initiateToolWindows();

        PluginHttpClient.getInstance().logout();

        SynchronizeManager synchronizeManager = SynchronizeManager.getInstance();
        synchronizeManager.stopSynchronizers();

        LOG.log(Level.INFO, "Synchronizers stopped.");
        LOG.log(Level.INFO, "Logout completed.");
    }

    /**
     * Both listener lists use this single callback, and which list a listener joins decides when
     * it is called.
     */
    public interface AuthenticationListener {
        void completed();
    }
}
