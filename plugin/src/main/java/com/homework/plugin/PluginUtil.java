/*
 * Static helpers that connect the IDE plugin to a homework project on disk. Task code finds a
 * task's directory from any file inside it by walking up parent directories, reads the task key
 * and title from a condition file there, and packs the task files as Base64 text into a
 * TaskUserSolution. A single properties file in the project root holds the secret key, session id,
 * search filters, last task key and path, and library versions. Each setter loads that file,
 * changes entries and writes the whole file back through savePropertiesToVirtualFileAsync. Other
 * helpers download and unpack the homework project and check, download and install plugin updates
 * through whichever platform install method the running IDE build offers.
 */
package com.homework.plugin;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dialog.TheNewTaskChooserDialog;
import com.homework.plugin.dto.task.common.TaskFileInfo;
import com.homework.plugin.dto.task.common.TaskUserSolution;
import com.intellij.CommonBundle;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.InstalledPluginsTableModel;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.jcef.JBCefApp;
import com.intellij.ui.jcef.JBCefBrowser;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;

import org.apache.commons.codec.binary.Base64;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state: every field and method is static, and every settings key is read
 * through Configuration.
 */
@SuppressWarnings("all")
public class PluginUtil {
    private static final Logger logger = LoggerFactory.getLogger(PluginUtil.class);

    /**
     * Resolved once, when the class is loaded, from the configured plugin properties.
     */
    public static final String PLUGIN_VERSION = Configuration.getProperties().getString("com.homework.plugin.version.major.minor");

