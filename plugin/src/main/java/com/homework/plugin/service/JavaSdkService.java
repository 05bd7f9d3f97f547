/*
 * Provisions a JDK 25 for the project. setUpSdk checks whether the current project SDK is
 * acceptable. If it is not, it reuses a registered SDK with the configured name, or downloads and
 * unpacks a JDK archive for the running OS. It then fetches a game engine jar into the project's
 * lib directory. On the UI thread it builds an SDK from the unpacked home, adds each lib jar as a
 * class root and makes that SDK the project SDK. Downloads run inside a modal progress task, and a
 * static flag shared by all instances keeps a second setup from starting while one is pending.
 * Most failures are logged rather than thrown.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.PluginHttpClient;
import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.SdkService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.impl.SdkVersionUtil;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.io.HttpRequests;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FilenameUtils;

public class JavaSdkService implements SdkService {

    /**
     * Pairs the file name a jar is saved under in the lib directory with the URL it is fetched
     * from; only downloadLibs uses it.
     */
    private class LibDescription {
        public String fileName;
        public String downloadUrl;

        public LibDescription(String fileName, String downloadUrl) {
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
        }
    }

    /**
     * Logger taken from the plugin's LoggerService when this service is constructed, so the
     * application must already exist at that point.
     */
    private final Logger LOG = ApplicationManager.getApplication().<LoggerService>getService(LoggerService.class).getLogger();
    /**
     * Static, so it is shared by every instance. It is set to true before a download starts and
     * reset only inside the UI-thread step that builds the SDK, so later setUpSdk calls return
     * early until that step has run.
     */
    private static boolean isJdkDownloading = false;

    /**
     * Does nothing when the project already uses an SDK with the name from the sdk.name property
     * and needUpdateSdk is false. Otherwise it first assigns any registered SDK with that name and
     * stops if needUpdateSdk then turns false; only after that does it download. Example: with
     * profession JAVA_25, a registered SDK with the right name but version 21 is assigned,
     * needUpdateSdk stays true, and the download still runs.
     */
    @Override
    public void setUpSdk(Project project) {
        String sdkName = ApplicationManager.getApplication().<PluginPropertiesService>getService(PluginPropertiesService.class).getProperty("sdk.name");

        ProjectRootManager rootManager = ProjectRootManager.getInstance(project);

        // The null test comes first so getName is never called on a missing SDK.
        if (rootManager.getProjectSdk() == null || !rootManager.getProjectSdk().getName().equals(sdkName) || needUpdateSdk(project)) {
            Sdk[] allJdks = ProjectJdkTable.getInstance().getAllJdks();
            for (Sdk jdk : allJdks) {
                if (jdk.getName().equals(sdkName)) {
                    // Changing the project SDK is a model change, so it runs inside a write
                    // action.
                    ApplicationManager.getApplication().runWriteAction(
                            () -> rootManager.setProjectSdk(jdk)
                    );
                    // Re-checked after assignment because needUpdateSdk inspects the SDK just set;
                    // if several SDKs share the name, each is tried in turn.
                    if (!needUpdateSdk(project)) return;
                }
            }

            // Skips the download while another setup has not yet reached its UI-thread step.
            if (isJdkDownloading) return;
            isJdkDownloading = true;

            // Runs the body under a modal progress dialog titled Setting Up environment that
            // cannot be cancelled (the false argument) and returns only once the body ends; the
            // SDK itself is built later, on the UI thread.
            ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                        ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
                        progressIndicator.setFraction(0.15);
                        progressIndicator.setText("Downloading JDK");
                        progressIndicator.setText2("Downloading in progress...");

                        // Windows and macOS archives go through a temporary file first; any other
                        // OS is treated as Linux and extracted straight from the download stream.
                        if (SystemInfo.isWindows) {
                            downloadSdkForWindows();
                        } else if (SystemInfo.isMac) {
                            downloadSdkForMac();
                        } else {
                            downloadSdkForLinux();
                        }

                        progressIndicator.setFraction(0.9);

                        // The engine jar is written to the lib directory before the SDK is built,
                        // so addLibsToSdk below picks it up with the other jars.
                        downloadGameEngine();

                        // SDK creation and JDK table changes are queued onto the UI thread and
                        // wrapped in a write action, as the platform requires for these model
                        // updates.
                        ApplicationManager.getApplication().invokeLater(
                                () -> ApplicationManager.getApplication().runWriteAction(() -> {
                                    try {
                                        // getJdkPath throws when no unpacked JDK folder is found;
                                        // the catch below handles that and clears the flag so a
                                        // later call can retry.
                                        Sdk pluginSDK = createSdk(sdkName, getJdkPath().toString());
                                        addLibsToSdk(pluginSDK);
                                        SdkModificator sdkModificator = pluginSDK.getSdkModificator();
                                        // The version string is set to 25 directly rather than
                                        // read from the unpacked JDK.
                                        sdkModificator.setVersionString("25");
                                        sdkModificator.commitChanges();

                                        ProjectJdkTable jdkTable = ProjectJdkTable.getInstance();
                                        // Registered in the global JDK table before it is
                                        // assigned, so the name lookup loop above finds it on
                                        // later calls.
                                        jdkTable.addJdk(pluginSDK);

                                        rootManager.setProjectSdk(pluginSDK);
                                        isJdkDownloading = false;
                                    } catch (Exception e) {
                                        isJdkDownloading = false;
                                        LOG.log(Level.SEVERE, "Error during SDK setting", e);
                                    }
                                })
                        );
                    },
                    "Setting Up environment", false, project);
        }
    }

    /**
     * Returns true only when the stored profile's profession is JAVA_25 and the project SDK is not
     * known to be version 25 or later. Example: profession JAVA_25 with an SDK of version 21 gives
     * true, and the same profession with version 25 gives false. Any other profession, or no
     * profile, gives false whatever the SDK.
     */
    private boolean needUpdateSdk(Project project) {
        boolean needUpdate = false;

        // Assumes the service registered for PersistentStateComponent is a
        // PropertiesPersistenceService; any other implementation makes this cast throw, and the
        // cast sits outside the try below.
        PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);

        if (settings.getMeProfile()!= null && settings.getMeProfile().profession != null) {
            needUpdate = settings.getMeProfile().profession == ProfessionInfo.JAVA_25;
        }

        try {
            ProjectRootManager rootManager = ProjectRootManager.getInstance(project);

            // With no SDK, or an SDK without a home path, the profession-based answer stands.
            if (rootManager.getProjectSdk() != null && rootManager.getProjectSdk().getHomePath() != null) {
                // Any exception here, including one from reading the version at the home path, is
                // logged and the profession-based value is kept.
                boolean atLeast25 = SdkVersionUtil.getJdkVersionInfo(rootManager.getProjectSdk().getHomePath()).version.isAtLeast(25);
                if (atLeast25) {
                    needUpdate = false;
                }
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error during checking SDK", e);
        }
        return needUpdate;
    }

    @Override
    public void openProject() {
    }

    /**
     * Only creates the SDK object from the given home path; it is not in the JDK table until
     * setUpSdk adds it.
     */
    public Sdk createSdk(String sdkName, String sdkPath) {
        return JavaSdk.getInstance().createJdk(sdkName, sdkPath, true);
    }

    /**
     * Adds each jar lying directly in the lib directory as a CLASSES root of the SDK, committing
     * after every jar.
     */
    private void addLibsToSdk(Sdk sdk) {
        try {
            // Depth 1 visits the lib directory and its direct children only. The directory itself
            // fails the jar extension filter, and files inside subdirectories are never reached.
            Files.walk(getLibFilesPath(), 1)
                    .filter(path -> FilenameUtils.getExtension(path.getFileName().toString()).equals("jar"))
                    .forEach(path -> ApplicationManager.getApplication().runWriteAction(() -> {
                                SdkModificator sdkModificator = sdk.getSdkModificator();
                                // The lookup refreshes first, so jars written moments ago by the
                                // downloads are visible to the virtual file system. A jar that
                                // cannot be resolved makes requireNonNull throw, which the
                                // IOException handler here does not catch, so the exception
                                // reaches the caller.
                                VirtualFile jar = JarFileSystem.getInstance().getJarRootForLocalFile(
                                        Objects.requireNonNull(VirtualFileManager.getInstance().refreshAndFindFileByNioPath(path))
                                );
                                sdkModificator.addRoot(Objects.requireNonNull(jar), OrderRootType.CLASSES);
                                sdkModificator.commitChanges();
                            }
                    ));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while adding libs to sdk", e);
        }
    }

    /**
     * Builds an HTTPS URL from the host property and a fixed path, then saves the response as
     * game-engine.jar in the lib directory, overwriting any earlier copy. Returns null when no
     * stream arrives or the request throws, but returns the target path even when the copy itself
     * throws.
     */
    private Path downloadGameEngine() {
        String host = ApplicationManager.getApplication().<PluginPropertiesService>getService(PluginPropertiesService.class).getProperty("host");
        String url = "https://" + host + "/downloads/ide/desktop-game-engine.jar";
        Path enginePath = null;

        // try-with-resources closes the download stream on every path, including the early null
        // return.
        try (InputStream inputStream = PluginHttpClient.getInstance().downloadWebResource(url)) {
            if (Objects.isNull(inputStream)) {
                LOG.log(Level.SEVERE, String.format("InputStream of %s is null.", url));
                return enginePath;
            }
            LOG.log(Level.INFO, String.format("InputStream of %s received.", url));

            Path libFilesPath = getLibFilesPath();
            try {
                enginePath = Path.of(getLibFilesPath().toString(), "game-engine.jar");
                Files.copy(inputStream, enginePath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Error while saving game engine in " + libFilesPath, e);
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while reading game engine InputStream ", e);
        }
        return enginePath;
    }

    /**
     * Fetches a fixed list of six jars into the lib directory, each under its listed file name and
     * overwriting any existing file. A missing stream or an I/O error for one jar is logged and
     * the loop moves on, so later jars are still attempted.
     */
    private void downloadLibs() {
        List<LibDescription> libs = new ArrayList<>(Arrays.asList(
                new LibDescription("google-genai-1.20.0.jar", "https://repo1.maven.org/maven2/com/google/genai/google-genai/1.20.0/google-genai-1.20.0.jar"),
                new LibDescription("dotenv-java-3.2.0.jar", "https://repo1.maven.org/maven2/io/github/cdimascio/dotenv-java/3.2.0/dotenv-java-3.2.0.jar"),
                new LibDescription("telegrambots-client-9.1.0.jar", "https://repo1.maven.org/maven2/org/telegram/telegrambots-client/9.1.0/telegrambots-client-9.1.0.jar"),
                new LibDescription("telegrambots-longpolling-9.1.0.jar","https://repo1.maven.org/maven2/org/telegram/telegrambots-longpolling/9.1.0/telegrambots-longpolling-9.1.0.jar"),
                new LibDescription("thumbnailator-0.4.21.jar", "https://repo1.maven.org/maven2/net/coobird/thumbnailator/0.4.21/thumbnailator-0.4.21.jar"),
                new LibDescription("slf4j-simple-2.0.17.jar", "https://repo1.maven.org/maven2/org/slf4j/slf4j-simple/2.0.17/slf4j-simple-2.0.17.jar")
        ));

        for (LibDescription lib : libs) {
            String url = lib.downloadUrl;
            Path libPath = null;

            try (InputStream inputStream = PluginHttpClient.getInstance().downloadWebResource(url)) {
                if (Objects.isNull(inputStream)) {
                    LOG.log(Level.SEVERE, String.format("InputStream of %s is null.", url));
                    continue;
                }
                LOG.log(Level.INFO, String.format("InputStream of %s received.", url));

                Path libFilesPath = getLibFilesPath();
                try {
                    libPath = Path.of(getLibFilesPath().toString(), lib.fileName);
                    Files.copy(inputStream, libPath, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Error while saving game engine in " + libFilesPath, e);
                }
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Error while reading game engine InputStream ", e);
            }
        }
    }

    /**
     * Downloads the zip into a temporary file, unzips it into the SDK directory, then deletes the
     * temporary file whether or not extraction succeeded.
     */
    public void downloadSdkForWindows() {
        String url = "https://corretto.aws/downloads/latest/amazon-corretto-25-x64-windows-jdk.zip";
        Path tempPath = downloadSdkInTempForWin(url);

        try (InputStream inputStream = new FileInputStream(tempPath.toFile())) {
            if (Objects.isNull(inputStream)) {
                LOG.log(Level.SEVERE, String.format("InputStream of %s is null.", url));
            } else {
                LOG.log(Level.INFO, String.format("InputStream of %s received.", url));

                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                // extractZip leaves existing files in place, so files from an earlier unpack are
                // not overwritten.
                extractZip(getSdksFilePath(), zipInputStream);
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while reading ZipInputStream.", e);
        }

        try {
            Files.deleteIfExists(tempPath);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to delete temp file " + tempPath, e);
        }
    }

    /**
     * Follows the same flow as the Windows variant but for a gzip-compressed tar. Directory
     * entries are skipped, parent folders are created as needed, and each file's bytes are copied
     * from the archive stream.
     */
    public void downloadSdkForMac() {
        String url = "https://corretto.aws/downloads/latest/amazon-corretto-25-x64-macos-jdk.tar.gz";

        // rwxr-xr-x is given to newly created folders and files so the JDK's binaries can run;
        // createDirectories and createFile accept these attributes only on file systems that
        // support POSIX permissions.
        Set<PosixFilePermission> posixFilePermissions = PosixFilePermissions.fromString("rwxr-xr-x");
        FileAttribute<?> permissions = PosixFilePermissions.asFileAttribute(posixFilePermissions);

        Path tempPath = downloadSdkInTempForMac(url);

        try (InputStream inputStream = new FileInputStream(tempPath.toFile())) {
            if (Objects.isNull(inputStream)) {
                LOG.log(Level.SEVERE, String.format("InputStream of %s is null.", url));
            } else {
                LOG.log(Level.INFO, String.format("InputStream of %s received.", url));

                try (TarArchiveInputStream fin = new TarArchiveInputStream(new GzipCompressorInputStream(inputStream))) {
                    ArchiveEntry entry;
                    while ((entry = fin.getNextEntry()) != null) {
                        if (entry.isDirectory()) {
                            continue;
                        }

                        // Entry names are resolved against the SDK directory, so the archive's
                        // top-level folder becomes a child of it, and getJdkPath later looks
                        // there.
                        Path currentFile = Path.of(FilenameUtils.concat(getSdksFilePath().toString(), entry.getName()));

                        // createDirectories applies the permissions only to directories it newly
                        // creates.
                        Files.createDirectories(currentFile.getParent(), permissions);
                        // An existing file is overwritten below but keeps its earlier permissions,
                        // since the attribute is only used on creation.
                        if (!Files.exists(currentFile)) {
                            Files.createFile(currentFile, permissions);
                        }

                        try (FileOutputStream fos = new FileOutputStream(currentFile.toFile())) {
                            // transferTo copies only the current entry, because the tar stream
                            // reports end of data at each entry boundary.
                            fin.transferTo(fos);
                        }
                    }
                } catch (IOException e) {
                    LOG.log(Level.SEVERE, "Error while extracting tar.gz archive.", e);
                }
            }

        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while reading InputStream for tar.gz archive.", e);
        }

        try {
            Files.deleteIfExists(tempPath);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to delete temp file " + tempPath, e);
        }
    }

    /**
     * Unlike the macOS path, this streams the archive from the HTTP client straight into
     * extraction without a temporary file; the extraction steps are otherwise the same. A null
     * stream ends the method after logging.
     */
    public void downloadSdkForLinux() {
        String url = "https://corretto.aws/downloads/latest/amazon-corretto-25-x64-linux-jdk.tar.gz";

        Set<PosixFilePermission> posixFilePermissions = PosixFilePermissions.fromString("rwxr-xr-x");
        FileAttribute<?> permissions = PosixFilePermissions.asFileAttribute(posixFilePermissions);

        try (InputStream inputStream = PluginHttpClient.getInstance().downloadWebResource(url)) {
            if (Objects.isNull(inputStream)) {
                LOG.log(Level.SEVERE, String.format("InputStream of %s is null.", url));
                return;
            }
            LOG.log(Level.INFO, String.format("InputStream of %s received.", url));

            TarArchiveInputStream fin = new TarArchiveInputStream(new GzipCompressorInputStream(inputStream));

            ArchiveEntry entry;
            while ((entry = fin.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                Path currentFile = Path.of(FilenameUtils.concat(getSdksFilePath().toString(), entry.getName()));

                Files.createDirectories(currentFile.getParent(), permissions);
                if (!Files.exists(currentFile)) {
                    Files.createFile(currentFile, permissions);
                }

                try (FileOutputStream fos = new FileOutputStream(currentFile.toFile())) {
                    fin.transferTo(fos);
                }
            }

        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Error while extraction tar.gz archive", e);
        }
    }

    /**
     * Saves the URL's body to a new temporary file, using 30 s connect and 60 s read timeouts and
     * the IDE product name as user agent. A file under 1024 bytes is only logged, not rejected,
     * and its path is still returned. The result is null only when the temporary file could not be
     * created.
     */
    public Path downloadSdkInTempForMac(String downloadUrl) {
        Path tmp = null;
        try {
            tmp = Files.createTempFile("corretto-macos-", ".tar.gz");
            HttpRequests.request(downloadUrl)
                    .productNameAsUserAgent()
                    .connectTimeout(30_000)
                    .readTimeout(60_000)
                    .saveToFile(tmp.toFile(), null);

            long size = Files.size(tmp);
            if (size < 1024) {
                LOG.log(Level.SEVERE, "Downloaded file too small: " + size + " bytes. URL: " + downloadUrl);
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to download file: " + downloadUrl, e);
        }
        return tmp;
    }

    /**
     * Same as the macOS helper apart from the temporary file's prefix and its .zip suffix.
     */
    public Path downloadSdkInTempForWin(String downloadUrl) {
        Path tmp = null;
        try {
            tmp = Files.createTempFile("corretto-win-", ".zip");
            HttpRequests.request(downloadUrl)
                    .productNameAsUserAgent()
                    .connectTimeout(30_000)
                    .readTimeout(60_000)
                    .saveToFile(tmp.toFile(), null);

            long size = Files.size(tmp);
            if (size < 1024) {
                LOG.log(Level.SEVERE, "Downloaded file too small: " + size + " bytes. URL: " + downloadUrl);
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Failed to download file: " + downloadUrl, e);
        }
        return tmp;
    }

    /**
     * Example of the non-macOS branch: a project file path of /w/g/p/f has /w/g as its grandparent
     * and so yields /w/g/sdk.
     */
    public Path getSdksFilePath() {
        if (SystemInfo.isMac) {
            // For macOS use the default JVM directory:
            // {USER_HOME}/Library/Java/JavaVirtualMachines
            return Path.of(ApplicationManager.getApplication()
                    .<PluginProjectService>getService(PluginProjectService.class)
                    .getUserDir(), "Library", "Java", "JavaVirtualMachines");
        } else {
            // For other OS use the "sdk" directory two levels above the project file path
            return Path.of(ApplicationManager.getApplication()
                    .<PluginProjectService>getService(PluginProjectService.class)
                    .getProjectFilePath().getParent().getParent().toString(), "sdk");
        }
    }

    /**
     * Returns the home of the unpacked JDK inside the SDK directory. On Linux and Windows it is
     * the first entry whose full path matches the pattern, and find with depth 1 also tests the
     * SDK directory itself. No match makes get throw NoSuchElementException; when several entries
     * match, the one returned depends on directory listing order.
     */
    public Path getJdkPath() throws IOException {
        if (SystemInfo.isMac) {
            // For macOS the JDK is installed in a bundled directory
            return Path.of(getSdksFilePath().toString(), "amazon-corretto-25.jdk", "Contents", "Home");
        }
        if (SystemInfo.isLinux) {
            return Files.find(getSdksFilePath(), 1,
                            (path, basicFileAttributes) -> path.toString().matches(".*amazon-corretto-25.*"))
                    .findFirst()
                    .get();
        }
        // Windows (or any other OS): look for the unpacked jdk25 directory
        return Files.find(getSdksFilePath(), 1,
                        (path, basicFileAttributes) -> path.toString().matches(".*jdk25.*"))
                .findFirst()
                .get();
    }


    /**
     * Resolves a lib folder directly under the project file path string and creates it when
     * absent; a failed creation is only logged and the path is still returned.
     */
    public Path getLibFilesPath() {
        Path lib = Path.of(ApplicationManager.getApplication()
                .<PluginProjectService>getService(PluginProjectService.class)
                .getProjectFilePathAsString(), "lib");
        if (!Files.exists(lib)) {
            try {
                Files.createDirectories(lib);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Error while creating directory " + lib, e);
            }
        }
        return lib;
    }

    /**
     * Unpacks every entry of the stream under dest, creating parent folders as needed. A file
     * entry whose target already exists is left untouched, and its data is skipped when the next
     * entry is read. Any exception stops extraction and is only logged, leaving what was already
     * written in place.
     */
    public void extractZip(Path dest, ZipInputStream zis) {
        try {
            ZipEntry ze = zis.getNextEntry();
            // A single 1 KB buffer is reused for all entries; each read returns at most the rest
            // of the current entry, and -1 at its end stops the copy loop.
            byte[] buffer = new byte[1024];

            while (ze != null) {
                // Entry names are joined to dest exactly as they appear in the archive.
                Path filePath = Path.of(dest.toString(), ze.getName());

                if (ze.isDirectory()) {
                    Files.createDirectories(filePath.getParent());
                    if (!Files.exists(filePath)) {
                        Files.createDirectory(filePath);
                    }
                } else if (!Files.exists(filePath)) {
                    Files.createDirectories(filePath.getParent());
                    Path file = Files.createFile(filePath);

                    FileOutputStream fos = new FileOutputStream(file.toString());
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();

                }
                ze = zis.getNextEntry();
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error while Unzipping to " + dest.toString(), e);
        }
    }
}
