// Stand-in for the IDE's ResourceUtil: finds a resource by folder and file name through a class loader.
package com.intellij.util;

import java.io.InputStream;
import java.net.URL;

public class ResourceUtil {

    /** ("/config", "plugin.properties") names the resource "config/plugin.properties". */
    public static URL getResource(ClassLoader loader, String basePath, String fileName) {
        return loader.getResource(resourceName(basePath, fileName));
    }

    public static InputStream getResourceAsStream(ClassLoader loader, String basePath, String fileName) {
        return loader.getResourceAsStream(resourceName(basePath, fileName));
    }

    private static String resourceName(String basePath, String fileName) {
        String base = basePath.replaceAll("^/+", "").replaceAll("/+$", "");
        return base.isEmpty() ? fileName : base + "/" + fileName;
    }
}
