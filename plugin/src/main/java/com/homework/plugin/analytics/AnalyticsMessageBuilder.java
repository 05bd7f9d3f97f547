/*
 * Builds the analytics DTOs for log records and user events, each stamped with the same snapshot
 * of the environment. Both public builders look up the plugin project and return null when there
 * is none. Otherwise they let fillTemplateData attach OS, SDK, IDE, plugin and user data, then add
 * their own type tag, timestamp and payload. The static projectSessionId is copied into every
 * message built; it stays null until setProjectSessionId is called.
 */
package com.homework.plugin.analytics;

import com.homework.plugin.Configuration;
import com.homework.plugin.PluginTasksProjectComponent;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.analytics.dto.AnalyticsMessage;
import com.homework.plugin.analytics.dto.Event;
import com.homework.plugin.analytics.dto.EventMessage;
import com.homework.plugin.analytics.dto.Idea;
import com.homework.plugin.analytics.dto.LogMessage;
import com.homework.plugin.analytics.dto.Os;
import com.homework.plugin.analytics.dto.Plugin;
import com.homework.plugin.analytics.dto.Sdk;
import com.homework.plugin.analytics.dto.Source;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.SystemInfo;

import java.util.Date;

public class AnalyticsMessageBuilder {

    /**
     * Shared by all messages of the running plugin; it is static, so setting it affects every
     * message built afterwards.
     */
    private static Long projectSessionId;

    /**
     * Returns null when no plugin project is found, so callers must handle a missing message.
     * originLine is only used when originClass is non-null.
     */
    public static LogMessage buildLogMessage(String level, String message, Throwable ex, String originClass, Integer originLine) {
        Project project = PluginUtil.getPluginProjectIgnoreStructure();
        if (project == null) {
            return null;
        }

        LogMessage logMessage = new LogMessage();
        // The template goes in first; the fields set below are specific to log messages.
        fillTemplateData(logMessage);

        logMessage.setProduct(Configuration.getProperties().getString("homework.plugin.project.parent.package"));
        logMessage.setData("log");
        // Log messages are stamped with the moment they are built, whereas event messages take
        // their timestamp from the caller.
        logMessage.setUserTime(new Date().getTime());
        logMessage.setProjectSessionId(projectSessionId);
        logMessage.setLevel(level);
        logMessage.setMessage(message);
        // getBasePath can return null, for example for the default project, in which case userDir
        // is left null.
        logMessage.setUserDir(project.getBasePath());

        if (originClass != null) {
            Source source = new Source(originClass, originLine);
            logMessage.setSource(source);
        }

        // Only the exception's class name and message are copied; the stack trace and cause are
        // not sent.
        if (ex != null) {
            com.homework.plugin.analytics.dto.Exception exception = new com.homework.plugin.analytics.dto.Exception();
            exception.setClazz(ex.getClass().getName());
            exception.setMessage(ex.getMessage());
            logMessage.setException(exception);
        }

        return logMessage;
    }

    /**
     * timestamp is used as the user time as given; LogstashEventListener passes the moment its
     * operation started.
     */
    public static EventMessage buildEventMessage(Event event, Long timestamp) {
        Project project = PluginUtil.getPluginProjectIgnoreStructure();
        if (project == null) {
            return null;
        }

        EventMessage eventMessage = new EventMessage();
        fillTemplateData(eventMessage);

        eventMessage.setProduct(Configuration.getProperties().getString("homework.plugin.project.parent.package"));
        eventMessage.setData("event");
        eventMessage.setUserTime(timestamp);
        eventMessage.setProjectSessionId(projectSessionId);
        eventMessage.setEvent(event);

        return eventMessage;
    }

    /**
     * Fills the parts shared by both message kinds. It looks the project up with getPluginProject
     * rather than the structure-ignoring variant, and when that returns null the OS, SDK, IDE,
     * plugin and user fields are all left unset.
     */
    private static void fillTemplateData(AnalyticsMessage analyticsMessage) {
        Project project = PluginUtil.getPluginProject();
        if (project == null) {
            return;
        }

        // Fill OS data
        Os os = new Os();
        os.setName(SystemInfo.OS_NAME);
        os.setFamily(getOsFamily());
        os.setVersion(SystemInfo.OS_VERSION);
        os.setArch(SystemInfo.OS_ARCH);
        os.setBitsCount(SystemInfo.is64Bit ? 64 : 32);
        // Both values are converted from bytes to whole megabytes by integer division, so
        // 536870912 bytes becomes 512 and any remainder is dropped.
        os.setTotalMemory(Runtime.getRuntime().totalMemory() / 1024 / 1024);
        os.setFreeMemory(Runtime.getRuntime().freeMemory() / 1024 / 1024);
        analyticsMessage.setOs(os);

        // Fill SDK data
        Sdk sdk = new Sdk();
        com.intellij.openapi.projectRoots.Sdk sdkIntellij = ProjectRootManager.getInstance(project).getProjectSdk();
        // A project without a configured SDK still yields a complete Sdk object, using the
        // placeholder text for both fields.
        if (sdkIntellij == null) {
            sdk.setName("not defined");
            sdk.setVersion("not defined");
        } else {
            sdk.setName(sdkIntellij.getName());
            String version = sdkIntellij.getVersionString();
            if (version != null) {
                // Double quotes are stripped, so a version string like java version "1.8.0"
                // becomes java version 1.8.0. A null version leaves the field unset.
                sdk.setVersion(version.replaceAll("\"", ""));
            }
        }
        analyticsMessage.setSdk(sdk);

        // Fill IntelliJ IDEA data
        Idea idea = new Idea();
        idea.setVersion(ApplicationInfo.getInstance().getFullVersion());
        idea.setBaseline(ApplicationInfo.getInstance().getBuild().getBaselineVersion());
        idea.setJavaVendorVersion(SystemInfo.JAVA_RUNTIME_VERSION.replaceAll("\"", ""));
        idea.setColorSchema(EditorColorsManager.getInstance().getGlobalScheme().getName());
        analyticsMessage.setIdea(idea);

        // Fill Plugin data
        Plugin plugin = new Plugin();
        plugin.setType(Configuration.getProperties().getString("com.homework.plugin.type"));
        plugin.setVersion(Configuration.getProperties().getString("com.homework.plugin.version.major.minor"));
        analyticsMessage.setPlugin(plugin);

        // Fill user id
        if (project.getComponent(PluginTasksProjectComponent.class) != null && ((PluginTasksProjectComponent) project.getComponent(PluginTasksProjectComponent.class)).getUserInfo() != null) {
            analyticsMessage.setUserId((long) ((PluginTasksProjectComponent) project.getComponent(PluginTasksProjectComponent.class)).getUserInfo().id.intValue());
        }
    }

    /**
     * The first matching flag wins, and any other system is reported as unknown.
     */
    private static String getOsFamily() {
        if (SystemInfo.isWindows) {
            return "windows";
        }
        if (SystemInfo.isLinux) {
            return "linux";
        }
        if (SystemInfo.isMac) {
            return "mac";
        }
        return "unknown";
    }

    public static Long getProjectSessionId() {
        return projectSessionId;
    }

    public static void setProjectSessionId(Long projectSessionId) {
        AnalyticsMessageBuilder.projectSessionId = projectSessionId;
    }
}
