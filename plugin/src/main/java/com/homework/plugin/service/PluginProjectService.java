/*
 * Keeps a per-user copy of a bundled course project on disk and makes it the single open project.
 * prepareAndInitProject reuses an open project with the expected name whose file path contains the
 * user id, closing all others. Otherwise it closes everything, unpacks the bundled zip if the
 * project directory is missing, opens the project and sets up its SDK. The chosen project goes
 * into PluginRegistry. The project name and archive depend on whether the platform service reports
 * RIDER. Every path is built from the user's home, the configured root directory and the user id.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.PluginPlatformService;
import com.homework.plugin.service.lang.SdkService;
import com.intellij.ide.impl.OpenProjectTask;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ex.ProjectManagerEx;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PluginProjectService {

    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    private final PluginRegistry registry = ApplicationManager.getApplication().getService(PluginRegistry.class);
    /**
     * These static values are read once, when the class loads, so later changes to the system or
     * plugin properties are not seen by this class.
     */
    private static final String userDir = System.getProperty("user.home");
    private static final String fileSeparator = System.getProperty("file.separator");
    private static final String rootDirectory = ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("project.root");
    private static final String projectName = ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("project.name");

    /**
     * Replaces projectName wherever the platform is RIDER: archive name, name matching and
     * directory name.
     */
    private static final String riderProjectName = ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("project.rider.name");

    /**
     * Extraction happens only when the project directory is absent, so a project already on disk
     * is left as it is.
     */
    private void prepareProject() {
        if (!isProjectExist()) {
            extractProject();
        }
    }

    private void extractProject() {
        boolean isRider = ApplicationManager.getApplication().getService(PluginServiceProvider.class)
                .getService(PluginPlatformService.class).getPluginPlatform() == PluginPlatform.RIDER;
        String s = isRider ? riderProjectName : projectName;

        // Example: with the name N the resource is /project/N.zip. requireNonNull throws
        // NullPointerException when it is not on the classpath, and that exception is not caught
        // by the IOException handler below.
        InputStream inputStream = Objects.requireNonNull(getClass().getResourceAsStream("/project/" + s + ".zip"));
        try (ZipInputStream zis = new
                ZipInputStream(inputStream)) {
            // Unpacks into the parent of the project directory, so the archive's entries
            // themselves must create that directory for isProjectExist to find it afterwards.
            extractZip(getProjectFilePath().getParent(), zis);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while extracting project.", e);
        }
    }

    /**
     * Matches on the project name alone: on RIDER a project named like riderProjectName counts,
     * one named like projectName does not. A null project never matches.
     */
    public boolean isCurrentProjectEqualToNeeded(Project current) {
        if (current == null) {
            return false;
        }
        boolean isRider = ApplicationManager.getApplication().getService(PluginServiceProvider.class)
                .getService(PluginPlatformService.class).getPluginPlatform() == PluginPlatform.RIDER;
        String s = isRider ? riderProjectName : projectName;

        return current.getName().equals(s);
    }

    /**
     * Returns the first open project with the expected name, or null when none is open.
     */
    private Project findPluginProject() {
        final Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
        for (final Project openProject : openProjects) {
            if (isCurrentProjectEqualToNeeded(openProject)) {
                return openProject;
            }
        }
        return null;
    }

    private void closeAllProjectsExceptPlugin() {
        final ProjectManagerEx projectManager = ProjectManagerEx.getInstanceEx();
        // Runs on the event dispatch thread, and the caller waits for it. An exception ends the
        // loop, leaving any remaining projects open, and is only logged.
        ApplicationManager.getApplication().invokeAndWait(() -> {
            try {
                for (final Project openProject : projectManager.getOpenProjects()) {
                    if (!isCurrentProjectEqualToNeeded(openProject)) {
                        projectManager.closeAndDispose(openProject);
                    }
                }
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error while project initiation.", e);
            }
        });
    }

    /**
     * Chooses between reuse and a fresh start. An open project with the right name inside this
     * user's directory is kept. Anything else, such as a matching name under another user's id,
     * leads to closing everything and opening the project from disk.
     */
    public void prepareAndInitProject() {
        Project pluginProject = findPluginProject();
        if (pluginProject != null && isProjectBelongToUser(pluginProject)) {
            closeAllProjectsExceptPlugin();
            try {
                // Registering before SDK setup means the registry points at this project even if
                // setUpSdk fails and the error is only logged.
                registry.setCurrentProject(pluginProject);
                setUpSdk(registry.getCurrentProject());
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Error while setting up SDK.", e);
            }
        } else {
            final ProjectManagerEx projectManager = ProjectManagerEx.getInstanceEx();
            // Everything from closing projects to SDK setup runs on the event dispatch thread.
            // invokeAndWait blocks until it finishes, so the profession check below runs after
            // that setup.
            ApplicationManager.getApplication().invokeAndWait(() -> {
                try {
                    projectManager.closeAndDisposeAllProjects(true);
                    prepareProject();
                    System.out.println("1");

                    final PropertiesPersistenceService s = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
                    final MeProfile meProfile = s.getMeProfile();

                    // For any profession but C_SHARP the project is opened here in a new frame and
                    // registered. The tool window manager is re-created before its windows are
                    // initiated, and then the SDK is set up. For C_SHARP nothing is opened inside
                    // this block.
                    if (meProfile.profession != ProfessionInfo.C_SHARP) {
                        final Project project = projectManager.openProject(getProjectFilePath(),
                                OpenProjectTask.build().withForceOpenInNewFrame(true));
                        registry.setCurrentProject(project);
                        PluginToolWindowManager.reInit();
                        PluginToolWindowManager.getInstance().initiateToolWindows();

                        setUpSdk(project);
                    }
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "Error while project initiation.", e);
                }
            });
            // Reads the stored profile again, outside the event-thread block, after invokeAndWait
            // has returned.
            final var s = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
            final var meProfile = s.getMeProfile();

            System.out.println("2");

            // C# projects are opened by the SDK service instead of the project manager
            if (meProfile.profession == ProfessionInfo.C_SHARP) {
                SdkService service = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(SdkService.class);
                service.openProject();
            }
        }
    }

    /**
     * Synchronized on this service, so two SDK setups through it never overlap; the work itself is
     * delegated to the platform's SdkService.
     */
    private synchronized void setUpSdk(Project project) throws Exception {
        final PluginServiceProvider pluginServiceProvider = ApplicationManager.getApplication().getService(PluginServiceProvider.class);
        final SdkService sdkService = pluginServiceProvider.getService(SdkService.class);

        sdkService.setUpSdk(project);
    }

    public String getUserDir() {
        return userDir;
    }

    public Path getSourceFilesPath() {
        return Path.of(getProjectFilePathAsString(), "src");
    }

    public String getProjectFilePathAsString() {
        String userId = settings.getUserId();
        boolean isRider = ApplicationManager.getApplication().getService(PluginServiceProvider.class)
                .getService(PluginPlatformService.class).getPluginPlatform() == PluginPlatform.RIDER;
        String s = isRider ? riderProjectName : projectName;

        // Example: home H, root R, user id 7 and project name N give H/R/7/N with the platform
        // separator; getSourceFilesPath appends src to this.
        return userDir + fileSeparator + rootDirectory +
                fileSeparator + userId +
                fileSeparator + s;
    }

    public String getAvatarPathAsString() {
        String userId = settings.getUserId();
        // Same per-user folder followed by icons/avatar/, joined with forward slashes and ending
        // in a slash; the big variant appends big/.
        return userDir + fileSeparator + rootDirectory +
                fileSeparator + userId + "/icons/avatar/";
    }

    public String getBigAvatarPathAsString() {
        String userId = settings.getUserId();
        return userDir + fileSeparator + rootDirectory +
                fileSeparator + userId + "/icons/avatar/" + "big/";
    }

    public Path getProjectFilePath() {
        return Paths.get(getProjectFilePathAsString());
    }

    /**
     * Writes each archive entry below dest and skips files that already exist, so running it over
     * a partly extracted tree only adds what is absent.
     */
    public void extractZip(Path dest, ZipInputStream zis) {

        try {

            ZipEntry ze = zis.getNextEntry();
            byte[] buffer = new byte[1024];
            while (ze != null) {
                // Entry names resolve relative to dest, so a nested name such as a/b/C.java lands
                // in dest/a/b.
                Path filePath = Path.of(dest.toString(), ze.getName());
                if (ze.isDirectory()) {
                    Files.createDirectories(filePath.getParent());
                    if (!Files.exists(filePath)) {
                        Files.createDirectory(filePath);
                    }
                } else {
                    if (!Files.exists(filePath)) {

                        Files.createDirectories(filePath.getParent());

                        Path file = Files.createFile(filePath);
                        int len;
                        FileOutputStream fos = new FileOutputStream(file.toString());
                        // read returns bytes of the current entry only and -1 at its end, so this
                        // loop copies exactly one file per entry through the 1024-byte buffer.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                    }
                }
                ze = zis.getNextEntry();
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while Unzipping to " + dest.toString(), e);
        }
    }

    private boolean isProjectExist() {
        return Files.exists(getProjectFilePath());
    }

    public boolean isProjectBelongToUser(Project project) {
        if (Objects.isNull(project)) {
            return false;
        }
        // Ownership is a substring test of the project file path against the stored user id, which
        // every path from getProjectFilePathAsString contains. A project without a file path never
        // counts as owned.
        return project.getProjectFilePath() != null
                && project.getProjectFilePath().contains(settings.getUserId());
    }
}
