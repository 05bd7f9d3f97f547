package com.homework.plugin.client.dto;

import java.io.Serializable;

/**
 * Data about a task's file
 */
public class TaskFileInfo implements Serializable {
    public String path;
    public String content;
}
