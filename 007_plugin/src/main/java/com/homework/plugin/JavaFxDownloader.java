/*
 * Downloads a JavaFX SDK zip that matches the SDK version and the OS, then unpacks it into a lib
 * directory. It is meant to run as a background task. run takes the current progress indicator and
 * must therefore run under one, because downloadJavaFx reports progress through that field. The
 * result is stored in the static javaFxHolder as a VirtualFile for the first zip entry's path, or
 * null when extraction fails. isJavaFxRemoved is a separate static version check.
 */
package com.homework.plugin;

import com.homework.plugin.client.RestApiClientFactory;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaFxDownloader implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(JavaFxDownloader.class);

    private final String sdkName;
    private final String pathToLibDirectory;
    /**
     * Set in run before downloadJavaFx uses it. It is null if run is called outside a progress
     * task.
     */
    private ProgressIndicator progressIndicator;

    /**
     * Left unchanged when run fails before downloadJavaFx returns. Set to null when downloadJavaFx
     * fails.
     */
    public static VirtualFile javaFxHolder;

    public JavaFxDownloader(String sdkName, String pathToLibDirectory) {
        this.sdkName = sdkName;
        this.pathToLibDirectory = pathToLibDirectory;
    }

    @Override
    public void run() {
        // Any failure, including a non-numeric SDK name, is caught here and only logged.
        try {
            this.progressIndicator = ProgressManager.getInstance().getProgressIndicator();
            progressIndicator.setFraction(0.05);
            String javaFxDownloadingLink = getJavaFxDownloadingLink(this.sdkName, SystemInfo.OS_NAME);
            javaFxHolder = downloadJavaFx(this.pathToLibDirectory, javaFxDownloadingLink);
        } catch (Exception e) {
            String logError = Configuration.getLogMessages().getString("log.project.get.javafx.error");
            logger.error(logError + " : " + e.getClass().getName());
        }
    }

    private static String getJavaFxDownloadingLink(String sdkName, String osName) {
        /*
         Only SDK versions >= 11 get a link:
         JavaFX 11, 12, 13 are picked by exact version, 14 for all later versions
      */

        int sdkVersion = Integer.parseInt(sdkName);
        if (sdkVersion == 11) {
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-11-0-2-sdk-windows/";
            } else if (osName.startsWith("Mac")) {
                return "http://gluonhq.com/download/javafx-11-0-2-sdk-mac";
            } else {
                return "http://gluonhq.com/download/javafx-11-0-2-sdk-linux/";
            }
        } else if (sdkVersion == 12) {
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-12-0-2-sdk-windows/";
            } else if (osName.startsWith("Mac")) {
                return "http://gluonhq.com/download/javafx-12-0-2-sdk-mac";
            } else {
                return "http://gluonhq.com/download/javafx-12-0-2-sdk-linux/";
            }
        } else if (sdkVersion == 13) {
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-13-0-2-sdk-windows/";
            } else if (osName.startsWith("Mac")) {
                return "http://gluonhq.com/download/javafx-13-0-2-sdk-mac";
            } else {
                return "http://gluonhq.com/download/javafx-13-0-2-sdk-linux/";
            }
        } else if (sdkVersion >= 14) {
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-14-sdk-windows/";
            } else if (osName.startsWith("Mac")) {
                return "http://gluonhq.com/download/javafx-14-sdk-mac";
            } else {
                return "http://gluonhq.com/download/javafx-14-sdk-linux/";
            }
        } else {
            // Versions below 11 get null, and that null is passed on to downloadJavaFx unchanged.
            return null;
        }
    }

    private VirtualFile downloadJavaFx(String path, String downloadLink) {
        String libPath = path;
        try {
            progressIndicator.setFraction(0.1);
            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.downloading"));
            // The archive is read as a stream while downloading, so entries are unpacked as they
            // arrive without a temporary zip file.
            ZipInputStream zis = new ZipInputStream(RestApiClientFactory.CLIENT.getWebResourceAsStream(downloadLink));
            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.extracting"));
            progressIndicator.setFraction(0.5);
            ZipEntry ze = zis.getNextEntry();
            
            // The returned location is the first entry's path under the lib directory. An empty
            // archive gives a null entry here, which fails and leads to a null return.
            libPath += "/";
            libPath += ze.getName();
            
            File baseDir = new File(path + File.separator).getCanonicalFile();
            byte[] buffer = new byte[1024];
            while (ze != null) {
                String fileName = ze.getName();
                File newFile = new File(path + File.separator + fileName);
                // Canonical paths resolve .. segments, so an entry such as ../x that would land
                // outside the lib directory aborts the whole extraction.
                if (!newFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                    throw new IOException("Zip entry is outside of the target directory: " + fileName);
                }
                if (ze.isDirectory()) {
                    // A directory entry only creates its parent. The directory itself gets created
                    // by mkdirs when the files inside it are written.
                    new File(newFile.getParent()).mkdirs();
                } else {
                    new File(newFile.getParent()).mkdirs();

                    FileOutputStream fos = new FileOutputStream(newFile);

                    int len;
                    // read returns -1 at the end of the current entry, so this copies exactly one
                    // entry's bytes.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                // Each entry adds 0.01 to the progress, starting from 0.5. About 49 entries bring
                // it near 0.99, and growth stops there.
                if (progressIndicator.getFraction() < 0.99) {
                    progressIndicator.setFraction(progressIndicator.getFraction() + 0.01);
                }
                //next ZipEntry
                ze = zis.getNextEntry();
            }
            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.creating"));
        } catch (Exception e) {
            logger.error(Configuration.getMessages().getString("log.project.get.javafx.error") + " : " + e.getClass().getName());
            return null;
        }

        File file = new File(libPath);
        // The refresh lets the IDE's virtual file system see the newly written files. If the path
        // does not exist, the result is null.
        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        return virtualFile;
    }

    /**
     * True for any numeric version from 11 up. Names that do not parse as an integer, such as
     * "1.8", give false instead of an exception.
     */
    public static boolean isJavaFxRemoved(String sdkName) {
        try { 
            int sdkVersion = Integer.parseInt(sdkName);
            return sdkVersion >= 11;
        } catch (NumberFormatException e) { 
            return false;
        }
    }
}