    /**
     * Resolves the task directory with getCurrentVirtualFile, then returns the key read from the
     * first direct child whose path contains a dot followed by the configured condition file type.
     * The result is null for a null file, for a directory without such a child, and for any
     * exception, which is logged as a warning.
     */
    public static String getCurrentTask(VirtualFile currentFile) {
        try {
            if (currentFile == null) return null;

            String path = currentFile.getPath();
            currentFile = getCurrentVirtualFile(currentFile, path);

            // Only direct children are scanned, in getChildren order, and the first match wins
            // even if its key cannot be parsed.
            for (VirtualFile virtualFile : currentFile.getChildren()) {
                if (virtualFile.getPath().contains("." + Configuration.getProperties().getString("homework.plugin.condition.file.type"))) {
                    return getTaskKeyFromConditionFile(virtualFile);
                }
            }
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.task.key.error"), e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same directory lookup and condition file match as getCurrentTask, but returns the
     * third line of that file. getCurrentDirectory already turns its own failures into null, so
     * this method only guards against the child scan and the read.
     */
    public static String getTaskTitle(VirtualFile file) {
        VirtualFile virtualDirectory = PluginUtil.getCurrentDirectory(file);
        if (virtualDirectory == null) return null;

        try {
            for (VirtualFile virtualFile : virtualDirectory.getChildren())
                if (virtualFile.getPath().contains("." + Configuration.getProperties().getString("homework.plugin.condition.file.type")))
                    return getTaskTitleFromConditionFile(virtualFile);
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.task.name.error"), e.getMessage());
        }
        return null;
    }

    /**
     * Thin wrapper that maps null input, and any exception from the upward walk, to null.
     */
    public static VirtualFile getCurrentDirectory(VirtualFile currentFile) {
        try {
            if (currentFile == null) return null;

            String path = currentFile.getPath();
            return getCurrentVirtualFile(currentFile, path);
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.task.directory.error"), e.getMessage());
        }
        return null;
    }

    /**
     * Has two modes, chosen by whether the path lies under the configured root package's games
     * folder. Precondition: the path must contain the expected chain of ancestors. Otherwise the
     * walk eventually gets a null parent or an invalid substring index and throws, and the public
     * callers catch that and return null.
     */
    private static VirtualFile getCurrentVirtualFile(VirtualFile currentFile, String path) {
        // Both separator styles become dots, so the configured package names can be matched as
        // substrings on any operating system.
        path = path.replace("\\", ".").replace("/", ".");
        if (path.contains(Configuration.getProperties().getString("homework.plugin.project.full.root.package") + ".games")) {
            // Games mode climbs until the current file's parent is "games", its grandparent is the
            // configured parent package and its great-grandparent is "com", compared
            // case-insensitively. For .../com/p/games/snake/Snake.java, the first pass sees parent
            // "snake" and moves up; the second pass sees parent "games" and returns the snake
            // directory.
            while (true) {
                VirtualFile parent1 = currentFile.getParent();
                if (parent1.getPresentableName().equalsIgnoreCase("games")) {
                    VirtualFile parent2 = parent1.getParent();
                    if (parent2.getPresentableName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.parent.package"))) {
                        VirtualFile parent3 = parent2.getParent();
                        if (parent3.getPresentableName().equalsIgnoreCase("com")) {
                            return currentFile;
                        }
                    }
                }
                currentFile = currentFile.getParent();
            }
        } else {
            while (true) {
                // The separators are replaced again because, after each step up, the path is reset
                // to the raw getPath of the parent.
                path = path.replace("\\", ".").replace("/", ".");
                // The marker's prefix comes from the last stored task key, so the language part
                // must match what saveLastTaskKeyAndDirectoryPath stored.
                int rootIndex = path.indexOf(getLanguageIdentifierByLastKey(getPluginProject()) + "." + Configuration.getProperties().getString("homework.plugin.project.parent.package") + ".task");
                path = path.substring(rootIndex);
                // Example with parent package p: Solution.java under com/p/task/task01/task0101
                // becomes "com.p.task.task01.task0101.Solution.java" (40 characters, at least 34),
                // so the walk moves up. The directory gives "com.p.task.task01.task0101" (26
                // characters), which is returned.
                if (path.length() < 34) {
                    return currentFile;
                }
                currentFile = currentFile.getParent();
                path = currentFile.getPath();
            }
        }
    }

    /**
     * Walks the tree breadth-first, using the LinkedList as a FIFO queue: pop takes from the front
     * and the children are appended to the back. Only non-directories are collected. A plain file
     * passed in yields a one-element list. The argument must not be null, because the first pop
     * would return it and isDirectory would then throw.
     */
    public static ArrayList<VirtualFile> receiveListOfFilesRecursivelyAndSave(VirtualFile currentDirectory) {
        final ArrayList<VirtualFile> listOfFiles = new ArrayList<>();
        final LinkedList<VirtualFile> queue = new LinkedList<>();
        queue.add(currentDirectory);
        do {
            currentDirectory = queue.pop();
            if (currentDirectory.isDirectory()) {
                Collections.addAll(queue, currentDirectory.getChildren());
            } else {
                listOfFiles.add(currentDirectory);
            }
        }
        while (!queue.isEmpty());

        // With at least one file, refreshes those files from disk and saves every open editor
        // document, not only these files, so disk and editor contents agree before the files are
        // read. An empty tree skips both steps.
        if (!listOfFiles.isEmpty()) {
            LocalFileSystem.getInstance().refreshFiles(listOfFiles);
            FileDocumentManager.getInstance().saveAllDocuments();
        }
        return listOfFiles;
    }


    /**
     * Builds one TaskFileInfo per file, in input order, holding a path relative to the task or
     * games root and the file's bytes as Base64. A failure on any single file makes the whole
     * result null rather than partial.
     */
    public static TaskUserSolution getTaskUserSolutionFromVirtualFiles(final List<VirtualFile> virtualFiles) {
        TaskUserSolution taskUserSolution = new TaskUserSolution();
        List<TaskFileInfo> taskFilesInfos = new ArrayList<>();
        for (VirtualFile virtualFile : virtualFiles) {
            try {
                int startIndex;
                // "*" serves as a neutral separator so the root marker can be searched in one
                // form. Example: C:\x\com\p\task\t1\A.java becomes C:*x*com*p*task*t1*A.java, is
                // cut at "com*p*task" and turns into com/p/task/t1/A.java.
                String filePath = virtualFile.getPath().replace("\\", "*").replace("/", "*");
                if (filePath.contains(getLanguageIdentifierByLastKey(getPluginProject()) + "*" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "*task")) {
                    startIndex = filePath.indexOf(getLanguageIdentifierByLastKey(getPluginProject()) + "*" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "*task");
                } else {
                    // A file under neither root gives an index of -1. substring then throws, and
                    // the method returns null.
                    startIndex = filePath.indexOf("com*" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "*games");
                }
                filePath = filePath.substring(startIndex).replace("*", "/");
                final Base64 base64 = new Base64();
                // Base64 output is plain ASCII, so the platform-default charset used by new String
                // does not change the text.
                String content = new String(base64.encode(virtualFile.contentsToByteArray()));
                taskFilesInfos.add(new TaskFileInfo(filePath, content));
            } catch (Exception e) {
                logger.error(Configuration.getLogMessages().getString("log.task.vfs.error"), e.getMessage());
                return null;
            }
        }

        // Copies the list into the array field, keeping the order of the input files.
        taskUserSolution.files = new TaskFileInfo[taskFilesInfos.size()];
        for(int i = 0; i < taskFilesInfos.size(); i++) {
            taskUserSolution.files[i] = taskFilesInfos.get(i);
        }

        return taskUserSolution;
    }

    /**
     * Set a secret key from different sources.
     * If the client has no key yet, it is taken from the project property file, the default plugin properties
     * or from the user through the window.
     * If the client already has a key, a non-empty different key from the project property file replaces it.
     */

    public static void setPluginSecretKey(Project project) {
        // The project key is read up front; it is used only by the replacement branch below.
        String restApiSecretKey = RestApiClientFactory.CLIENT.getSecretKey();
        String projectSecretKey = getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project);
        if (restApiSecretKey == null) {
            String secretKey = getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project);
            // Only null falls through to the next source. An empty value from the project file is
            // accepted as the key here, while the replacement branch ignores empty values.
            if (secretKey == null)
                secretKey = getDefaultSecretKeyFromProperties();
            // The dialog returns null when cancelled, so the client can end up with a null key.
            if (secretKey == null)
                secretKey = getSecretKeyFromDialog();

            RestApiClientFactory.CLIENT.setSecretKey(secretKey);
        } else if (projectSecretKey != null && !projectSecretKey.equals("")) {
            if (!restApiSecretKey.equals(projectSecretKey))
                RestApiClientFactory.CLIENT.setSecretKey(projectSecretKey);
        }

        // Runs on both branches. storeSecretKeyToProject writes only for a project carrying the
        // configured plugin project name.
        storeSecretKeyToProject(RestApiClientFactory.CLIENT.getSecretKey(), project);
    }

    /**
     * Writes the client's key into the project's properties file, creating the file first when it
     * is missing. If loading the existing file fails, the properties stay empty and the file is
     * rewritten with at most the key.
     */
    private static void storeSecretKeyToProject(String secretKey, Project project) {
        if (!project.getName().equals(Configuration.getProperties().getString("homework.plugin.project.name"))) {
            return;
        }

        final VirtualFile[] homeworkProperties = {getPluginPropertiesFile()};

        if (homeworkProperties[0] == null) {
            // Creation runs as a write command, and the file is then looked up again by name in
            // the plugin project's root.
            createPropertyFile(project);
            homeworkProperties[0] = getPluginPropertiesFile();
        }

        final Properties properties = new Properties();
        try {
            properties.load(homeworkProperties[0].getInputStream());
        } catch (IOException e) {
            PluginUtil.logger.error(Configuration.getLogMessages().getString(Configuration.getMessages().getString("log.property.load.error")), e);
        }

        // A null key leaves any stored key untouched, but the file is still rewritten.
        if (secretKey != null)
            properties.setProperty(Configuration.getProperties().getString("homework.plugin.user.secretkey"), secretKey);
        savePropertiesToVirtualFileAsync(homeworkProperties[0], properties);
    }

