// Stand-in for the platform server's data: users, quests, tasks and game projects read from the shipped JSON file.
package com.homework.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data as read from {@code server-data.json}. File contents there are lists of lines.
 */
public class ServerData {
    public List<User> users = new ArrayList<>();
    public List<Quest> quests = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();

    public static class User {
        public String secretKey;
        /** The profile as the plug-in reads it (MeProfile); changed by rewards. */
        public Map<String, Object> profile;
        /** Unread counts: {@code messages} and {@code notifications}. */
        public Map<String, Integer> unread = Map.of();
    }

    public static class Quest {
        public String key;
        public String title;
        public List<Level> levels = new ArrayList<>();
    }

    public static class Level {
        public int level;
        public String title;
        public List<TaskDef> tasks = new ArrayList<>();
    }

    public static class TaskDef {
        public int id;
        public String key;
        public String title;
        public int lesson;
        public String teacher;
        public int reward;
        public double rating;
        public String difficulty;
        public String type;
        /** Status every user starts with. */
        public String status;
        public String premiumRequired;
        public double averageAttempt;
        public int totalSolved;
        public String condition;
        public String conditionHtml;
        public List<Requirement> requirements = new ArrayList<>();
        public Map<String, List<String>> files = new LinkedHashMap<>();
        public Map<String, List<String>> solution = new LinkedHashMap<>();
        /** Filled after loading: where the task sits. */
        @JsonIgnore
        public Quest quest;
        @JsonIgnore
        public Level level;
    }

    /**
     * One requirement: {@code regex} must be found in the submitted code, or {@code output} must be
     * contained in what the compiled program prints.
     */
    public static class Requirement {
        public String description;
        public String regex;
        public String output;
        public String recommendation;
    }

    public static class Project {
        public int id;
        public String key;
        public String title;
        public String description;
        public String taskKey;
    }

    public static ServerData load(InputStream json) throws IOException {
        ServerData data = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(json, ServerData.class);
        for (Quest quest : data.quests) {
            for (Level level : quest.levels) {
                for (TaskDef task : level.tasks) {
                    task.quest = quest;
                    task.level = level;
                }
            }
        }
        return data;
    }

    public TaskDef findTask(String key) {
        return allTasks().stream().filter(task -> task.key.equals(key)).findFirst().orElse(null);
    }

    public List<TaskDef> allTasks() {
        List<TaskDef> result = new ArrayList<>();
        quests.forEach(quest -> quest.levels.forEach(level -> result.addAll(level.tasks)));
        return result;
    }
}
