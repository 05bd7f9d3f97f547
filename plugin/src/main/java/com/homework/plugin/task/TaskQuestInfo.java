/*
 * Plain holder with public boxed fields, so each may be null.
 */
package com.homework.plugin.task;

public class TaskQuestInfo {

    public Integer id;
    public String key;
    public String title;
    public Integer level;
    public Integer lesson;
    public String lectureKey;
}
