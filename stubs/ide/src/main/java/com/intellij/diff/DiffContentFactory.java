// Stand-in for the IDE's DiffContentFactory: reads a file or folder into one side of a diff.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

public class DiffContentFactory {
    private static final DiffContentFactory INSTANCE = new DiffContentFactory();

    public static DiffContentFactory getInstance() {
        return INSTANCE;
    }

    /**
     * For a folder, unlike the IDE's separate directory content, this stub joins every file,
     * sorted by name, into one text under "=== path ===" headers; an unreadable file becomes empty
     * text.
     */
    public DiffContent create(Project project, VirtualFile file) {
        StringBuilder text = new StringBuilder();
        if (file.isDirectory()) {
            appendFolder(file, "", text);
        } else {
            text.append(read(file));
        }
        return new DiffContent(text.toString());
    }

    private static void appendFolder(VirtualFile folder, String prefix, StringBuilder text) {
        VirtualFile[] children = folder.getChildren();
        Arrays.sort(children, Comparator.comparing(VirtualFile::getName));
        for (VirtualFile child : children) {
            String path = prefix + child.getName();
            if (child.isDirectory()) {
                appendFolder(child, path + "/", text);
            } else {
                text.append("=== ").append(path).append(" ===\n").append(read(child));
                if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append('\n');
                }
            }
        }
    }

    private static String read(VirtualFile file) {
        try {
            return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
