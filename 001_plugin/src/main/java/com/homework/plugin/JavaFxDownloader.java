/*
 * Runs as a background progress task that picks a JavaFX SDK archive for an SDK version and OS
 * name, streams it as a zip from the web and unpacks it into a target directory. The root folder
 * of the unpacked archive is published as a VirtualFile in the static javaFxHolder. The progress
 * bar moves from 0.05 to 0.10 to 0.50, then up one step per zip entry. Errors are logged and not
 * rethrown. A failed unpack sets the holder to null, while an error in run before the download
 * leaves the previous value.
 */
package com.homework.plugin;

import com.homework.plugin.client.RestApiClientFactory;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaFxDownloader implements Runnable{

    private static final Logger logger = LoggerFactory.getLogger(JavaFxDownloader.class);

    private final String sdkName;
    private final String pathToLibDirectory;

    /**
     * Set only in run; downloadJavaFx uses it without a check, so the download must go through
     * run.
     */
    private ProgressIndicator progressIndicator;

    /**
     * Static, so it is shared by all instances and holds the result of the last completed run.
     */
    public static VirtualFile javaFxHolder;

    public JavaFxDownloader(String sdkName, String pathToLibDirectory) {
        this.sdkName = sdkName;
        this.pathToLibDirectory = pathToLibDirectory;
    }

    @Override
    public void run() {
        try{
            progressIndicator = ProgressManager.getInstance().getProgressIndicator();
            // This fails if no progress indicator is active on this thread, and the catch below
            // logs it.
            progressIndicator.setFraction(0.05);
            // A non-numeric sdkName throws NumberFormatException in the link lookup and is logged
            // here.
            String downloadLink = getJavaFxDownloadingLink(sdkName, SystemProperties.getOsName());
            javaFxHolder = downloadJavaFx(pathToLibDirectory, downloadLink);
        }catch(Exception e){
            String message = Configuration.getLogMessages().getString("log.project.get.javafx.error");
            logger.error(message + " : " + e.getClass().getName());
        }
    }

    /**
     * Versions 11, 12 and 13 map to their own builds, and every version from 14 up shares the 14
     * build. The OS is chosen by prefix, "Windows" or "Mac", and anything else gets Linux. For
     * example, "17" on "Mac OS X" gives the 14 mac link. Versions below 11 return null.
     */
    private static String getJavaFxDownloadingLink(String sdkName, String osName){
        int sdkVersion = Integer.parseInt(sdkName);
        if (sdkVersion == 11){
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-11-0-2-sdk-windows/";
            } else if (osName.startsWith("Mac")){
                return "http://gluonhq.com/download/javafx-11-0-2-sdk-mac";
            }else{
                return "http://gluonhq.com/download/javafx-11-0-2-sdk-linux/";
            }
        }else if (sdkVersion == 12){
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-12-0-2-sdk-windows/";
            } else if (osName.startsWith("Mac")){
                return "http://gluonhq.com/download/javafx-12-0-2-sdk-mac";
            }else{
                return "http://gluonhq.com/download/javafx-12-0-2-sdk-linux/";
            }
        }else if (sdkVersion == 13){
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-13-0-2-sdk-windows/";
            } else if (osName.startsWith("Mac")){
                return "http://gluonhq.com/download/javafx-13-0-2-sdk-mac";
            }else{
                return "http://gluonhq.com/download/javafx-13-0-2-sdk-linux/";
            }
        }else if (sdkVersion >= 14){
            if (osName.startsWith("Windows")) {
                return "http://gluonhq.com/download/javafx-14-sdk-windows/";
            } else if (osName.startsWith("Mac")){
                return "http://gluonhq.com/download/javafx-14-sdk-mac";
            }else{
                return "http://gluonhq.com/download/javafx-14-sdk-linux/";
            }
        }
        return null;
    }

    /**
     * Returns the archive's top-level folder under path, or null after any failure during download
     * or unpacking.
     */
    private VirtualFile downloadJavaFx(String path, String downloadLink){
        String libPath = path;

        try{
            progressIndicator.setFraction(0.10);
            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.downloading"));

            ZipInputStream zis = new ZipInputStream(RestApiClientFactory.CLIENT.getWebResourceAsStream(downloadLink));

            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.extracting"));
            progressIndicator.setFraction(0.50);

            // the first entry names the archive's root directory
            ZipEntry ze = zis.getNextEntry();
            // For path "/lib" and a first entry "javafx-sdk-14/" this gives "/lib/javafx-sdk-14/".
            // An empty archive leaves ze null, which ends in the catch and returns null.
            libPath += "/";
            libPath += ze.getName();

            byte[] buffer = new byte[1024];

            // The trailing separator stops a sibling such as "/lib2" from passing the prefix test
            // for "/lib".
            String basePath = new File(path).getCanonicalPath() + File.separator;

            while (ze != null) {
                String fileName = ze.getName();
                File newFile = new File(path + File.separator + fileName);
                // Rejects entries whose resolved path leaves the target directory, such as "../x",
                // and stops the whole extraction.
                if (!newFile.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Entry is outside of the target directory: " + fileName);
                }
                if (ze.isDirectory()) {
                    new File(newFile.getParent()).mkdirs();
                } else {
                    // Parent folders are created first because a file entry may arrive before any
                    // entry for its directory.
                    new File(newFile.getParent()).mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // read returns only the current entry's bytes and signals its end, so each
                    // file gets exactly its own contents.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                // Starting from 0.50, about 49 entries bring the bar to 0.99, after which it stops
                // growing.
                if (progressIndicator.getFraction() < 0.99){
                    progressIndicator.setFraction(progressIndicator.getFraction() + 0.01);
                }
                ze = zis.getNextEntry();
            }

            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.creating"));
        }catch(Exception e){
            logger.error(Configuration.getMessages().getString("log.project.get.javafx.error") + " : " + e.getClass().getName());
            return null;
        }

        File file = new File(libPath);
        // The refresh lets the IDE's virtual file system see the folders that were just written to
        // disk.
        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        return virtualFile;
    }

    /**
     * True for integer names 11 and above; false for lower numbers and for non-integer names such
     * as "1.8".
     */
    public static boolean isJavaFxRemoved(String sdkName){
        try{
            int sdkVersion = Integer.parseInt(sdkName);
            if (sdkVersion >= 11){
                return true;
            }else{
                return false;
            }
        }catch (NumberFormatException e){
            return false;
        }
    }
}
