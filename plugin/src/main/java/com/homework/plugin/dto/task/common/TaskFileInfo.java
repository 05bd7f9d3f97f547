package com.homework.plugin.dto.task.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One task file: its path (e.g. "src/com/homework/task/task0101/Solution.java") and its Base64
 * content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskFileInfo {
    public String path;
    public String content;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the public
     * fields.
     */
    public TaskFileInfo() {
    }

    public TaskFileInfo(String path, String content) {
        this.path = path;
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

    /**
     * The file's name, the part of the path after the last "/".
     */
    @JsonIgnore
    public String getFileName() {
        // Without a "/", lastIndexOf gives -1, so the whole path is the name. @JsonIgnore keeps
        // both derived values out of the JSON.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The directory part of the path as a package, without a leading "src/":
     * "src/com/homework/Solution.java" gives "com.homework".
     */
    @JsonIgnore
    public String getPackage() {
        // A path with no "/" gives an empty directory and so the package "".
        String directory = path.lastIndexOf('/') < 0 ? "" : path.substring(0, path.lastIndexOf('/'));
        if (directory.startsWith("src/")) {
            directory = directory.substring("src/".length());
        } else if (directory.contains("/src/")) {
            // E.g. the directory "x/src/com/a" becomes "com/a" here and "com.a" below.
            directory = directory.substring(directory.indexOf("/src/") + "/src/".length());
        }
        return directory.replace('/', '.');
    }
}