    /**
     * Creates an empty properties file with the configured name in the plugin project's root. The
     * root comes from getPluginProject, and the project argument only scopes the write command.
     * Failures are logged and shown to the user, and the file stays absent.
     */
    private static void createPropertyFile(Project project) {
        final VirtualFile projectContentRoot = getProjectRootVF();
        WriteCommandAction.runWriteCommandAction(project, new Runnable() {
            @Override
            public void run() {
                try {
                    projectContentRoot.createChildData(null, Configuration.getProperties().getString("homework.plugin.properties.file.name"));
                } catch (Exception e) {
                    String message = Configuration.getMessages().getString("property.create.error");
                    PluginUtil.logger.error(Configuration.getLogMessages().getString("log.property.create.error") + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            }
        });
    }

    /**
     * Records "true" under the configured autoscroll key so later runs can skip that setup.
     * Nothing happens when the properties file does not exist, and any exception, including one
     * from a missing plugin project, is logged.
     */
    public static void storeAutoscrollToProperties() {
        try {
            // Starts an asynchronous refresh of the local file system before the properties file
            // is looked up.
            LocalFileSystem.getInstance().refresh(true);
        final VirtualFile[] pluginPropertiesVirtualFile = {getPluginPropertiesFile()};

            if (pluginPropertiesVirtualFile[0] != null) {
                final Properties projectProperties = new Properties();
                final InputStream inputStream = pluginPropertiesVirtualFile[0].getInputStream();
                projectProperties.load(inputStream);
                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.skip.set.autoscrolls"), String.valueOf(true));
                inputStream.close();

                savePropertiesToVirtualFileAsync(pluginPropertiesVirtualFile[0], projectProperties);
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.save.autoscrolls.exception") + " : " + e.getClass().getName());
        }
    }
    /**
     * Returns the text the user types, or null if the dialog is cancelled.
     */
    public static String getSecretKeyFromDialog() {
        return Messages.showInputDialog(Configuration.getMessages().getString("secret_key.please_enter"), Configuration.getMessages().getString("secret_key.title"), Messages.getQuestionIcon());
    }

    /**
     * Reads the default key from a plugin.properties resource on the plugin's class path. If the
     * resource is missing, load receives null and throws. The error is logged, and the empty
     * properties make the method return null.
     */
    private static String getDefaultSecretKeyFromProperties() {
        Properties pluginProperties = new Properties();
        try {
            InputStream inputStream = PluginUtil.class.getClassLoader().getResourceAsStream("plugin.properties");
            pluginProperties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.get.secret_key.exception") + " : " + e.getClass().getName());
        }
        return pluginProperties.getProperty(Configuration.getProperties().getString("homework.plugin.default.secretkey"));
    }

    /**
     * Reads one key from the plugin properties file. It returns null when the file cannot be
     * found, when the key is absent, or on any error, including the one thrown when no plugin
     * project is open.
     */
    public static String getUserPropertyFromProjectByKey(String key, Project project) {
        try {
            LocalFileSystem.getInstance().refresh(true);
            VirtualFile homeworkProperties = getPluginPropertiesFile();

            // The fallback search runs only when the root has no properties file and the project
            // has source roots. It then checks the direct children of the first content source
            // root, matching names by containment.
            if (homeworkProperties == null && ProjectRootManager.getInstance(project).getContentSourceRoots().length != 0) {
                for (VirtualFile virtualFile : ProjectRootManager.getInstance(project).getContentSourceRoots()[0].getChildren()) {
                    if (virtualFile.getName().contains(Configuration.getProperties().getString("homework.plugin.properties.file.name"))) {
                        homeworkProperties = virtualFile;
                        break;
                    }
                }
            }

            if (homeworkProperties == null) return null;

            final Properties projectProperties = new Properties();
            final InputStream inputStream = homeworkProperties.getInputStream();
            projectProperties.load(inputStream);
            inputStream.close();
            return projectProperties.getProperty(key);
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.get.error") + " : " + e.getClass().getName());
            return null;
        }
    }

    /**
     * Requires each of the four quest module names to appear as a substring of at least one
     * content source root path. The first missing name logs a warning and returns false, so a
     * project with no source roots fails.
     */
    public static boolean isProjectStructureCorrect(Project project) {
        VirtualFile[] sourceRoots = ProjectRootManager.getInstance(project).getContentSourceRoots();
        Set<String> moduleNames = new HashSet<>(Arrays.asList(TheNewTaskChooserDialog.Quest.QUEST_JAVA_SYNTAX.getModuleName(), TheNewTaskChooserDialog.Quest.QUEST_JAVA_CORE.getModuleName(),
                TheNewTaskChooserDialog.Quest.QUEST_JAVA_MULTITHREADING.getModuleName(), TheNewTaskChooserDialog.Quest.QUEST_JAVA_COLLECTIONS.getModuleName()));
        for (String name : moduleNames) {
            boolean isNameFound = false;
            for (VirtualFile virtualFile : sourceRoots) {
                if (virtualFile.getPath().contains(name)) {
                    isNameFound = true;
                    break;
                }
            }

            if (!isNameFound) {
                logger.warn(Configuration.getLogMessages().getString("log.project.structure.invalid"));
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false only when the project has the configured name and a correct structure. Every
     * other path returns true, including after the user accepts and the homework project is
     * downloaded, so callers treat true as "stop here".
     */
    public static boolean isProjectIncorrect(Project project) {
        if (project.getName().equals(Configuration.getProperties().getString("homework.plugin.project.name")) && isProjectStructureCorrect(project))
            return false;

        boolean yesDialog = Messages.showYesNoDialog(Configuration.getMessages().getString("project.get.valid.message"), Configuration.getMessages().getString("project.get.valid.title"), Messages.getQuestionIcon()) == Messages.YES;

        if (!yesDialog) return true;

        String path = chooseTasksFolder();
        if (path == null) return true;
        // The new project is opened at path/<configured project name>, so the downloaded archive
        // has to unpack into a folder of that name.
        downloadHomeWorkTasks(path, project);

        try {
            // Waits 400 ms, then starts a recursive asynchronous refresh of the current project's
            // root before opening the new project.
            Thread.sleep(400);
            getProjectRootVF(project).refresh(true, true);
            ProjectManager.getInstance().loadAndOpenProject(path + File.separator + Configuration.getProperties().getString("homework.plugin.project.name"));
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.project.create.new.error"), e.getMessage());
        }

        return true;
    }

    /**
     * Requests the project archive with ide=idea, the IDE API version and the stored session id as
     * query parameters, and reads entry names as UTF-8. Entries are written under path,
     * overwriting existing files. Any error stops the extraction and is logged by class name;
     * files already written stay on disk.
     */
    private static void downloadHomeWorkTasks(String path, Project project) {
        try {
            final ZipInputStream zis = new ZipInputStream(RestApiClientFactory.CLIENT.getWebResourceAsStream(
                    Configuration.getProperties().getStringWithAppendedHost("com.homework.project.url") + "?ide=idea&version=" + ApplicationInfo.getInstance().getApiVersion() + "&session=" + getSession(project)),
                    Charset.forName("UTF-8"));
            ZipEntry ze = zis.getNextEntry();
            byte[] buffer = new byte[1024];
            // The canonical target path is the reference for the containment check on each entry.
            final String targetDirPath = new File(path).getCanonicalPath();

            while (ze != null) {
                String fileName = ze.getName();
                File newFile = new File(path + File.separator + fileName);
                String newFilePath = newFile.getCanonicalPath();
                // An entry whose canonical path is neither the target directory nor inside it
                // aborts the remaining extraction with an IOException.
                if (!newFilePath.equals(targetDirPath) && !newFilePath.startsWith(targetDirPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + fileName);
                }
                System.out.println(Configuration.getMessages().getString("project.file.unzip") + newFile.getAbsoluteFile());

                // For a directory entry only its parent is created, because File drops the
                // trailing slash. The directory itself appears when a file inside it is written.
                if (ze.isDirectory()) {
                    File file = new File(newFile.getParent());
                    file.mkdirs();
                } else {
                    File file = new File(newFile.getParent());
                    file.mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // the copy for that entry only. The 1024-byte buffer is reused across entries.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                ze = zis.getNextEntry();
            }


        } catch (Exception e) {
            logger.error(Configuration.getMessages().getString("log.project.get.new.error") + " : " + e.getClass().getName());
        }
    }

    @SuppressWarnings("all")
    static void downloadJar(String directoryPath, String jarTitle) {
        try {
            String jarUrl = Configuration.getProperties().getStringWithAppendedHost("com.homework.jars.url") + jarTitle;
            InputStream webResourceAsStream = RestApiClientFactory.CLIENT.getWebResourceAsStream(jarUrl);

            final String textPath = directoryPath + File.separator + jarTitle;
            final Path path = Paths.get(textPath);

            Files.copy(webResourceAsStream, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            String message = Configuration.getLogMessages().getString("log.project.get.jar.error") + jarTitle;
            logger.error(message + " : " + e.getClass().getName());
        }
    }

    /**
     * Opens a single-folder chooser with no project or preselected file. A cancel, or a choice
     * that is not a directory, logs a warning, shows an error notification and returns null.
     */
    private static String chooseTasksFolder() {
        FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
        descriptor.setTitle(Configuration.getMessages().getString("folder.choose.title"));

        VirtualFile virtualFile = FileChooser.chooseFile(descriptor, null, null);
        if (virtualFile != null && virtualFile.isDirectory()) {
            return virtualFile.getPath();
        } else {
            String message = Configuration.getMessages().getString("folder.choose.error");
            logger.warn(Configuration.getLogMessages().getString("log.folder.choose.error"));
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));

            return null;
        }
    }

    /**
     * Returns true only when the user declines an update the code treats as mandatory. It returns
     * false after an accepted install, when no update is needed, or on any error, including a
     * missing installed plugin or a version string that cannot be parsed as a double.
     */
    public static boolean isPluginNeedUpdate(Project project) {
        try {
            XmlMapper xmlMapper = new XmlMapper();
            // Versions are compared as decimal numbers, so they must be plain numeric strings such
            // as 2.5.
            Double currentPluginVersion = Double.valueOf(getPlugin(PluginId.getId(Configuration.getProperties().getString("homework.plugin.id"))).getVersion());
            Double serverPluginVersion = 0.0;

            final InputStream descriptorStream = RestApiClientFactory.CLIENT.getWebResourceAsStream(Configuration.getProperties().getStringWithAppendedHost("com.homework.plugin.descriptor.with.libs.url"));
            final PluginDescriptorWithLibs descriptor = xmlMapper.readValue(descriptorStream, PluginDescriptorWithLibs.class);
            String downloadUrl = descriptor.pluginNewUrl;
            int baselineVersion = ApplicationInfo.getInstance().getBuild().getBaselineVersion();

            // On builds with a baseline below 202 the user is offered the pluginUrl build before
            // any version comparison.
            if (baselineVersion < 202) {
                int answer = Messages.showYesNoDialog(project, descriptor.upgradeMessage, Configuration.getMessages().getString("plugin.need.update.title"), Messages.getQuestionIcon());
                if (answer == Messages.YES) {
                    downloadUrl = descriptor.pluginUrl;
                    updatePlugin(downloadUrl);
                    return false;
                } else {
                    return true;
                }
            }

            boolean isSupported;
            try {
                // Any reflection failure, such as the class or method being absent, counts as
                // unsupported, and that case also offers the pluginUrl build.
                isSupported = (Boolean) Class.forName("com.intellij.ui.jcef.JBCefApp")
                        .getDeclaredMethod("isSupported")
                        .invoke(null);
            } catch (Exception e) {
                isSupported = false;
            }

            if (!isSupported) {
                int answer = Messages.showYesNoDialog(project, descriptor.upgradeMessage, Configuration.getMessages().getString("plugin.need.update.title"), Messages.getQuestionIcon());
                if (answer == Messages.YES) {
                    downloadUrl = descriptor.pluginUrl;
                    updatePlugin(downloadUrl);
                    return false;
                } else {
                    return true;
                }
            }

            // Example: with 2.5 installed, a server version of 2.7 offers the update. Declining it
            // returns false, because both integer parts are 2. A server version of 3.0 declined
            // returns true.
            serverPluginVersion = Double.valueOf(descriptor.versionNew);

            if (serverPluginVersion > currentPluginVersion) {
                int answer = Messages.showYesNoDialog(project, descriptor.updateMessage, Configuration.getMessages().getString("plugin.need.update.title"), Messages.getQuestionIcon());
                if (answer == Messages.YES) {
                    updatePlugin(downloadUrl);
                    return false;
                } else {
                    // A declined update is only mandatory when the major version has changed
                    if (serverPluginVersion.intValue() > currentPluginVersion.intValue()) return true;
                }
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.plugin.version.check.error") + " : " + e.getClass().getName());
        }
        return false;
    }

    /**
     * Downloads the plugin to the system temp directory, picks its descriptor, schedules removal
     * of the installed copy, installs it with the method that matches the build, and offers a
     * restart. The URL gets "&secret=" and the key appended, so it must already carry a query
     * string.
     */
    private static void updatePlugin(String pluginURL) throws Exception {
        String property = "java.io.tmpdir";
        String tempDir = System.getProperty(property);
        File tempDirectory = new File(tempDir);
        // The saved file is named HomeworkIdeaPlugin.jar when the URL contains ".jar", and
        // HomeworkIdeaPlugin.zip otherwise.
        String pluginExtension = pluginURL.contains(".jar") ? ".jar" : ".zip";
        File jarPlugin = new File(tempDirectory, "HomeworkIdeaPlugin" + pluginExtension);

        ReadableByteChannel rbc = Channels.newChannel(RestApiClientFactory.CLIENT.getWebResourceAsStream(pluginURL + "&secret=" + RestApiClientFactory.CLIENT.getSecretKey()));
        FileOutputStream fos = new FileOutputStream(jarPlugin);

        // A single transferFrom call copies at most 1 << 24 = 16,777,216 bytes.
        fos.getChannel().transferFrom(rbc, 0, 1 << 24);
        fos.close();

        // The major version, for example "2021", is parsed as an int. A non-numeric value throws
        // out to the caller.
        int ideaVersion = Integer.parseInt(ApplicationInfo.getInstance().getMajorVersion());
        IdeaPluginDescriptor pluginDescriptor;

        // The plugin manager calls go through reflection because their signatures differ between
        // IDE versions. From 2021, the enabled plugin with a fixed id is looked up. Builds after
        // 2019 load the descriptor from the downloaded file through a Path, and older ones through
        // a File.
        if (ideaVersion >= 2021) {
            PluginManager pluginManagerInstance = (PluginManager) PluginManager.class.getMethod("getInstance").invoke(null);
            pluginDescriptor = (IdeaPluginDescriptor) PluginManager.class
                    .getMethod("findEnabledPlugin", PluginId.class)
                    .invoke(pluginManagerInstance, PluginId.getId("com.javarush.plugin2"));
        } else if (ideaVersion > 2019) {
            pluginDescriptor = (IdeaPluginDescriptorImpl) PluginManager.class.getMethod("loadDescriptor", Path.class, String.class).invoke(null, jarPlugin.toPath(), "plugin.xml");
        } else {
            pluginDescriptor = (IdeaPluginDescriptorImpl) PluginManager.class.getMethod("loadDescriptor", File.class, String.class).invoke(null, jarPlugin, "plugin.xml");
        }

        // Without a descriptor, the user sees an error naming the downloaded file and nothing is
        // installed.
        if (pluginDescriptor == null) {
            logger.warn(Configuration.getLogMessages().getString("log.plugin.descriptor.download.error"));
            Messages.showErrorDialog(MessageFormat.format(Configuration.getMessages().getString("fail.to.load.plugin.descriptor.from.file"),
                    jarPlugin.getName()), CommonBundle.getErrorTitle());
            return;
        }

        // When a copy is already installed, its directory is scheduled for deletion at the next
        // IDE start; the path comes from getPath before 2020 and getPluginPath afterwards.
        final IdeaPluginDescriptor alreadyInstalledPlugin = getPlugin(pluginDescriptor.getPluginId());
        if (alreadyInstalledPlugin != null) {
            File oldFile = null;
            if (ideaVersion < 2020) {
                oldFile = (File) IdeaPluginDescriptor.class.getMethod("getPath").invoke(alreadyInstalledPlugin);
            } else {
                oldFile = ((Path) IdeaPluginDescriptor.class.getMethod("getPluginPath").invoke(alreadyInstalledPlugin)).toFile();
            }
            if (oldFile != null) {
                StartupActionScriptManager.addActionCommand(new StartupActionScriptManager.DeleteCommand(oldFile));
            }
        }

        int baselineVersion = ApplicationInfo.getInstance().getBuild().getBaselineVersion();
        final String message = Configuration.getMessages().getString("plugin.update.exception") + baselineVersion;
        final String logMessage = Configuration.getLogMessages().getString("log.plugin.update.exception") + baselineVersion;

        // Branches by baseline build: below 139 PluginDownloader.install, then
        // PluginInstaller.install with three arguments, with a descriptor from 163, and with an
        // install target from 181. From 193 installation uses a table model, with installFromDisk
        // at 202, and from 203 installFromDisk takes a Path. For example, baseline 213 takes the
        // last branch.
        if (baselineVersion < 139) {
            try {
                Class.forName("com.intellij.openapi.updateSettings.impl.PluginDownloader")
                        .getMethod("install", File.class, String.class, boolean.class)
                        .invoke(null, jarPlugin, jarPlugin.getName(), true);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        } else if (baselineVersion < 163) {
            try {
                Class.forName("com.intellij.ide.plugins.PluginInstaller")
                        .getMethod("install", File.class, String.class, boolean.class)
                        .invoke(null, jarPlugin, jarPlugin.getName(), true);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        } else if (baselineVersion < 181) {
            try {
                Class.forName("com.intellij.ide.plugins.PluginInstaller")
                        .getMethod("install", File.class, String.class, boolean.class, IdeaPluginDescriptor.class)
                        .invoke(null, jarPlugin, jarPlugin.getName(), true, pluginDescriptor);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        } else if (baselineVersion < 193) {
            try {
                Class.forName("com.intellij.ide.plugins.PluginInstaller")
                        .getMethod("install", File.class, boolean.class, File.class, IdeaPluginDescriptor.class)
                        .invoke(null, jarPlugin, true, null, pluginDescriptor);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        } else if (baselineVersion < 202) {
            try {
                // The model comes from a no-argument constructor, and the callback passed to the
                // installer does nothing with its result.
                InstalledPluginsTableModel installedPluginsTableModel = (InstalledPluginsTableModel) InstalledPluginsTableModel.class.getConstructor().newInstance();
                Class.forName("com.intellij.ide.plugins.PluginInstaller")
                        .getMethod("install", InstalledPluginsTableModel.class, File.class, Consumer.class, Component.class)
                        .invoke(null, installedPluginsTableModel, jarPlugin, (Consumer<Object>) (result) -> {
                        }, null);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        } else if (baselineVersion < 203) {
            try {
                InstalledPluginsTableModel installedPluginsTableModel = (InstalledPluginsTableModel) InstalledPluginsTableModel.class.getConstructor().newInstance();
                Class.forName("com.intellij.ide.plugins.PluginInstaller")
                        .getMethod("installFromDisk", InstalledPluginsTableModel.class, File.class, Consumer.class, Component.class)
                        .invoke(null, installedPluginsTableModel, jarPlugin, (Consumer<Object>) (result) -> {
                        }, null);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        } else {
            try {
                // Here the model constructor takes a Project, given null, and the callback type is
                // java.util.function.Consumer rather than the platform Consumer.
                InstalledPluginsTableModel installedPluginsTableModel = (InstalledPluginsTableModel) InstalledPluginsTableModel.class.getConstructor(Project.class).newInstance((Object) null);
                Class.forName("com.intellij.ide.plugins.PluginInstaller")
                        .getMethod("installFromDisk", InstalledPluginsTableModel.class, Path.class, java.util.function.Consumer.class, Component.class)
                        .invoke(null, installedPluginsTableModel, jarPlugin.toPath(), (java.util.function.Consumer<Object>) (result) -> {
                        }, null);
            } catch (Exception e) {
                PluginUtil.logger.error(logMessage + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        }

        // The restart prompt appears even when the install branch failed, because those failures
        // are caught above. Saving everything before restarting keeps unsaved editor changes.
        int answer = Messages.showYesNoDialog(Configuration.getMessages().getString("plugin.restart.idea.message"), Configuration.getMessages().getString("plugin.update.done"), Messages.getQuestionIcon());
        if (answer == Messages.YES) {
            ApplicationManager.getApplication().saveAll();
            ApplicationManager.getApplication().restart();
        }
    }

    /**
     * Grows the component's preferred height to the sum of its direct children's preferred heights
     * and never shrinks it. Example: children of 30, 40 and 50 sum to 120, which replaces a
     * preferred height of 100; a sum of 90 leaves 100 in place.
     */
    public static void fitComponentHeightToInnerComponents(JComponent jComponent) {
        int totalHeight = 0;
        for (Component c : jComponent.getComponents()) {
            totalHeight += c.getPreferredSize().height;
        }
        if (totalHeight > jComponent.getPreferredSize().height) {
            jComponent.setPreferredSize(new Dimension(jComponent.getPreferredSize().width, totalHeight));
        }
    }

    /**
     * Stores the four search filter values. A null value makes setProperty throw, which is logged,
     * and then nothing is saved. A missing file or a missing plugin project also leaves the
     * filters unsaved.
     */
    public static void saveSearchFilters(String searchQuery, String quest, String level, String taskStatus) {
        try {
            getProjectRootVF().refresh(true, true);
            // Waits 200 ms after starting the recursive asynchronous refresh of the project root,
            // and only then looks up the properties file.
            Thread.sleep(200);

            VirtualFile homeworkProperties = getPluginPropertiesFile();

            if (homeworkProperties != null) {
                final Properties projectProperties = new Properties();
                final InputStream inputStream = homeworkProperties.getInputStream();
                projectProperties.load(inputStream);

                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.quest.filter"), quest);
                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.level.filter"), level);
                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.status.filter"), taskStatus);
                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.query.filter"), searchQuery);

                inputStream.close();

                savePropertiesToVirtualFileAsync(homeworkProperties, projectProperties);
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.save.filter.error") + " : " + e.getClass().getName());
        }
    }

    /**
     * The stored key is later read by getLanguageIdentifierByLastKey, whose prefix decides the
     * task root marker used by getCurrentVirtualFile, getTaskUserSolutionFromVirtualFiles and
     * isHWFile. Null key or path values throw inside setProperty and are logged.
     */
    public static void saveLastTaskKeyAndDirectoryPath(String key, String path, Project project) {
        try {
            LocalFileSystem.getInstance().refresh(true);
            VirtualFile homeworkProperties = getPluginPropertiesFile();

            if (homeworkProperties != null) {
                final Properties projectProperties = new Properties();
                final InputStream inputStream = homeworkProperties.getInputStream();
                projectProperties.load(inputStream);

                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.last.task.path"), path);
                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.last.task.key"), key);
                inputStream.close();

                savePropertiesToVirtualFileAsync(homeworkProperties, projectProperties);
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.save.path.error") + " : " + e.getClass().getName());
        }
    }

    /**
     * Stores any key/value pair, for example a library version, under the same load, modify and
     * write-back pattern.
     */
    static void saveLibraryVersionToProperties(String key, String value) {
        try {
            LocalFileSystem.getInstance().refresh(true);
            VirtualFile homeworkProperties = getPluginPropertiesFile();

            if (homeworkProperties != null) {
                final Properties projectProperties = new Properties();
                final InputStream inputStream = homeworkProperties.getInputStream();
                projectProperties.load(inputStream);

                projectProperties.setProperty(key, value);
                inputStream.close();

                savePropertiesToVirtualFileAsync(homeworkProperties, projectProperties);
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.save.lib.version.error") + " : " + e.getClass().getName());
        }
    }

    /**
     * Replaces the whole file with the given properties, so callers load the current file first to
     * keep the other entries. The write runs inside runWriteAction, as the platform requires for
     * changing VirtualFile contents. store writes a date comment line, and the null argument adds
     * no further comment.
     */
    private static void savePropertiesToVirtualFileAsync(final VirtualFile virtualFile, final Properties properties) {
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
            @Override
            public void run() {
                try {
                    final OutputStream outputStream = virtualFile.getOutputStream(virtualFile);
                    properties.store(outputStream, null);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    String message = Configuration.getMessages().getString("property.save.error");
                    PluginUtil.logger.error(Configuration.getLogMessages().getString("log.property.save.error") + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            }
        });
    }

    /**
     * Reads the file as UTF-8, split on "\n", and examines only the first line containing
     * "taskKey". The configured pattern followed by a lazy ".*?" runs up to the first quote. The
     * whole match, including the pattern's own text, is returned with its quotes removed. Without
     * a match on that line, the result is null.
     */
    private static String getTaskKeyFromConditionFile(VirtualFile virtualFile) {
        String taskKey = null;
        try {
            Scanner scanner = new Scanner(virtualFile.getInputStream(), "UTF-8").useDelimiter("\n");
            while (scanner.hasNext()) {
                String s = scanner.next();
                if (s.contains("taskKey")) {
                    Pattern pattern = Pattern.compile(Configuration.getProperties().getString("homework.plugin.project.full.root.package.pattern") + "(.*?)\"");
                    Matcher matcher = pattern.matcher(s);
                    if (matcher.find()) {
                        taskKey = matcher.group().replace("\"", "");
                    }
                    break;
                }
            }
        } catch (IOException e) {
            logger.error(Configuration.getLogMessages().getString("log.file.get.key.error"), e.getMessage());
        }

        return taskKey;
    }

    private static String getTaskTitleFromConditionFile(VirtualFile virtualFile) {
        String taskTitle = null;
        // Skips two lines and returns the third line as read. With "\n" as the delimiter, a file
        // with "\r\n" endings leaves a trailing "\r" on the title. A file with fewer than three
        // lines gives null.
        try (Scanner scanner = new Scanner(virtualFile.getInputStream(), "UTF-8").useDelimiter("\n")) {
            if (scanner.hasNext()) {
                scanner.next();
            }
            if (scanner.hasNext()) {
                scanner.next();
            }
            if (scanner.hasNext()) {
                taskTitle = scanner.next();
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.file.get.name.error"), e.getMessage());
        }

        return taskTitle;
    }

    /**
     * Cuts the key at the last ".big", or, when ".big" does not occur, at the last ".part".
     * Example: "a.p.task01.big02" becomes "a.p.task01". A null key throws.
     */
    public static String getNormalizedTaskKey(String taskKey) {
        if (taskKey.contains(".big")) {
            return taskKey.substring(0, taskKey.lastIndexOf(".big"));
        } else if (taskKey.contains(".part")) {
            return taskKey.substring(0, taskKey.lastIndexOf(".part"));
        } else {
            return taskKey;
        }
    }

    /**
     * A method for getting an open platform project.
     * Returns the open project with the plugin project name and a correct structure, or null.
     */

    public static Project getPluginProject() {
        final Project[] projects = ProjectManager.getInstance().getOpenProjects();
        for (Project project : projects) {
            // The name is compared case-insensitively here, while isProjectIncorrect and
            // storeSecretKeyToProject compare it case-sensitively. The first open project that
            // also passes the structure check is returned.
            if (project.getName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.name")) && isProjectStructureCorrect(project)) {
                return project;
            }
        }
        return null;
    }

    /**
     * Returns the open project with the plugin project name, whatever its structure, or null.
     */
    public static Project getPluginProjectIgnoreStructure() {
        final Project[] projects = ProjectManager.getInstance().getOpenProjects();
        for (Project project : projects) {
            if (project.getName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.name"))) {
                return project;
            }
        }
        return null;
    }

    /**
     * True when the platform's server answers the connection test.
     */
    public static boolean isInternetConnected() {
        return RestApiClientFactory.CLIENT.testConnection();
    }

    /**
     * Returns the stored session id, or null when the file or the entry is missing.
     */
    public static String getSession(Project project) {
        return getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.session.id"), project);
    }

    /**
     * Does nothing for a null project. A null session id, or the text "null", removes the stored
     * entry, and any other value replaces it. If loading fails, the properties stay empty and the
     * rewritten file holds at most the session id.
     */
    public static void setSession(Project project, String sessionID) {
        if (project != null) {
            VirtualFile virtualFile = getPluginPropertiesFile();
            if (virtualFile == null) {
                createPropertyFile(project);
                virtualFile = getPluginPropertiesFile();
            }
            java.util.Properties properties = new java.util.Properties();
            try {
                properties.load(virtualFile.getInputStream());
            } catch (IOException e) {
                logger.error(Configuration.getLogMessages().getString("log.property.load.error"), e);
            }
            if (sessionID != null && !sessionID.equals("null")) {
                properties.setProperty(Configuration.getProperties().getString("homework.plugin.session.id"), sessionID);
            } else {
                properties.remove(Configuration.getProperties().getString("homework.plugin.session.id"));
            }
            savePropertiesToVirtualFileAsync(virtualFile, properties);
        }
    }

    /**
     * Checks the file's directory, or the directory itself, against "/"-separated task and games
     * markers, which match VirtualFile paths. Each marker ends with "/", so only paths below the
     * task or games folder match. A file in .../com/p/task/t01 matches, but a file placed directly
     * in .../com/p/task does not.
     */
    public static boolean isHWFile(VirtualFile virtualFile) {
        if (virtualFile == null) return false;

        VirtualFile currentDirectory = virtualFile.isDirectory() ? virtualFile : virtualFile.getParent();
        String path = currentDirectory.getPath();
        return path.contains(getLanguageIdentifierByLastKey(getPluginProject()) + "/" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "/task/")
                || path.contains("com/" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "/games/");
    }

    public static JBCefBrowser getJBCefBrowser() {
        return getJBCefBrowser(null);
    }

    /**
     * When JCEF reports no support, or an Error whose message mentions JBCefApp is thrown, the
     * update check runs first. The browser is created in every case, blank when url is null.
     */
    public static JBCefBrowser getJBCefBrowser(String url) {
        try {
            if (!JBCefApp.isSupported()) {
                PluginUtil.isPluginNeedUpdate(PluginUtil.getPluginProject());
            }
        } catch (Error error) {
            if (error.getMessage().contains("JBCefApp")) {
                PluginUtil.isPluginNeedUpdate(PluginUtil.getPluginProject());
            }
        }

        if (url == null) {
            return new JBCefBrowser();
        } else {
            return new JBCefBrowser(url);
        }
    }

    public static VirtualFile getProjectRootVF() {
        // Requires an open plugin project with a base path; otherwise requireNonNull throws a
        // NullPointerException. findFileByNioPath returns null for a path the virtual file system
        // does not know.
        Path path = Paths.get(Objects.requireNonNull(Objects.requireNonNull(getPluginProject()).getBasePath()));
        return VirtualFileManager.getInstance().findFileByNioPath(path);
    }

    public static VirtualFile getProjectRootVF(Project project) {
        // Same lookup as the overload above, but for the given project, which must be non-null and
        // have a base path.
        Path path = Paths.get(Objects.requireNonNull(Objects.requireNonNull(project).getBasePath()));
        return VirtualFileManager.getInstance().findFileByNioPath(path);
    }

    /**
     * Returns the first root child whose name contains the configured file name, or null when
     * there is none. Every properties helper goes through this lookup, so each one needs the
     * plugin project to be open.
     */
    private static VirtualFile getPluginPropertiesFile() {
        VirtualFile[] rootFiles = getProjectRootVF().getChildren();
        VirtualFile pluginProperties = null;
        for (VirtualFile virtualFile : rootFiles) {
            if (virtualFile.getName().contains(Configuration.getProperties().getString("homework.plugin.properties.file.name"))) {
                pluginProperties = virtualFile;
                break;
            }
        }
        return pluginProperties;
    }

    /**
     * Returns true if the secret key stored in the project property file differs from the given one.
     */

    public static boolean wasSecretKeyChangedInProperty(Project project, String userSecretKey) {
        // A missing file or a missing entry reads as null, which counts as changed. userSecretKey
        // itself must not be null.
        String userSecretKeyFromPropertyFile = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project);
        return (!userSecretKey.equals(userSecretKeyFromPropertyFile));
    }

    /**
     * Returns the part of the last task key before its first dot, for example "lang" from
     * "lang.p.task.t01", or "com" when no key is stored. A stored key without a dot makes
     * substring(0, -1) throw.
     */
    public static String getLanguageIdentifierByLastKey(Project project) {
        String lastTaskKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.last.task.key"), project);
        if (lastTaskKey != null) {
            int firstDot = lastTaskKey.indexOf(".");
            return lastTaskKey.substring(0, firstDot);
        }

        return "com";
    }

    /**
     * Searches the platform's plugin list in order. Comparing.equal matches a null id only to a
     * null plugin id, and the method returns null when nothing matches.
     */
    private static IdeaPluginDescriptor getPlugin(@Nullable PluginId id) {
        for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
            if (Comparing.equal(id, plugin.getPluginId())) {
                return plugin;
            }
        }
        return null;
    }
}
