/*
 * Handles clicks on task panels in a chooser dialog by fetching the chosen task's template and
 * writing its files into the matching module's source root, then opening the main class and the
 * condition file. For game tasks it first makes sure a games module exists, downloads the jars
 * listed for that module (and JavaFX when the project SDK lacks it) into the module's lib
 * directory, and registers them as module libraries. WriteTaskTemplateAction does its directory
 * setup and overwrite prompt in its constructor, and run writes the files, so the order is
 * construct, run, then getTaskDirectory. The static conditionFile is set while files are written
 * and is read and cleared by selectTask.
 */
package com.homework.plugin;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dialog.TheNewTaskChooserDialog;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.task.common.TaskFileInfo;
import com.homework.plugin.dto.task.common.TaskTemplateInfo;
import com.homework.plugin.panel.TaskInfoPanel;
import com.homework.plugin.service.GAService;
import com.intellij.ide.util.projectWizard.JavaModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.math.NumberUtils;
import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mouse listener for task panels: hovering shows a hand cursor, and a click selects the task under
 * the pointer and closes the owning dialog.
 */
public class TaskInfoSelectorMouseListener extends MouseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(TaskInfoSelectorMouseListener.class);

    /**
     * Project whose modules, source roots and editors every step below works on.
     */
    private final Project project;

    /**
     * Dialog that is closed once a task is chosen, or earlier for game tasks before module setup
     * starts.
     */
    private final DialogWrapper wrapper;

    /**
     * Static, so all listener instances share it: WriteTaskTemplateAction.run sets it when a
     * written file's name equals the configured condition file name, and selectTask opens it and
     * resets it to null so a later selection cannot reopen an old file.
     */
    public static VirtualFile conditionFile = null;


    public TaskInfoSelectorMouseListener(Project project, DialogWrapper wrapper) {
        this.project = project;
        this.wrapper = wrapper;
    }

    /**
     * Walks the given names one level at a time, reusing a child that already exists and creating
     * it otherwise, and returns the deepest directory; for example ["com", "x"] under src, where
     * only com exists, reuses com, creates x and returns src/com/x, while an empty array returns
     * the start directory unchanged.
     */
    private static VirtualFile createDirectoryRecursive(VirtualFile directory, String[] subDirectories) throws IOException {
        for (String dirName : subDirectories) {
            VirtualFile subDirectory = directory.findChild(dirName);
            if (subDirectory == null) {
                directory = directory.createChildDirectory(null, dirName);
            } else {
                directory = subDirectory;
            }
        }
        return directory;
    }

    /**
     * Finds the enclosing TaskInfoPanel by climbing the parent chain from the clicked component;
     * if the top of the hierarchy is reached without one, the click is ignored. The dialog is
     * closed only if still showing, because selectTask may already have closed it for game tasks.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        Component component;
        // When the clicked component is itself a TaskInfoPanel the loop body never runs and it is
        // used directly.
        for (component = e.getComponent(); !(component instanceof TaskInfoPanel); component = component.getParent()) {
            if (component.getParent() == null) {
                return;
            }
        }
        selectTask((TaskInfoPanel) component, wrapper);
        if (wrapper.isShowing()) {
            wrapper.close(DialogWrapper.OK_EXIT_CODE);
        }
    }

    /**
     * The hand cursor marks the panel as clickable; mouseExited puts back the default cursor.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Any non-null premiumRequired value stops the selection before anything is downloaded; only
     * PREMIUM and PREMIUM_PRO show an explanation.
     */
    private void selectTask(TaskInfoPanel taskInfoPanel, DialogWrapper wrapper) {
        final TaskInfo selectedTaskInfo = taskInfoPanel.getTaskInfo();
        if (selectedTaskInfo.premiumRequired != null) {
            switch (selectedTaskInfo.premiumRequired) {
                case PREMIUM:
                    Messages.showInfoMessage(Configuration.getMessages().getString("premium.required"),
                            Configuration.getMessages().getString("task.unavailable.caption"));
                    break;
                case PREMIUM_PRO:
                    Messages.showInfoMessage(Configuration.getMessages().getString("premium.pro.required"),
                            Configuration.getMessages().getString("task.unavailable.caption"));
            }
            return;
        }
        // Game tasks close the dialog first so the download prompt and progress window appear on
        // their own, and any non-zero result from module setup (declined download or missing lib
        // directory or jar) aborts the selection.
        if (selectedTaskInfo.key.contains("games")) {
            wrapper.close(DialogWrapper.OK_EXIT_CODE);
            int answer = createModuleWithJavaFx(TheNewTaskChooserDialog.Quest.QUEST_GAMES.getModuleName());
            if (answer != 0) return;
        }

        try {
            TaskTemplateInfo taskTemplateInfo
                    = RestApiClientFactory.CLIENT.getTaskTemplateInfo(selectedTaskInfo.key);

            // A null template ends the selection silently, without a notification.
            if (taskTemplateInfo != null) {
                WriteTaskTemplateAction writeTaskTemplateAction = new WriteTaskTemplateAction(project, taskTemplateInfo,
                        selectedTaskInfo, false);
                Application application = ApplicationManager.getApplication();
                // The constructor above has already prepared the task directory and asked about
                // overwriting; this write action runs the actual file writing.
                application.runWriteAction(writeTaskTemplateAction);
                // Getting File directory
                VirtualFile currentDirectory = writeTaskTemplateAction.getTaskDirectory();
                PluginUtil.saveLastTaskKeyAndDirectoryPath(selectedTaskInfo.key, currentDirectory.getPath(), project);
                // Opening condition.ext file
                if (conditionFile != null) {
                    FileEditorManager.getInstance(project).openFile(conditionFile, true);
                    conditionFile = null;
                }
                // Logging into GA
                try {
                    // Reporting sits in its own try so a failure only logs the exception class
                    // name and never triggers the generic error notification below.
                    GAService gaService = GAService.get(project);
                    if (gaService != null) {
                        gaService.reportGetTask(project,
                                String.valueOf(selectedTaskInfo.quest.level), String.valueOf(selectedTaskInfo.quest.lesson),
                                selectedTaskInfo.key);
                    }
                } catch (Exception e) {
                    logger.error(Configuration.getLogMessages().getString("log.error.ga.send.task.upload")
                            + " : " + e.getClass().getName());
                }
            }
        } catch (Exception e) {
            // Any failure while fetching or writing the template ends here, logged with its stack
            // trace and shown to the user as an unknown error.
            String message = Configuration.getMessages().getString("error.unknown.message");
            logger.error(Configuration.getLogMessages().getString("log.error.unknown.message"), e);
            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
        }
    }

    /**
     * Returns 0 to let the task proceed, the user's non-YES answer when the JavaFX download is
     * declined, or 1 when the module's lib directory or the downloaded jar cannot be found. The
     * download is considered only when JavaFxDownloader reports JavaFX removed for the project SDK
     * and no module with this name exists yet, so an existing games module skips it entirely.
     */
    private int createModuleWithJavaFx(String moduleName) {
        // Taking a name of application SDK
        String sdkName = ProjectRootManager.getInstance(project).getProjectSdkName();
        boolean isJavaFxRemoved = JavaFxDownloader.isJavaFxRemoved(sdkName);

        // Searching the presence of the module in the project
        Module[] modules = ModuleManager.getInstance(project).getModules();
        for (Module module : modules) {
            if (moduleName.equalsIgnoreCase(module.getName())) {
                isJavaFxRemoved = false;
                break;
            }
        }
        if (isJavaFxRemoved) {
            int answer = Messages.showYesNoDialog(Configuration.getMessages().getString("dialog.download.game"),
                    Configuration.getMessages().getString("notification.warning.title"), Messages.getWarningIcon());
            // Messages.YES is 0, so any refusal returns a non-zero value and the caller stops.
            if (answer != Messages.YES) return answer;
        }
        Module module = createModuleIfNotExists(moduleName);
        // When module creation returned null, no download happens and 0 is still returned.
        if ((isJavaFxRemoved) && (module != null)) {
            VirtualFile[] contentRoots = getContentRootsByModule(module);
            if ((contentRoots == null) || (contentRoots.length == 0)) {
                return 1;
            }

            File file = new File(contentRoots[0].getPath(), "lib");
            final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
            if (virtualFile == null) {
                return 1;
            }
            final String pathToLibDirectory = virtualFile.getPath();
            JavaFxDownloader javaFxDownloader = new JavaFxDownloader(sdkName, pathToLibDirectory);
            // Blocks until the download finishes under a modal progress window; false makes it
            // non-cancellable.
            ProgressManager.getInstance().runProcessWithProgressSynchronously(javaFxDownloader,
                    Configuration.getMessages().getString("progress.download.jfx.title"), false, project);
            final Module gamesModule = module;
            // The downloader reports its result through this static field; null means no JavaFX
            // jar is available.
            final VirtualFile libFile = JavaFxDownloader.javaFxHolder;
            if (libFile == null) {
                return 1;
            }
            // Library changes must happen in a write action; the library model is committed before
            // the module model that holds it.
            ApplicationManager.getApplication().runWriteAction(new Runnable() {
                @Override
                public void run() {
                    ModifiableRootModel moduleModifiableModel = ModuleRootManager.getInstance(gamesModule).getModifiableModel();
                    Library javaFxLib = moduleModifiableModel.getModuleLibraryTable().createLibrary(libFile.getName());
                    Library.ModifiableModel libModifiableModel = javaFxLib.getModifiableModel();
                    libModifiableModel.addRoot(libFile, OrderRootType.CLASSES);
                    libModifiableModel.commit();
                    moduleModifiableModel.commit();
                }
            });
        }
        return 0;
    }

    /**
     * @param moduleName - название модуля
     * @return - объект класса Module
     */
    private Module createModuleIfNotExists(String moduleName) {
        if ((moduleName == null) || (moduleName.isEmpty())) return null;

        Module[] modules = ModuleManager.getInstance(project).getModules();
        Module findModule = null;
        for (Module module : modules) {
            if (moduleName.equalsIgnoreCase(module.getName())) {
                findModule = module;
                break;
            }
        }
        Application application = ApplicationManager.getApplication();
        if (findModule == null) {
            application.runWriteAction(new CreateModuleAction(project, moduleName));
        }
        // CreateModuleAction does not hand back the module, so the list is scanned again; if
        // creation failed the module is still not found and null is returned.
        modules = ModuleManager.getInstance(project).getModules();
        for (Module module : modules) {
            if (moduleName.equalsIgnoreCase(module.getName())) {
                findModule = module;
                break;
            }
        }
        if (findModule == null) {
            return null;
        }

        VirtualFile[] contentRoots = getContentRootsByModule(findModule);
        if ((contentRoots == null) || (contentRoots.length == 0)) {
            return null;
        }

        File file = new File(contentRoots[0].getPath(), "lib");
        final VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        if (virtualFile == null) {
            return null;
        }
        final String pathToLibDirectory = virtualFile.getPath();

        // This local project comes from the module and hides the field for the rest of the method.
        Project project = findModule.getProject();
        List<LibraryDescriptor> libraryDescriptors = getLibraryDescriptorsByModuleName(moduleName);
        // True only when at least one jar was downloaded, so module libraries are rebuilt only
        // when something changed on disk.
        boolean isLibsNeedUpdate = downloadRequiredLibsIfNeeded(project, pathToLibDirectory, libraryDescriptors);

        if (isLibsNeedUpdate) {
            final Module finalFindModule = findModule;
            application.runWriteAction(new Runnable() {
                @Override
                public void run() {
                    addLibsToModule(finalFindModule, libraryDescriptors);
                }
            });
        }

        return findModule;
    }

    /**
     * Reads the XML descriptor from the configured URL (host appended) with Jackson's XmlMapper
     * and keeps the libraries whose moduleName matches ignoring case; a null moduleName keeps them
     * all. On an IOException it logs and returns an empty list.
     */
    private List<LibraryDescriptor> getLibraryDescriptorsByModuleName(String moduleName) {
        List<LibraryDescriptor> libraries = new ArrayList<>();

        try {
            XmlMapper mapper = new XmlMapper();

            InputStream descriptorStream = RestApiClientFactory.CLIENT.getWebResourceAsStream(
                    Configuration.getProperties().getStringWithAppendedHost("com.homework.plugin.descriptor.with.libs.url"));
            PluginDescriptorWithLibs descriptor = mapper.readValue(descriptorStream, PluginDescriptorWithLibs.class);

            libraries = descriptor.libraries;

            if (moduleName != null) {
                List<LibraryDescriptor> result = new ArrayList<>();
                for (LibraryDescriptor libraryDescriptor : libraries) {
                    if (moduleName.equalsIgnoreCase(libraryDescriptor.moduleName)) {
                        result.add(libraryDescriptor);
                    }
                }

                libraries = result;
            }
        } catch (IOException e) {
            logger.error(Configuration.getLogMessages().getString("log.plugin.descriptor.get.lib.error"), e);
        }

        return libraries;
    }

    /**
     * Expects each jar at <first content root>/lib/<libraryName> and replaces any module library
     * of the same name with a new one. Each new library gets the whole lib directory as a
     * recursive jar directory, so two descriptors a.jar and b.jar give two libraries named a.jar
     * and b.jar that both point at lib.
     */
    private void addLibsToModule(Module module, List<LibraryDescriptor> libraryDescriptors) {
        ModifiableRootModel modifiableModel = ModuleRootManager.getInstance(module).getModifiableModel();

        VirtualFile[] contentRoots = getContentRootsByModule(module);
        if ((contentRoots == null) || (contentRoots.length == 0)) {
            return;
        }

        LibraryTable moduleLibraryTable = modifiableModel.getModuleLibraryTable();
        for (LibraryDescriptor libraryDescriptor : libraryDescriptors) {
            String libTitle = libraryDescriptor.libraryName;
            String child = "lib" + File.separator + libTitle;
            File jarFile = new File(contentRoots[0].getPath(), child);
            VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(jarFile);
            if (virtualFile == null) {
                return;
            }

            Library existedLibrary = moduleLibraryTable.getLibraryByName(libTitle);
            if (existedLibrary != null) {
                moduleLibraryTable.removeLibrary(existedLibrary);
            }

            Library library = moduleLibraryTable.createLibrary(libTitle);
            Library.ModifiableModel libraryModifiableModel = library.getModifiableModel();

            libraryModifiableModel.addJarDirectory(virtualFile.getParent(), true);
            libraryModifiableModel.commit();
        }

        modifiableModel.commit();
    }

    private VirtualFile[] getContentRootsByModule(Module module) {
        // An empty array is turned into null, so callers test for null.
        VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
        if (contentRoots.length == 0) {
            return null;
        }

        return contentRoots;
    }

    /**
     * @param path - путь к каталогу lib модуля
     */
    private boolean downloadRequiredLibsIfNeeded(Project project, String path,
                                                 List<LibraryDescriptor> libraryDescriptors) {
        // A jar is fetched when it is missing from path or, only if it exists, when isUpdateNeeded
        // reports a newer server version; after each fetch the descriptor's version is saved with
        // PluginUtil.saveLibraryVersionToProperties. Returns true if any jar was fetched.
        boolean result = false;
        for (LibraryDescriptor libraryDescriptor : libraryDescriptors) {
            File jarFile = new File(path, libraryDescriptor.libraryName);
            VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(jarFile);
            if ((virtualFile == null) || (isUpdateNeeded(libraryDescriptor))) {
                PluginUtil.downloadJar(path, libraryDescriptor.libraryName);
                PluginUtil.saveLibraryVersionToProperties(libraryDescriptor.libraryName,
                        libraryDescriptor.libraryVersion);

                result = true;
            }
        }

        return result;
    }

    /**
     * Checks whether updating the library is required.
     *
     * @param libraryDescriptor - library descriptor object
     */
    private boolean isUpdateNeeded(LibraryDescriptor libraryDescriptor) {
        // The local version is looked up by library name in the plugin project's user properties;
        // a missing entry always means an update.
        String localVersion = PluginUtil.getUserPropertyFromProjectByKey(
                libraryDescriptor.libraryName, PluginUtil.getPluginProject());
        if (localVersion == null) {
            return true;
        }

        String serverVersion = libraryDescriptor.libraryVersion;
        // Both versions must parse as numbers and are compared as doubles: server "2.1" against
        // local "2.0" gives true, and "2" against "2.0" gives false. If either is not numeric, an
        // update is always requested.
        if (NumberUtils.isNumber(localVersion) && NumberUtils.isNumber(serverVersion)) {
            return Double.valueOf(serverVersion) > Double.valueOf(localVersion);
        } else {
            return true;
        }
    }

    /**
     * A future with a blocking get: get waits until run has finished. If run returns
     * early, on empty files or an exception, taskDirectory stays null and get returns null.
     */
    private static class InitialWriteAction implements RunnableFuture<VirtualFile> {
        private final TaskFileInfo[] taskFiles;
        private final VirtualFile mainSourceRoot;
        private final boolean isDeleteRequired;
        private VirtualFile taskDirectory;
        /**
         * Volatile so get sees the flag set by run; it is set in finally so get returns even after
         * a failure.
         */
        private volatile boolean done;

        InitialWriteAction(TaskFileInfo[] taskFiles, VirtualFile mainSourceRoot, boolean isDeleteRequired) {
            this.taskFiles = taskFiles;
            this.mainSourceRoot = mainSourceRoot;
            this.isDeleteRequired = isDeleteRequired;
        }

        @Override
        public void run() {
            try {
                if ((taskFiles == null) || (taskFiles.length < 1)) {
                    return;
                }

                // Falls back to the first file when no path contains the configured condition
                // marker.
                TaskFileInfo conditionFile = taskFiles[0];
                for (TaskFileInfo taskFileInfo : taskFiles) {
                    if (taskFileInfo.path.contains(Configuration.getProperties().getString(
                            "homework.plugin.result.type.condition"))) {
                        conditionFile = taskFileInfo;
                        break;
                    }
                }
                // The package is split on a literal dot (escaped for the regex), so "a.b.c"
                // becomes the directories a/b/c.
                taskDirectory = createDirectoryRecursive(this.mainSourceRoot, conditionFile.getPackage().split("\\."));
                if (isDeleteRequired) {
                    // Deletion runs as an undo-transparent action, with the inner Runnable passed
                    // as the requestor of each delete.
                    CommandProcessor.getInstance().runUndoTransparentAction(new Runnable() {
                        public void run() {
                            try {
                                for (VirtualFile child : taskDirectory.getChildren()) {
                                    child.delete(this);
                                }
                            } catch (IOException e) {
                                String message = Configuration.getMessages().getString("file.outdated.delete.error");
                                logger.error(Configuration.getLogMessages().getString("log.file.outdated.delete.error")
                                        + " : " + e.getClass().getName());
                                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                logger.error(Configuration.getLogMessages().getString("log.file.template.create.error")
                        + " : " + e.getClass().getName());
            } finally {
                done = true;
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public VirtualFile get() throws InterruptedException, ExecutionException {
            while (!isDone()) Thread.sleep(1L);
            return taskDirectory;
        }

        @Override
        public VirtualFile get(long timeout, @NotNull TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            while (!isDone()) Thread.sleep(1L);
            return taskDirectory;
        }
    }

    /**
     * The constructor finds the source root of the quest's module, prepares the task directory and
     * asks before overwriting changed files; run then writes every template file, picks a class to
     * open and replaces all open editors with it.
     */
    public static class WriteTaskTemplateAction implements Runnable {
        private final TaskFileInfo[] taskFiles;
        private final Project project;
        private VirtualFile mainSourceRoot;
        /**
         * Stays true unless the user answers anything but YES to the overwrite prompt.
         */
        private boolean shouldActionProceed = true;
        private VirtualFile taskDirectory;

        public WriteTaskTemplateAction(Project project, TaskTemplateInfo templateInfo,
                                       TaskInfo selectedTaskInfo, boolean isDeleteRequired) {
            this.project = project;
            this.taskFiles = templateInfo.files;
            ProjectRootManager projectRootManager = ProjectRootManager.getInstance(project);
            VirtualFile[] contentSourceFiles = projectRootManager.getContentSourceRoots();
            VirtualFile correctModuleSourceRoot = null;
            // Enum valueOf throws IllegalArgumentException for an unknown quest key, which the
            // caller's catch reports.
            TheNewTaskChooserDialog.Quest quest = TheNewTaskChooserDialog.Quest.valueOf(selectedTaskInfo.quest.key);
            String moduleName = quest.getModuleName();
            for (VirtualFile virtualFile : contentSourceFiles) {
                // Matches case-sensitively on the root's string form, for a module named M a root
                // whose text ends with "M/src".
                if (virtualFile.toString().endsWith(moduleName + "/src")) {
                    correctModuleSourceRoot = virtualFile;
                    break;
                }
            }

            // Without a matching root the constructor stops here, leaving mainSourceRoot and
            // taskDirectory null.
            if (correctModuleSourceRoot == null) {
                logger.warn(Configuration.getLogMessages().getString("log.project.structure.invalid.content_source_root"));
                return;
            }
            this.mainSourceRoot = correctModuleSourceRoot;

            InitialWriteAction initialWriteAction = new InitialWriteAction(taskFiles, mainSourceRoot, isDeleteRequired);
            ApplicationManager.getApplication().runWriteAction(initialWriteAction);
            try {
                // Returns at once because the write action above has already finished; the result
                // is null if InitialWriteAction returned early.
                VirtualFile taskDirectory = initialWriteAction.get();
                this.taskDirectory = taskDirectory;
                if (askForTaskRewrite(taskDirectory)) {
                    // Only Yes lets run write the files.
                    this.shouldActionProceed = Messages.showYesNoDialog(
                            String.format(Configuration.getMessages().getString("file.task.will.update"),
                                    PluginUtil.getNormalizedTaskKey(selectedTaskInfo.key)),
                            Configuration.getMessages().getString("notification.warning.title"),
                            Messages.getWarningIcon()) == Messages.YES;
                }
            } catch (Exception e) {
                String message = Configuration.getMessages().getString("initial.write.action.error");
                logger.error(Configuration.getLogMessages().getString("log.initial.write.action.error")
                        + " : " + e.getClass().getName());
                NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
            }
        }

        @Override
        public void run() {
            // When the user declined, nothing is written, though the task directory was already
            // created.
            if (!shouldActionProceed) {
                return;
            }

            FileEditorManager editorManager = FileEditorManager.getInstance(project);
            VirtualFile mainClass = null;
            VirtualFile latestClass = null;
            // Each file is handled in its own try, so a failure is logged by exception class and
            // the remaining files are still written.
            for (TaskFileInfo taskFileInfo : taskFiles) {
                try {
                    String currentPackage = taskFileInfo.getPackage();
                    String currentFileName = taskFileInfo.getFileName();
                    Base64 base64 = new Base64();
                    // Content arrives as Base64; the raw bytes are written, and the decoded text
                    // is used only to pick the main class.
                    byte[] decodedContent = base64.decode(taskFileInfo.getContent());
                    String contentCode = new String(decodedContent, Charset.forName("UTF-8"));
                    VirtualFile ourDirectory = createDirectoryRecursive(this.mainSourceRoot, currentPackage.split("\\."));
                    VirtualFile ourClass = ourDirectory.findOrCreateChildData(null, currentFileName);
                    Charset utf8 = Charset.forName("UTF-8");
                    ourClass.setCharset(utf8);
                    ourClass.setBinaryContent(decodedContent);
                    latestClass = ourClass;
                    // A .java file whose name contains "Solution" or whose text contains a main
                    // method replaces any earlier pick, so the last such file wins; the game rule
                    // below only applies while nothing has been picked, so a later Solution file
                    // still overrides a Game subclass.
                    if ((currentFileName.contains("Solution") || contentCode.contains("public static void main")) && currentFileName.endsWith(".java")) {
                        mainClass = ourClass;
                    }
                    if ((mainClass == null && currentPackage.contains(".games.") && currentFileName.endsWith(".java")
                            && (contentCode.contains("extends Game ") || contentCode.contains("extends Game{")))) {
                        mainClass = ourClass;
                    }
                    // Matching by exact file name fills the shared field that selectTask opens.
                    if (Configuration.getProperties().getString("homework.plugin.condition.file.name").equals(currentFileName)) {
                        conditionFile = ourClass;
                    }
                } catch (Exception e) {
                    logger.error(Configuration.getLogMessages().getString("log.file.template.create.error")
                            + " : " + e.getClass().getName());
                }
            }
            // Закрываем все окна перед открытием
            VirtualFile[] openFiles = editorManager.getOpenFiles();
            for (VirtualFile openFile : openFiles) {
                editorManager.closeFile(openFile);
            }
            // Prefers the detected main class and otherwise opens the last file written.
            editorManager.openFile((mainClass != null) ? mainClass : latestClass, true);
            // Asynchronous refresh of the local file system after the writes.
            LocalFileSystem.getInstance().refresh(true);
        }

        /**
         * Asks only when the existing files differ, the template has more than one file, and the
         * directory already has children; a template holding just the condition file never
         * prompts.
         */
        private boolean askForTaskRewrite(VirtualFile taskDirectory) {
            boolean isTemplateEqual = checkTemplateEquality(taskDirectory, taskFiles);
            return (!isTemplateEqual && taskFiles.length > 1                          // if the task is more than just a condition
                    && (taskDirectory.getChildren() != null && taskDirectory.getChildren().length > 0) // if not empty
            );
        }

        /**
         * Skips condition files and, for each other file, searches the directory tree for a file
         * whose path contains the derived relative name and compares the decoded text. A file that
         * is not found, or that cannot be read (reported to the user), does not count as a
         * difference; a non-directory returns false.
         */
        private boolean checkTemplateEquality(VirtualFile taskDirectory, TaskFileInfo[] taskFiles) {
            if (!taskDirectory.isDirectory()) return false;
            for (TaskFileInfo taskFileInfo : taskFiles) {
                if (!taskFileInfo.path.contains(
                        Configuration.getProperties().getString("homework.plugin.result.type.condition"))) {
                    String fileName;
                    // The name starts after the last slash before the first "task": for
                    // "com/x/task/task0101/Solution.java" indexOf gives 6, lastIndexOf("/", 6)
                    // gives 5, leaving "task/task0101/Solution.java". If the marker is missing or
                    // at index 0, lastIndexOf returns -1 and the whole path is kept.
                    if (taskFileInfo.path.contains("task")) {
                        fileName = taskFileInfo.getPath().substring(
                                taskFileInfo.getPath().lastIndexOf("/", taskFileInfo.getPath().indexOf("task")) + 1);
                    } else {
                        fileName = taskFileInfo.getPath().substring(
                                taskFileInfo.getPath().lastIndexOf("/", taskFileInfo.getPath().indexOf("games")) + 1);
                    }
                    VirtualFile child = findChildRecursive(taskDirectory, fileName);
                    if (child != null) {
                        try {
                            String fileContent = new String(child.contentsToByteArray(),
                                    Charset.forName("UTF-8"));
                            if (!fileContent.equals(getDecodedContent(taskFileInfo.getContent()))) {
                                return false;
                            }
                        } catch (IOException e) {
                            String message = Configuration.getMessages().getString("file.read.content.error") + child.getPath();
                            logger.error(Configuration.getLogMessages().getString("log.file.read.content.error")
                                    + child.getPath() + " : " + e.getClass().getName());
                            NotificationCenter.showErrorMessage(message, Configuration.getMessages().getString("error.title"));
                        }
                    }
                }
            }
            return true;
        }

        private String getDecodedContent(String base64Content) {
            Base64 base64 = new Base64();
            byte[] decodedContent = base64.decode(base64Content);
            return new String(decodedContent, Charset.forName("UTF-8"));
        }

        /**
         * Depth-first search with an explicit stack that returns the first non-directory whose
         * full path contains fileName, or null; directories are never returned, a plain file as
         * the start is tested directly, and the last child pushed is examined first.
         */
        private VirtualFile findChildRecursive(VirtualFile virtualFile, String fileName) {
            Stack<VirtualFile> virtualFileStack = new Stack<>();
            virtualFileStack.push(virtualFile);
            while (!virtualFileStack.isEmpty()) {
                VirtualFile topFile = virtualFileStack.pop();
                if (topFile.isDirectory()) {
                    for (VirtualFile currentFile : topFile.getChildren()) {
                        virtualFileStack.push(currentFile);
                    }
                } else {
                    if (topFile.getPath().contains(fileName)) {
                        return topFile;
                    }
                }
            }
            return null;
        }

        /**
         * Null when the constructor found no source root or InitialWriteAction returned early.
         */
        public VirtualFile getTaskDirectory() {
            return this.taskDirectory;
        }
    }

    /**
     * Inner class so run can reach the outer getContentRootsByModule; callers run it inside a
     * write action. It uses the first registered JavaModuleBuilder, commits the new module, makes
     * it inherit the project SDK and creates its lib directory; if no such builder exists it does
     * nothing, and creation errors are only printed to standard error.
     */
    public class CreateModuleAction implements Runnable {

        private Project project;

        String moduleName;

        CreateModuleAction(Project project, String moduleName) {
            this.project = project;
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            // Получение из генератора сборщик модулей
            List<ModuleBuilder> builders = ModuleBuilder.getAllBuilders();
            ModuleBuilder javaModuleBuilder = null;
            for (ModuleBuilder builder : builders) {
                if (builder instanceof JavaModuleBuilder) {
                    javaModuleBuilder = builder;
                    break;
                }
            }
            if (javaModuleBuilder != null) {
                // Нужно получить модификатор модели модулей и вызвать метод получения модуля
                ModifiableModuleModel modifiableModel = ModuleManager.getInstance(project).getModifiableModel();
                try {
                    javaModuleBuilder.setName(moduleName);
                    // For base path "/p" and module name "M" this gives "/p/M/M.iml".
                    String moduleFilePath = project.getBasePath() + "/" + moduleName + "/" + moduleName + ".iml";
                    javaModuleBuilder.setModuleFilePath(moduleFilePath);
                    Module module = javaModuleBuilder.createModule(modifiableModel);

                    // После всех действий нужно применить внесенные изменения в модели модулей
                    modifiableModel.commit();
                    // Done after commit, once the module is registered, so it follows the project
                    // SDK.
                    ModuleRootModificationUtil.setSdkInherited(module);
                    createLibDirectory(module);
                } catch (InvalidDataException | ModuleWithNameAlreadyExists | JDOMException | IOException | ConfigurationException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Creates the lib directory under the first content root, or reuses an existing one, which
         * is the directory createModuleIfNotExists later looks up to store jars.
         */
        private void createLibDirectory(Module module) {
            if (module == null) {
                return;
            }

            VirtualFile[] contentRoots = getContentRootsByModule(module);
            if (contentRoots == null) {
                return;
            }

            try {
                createDirectoryRecursive(contentRoots[0], new String[] {"lib"});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
