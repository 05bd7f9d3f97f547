/*
 * Finds the task folder, task key and title for a file inside the homework project, and packs task
 * files into Base64 entries for sending. It also reads and writes the plugin's per-project
 * properties file, downloads the task project and checks for and installs plugin updates. The path
 * helpers getCurrentTask, getTaskTitle and getCurrentDirectory all climb to a task root through
 * getCurrentVirtualFile. They then scan that folder's children for the first path containing the
 * condition-file extension. Each properties writer loads the file found by
 * getPluginPropertiesFile, changes keys and passes the whole table to
 * savePropertiesToVirtualFileAsync. The secret key and session id are shared between the REST
 * client and that file.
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
 * Helper methods for working with task files and plugin settings
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "unchecked", "TryFinallyCanBeTryWithResources"})
public class PluginUtil {

    private static final Logger logger = LoggerFactory.getLogger(PluginUtil.class);

    public static final String PLUGIN_VERSION = Configuration.getProperties().getString("com.homework.plugin.version.major.minor");

    /**
     * Check current opened file and find task key from the task conditions file
     *
     * @param currentFile current opened or selected file
     * @return task key, if current file is a game or task state or tool
     */
    public static String getCurrentTask(VirtualFile currentFile) {
        try {
            // A null input returns null before any path work, so callers can pass the editor's
            // current file directly even when nothing is open.
            if (currentFile == null) return null;//if no file selected
            String path = currentFile.getPath();
            // The climb replaces currentFile with the task root, and only that root's direct
            // children are searched below.
            currentFile = getCurrentVirtualFile(currentFile, path);

            // The extension test runs on each child's full path, not only its name, so the first
            // child in getChildren order whose path contains the dot and extension is used.
            for (VirtualFile virtualFile : currentFile.getChildren()) {
                if (virtualFile.getPath().contains("." + Configuration.getProperties().getString("homework.plugin.condition.file.type"))) {
                    return getTaskKeyFromConditionFile(virtualFile);
                }
            }
            return null;
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.task.key.error"), e.getMessage());
            return null;
        }
    }

    /**
     * Return the name of a task from the conditions file
     *
     * @param file taken from action (e.g. selected or opened file)
     * @return name of current task
     */
    public static String getTaskTitle(VirtualFile file) {
        // getCurrentDirectory already maps a null file or a failed climb to null, so this check
        // covers both.
        VirtualFile virtualDirectory = getCurrentDirectory(file);
        if (virtualDirectory == null) return null;//if no file selected
        try {
            // This is the same child scan as getCurrentTask, but the condition file is read for
            // its title line instead of its key.
            for (VirtualFile virtualFile : virtualDirectory.getChildren()) {
                if (virtualFile.getPath().contains("." + Configuration.getProperties().getString("homework.plugin.condition.file.type"))) {
                    return getTaskTitleFromConditionFile(virtualFile);
                }
            }
            return null;
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.task.name.error"), e.getMessage());
            return null;
        }
    }

    /**
     * Find the root directory of the task that contains the opened file
     *
     * @param currentFile current opened or selected file
     * @return the root directory of the current task
     */
    public static VirtualFile getCurrentDirectory(VirtualFile currentFile) {
        try {
            if (currentFile == null) return null; //if no file selected
            String path = currentFile.getPath();
            // Exceptions thrown while climbing, such as running past the top of the tree, are
            // logged here and returned as null.
            return getCurrentVirtualFile(currentFile, path);
        } catch (Exception e) {
            logger.warn(Configuration.getLogMessages().getString("log.task.directory.error"), e.getMessage());
            return null;
        }
    }

    /**
     * Compare the path of the file with the task package received from the properties file
     *
     * @return the file, that contain in root of task
     */
    private static VirtualFile getCurrentVirtualFile(VirtualFile currentFile, String path) {
        // Separators become dots so the path can be compared with a dotted package name. With a
        // root package com.x, /p/src/com/x/games/snake/Main.java becomes
        // .p.src.com.x.games.snake.Main.java and takes the games branch.
        path = path.replace("\\", ".").replace("/", ".");
        // In the games branch the loop climbs until the current node sits directly under
        // com/<parent package>/games. In the example, Main.java's parent is snake, so it climbs to
        // snake, whose parent is games, grandparent x and great-grandparent com, and snake is
        // returned.
        if (path.contains(Configuration.getProperties().getString("homework.plugin.project.full.root.package") + ".games")) {
            // The loop's only exit is the return. If no such ancestor exists, getParent eventually
            // yields null and the next name call throws, which the public callers catch.
            while (true) {
                VirtualFile parent = currentFile.getParent();

                // All three folder-name checks ignore case.
                if (parent.getPresentableName().equalsIgnoreCase("games")) {
                    VirtualFile grandParent = parent.getParent();
                    if (grandParent.getPresentableName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.parent.package"))) {
                        VirtualFile prePreParent = grandParent.getParent();
                        if (prePreParent.getPresentableName().equalsIgnoreCase("com")) {
                            return currentFile;
                        }
                    }
                }
                currentFile = currentFile.getParent();

            }

        } else {
            // In the task branch each pass cuts the current path at the first occurrence of the
            // root package followed by ".task". It returns the current node once the remaining
            // text is shorter than 34 characters, and otherwise climbs one level.
            while (true) {
                path = path.replace("\\", ".").replace("/", ".");
                // If the marker is absent, indexOf gives -1 and substring throws, which the public
                // callers catch and turn into null.
                int rootIndex = path.indexOf(Configuration.getProperties().getString("homework.plugin.project.full.root.package") + ".task");
                path = path.substring(rootIndex);
                // The threshold is measured from the start of the root package marker, so which
                // folder is returned depends on the length of the configured package and of the
                // task folder names.
                if (path.length() < 34) return currentFile;
                currentFile = currentFile.getParent();
                // The next pass measures the parent's path, which is one segment shorter.
                path = currentFile.getPath();
            }
        }
    }

    /**
     * Recursively search for all sub files and directories
     *
     * @param currentDirectory folder with tasks
     * @return list of all files(without directories) that are in current directory / sub directories
     * all files and directories except current directory saved and updated
     */
    public static ArrayList<VirtualFile> receiveListOfFilesRecursivelyAndSave(VirtualFile currentDirectory) {
        // Only non-directory entries are ever added, so empty folders contribute nothing. A plain
        // file passed in comes back as a one-element list.
        ArrayList<VirtualFile> listOfFiles = new ArrayList<>();
        // pop takes from the head and addAll appends at the tail, so the traversal is
        // breadth-first. A folder A holding file a and subfolder B with file b yields [a, b].
        LinkedList<VirtualFile> queue = new LinkedList<>();
        queue.add(currentDirectory);
        // The do-while always handles the start node once, so the argument must not be null.
        do {
            currentDirectory = queue.pop();
            if (currentDirectory.isDirectory()) {
                Collections.addAll(queue, currentDirectory.getChildren());
            } else {
                listOfFiles.add(currentDirectory);
            }
        } while (!queue.isEmpty());

        // refreshFiles reloads these files from disk and saveAllDocuments writes unsaved editor
        // buffers. Together they make disk and editor agree before the caller reads the bytes.
        // Both steps are skipped for an empty list.
        if (!listOfFiles.isEmpty()) { //refresh to new changes
            LocalFileSystem.getInstance().refreshFiles(listOfFiles);
            FileDocumentManager.getInstance().saveAllDocuments();
        }
        return listOfFiles;
    }

    /**
     * Receive user solution: file name and its representation in base64 format for network transmission
     *
     * @param virtualFiles list of all file(not directories) in user task
     * @return user solution which contains objects - files and their base64 code
     */
    public static TaskUserSolution getTaskUserSolutionFromVirtualFiles(List<VirtualFile> virtualFiles) {
        TaskUserSolution taskUserSolution = new TaskUserSolution();
        List<TaskFileInfo> taskFilesInfos = new ArrayList<>();
        for (VirtualFile virtualFile : virtualFiles) {
            try {
                // Both separator kinds are mapped to '*' so one marker search works for Windows
                // and Unix paths, and '*' is turned back into '/' after the cut.
                String filePath = virtualFile.getPath().replace("\\", "*").replace("/", "*");
                int startIndex;
                // The task marker is preferred and the games marker is the fallback. With parent
                // package x, C:\p\src\com\x\task\t01\A.java becomes com/x/task/t01/A.java. If
                // neither marker occurs, indexOf gives -1, substring throws and the catch below
                // handles it.
                if (filePath.contains("com*" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "*task"))
                    startIndex = filePath.indexOf("com*" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "*task");
                else
                    startIndex = filePath.indexOf("com*" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "*games");
                filePath = filePath.substring(startIndex).replace("*", "/");
                Base64 base64 = new Base64();
                // The Base64 output is plain ASCII, so building the String with the default
                // charset keeps it intact.
                String content = new String(base64.encode(virtualFile.contentsToByteArray()));
                taskFilesInfos.add(new TaskFileInfo(filePath, content));
            } catch (Exception e) {
                // One failing file aborts the whole call with null rather than returning a partial
                // solution.
                logger.error(Configuration.getLogMessages().getString("log.task.vfs.error"), e.getMessage());
                return null;
            }
        }
        // Entries are copied into the array in the same order as the input list.
        taskUserSolution.files = new TaskFileInfo[taskFilesInfos.size()];
        for (int i = 0; i < taskFilesInfos.size(); i++) {
            taskUserSolution.files[i] = taskFilesInfos.get(i);
        }
        return taskUserSolution;
    }

    /**
     * Set secret key when plugin activate first time:
     * takes from the project properties, the plugin.properties file or a dialog,
     * stores to REST API client plugin + saves to the user property
     */
    public static void setPluginSecretKey(Project project) {
        // The REST client's current key is compared with the key stored in the project file to
        // decide which one wins.
        String restApiSecretKey = RestApiClientFactory.CLIENT.getSecretKey();
        String projectSecretKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project);
        // When the client has no key, the sources are tried in order: project properties, then the
        // bundled plugin.properties, then a prompt. A cancelled prompt returns null, which leaves
        // the client key null.
        if (restApiSecretKey == null) {
            //take from the properties
            String secretKey = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project);
            if (secretKey == null) {
                secretKey = getDefaultSecretKeyFromProperties();
            }
            if (secretKey == null) {
                secretKey = getSecretKeyFromDialog();
            }
            RestApiClientFactory.CLIENT.setSecretKey(secretKey);
        } else if (projectSecretKey != null && !projectSecretKey.equals("")) {
            if (!restApiSecretKey.equals(projectSecretKey)) {
                RestApiClientFactory.CLIENT.setSecretKey(projectSecretKey);
            }
        }
        // Whatever key the client ends with is written back, so the next call finds it in the
        // project properties first.
        if (RestApiClientFactory.CLIENT.getSecretKey() != null) storeSecretKeyToProject(RestApiClientFactory.CLIENT.getSecretKey(), project);
    }

    /**
     * Save secret key to property file
     *
     * @param secretKey secret key
     */
    private static void storeSecretKeyToProject(String secretKey, Project project) {
        // Only the project with the configured name gets a properties file. Any other project is
        // left unchanged.
        if (!project.getName().equals(Configuration.getProperties().getString("homework.plugin.project.name"))) //if not current project
            return;
        VirtualFile[] homeworkProperties = new VirtualFile[1];
        homeworkProperties[0] = getPluginPropertiesFile(project);
        // A missing file is created through a write command and then looked up again before
        // loading.
        if (homeworkProperties[0] == null) {//if file not exist yet, create a new one
            createPropertyFile(project);
            homeworkProperties[0] = getPluginPropertiesFile(project);
        }
        Properties properties = new Properties();
        try {
            properties.load(homeworkProperties[0].getInputStream());
        } catch (IOException e) {
            // If loading fails the table stays empty, so the store below writes only the secret
            // key.
            logger.error(Configuration.getLogMessages().getString(Configuration.getMessages().getString("log.property.load.error")), e);
        }
        properties.setProperty(Configuration.getProperties().getString("homework.plugin.user.secretkey"), secretKey);
        savePropertiesToVirtualFileAsync(homeworkProperties[0], properties);
    }

    /**
     * Create new property file for current user
     */
    private static void createPropertyFile(Project project) {
        // The file is created directly in the project's base directory, which is where
        // getPluginPropertiesFile looks for it.
        VirtualFile projectContentRoot = project.getBaseDir();
        // Creating a file in the virtual file system needs write access, which
        // runWriteCommandAction provides by wrapping the work in an undoable command.
        WriteCommandAction.runWriteCommandAction(project, new Runnable() {
            public void run() {
                try {
                    projectContentRoot.createChildData(null, Configuration.getProperties().getString("homework.plugin.properties.file.name"));
                } catch (Exception e) {
                    String message = Configuration.getMessages().getString("property.create.error");
                    logger.error(Configuration.getLogMessages().getString("log.property.create.error") + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            }
        });
    }

    /**
     * Save information about auto scrolls
     */
    static void storeAutoscrollToProperties(Project project) {
        try {
            // The argument true starts an asynchronous refresh, and the lookup below does not wait
            // for it to finish.
            LocalFileSystem.getInstance().refresh(true);
            final VirtualFile[] pluginPropertiesVirtualFile = new VirtualFile[1];
            pluginPropertiesVirtualFile[0] = getPluginPropertiesFile(project);

            // Without an existing file nothing is written, because this method does not create the
            // file.
            if (pluginPropertiesVirtualFile[0] != null) {
                Properties projectProperties = new Properties();
                InputStream inputStream = pluginPropertiesVirtualFile[0].getInputStream();
                projectProperties.load(inputStream);
                // The flag is stored as the text "true".
                projectProperties.setProperty(Configuration.getProperties().getString("homework.plugin.skip.set.autoscrolls"), String.valueOf(true));
                // The input stream is closed before the table is handed to the write step that
                // replaces the file.
                inputStream.close();
                savePropertiesToVirtualFileAsync(pluginPropertiesVirtualFile[0], projectProperties);
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.save.autoscrolls.exception") + " : " + e.getClass().getName());
        }
    }

    /**
     * Ask the user to enter a secret key
     */
    public static String getSecretKeyFromDialog() {
        // Messages.showInputDialog returns null when the user cancels, and callers pass that null
        // on.
        return Messages.showInputDialog(Configuration.getMessages().getString("secret_key.please_enter"), Configuration.getMessages().getString("secret_key.title"), Messages.getQuestionIcon());
    }

    /**
     * Get the default secret key from the bundled plugin.properties
     */
    private static String getDefaultSecretKeyFromProperties() {
        Properties pluginProperties = new Properties();
        try {
            // The bundled file is read from the plugin's classpath. A missing resource makes load
            // throw, and the catch leaves the table empty, so the method returns null.
            InputStream inputStream = PluginUtil.class.getClassLoader().getResourceAsStream("plugin.properties");
            pluginProperties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.get.secret_key.exception") + " : " + e.getClass().getName());
        }
        // Returns null when the configured key is absent from the bundled file.
        return pluginProperties.getProperty(Configuration.getProperties().getString("homework.plugin.default.secretkey"));
    }

    /**
     * Receive value from project file by key
     *
     * @return value from the project property table with key
     */
    public static String getUserPropertyFromProjectByKey(String key, Project project) {
        try {
            //refresh to get a new change and take to the variable
            LocalFileSystem.getInstance().refresh(true);
            VirtualFile homeworkProperties = getPluginPropertiesFile(project);
            if (homeworkProperties == null) {
                // As a fallback, only the direct children of the first content source root are
                // searched for the properties file.
                if (ProjectRootManager.getInstance(project).getContentSourceRoots().length != 0) {  //look in the first source folder
                    for (VirtualFile virtualFile : ProjectRootManager.getInstance(project).getContentSourceRoots()[0].getChildren()) {
                        if (virtualFile.getName().contains(Configuration.getProperties().getString("homework.plugin.properties.file.name"))) {
                            homeworkProperties = virtualFile;
                            break;
                        }
                    }
                }
            }
            // Returning null here signals "not set" to callers, the same as a missing key.
            if (homeworkProperties == null)
                return null; //no properties file found
            Properties projectProperties = new Properties();
            InputStream inputStream = homeworkProperties.getInputStream();
            projectProperties.load(inputStream);
            inputStream.close();
            // A key that is not in the file yields null from getProperty.
            return projectProperties.getProperty(key);

        } catch (Exception e) {
            // Any failure also yields null, so callers cannot tell an error from an unset value.
            logger.error(Configuration.getLogMessages().getString("log.property.get.error") + " : " + e.getClass().getName());
            return null;
        }
    }

    /**
     * Valid project structure by module names of the quests:
     * syntax, core, multithreading, collections
     *
     * @return true if structure is correct, else false
     */

    public static boolean isProjectStructureCorrect(Project project) {
        VirtualFile[] sourceRoots = ProjectRootManager.getInstance(project).getContentSourceRoots();
        // Each of the four quest module names must appear as a substring of at least one source
        // root path.
        Set<String> moduleNames = new HashSet<>(Arrays.asList(
                TheNewTaskChooserDialog.Quest.QUEST_JAVA_SYNTAX.getModuleName(),
                TheNewTaskChooserDialog.Quest.QUEST_JAVA_CORE.getModuleName(),
                TheNewTaskChooserDialog.Quest.QUEST_JAVA_MULTITHREADING.getModuleName(),
                TheNewTaskChooserDialog.Quest.QUEST_JAVA_COLLECTIONS.getModuleName()
        ));
        for (String name : moduleNames) {
            boolean isNameFound = false;
            for (VirtualFile virtualFile : sourceRoots) {
                // Matching is by substring, so any source root whose path contains the name
                // counts, wherever it appears.
                if (virtualFile.getPath().contains(name)) {
                    isNameFound = true;
                    break;
                }
            }
            // The first missing name fails the whole check. HashSet order is unspecified, so which
            // name is checked first can vary, but the result does not.
            if (!isNameFound) {
                logger.warn(Configuration.getLogMessages().getString("log.project.structure.invalid"));
                return false;
            }
        }
        return true;
    }

    /**
     * Valid current project contains source folders and have a right name
     *
     * @param project current project
     * @return if project is incorrect
     */
    public static boolean isProjectIncorrect(Project project) {
        // A project is accepted only if its name equals the configured one exactly and its
        // structure check passes. Anything else leads to the prompt.
        if (!(project.getName().equals(Configuration.getProperties().getString("homework.plugin.project.name")) && isProjectStructureCorrect(project))) {
            int answer = Messages.showYesNoDialog(Configuration.getMessages().getString("project.get.valid.message"), Configuration.getMessages().getString("project.get.valid.title"), Messages.getQuestionIcon());

            // On "yes" the method chooses a folder, downloads and unzips the archive there,
            // pauses, refreshes and opens the new project. On "no" nothing else happens.
            if (answer == Messages.YES) {
                String path = chooseTasksFolder();
                if (path == null) return true; //if no correct folder selected
                downloadHomeWorkTasks(path, project);

                try {
                    // A fixed 400 ms pause on the calling thread comes before the refresh and the
                    // open.
                    Thread.sleep(400);
                    project.getBaseDir().refresh(true, true);

                    // The opened path is the chosen folder plus the configured project name, so
                    // the unzipped archive is expected to hold a top-level folder with that name.
                    ProjectManager.getInstance().loadAndOpenProject(path + File.separator + Configuration.getProperties().getString("homework.plugin.project.name"));

                } catch (Exception e) {
                    logger.error(Configuration.getLogMessages().getString("log.project.create.new.error"), e.getMessage());
                }


            }
            // True tells the caller to treat the current project as unusable, whether or not the
            // user agreed to download.
            return true;
        }
        return false;
    }

    /**
     * Download zip file with tasks from server and unzip to the selected user directory
     *
     * @param path path to the user folder where to unzip
     */
    private static void downloadHomeWorkTasks(String path, Project project) {
        try {
            // The query carries the IDE name, the IDE API version and the stored session id. When
            // no session is stored, string concatenation sends the text "session=null".
            ZipInputStream zis = new ZipInputStream(RestApiClientFactory.CLIENT.getWebResourceAsStream(Configuration.getProperties().getStringWithAppendedHost("com.homework.project.url") + "?ide=idea" +
                    "&version=" + ApplicationInfo.getInstance().getApiVersion() + "&session=" + getSession(project)
            ), Charset.forName("UTF-8"));
            ZipEntry ze = zis.getNextEntry();
            // The target folder is normalised once so every entry can be tested against it by
            // prefix.
            Path basePath = Paths.get(path).toAbsolutePath().normalize();

            byte[] buffer = new byte[1024];
            while (ze != null) {
                String fileName = ze.getName();
                File newFile = new File(path + File.separator + fileName);
                // Entries whose normalised path leaves the chosen folder are skipped without
                // writing. With folder /home/u/w, entry ../a.txt resolves to /home/u/a.txt and is
                // skipped.
                if (!newFile.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                System.out.println(Configuration.getMessages().getString("project.file.unzip") + newFile.getAbsoluteFile());
                // For a directory entry only the parent of its path is created. The directory
                // itself appears when a file inside it is written, because the file branch creates
                // parents too.
                if (ze.isDirectory()) {
                    new File(newFile.getParent()).mkdirs();
                } else {
                    new File(newFile.getParent()).mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // The entry is copied in 1024-byte chunks until read reports the end of the
                    // current entry.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                ze = zis.getNextEntry();
            }

        } catch (Exception e) {
            // An exception stops the extraction at that point. Files already written stay on disk,
            // and the caller is not told about the failure.
            logger.error(Configuration.getMessages().getString("log.project.get.new.error") + " : " + e.getClass().getName());
        }
    }

    /**
     * Download and save(if possible) jar files from server to directory
     *
     * @param directoryPath directory path
     * @param jarTitle      jar file title from properties
     */
    static void downloadJar(String directoryPath, String jarTitle) {
        try {
            // The jar title is appended to the configured base URL with no separator added, so the
            // base must already end in one.
            String jarUrl = Configuration.getProperties().getStringWithAppendedHost("com.homework.jars.url") + jarTitle;
            InputStream webResourceAsStream = RestApiClientFactory.CLIENT.getWebResourceAsStream(jarUrl);
            String textPath = directoryPath + File.separator + jarTitle;
            Path path = Paths.get(textPath);
            // REPLACE_EXISTING overwrites an earlier copy of the jar. A missing target directory
            // makes copy throw, which is logged below.
            Files.copy(webResourceAsStream, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no signal.
            String message = Configuration.getLogMessages().getString("log.project.get.jar.error") + jarTitle;
            logger.error(message + " : " + e.getClass().getName());
        }
    }

    /**
     * Show dialog to choose a user directory where to put the tasks
     *
     * @return user folder path if selected directory, else null
     */
    private static String chooseTasksFolder() {
        FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
        descriptor.setTitle(Configuration.getMessages().getString("folder.choose.title"));

        // With no project and no preselected file, the chooser returns null when the user cancels.
        VirtualFile virtualFile = FileChooser.chooseFile(descriptor, null, null);
        // A cancel and a non-directory choice both lead to the error notification and a null
        // return.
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
     * Check plugin update
     */
    public static boolean isPluginNeedUpdate(Project project) {
        try {
            PluginDescriptor descriptor;
            PluginDescriptorWithLibs descriptorWithLibs;
            double serverPluginVersion;
            String pluginUrl;
            XmlMapper mapper = new XmlMapper();
            // The installed version string is parsed as a double, so "3.25" becomes 3.25. A string
            // with two dots, such as "3.2.1", throws and ends in the catch, which returns false.
            double currentPluginVersion = Double.valueOf(getPlugin(PluginId.getId(Configuration.getProperties().getString("homework.plugin.id"))).getVersion());
            // Installed versions below 3.22 read the plain descriptor and later ones read the
            // descriptor with libs. Both paths yield a server version and a plugin URL.
            if (currentPluginVersion < 3.22) {
                InputStream descriptorStream = RestApiClientFactory.CLIENT.getWebResourceAsStream(Configuration.getProperties().getStringWithAppendedHost("com.homework.plugin.descriptor.url"));
                descriptor = mapper.readValue(descriptorStream, PluginDescriptor.class);
                serverPluginVersion = Double.valueOf(descriptor.version);
                pluginUrl = descriptor.pluginUrl;
            } else {
                InputStream descriptorStream = RestApiClientFactory.CLIENT.getWebResourceAsStream(Configuration.getProperties().getStringWithAppendedHost("com.homework.plugin.descriptor.with.libs.url"));
                descriptorWithLibs = mapper.readValue(descriptorStream, PluginDescriptorWithLibs.class);
                serverPluginVersion = Double.valueOf(descriptorWithLibs.version);
                pluginUrl = descriptorWithLibs.pluginUrl;
            }

            if (serverPluginVersion > currentPluginVersion) {//need update
                int answer = Messages.showYesNoDialog(project, Configuration.getMessages().getString("plugin.need.update"), Configuration.getMessages().getString("plugin.need.update.title"), Messages.getQuestionIcon());

                if (answer == Messages.YES) {//update
                    // After an accepted update the method returns false. If updatePlugin throws,
                    // the outer catch also returns false.
                    updatePlugin(pluginUrl);
                    return false;
                } else {
                    // Casting to int keeps only the major part. Server 4.05 against current 3.9
                    // gives 4 > 3, which is true. Server 3.95 against 3.9 gives 3 > 3, which is
                    // false.
                    return (int) serverPluginVersion > (int) currentPluginVersion; //update declined: required only for a new major version
                }
            } else {
                return false; //no need to update
            }
        } catch (Exception e) {
            // Network, parsing and number errors all end here as false, so the caller proceeds as
            // if no update were needed.
            logger.error(Configuration.getLogMessages().getString("log.plugin.version.check.error") + " : " + e.getClass().getName());
            return false;
        }
    }

    /**
     * Download new plugin version and install it by using reflection methods
     *
     * @param pluginURL path to download new plugin version
     */
    private static void updatePlugin(String pluginURL) throws Exception {
        String property = "java.io.tmpdir";

        String tempDir = System.getProperty(property);
        File tempDirectory = new File(tempDir);

        // The extension is ".jar" if the URL contains ".jar" anywhere, and ".zip" otherwise.
        String pluginExtension = pluginURL.contains(".jar") ? ".jar" : ".zip";
        File jarPlugin = new File(tempDirectory, "HomeworkIdeaPlugin" + pluginExtension);

        // The client's secret key is sent as a query parameter on the download URL.
        ReadableByteChannel rbc = Channels.newChannel(RestApiClientFactory.CLIENT.getWebResourceAsStream(pluginURL + "?secret=" + RestApiClientFactory.CLIENT.getSecretKey()));
        FileOutputStream fos = new FileOutputStream(jarPlugin);
        // A single transferFrom call copies at most 1 << 24 = 16,777,216 bytes into the temp file,
        // starting at offset 0.
        fos.getChannel().transferFrom(rbc, 0, 1 << 24);
        fos.close();

        IdeaPluginDescriptorImpl pluginDescriptor;
        // For major versions above 2019, for example 2020, loadDescriptor is looked up with a Path
        // parameter, and for earlier ones with a File parameter. Reflection lets one build reach
        // either signature.
        int ideaVersion = Integer.parseInt(ApplicationInfo.getInstance().getMajorVersion());
        if (ideaVersion > 2019) {
            pluginDescriptor = (IdeaPluginDescriptorImpl) PluginManager.class.getMethod("loadDescriptor", Path.class, String.class).invoke(null, jarPlugin.toPath(), "plugin.xml");
        } else {
            pluginDescriptor = (IdeaPluginDescriptorImpl) PluginManager.class.getMethod("loadDescriptor", File.class, String.class).invoke(null, jarPlugin, "plugin.xml");
        }

        // A null descriptor shows an error dialog and returns before the restart prompt.
        if (pluginDescriptor == null) {
            logger.warn(Configuration.getLogMessages().getString("log.plugin.descriptor.download.error"));
            Messages.showErrorDialog(
                    MessageFormat.format(Configuration.getMessages().getString("fail.to.load.plugin.descriptor.from.file"), jarPlugin.getName()),
                    CommonBundle.getErrorTitle());
            return;
        }
        else {
            // Schedule removal of the installed plugin version
            IdeaPluginDescriptor alreadyInstalledPlugin = getPlugin(pluginDescriptor.getPluginId());
            // When a plugin with the same id is installed and has a path, a delete command for
            // that path is added to the startup action script.
            if (alreadyInstalledPlugin != null) {
                File oldFile = alreadyInstalledPlugin.getPath();
                if (oldFile != null) {
                    StartupActionScriptManager.
                            addActionCommand(new StartupActionScriptManager.DeleteCommand(oldFile));
                }
            }
            // The baseline version selects the installer class and signature. Below 139 it is
            // PluginDownloader.install(File, String, boolean). From 139 to 162 it is
            // PluginInstaller with the same signature. From 163 to 180 a descriptor is added. From
            // 181 to 192 it takes (File, boolean, File, descriptor). From 193 on it takes a table
            // model, file, consumer and component. A baseline of 182 takes the fourth branch.
            int baselineVersion = ApplicationInfo.getInstance().getBuild().getBaselineVersion();
            String message = Configuration.getMessages().getString("plugin.update.exception") + baselineVersion;
            String logMessage = Configuration.getLogMessages().getString("log.plugin.update.exception") + baselineVersion;

            // Each branch catches its own failure, logs and notifies, and then still reaches the
            // restart prompt below.
            if (baselineVersion < 139) {
                try {
                    Class.forName("com.intellij.openapi.updateSettings.impl.PluginDownloader").getMethod("install", File.class, String.class, boolean.class).invoke(null, jarPlugin, jarPlugin.getName(), true);
                } catch (Exception e) {
                    logger.error(logMessage + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            } else if (baselineVersion < 163) {
                try {
                    Class.forName("com.intellij.ide.plugins.PluginInstaller").getMethod("install", File.class, String.class, boolean.class).invoke(null, jarPlugin, jarPlugin.getName(), true);
                } catch (Exception e) {
                    logger.error(logMessage + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            } else if (baselineVersion < 181) {
                try {
                    Class.forName("com.intellij.ide.plugins.PluginInstaller").getMethod("install", File.class, String.class, boolean.class, IdeaPluginDescriptor.class).invoke(null, jarPlugin, jarPlugin.getName(), true, pluginDescriptor);
                } catch (Exception e) {
                    logger.error(logMessage + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            } else if (baselineVersion < 193) {
                try {
                    Class.forName("com.intellij.ide.plugins.PluginInstaller").getMethod("install", File.class, boolean.class, File.class, IdeaPluginDescriptor.class).invoke(null, jarPlugin, true, null, pluginDescriptor);
                } catch (Exception e) {
                    logger.error(logMessage + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            } else {
                try {
                    Class.forName("com.intellij.ide.plugins.PluginInstaller").getMethod("install", InstalledPluginsTableModel.class, File.class, Consumer.class, Component.class).
                            invoke(null, new InstalledPluginsTableModel(), jarPlugin, Consumer.EMPTY_CONSUMER, null);
                } catch (Exception e) {
                    logger.error(logMessage + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            }
        }

        // This prompt appears after every install attempt that got past the descriptor check,
        // whether or not the install succeeded.
        int answer = Messages.showYesNoDialog(Configuration.getMessages().getString("plugin.restart.idea.message"), Configuration.getMessages().getString("plugin.update.done"), Messages.getQuestionIcon());

        if (answer == Messages.YES) {
            // saveAll writes open documents and settings before the restart.
            ApplicationManager.getApplication().saveAll();
            ApplicationManager.getApplication().restart();
        }
    }

    // Sums the preferred heights of the direct children and only ever grows the container, keeping
    // its width. Children of 30, 40 and 50 make 120, so a preferred height of 100 becomes 120,
    // while 150 is left unchanged.
    public static void fitComponentHeightToInnerComponents(JComponent jComponent) {
        int totalHeight = 0;
        for (Component c: jComponent.getComponents()) {
            totalHeight += c.getPreferredSize().height;
        }
        if (totalHeight > jComponent.getPreferredSize().height) {
            jComponent.setPreferredSize(new Dimension(jComponent.getPreferredSize().width, totalHeight));
        }
    }

    /**
     * Save search filters to the property file
     *
     * @param searchQuery search query
     * @param quest       chosen quest
     * @param level       chosen level
     * @param taskStatus  chosen taskStatus
     */
    public static void saveSearchFilters(String searchQuery, String quest, String level, String taskStatus, Project project) {
        try {
            // An asynchronous recursive refresh of the base directory is followed by a fixed 200
            // ms sleep on the calling thread before the file lookup.
            project.getBaseDir().refresh(true, true);
            Thread.sleep(200);
            VirtualFile homeworkProperties = getPluginPropertiesFile(project);
            // Without an existing properties file the filters are not saved, because this method
            // does not create the file.
            if (homeworkProperties != null) {
                Properties projectProperties = new Properties();
                InputStream inputStream = homeworkProperties.getInputStream();
                projectProperties.load(inputStream);
                // Properties.setProperty throws on a null value, so a null filter makes the catch
                // below skip the whole save.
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
     * Save last task key and directory path
     *
     * @param key  last task key
     * @param path path to save to the project property
     */
    public static void saveLastTaskKeyAndDirectoryPath(String key, String path, Project project) {
        try {
            LocalFileSystem.getInstance().refresh(true);
            VirtualFile homeworkProperties = getPluginPropertiesFile(project);
            if (homeworkProperties != null) {
                Properties projectProperties = new Properties();
                InputStream inputStream = homeworkProperties.getInputStream();
                projectProperties.load(inputStream);
                // As with the filters, a null path or key throws and nothing is written.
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
     * Save jar version to property file
     *
     * @param key jar name
     * @param value jar version
     */
    static void saveLibraryVersionToProperties(String key, String value, Project project) {
        try {
            LocalFileSystem.getInstance().refresh(true);
            VirtualFile homeworkProperties = getPluginPropertiesFile(project);
            if (homeworkProperties != null) {
                Properties projectProperties = new Properties();
                InputStream inputStream = homeworkProperties.getInputStream();
                projectProperties.load(inputStream);
                // The jar name itself is the property key, so each library gets its own entry.
                projectProperties.setProperty(key, value);
                inputStream.close();
                savePropertiesToVirtualFileAsync(homeworkProperties, projectProperties);
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.property.save.lib.version.error") + " : " + e.getClass().getName());
        }
    }

    /**
     * Save properties to virtual file
     *
     * @param virtualFile file to save
     * @param properties  properties table
     */
    private static void savePropertiesToVirtualFileAsync(VirtualFile virtualFile, Properties properties) {
        // Application.runWriteAction runs the runnable under the write lock before returning.
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
            public void run() {
                try {
                    // getOutputStream replaces the file's whole content, which is why every caller
                    // loads the existing table before changing it.
                    OutputStream outputStream = virtualFile.getOutputStream(virtualFile);
                    // A null comment still makes Properties.store write a timestamp comment line
                    // before the entries.
                    properties.store(outputStream, null);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    String message = Configuration.getMessages().getString("property.save.error");
                    logger.error(Configuration.getLogMessages().getString("log.property.save.error") + " : " + e.getClass().getName());
                    NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                }
            }
        });
    }


    // Reads newline-separated lines and stops at the first line containing "taskKey". From that
    // line it takes the shortest text from the root package up to the next double quote and drops
    // the quote. With root package com.x, the line "taskKey": "com.x.task.t0101" gives
    // com.x.task.t0101. If that first matching line has no match, the result is null.
    private static String getTaskKeyFromConditionFile(VirtualFile virtualFile) {
        String taskKey = null;
        try {
            // With "\n" as the delimiter, CRLF files leave a trailing carriage return on each
            // line. The key extraction is not affected because the match stops at the quote.
            java.util.Scanner scanner = new Scanner(virtualFile.getInputStream(), "UTF-8").useDelimiter("\n");
            while (scanner.hasNext()) {
                String s = scanner.next();//Scanner scans file
                if (s.contains("taskKey")) {
                    Pattern pattern = Pattern.compile(Configuration.getProperties().getString("homework.plugin.project.full.root.package") + "(.*?)\"");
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

    // The title is the third newline-separated line of the condition file. A file with fewer lines
    // gives null, and in CRLF files the title keeps a trailing carriage return.
    private static String getTaskTitleFromConditionFile(VirtualFile virtualFile) {
        String taskTitle = null;
        try {
            try (Scanner scanner = new Scanner(virtualFile.getInputStream(), "UTF-8").useDelimiter("\n")) {
                if (scanner.hasNext()) scanner.next();
                if (scanner.hasNext()) scanner.next();
                if (scanner.hasNext()) taskTitle = scanner.next();
            }
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.file.get.name.error"), e.getMessage());
        }
        return taskTitle;
    }

    /**
     * @param taskKey - task key
     * @return task key without suffix, ex: module.3.2.part2 convert to module.3.2
     */
    public static String getNormalizedTaskKey(String taskKey) {
        // ".big" is checked before ".part", and each cut uses the last occurrence.
        // "module.3.2.big" becomes "module.3.2", and "a.part1.big" becomes "a.part1". A null key
        // throws.
        if (taskKey.contains(".big"))
            return taskKey.substring(0, taskKey.lastIndexOf(".big"));
        if (taskKey.contains(".part"))
            return taskKey.substring(0, taskKey.lastIndexOf(".part"));
        return taskKey;
    }

    /**
     * @return plugin project @see {@link PluginUtil#isProjectStructureCorrect(Project)} if project opened and have correct structure
     */
    public static Project getPluginProject() {
        // Returns the first open project whose name matches ignoring case and whose structure
        // check passes, or null.
        Project[] projects = ProjectManager.getInstance().getOpenProjects();
        for (Project project : projects) {
            if (project.getName().equalsIgnoreCase(Configuration.getProperties().getString("homework.plugin.project.name")) && isProjectStructureCorrect(project)) {
                return project;
            }
        }
        return null;
    }

    /**
     * @return session id in special property
     */
    public static String getSession(Project project) {
        // Returns null when the properties file is missing or holds no session id.
        return PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.session.id"), project);
    }

    /**
     * Save new session
     *
     * @param project   current user project
     * @param sessionID new session id
     */
    public static void setSession(Project project, String sessionID) {
        // A null project makes the call do nothing.
        if (project != null) {
            VirtualFile virtualFile = PluginUtil.getPluginPropertiesFile(project);
            // The file is created if missing, as in storeSecretKeyToProject, but without that
            // method's project-name check.
            if (virtualFile == null) {
                PluginUtil.createPropertyFile(project);
                virtualFile = PluginUtil.getPluginPropertiesFile(project);
            }
            Properties properties = new Properties();
            try {
                properties.load(virtualFile.getInputStream());
            } catch (IOException e) {
                logger.error(Configuration.getLogMessages().getString("log.property.load.error"), e);
            }
            // A null id or the literal text "null" removes the stored session instead of writing
            // it.
            if (sessionID != null && !sessionID.equals("null"))
                properties.setProperty(Configuration.getProperties().getString("homework.plugin.session.id"), sessionID);
            else properties.remove(Configuration.getProperties().getString("homework.plugin.session.id"));
            PluginUtil.savePropertiesToVirtualFileAsync(virtualFile, properties);
        }
    }

    /**
     * For action update methods, show disable/enable actions
     *
     * @param virtualFile selected or opened file
     * @return if file is in a task or game package or a child of it
     */
    public static boolean isHWFile(VirtualFile virtualFile) {
        if (virtualFile == null)
            return false;
        // For a file, its parent folder's path is tested. A file inside /p/com/x/task/t1 matches,
        // but a file directly in /p/com/x/task does not, because that parent path has no trailing
        // slash after task.
        VirtualFile currentDirectory = virtualFile.isDirectory() ? virtualFile : virtualFile.getParent();
        String path = currentDirectory.getPath();
        // The markers use '/' because virtual file paths use forward slashes on every platform.
        return path.contains("com/" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "/task/") ||
                path.contains("com/" + Configuration.getProperties().getString("homework.plugin.project.parent.package") + "/games/");
    }

    /**
     * Receive project property for plugin
     */
    private static VirtualFile getPluginPropertiesFile(Project project) {
        // Only direct children of the base directory are checked. Any name that contains the
        // configured file name matches, and the first one in child order is used.
        VirtualFile[] rootFiles = project.getBaseDir().getChildren();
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
     * Check whether the given secret key differs from the one in the property file
     *
     * @return if the secret key was changed
     */
    public static boolean wasSecretKeyChangedInProperty(Project project, String userSecretKey) {
        // A file with no stored key gives null, and equals(null) is false, so the method reports a
        // change. A null userSecretKey throws.
        String userSecretKeyFromPropertyFile = getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.user.secretkey"), project);
        return !userSecretKey.equals(userSecretKeyFromPropertyFile);
    }


    // Linear scan over all plugins known to PluginManagerCore. Comparing.equal tolerates a null
    // id, and null is returned when nothing matches.
    private static IdeaPluginDescriptor getPlugin(@Nullable PluginId id) {
        for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
            if (Comparing.equal(id, plugin.getPluginId())) {
                return plugin;
            }
        }
        return null;
    }

}
