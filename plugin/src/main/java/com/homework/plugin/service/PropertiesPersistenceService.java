/*
 * Keeps the plugin's settings as plain strings in a State object that the platform saves and
 * restores through getState and loadState. Simple values are stored as they are. The profile, user
 * settings, downloaded set, filters and task tree become JSON text through one Jackson
 * ObjectMapper on write and are parsed again on every read, so each of those getters builds a new
 * object. The secret key and session cookie go through PasswordSafe rather than State. Read
 * failures give null or a fresh default; write failures either throw or are printed, depending on
 * the setter.
 */
package com.homework.plugin.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.NullUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saved by the platform under the state name "mainProperties" in HiTechProperties.xml. The secret key
 * and the session cookie are kept in the IDE's credential store instead.
 */
@com.intellij.openapi.components.State(name = "mainProperties", storages = @Storage("HiTechProperties.xml"))
public class PropertiesPersistenceService implements PersistentStateComponent<PropertiesPersistenceService.State> {

    /**
     * Entries in the credential store are found by these service names, so renaming one leaves the
     * value saved under the old name unreachable.
     */
    private static final CredentialAttributes SECRET_KEY_ATTRIBUTES = new CredentialAttributes("Homework Plugin secret key");
    private static final CredentialAttributes SESSION_COOKIE_ATTRIBUTES = new CredentialAttributes("Homework Plugin session cookie");

    /**
     * Every field is null until loadState replaces this object.
     */
    private State state = new State();
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Returns the live object, so whatever the setters changed is what the platform writes out.
     */
    @Override
    public @Nullable State getState() {
        return state;
    }

    /**
     * Replaces the whole State, so values set before loading are dropped.
     */
    @Override
    public void loadState(@NotNull State state) {
        this.state = state;
    }

    /**
     * Public String fields so the platform's XML serializer can write them out. Structured values
     * sit here as JSON text.
     */
    static class State {
        public String pluginJSessionIdCookieURIHost;
        public String taskFilters;
        public String currentTaskKey;
        public String tasksTree;
        public String lastVisualizationMode;
        public String userDisplayName;
        public String userId;
        public String expansionState;
        public String userMeProfile;
        public String userSettings;
        public String bigTaskDownloaded;
    }

    public String getExpansionState() {
        return state.expansionState;
    }

    public void setExpansionState(String expansionState) {
        state.expansionState = expansionState;
    }

    public String getUserId() {
        return state.userId;
    }

    public void setUserId(String userId) {
        state.userId = userId;
    }

    public String getUserDisplayName() {
        return state.userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        state.userDisplayName = userDisplayName;
    }

