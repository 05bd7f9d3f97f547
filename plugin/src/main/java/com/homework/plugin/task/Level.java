package com.homework.plugin.task;

import java.util.List;

/**
 * A level of a quest with its tasks. The no-argument constructor and the setters let the task
 * tree be read back from its stored JSON.
 */
public class Level {

    /**
     * Nullable, as the no-argument constructor leaves every field null.
     */
    private Integer identifier;
    private String title;
    /**
     * Kept by reference, so changes to the list passed in show through getTasks.
     */
    private List<Task> tasks;

    public Level() {
    }

    public Level(Integer identifier, String title, List<Task> tasks) {
        this.identifier = identifier;
        this.title = title;
        this.tasks = tasks;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }
}
