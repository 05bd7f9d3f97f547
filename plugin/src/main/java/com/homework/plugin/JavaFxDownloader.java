/*
 * Downloads a JavaFX SDK archive that suits a given SDK version and the running operating system,
 * then unpacks it into a library directory. It reports progress through the platform's progress
 * indicator. run takes the current thread's indicator, picks the link, then downloads and
 * extracts, storing the resulting directory in the static javaFxHolder for other code to read.
 * Errors are logged, not thrown. isJavaFxRemoved separately reports whether a version name is 11
 * or above.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaFxDownloader implements Runnable{

    private static final Logger logger = LoggerFactory.getLogger(JavaFxDownloader.class);
    private final String sdkName;
    private final String pathToLibDirectory;
    private ProgressIndicator progressIndicator;
    /**
     * Shared by all instances and written by run after each download attempt, set to null when the
     * download fails; a failed link lookup leaves it as it was.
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
            progressIndicator.setFraction(0.05);
            // Only the prefix of the running system's name is used to choose the archive.
            String downloadLink = getJavaFxDownloadingLink(sdkName, SystemInfo.OS_NAME);
            javaFxHolder = downloadJavaFx(pathToLibDirectory, downloadLink);
        } catch(Exception e){
            String message = Configuration.getLogMessages().getString("log.project.get.javafx.error");
            logger.error(message, e);
        }
    }

    private static String getJavaFxDownloadingLink(String sdkName, String osName) {
        // A non-numeric name, such as one containing a dot, throws NumberFormatException here,
        // which run catches and logs.
        int sdkVersion = Integer.parseInt(sdkName);

        // Versions 11 to 16 each map to their own release with one link per system: a name
        // starting with Windows or Mac picks that build, and any other name gets the Linux build.
        if (sdkVersion == 11) {
            if (osName.startsWith("Windows")) {
                return "https://gluonhq.com/download/javafx-11-0-2-sdk-windows/";
            }

            else if (osName.startsWith("Mac")) {
                return "https://gluonhq.com/download/javafx-11-0-2-sdk-mac";
            }

            return "https://gluonhq.com/download/javafx-11-0-2-sdk-linux/";
        }

        if (sdkVersion == 12) {
            if (osName.startsWith("Windows")) {
                return "https://gluonhq.com/download/javafx-12-0-2-sdk-windows/";
            }

            else if (osName.startsWith("Mac")) {
                return "https://gluonhq.com/download/javafx-12-0-2-sdk-mac";
            }

            return "https://gluonhq.com/download/javafx-12-0-2-sdk-linux/";
        }

        if (sdkVersion == 13) {
            if (osName.startsWith("Windows")) {
                return "https://gluonhq.com/download/javafx-13-0-2-sdk-windows/";
            }

            else if (osName.startsWith("Mac")) {
                return "https://gluonhq.com/download/javafx-13-0-2-sdk-mac";
            }

            return "https://gluonhq.com/download/javafx-13-0-2-sdk-linux/";
        }

        if (sdkVersion == 14) {
            if (osName.startsWith("Windows")) {
                return "https://gluonhq.com/download/javafx-14-sdk-windows/";
            }

            else if (osName.startsWith("Mac")) {
                return "https://gluonhq.com/download/javafx-14-sdk-mac";
            }

            return "https://gluonhq.com/download/javafx-14-sdk-linux/";
        }

        if (sdkVersion == 15) {
            if (osName.startsWith("Windows")) {
                return "https://gluonhq.com/download/javafx-15-sdk-windows/";
            }

            else if (osName.startsWith("Mac")) {
                return "https://gluonhq.com/download/javafx-15-sdk-mac";
            }

            return "https://gluonhq.com/download/javafx-15-sdk-linux/";
        }

        if (sdkVersion == 16) {
            if (osName.startsWith("Windows")) {
                return "https://gluonhq.com/download/javafx-16-sdk-windows/";
            }

            else if (osName.startsWith("Mac")) {
                return "https://gluonhq.com/download/javafx-16-sdk-mac";
            }

            return "https://gluonhq.com/download/javafx-16-sdk-linux/";
        }

        // Every version from 17 up shares one fixed release; for example, sdkName 21 on a system
        // named Mac OS X gets the macOS archive of that release.
        if (sdkVersion >= 17) {
            if (osName.startsWith("Windows")) {
                return "https://download2.gluonhq.com/openjfx/18.0.1/openjfx-18.0.1_windows-x64_bin-sdk.zip";
            }

            else if (osName.startsWith("Mac")) {
                return "https://download2.gluonhq.com/openjfx/18.0.1/openjfx-18.0.1_osx-x64_bin-sdk.zip";
            }

            return "https://download2.gluonhq.com/openjfx/18.0.1/openjfx-18.0.1_linux-x64_bin-sdk.zip";
        }

        // Versions below 11 have no link and yield null.
        return null;
    }

    /**
     * Progress is 0.1 before the download and 0.5 before extraction. It then rises 0.01 per entry
     * until it reaches 0.99, which takes about 50 entries. The returned file is path/<first entry
     * name>, or null if the download or extraction fails.
     */
    private VirtualFile downloadJavaFx(String path, String downloadLink){
        String libPath = path;
        try{
            progressIndicator.setFraction(0.1);
            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.downloading"));
            // The archive is read as a stream, entry by entry, so nothing is saved to disk before
            // extraction.
            ZipInputStream zis = new ZipInputStream(RestApiClientFactory.CLIENT.getWebResourceAsStream(downloadLink));

            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.extracting"));
            progressIndicator.setFraction(0.5);
            ZipEntry ze = zis.getNextEntry();
            // The returned path comes from the first entry only: path /p/lib with first entry sdk/
            // gives /p/lib/sdk/. An archive with no entries makes getName throw here, and the
            // catch turns that into null.
            libPath += "/";
            libPath += ze.getName();
            byte[] buffer = new byte[1024];
            // The trailing separator stops a sibling such as /p/lib2/x from passing the startsWith
            // test meant for /p/lib.
            String targetDirectory = new File(path).getCanonicalPath() + File.separator;
            while(ze!=null){
                String fileName = ze.getName();
                File newFile = new File(path + File.separator + fileName);
                // skip entries that would be extracted outside the target directory
                if (!newFile.getCanonicalPath().startsWith(targetDirectory)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                if(ze.isDirectory()) {
                    // A directory entry creates only its parent; the directory itself is made when
                    // a file inside it is written, through the parent mkdirs below.
                    new File(newFile.getParent()).mkdirs();
                }else{
                    new File(newFile.getParent()).mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // read on a ZipInputStream stops at the end of the current entry, so this loop
                    // copies one file and leaves the stream ready for the next entry.
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                if(progressIndicator.getFraction()<0.99)progressIndicator.setFraction(progressIndicator.getFraction()+0.01);
                ze = zis.getNextEntry();
            }
            progressIndicator.setText2(Configuration.getMessages().getString("progress.download.jfx.creating"));
        } catch(Exception e){
            logger.error(Configuration.getMessages().getString("log.project.get.javafx.error"), e);
            return null;
        }
        File file = new File(libPath);
        // Refreshing makes the virtual file system see the files just written; the result is null
        // if nothing exists at libPath.
        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        return virtualFile;
    }

    public static boolean isJavaFxRemoved(String sdkName){
        // Null counts as removed, a numeric name counts when it is 11 or above, and a non-numeric
        // name counts as not removed; for example, 17 gives true, while 8 and 1.8 give false.
        if(sdkName==null) return true;
        try{
            int sdkVersion = Integer.parseInt(sdkName);
            return sdkVersion >= 11;
        }catch(NumberFormatException e){
            return false;
        }
    }
}
