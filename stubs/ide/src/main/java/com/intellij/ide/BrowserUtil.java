// Stand-in for the IDE's BrowserUtil: no browser is opened; the address is recorded and printed.
package com.intellij.ide;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BrowserUtil {
    /** The addresses asked for, in order (a file as its path; null when none was given). */
    public static final List<String> BROWSED = new CopyOnWriteArrayList<>();

    private BrowserUtil() {
    }

    public static void browse(String url) {
        BROWSED.add(String.valueOf(url));
        System.out.println("[ide] browse " + url);
    }

    public static void browse(VirtualFile file) {
        browse(file == null ? null : file.getPath());
    }
}