    /**
     * A null profile is ignored and the earlier value is kept; a serialization failure is rethrown
     * unchecked.
     */
    public void setMeProfile(MeProfile meProfile) {
        if (NullUtils.notNull(meProfile)) {
            try {
                state.userMeProfile = objectMapper.writeValueAsString(meProfile);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Unreadable text gives null, the same as when nothing was ever saved.
     */
    public MeProfile getMeProfile() {
        if (Objects.isNull(state.userMeProfile)) {
            return null;
        }
        try {
            return objectMapper.readValue(state.userMeProfile, MeProfile.class);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public String getLastVisualizationMode() {
        return state.lastVisualizationMode;
    }

    public void setLastVisualizationMode(String lastVisualizationMode) {
        state.lastVisualizationMode = lastVisualizationMode;
    }

    public String getSecretKey() {
        return PasswordSafe.getInstance().getPassword(SECRET_KEY_ATTRIBUTES);
    }

    public void setSecretKey(String secretKey) {
        PasswordSafe.getInstance().setPassword(SECRET_KEY_ATTRIBUTES, secretKey);
    }

    /**
     * When nothing is saved, a default is also written into state so the next save keeps it. A
     * parse failure returns a default without storing it, so the bad text stays.
     */
    public UserSettings getUserSettings() {
        if (Objects.isNull(state.userSettings)) {
            UserSettings userSettings = new UserSettings();
            setUserSettings(userSettings);
            return userSettings;
        }
        try {
            return objectMapper.readValue(state.userSettings, UserSettings.class);
        } catch (JsonProcessingException e) {
            return new UserSettings();
        }
    }

    public void setUserSettings(UserSettings userSettings) {
        if (NullUtils.notNull(userSettings)) {
            try {
                state.userSettings = objectMapper.writeValueAsString(userSettings);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Mutating the returned set changes nothing saved; pass it back through setBigTaskDownloaded.
     * For example, the set {"a"} is stored as ["a"].
     */
    public Set<String> getBigTaskDownloaded() {
        if (Objects.isNull(state.bigTaskDownloaded)) {
            Set<String> bigTaskDownloadedSet = new HashSet<>();
            setBigTaskDownloaded(bigTaskDownloadedSet);
            return bigTaskDownloadedSet;
        }
        try {
            // The anonymous subclass keeps the generic type HashSet<String> at runtime, so Jackson
            // builds a set of strings and not a raw collection.
            TypeReference<HashSet<String>> typeRef
                    = new TypeReference<>() {};
            return objectMapper.readValue(state.bigTaskDownloaded, typeRef);
        } catch (JsonProcessingException e) {
            return new HashSet<>();
        }
    }

    public void setBigTaskDownloaded(Set<String> bigTaskDownloadedSet) {
        if (NullUtils.notNull(bigTaskDownloadedSet)) {
            try {
                state.bigTaskDownloaded = objectMapper.writeValueAsString(bigTaskDownloadedSet);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * The JSON is read into CookieStub because HttpCookie has no no-argument constructor for
     * Jackson to use. An IOException is printed and gives null.
     */
    public HttpCookie getPluginJSessionIdCookie() {
        try {
            String pluginJSessionIdCookie = PasswordSafe.getInstance().getPassword(SESSION_COOKIE_ATTRIBUTES);
            if (Objects.isNull(pluginJSessionIdCookie)) {
                return null;
            }
            CookieStub cookieStub = objectMapper.readValue(pluginJSessionIdCookie, CookieStub.class);
            return cookieStubToHttpCookie(cookieStub);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null clears the credential entry. A non-null cookie is written through its getters, whose
     * property names match CookieStub's fields. On failure the stored entry stays unchanged.
     */
    public void setPluginJSessionIdCookie(HttpCookie pluginJSessionIdCookie) {
        try {
            if (Objects.isNull(pluginJSessionIdCookie)) {
                PasswordSafe.getInstance().setPassword(SESSION_COOKIE_ATTRIBUTES, null);
            } else {
                PasswordSafe.getInstance().setPassword(SESSION_COOKIE_ATTRIBUTES, objectMapper.writeValueAsString(pluginJSessionIdCookie));
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cookie's host is kept in plain state, separate from the cookie held in the credential
     * store.
     */
    public String getPluginJSessionIdCookieURIHost() {
        return state.pluginJSessionIdCookieURIHost;
    }

    public void setPluginJSessionIdCookieURIHost(String pluginJSessionIdCookieURIHost) {
        state.pluginJSessionIdCookieURIHost = pluginJSessionIdCookieURIHost;
    }

    /**
     * The diamond TypeReference takes its type from the return type, List<TaskTree.Filter>. The
     * result is null when nothing is saved or the text cannot be read.
     */
    public List<TaskTree.Filter> getTaskFilters() {
        if (state.taskFilters == null) {
            return null;
        }
        try {
            return objectMapper.readValue(state.taskFilters, new TypeReference<>() {
            });
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null list is stored as the text "null", which reads back as null.
     */
    public void setTaskFilters(List<TaskTree.Filter> taskFilters) {
        try {
            state.taskFilters = objectMapper.writeValueAsString(taskFilters);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public String getCurrentTaskKey() {
        return state.currentTaskKey;
    }

    public void setCurrentTaskKey(String currentTaskKey) {
        state.currentTaskKey = currentTaskKey;
    }

    /**
     * On failure the error is printed and the previously stored tree is kept.
     */
    public void setTaskTree(TaskTree taskTree) {
        try {
            state.tasksTree = objectMapper.writeValueAsString(taskTree);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The TypeReference is inferred as TaskTree from the return type.
     */
    public TaskTree getTaskTree() {
        if (state.tasksTree == null) {
            return null;
        }
        try {
            return objectMapper.readValue(state.tasksTree, new TypeReference<>() {});
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each stub field into a new HttpCookie. A name that HttpCookie rejects makes its
     * constructor throw IllegalArgumentException.
     */
    private HttpCookie cookieStubToHttpCookie(CookieStub cookieStub) {
        HttpCookie httpCookie = new HttpCookie(cookieStub.name, cookieStub.value);
        httpCookie.setComment(cookieStub.comment);
        httpCookie.setCommentURL(cookieStub.commentURL);
        httpCookie.setDomain(cookieStub.domain);
        httpCookie.setMaxAge(cookieStub.maxAge);
        httpCookie.setPath(cookieStub.path);
        httpCookie.setPortlist(cookieStub.portlist);
        httpCookie.setSecure(cookieStub.secure);
        httpCookie.setHttpOnly(cookieStub.httpOnly);
        httpCookie.setVersion(cookieStub.version);
        httpCookie.setDiscard(cookieStub.discard);
        return httpCookie;
    }

    // Plain field holder so Jackson can read back a serialized HttpCookie
    private static class CookieStub {
        /**
         * These defaults fill in any property missing from the JSON; for example, a missing maxAge
         * becomes 0.
         */
        public String name = null;
        public String value = null;
        public String comment = null;
        public String commentURL = null;
        public String domain = null;
        public long maxAge = 0;
        public String path = null;
        public String portlist = null;
        public boolean secure = false;
        public boolean httpOnly = false;
        public int version = 0;
        public boolean discard = false;
    }
}
