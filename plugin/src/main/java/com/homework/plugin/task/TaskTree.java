/*
 * Builds an in-memory tree of quests, levels and tasks from flat TaskInfo records and answers
 * filtered views and key lookups over it. The constructor groups records by quest key, then by
 * level, and sorts tasks by key, levels by number and quests by identifier ordinal. getContent
 * returns new Quest and Level objects around the same Task objects, so a later
 * refreshTaskStatuses, which mutates tasks inside questList, also shows through earlier results.
 * Lookups rescan the whole tree on each call.
 */
package com.homework.plugin.task;

import com.homework.plugin.client.dto.TaskInfo;
import com.homework.plugin.client.dto.TaskStatusUpdateInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TaskTree {

    private List<Quest> questList = new ArrayList<>();
    private Set<Task> allTasks = new HashSet<>();

    public TaskTree() {
    }

    public TaskTree(List<TaskInfo> taskInfos) {
        this.questList.addAll(taskInfos.stream()
            .collect(Collectors.groupingBy(t -> {
                // groupingBy rejects a null key, so keyless records are rewritten in place to
                // UNKNOWN and all of them form one quest.
                if (Objects.isNull(t.questKey)) {
                    t.questKey = Quest.QuestIdentifier.UNKNOWN;
                }
                return t.questKey;
            }))
            .values()
            .stream()
            .map(taskInfosQuest ->
                {
                    // Groups from groupingBy are never empty, so findFirst always finds a record
                    // here.
                    Quest.QuestIdentifier questKey = taskInfosQuest.stream()
                        .findFirst()
                        .orElse(new TaskInfo())
                        .questKey;
                    // Only for QUEST_GAMES, a missing level title becomes "Engine Games" and a
                    // missing difficulty becomes HARD; the values are written into the records
                    // before conversion, so the Level and Task built below carry them.
                    if (questKey == Quest.QuestIdentifier.QUEST_GAMES) {
                        taskInfosQuest
                            .stream()
                            .forEach(taskInfo -> {
                                if (taskInfo.levelTitle == null) {
                                    taskInfo.levelTitle = "Engine Games";
                                }
                                if (taskInfo.difficulty == null) {
                                    taskInfo.difficulty = Complexity.HARD;
                                }
                            });
                    }
                    if (Objects.isNull(questKey)) {
                        questKey = Quest.QuestIdentifier.UNKNOWN;
                    }
                    // The quest title, and for each level group the level number and title, come
                    // from the group's first record, and differing values in later records are
                    // ignored; each level's tasks are converted and then sorted by key, and quests
                    // end up ordered by ordinal, e.g. QUEST_JAVA_SYNTAX before QUEST_JAVA_CORE.
                    return new Quest(
                        questKey,
                        taskInfosQuest.stream()
                            .findFirst()
                            .orElse(new TaskInfo())
                            .questTitle,
                        taskInfosQuest
                            .stream()
                            .collect(Collectors.groupingBy(t -> t.level))
                            .values()
                            .stream()
                            .map(taskInfosLevel -> new Level(
                                    taskInfosLevel
                                        .stream()
                                        .findFirst()
                                        .orElse(new TaskInfo())
                                        .level,
                                    taskInfosLevel
                                        .stream()
                                        .findFirst()
                                        .orElse(new TaskInfo())
                                        .levelTitle,
                                    taskInfosLevel
                                        .stream()
                                        .sorted(Comparator.comparing(o -> o.key))
                                        .map(TaskTree::taskInfoToTask)
                                        .sorted(Comparator.comparing(Task::getKey))
                                        .collect(Collectors.toList())
                                )
                            )
                            .sorted(Comparator.comparingInt(Level::getIdentifier))
                            .collect(Collectors.toList())
                    );
                }
            )
            .sorted(Comparator.comparingInt(o -> o.getIdentifier().ordinal()))
            .collect(Collectors.toList())
        );
        // Every quest built above has a levels list, so getLevels cannot return null during this
        // walk.
        questList.forEach(
            quest -> quest.getLevels().forEach(
                level -> {
                    allTasks.addAll(level.getTasks());
                }
            )
        );
    }

    /**
     * Keeps the quest order and each level's task order; levels with no matching task are dropped,
     * yet a quest whose levels all drop is still returned with an empty list.
     */
    public List<Quest> getContent(List<Filter> filters) {
        return questList.stream()
            .map(quest -> {
                    List<Level> levels = quest.getLevels().stream()
                        .map(level -> {
                                List<Task> filteredTasks = level.getTasks()
                                    .stream()
                                    .filter(
                                        Filter.getPredicateForFilters(filters)
                                    )
                                    .collect(Collectors.toList());
                                if (filteredTasks.size() > 0) {
                                    return new Level(
                                        level.getIdentifier(),
                                        level.getTitle(),
                                        filteredTasks
                                    );
                                } else {
                                    // null marks an empty level; removeIf strips these before the
                                    // quest is rebuilt.
                                    return null;
                                }
                            }
                        ).collect(Collectors.toList());
                    levels.removeIf(Objects::isNull);
                    // Going through getTitle means a title starting with "Java Syntax" is stored
                    // as just that prefix in the copy.
                    return new Quest(
                        quest.getIdentifier(),
                        quest.getTitle(),
                        levels
                    );
                }
            )
            .collect(Collectors.toList());
    }

    public enum Filter {

        ALL,
        NEW,
        IN_PROGRESS,
        SOLVED,
        UNAVAILABLE;

        /**
         * A list containing ALL accepts every task, and an empty list rejects every task. The
         * returned lambda reads filters on each test instead of copying it, so changing that list
         * later changes the result.
         */
        public static Predicate<Task> getPredicateForFilters(List<Filter> filters) {
            if (filters.contains(Filter.ALL)) {
                return t -> true;
            } else {
                return task -> {
                    List<TaskTree.Filter> taskFiltersMask = new ArrayList<>();
                    TaskStatus taskStatus = task.getTaskStatus();
                    if (taskStatus == TaskStatus.UNKNOWN
                        || taskStatus == TaskStatus.ASSIGNED_HIDDEN
                        || taskStatus == TaskStatus.DISABLED
                        || taskStatus == TaskStatus.RESTRICTED
                        || taskStatus == TaskStatus.PREASSIGNED) {
                        taskFiltersMask.add(TaskTree.Filter.UNAVAILABLE);
                    } else if (taskStatus == TaskStatus.ASSIGNED) {
                        taskFiltersMask.add(TaskTree.Filter.NEW);
                    } else if (taskStatus == TaskStatus.IN_PROGRESS) {
                        taskFiltersMask.add(TaskTree.Filter.IN_PROGRESS);
                        taskFiltersMask.add(TaskTree.Filter.NEW);
                    } else {
                        // SOLVED, SOLVED_FINAL and a null status all end here, so a task with no
                        // status counts as SOLVED.
                        taskFiltersMask.add(TaskTree.Filter.SOLVED);
                    }
                    // Passes when any of the task's buckets was requested, e.g. an IN_PROGRESS
                    // task yields [IN_PROGRESS, NEW], so filters [NEW] accept it.
                    return taskFiltersMask.stream()
                        .anyMatch(
                            filters::contains
                        );
                };
            }
        }
    }

    /**
     * Returns the first task in tree order whose key equals taskKey, or null; with duplicate keys
     * the task in the earliest quest and level wins.
     */
    private Task findTaskByKey(String taskKey) {
        Stream<Task> allTasks = Stream.empty();
        for (Quest quest : questList) {
            for (Level level : quest.getLevels()) {
                allTasks = Stream.concat(allTasks, level.getTasks().stream());
            }
        }
        return allTasks
            .filter(task -> task.getKey().equals(taskKey))
            .findFirst()
            .orElse(null);
    }

    /**
     * A null list is ignored and unknown keys are skipped; each update sets the status on the
     * shared Task object, so results already taken from getContent and getTasks see the change.
     */
    public void refreshTaskStatuses(List<TaskStatusUpdateInfo> updatedTasks) {
        if (Objects.nonNull(updatedTasks)) {
            updatedTasks.forEach(
                taskStatusUpdateInfo -> {
                    Task task = findTaskByKey(taskStatusUpdateInfo.key);
                    if (task != null) {
                        task.setTaskStatus(taskStatusUpdateInfo.status);
                    }
                }
            );
        }
    }

    /**
     * Returns the live list, so a caller's edits change the tree itself.
     */
    public List<Quest> getQuestList() {
        return questList;
    }

    public void setQuestList(List<Quest> questList) {
        this.questList = questList;
    }

    /**
     * requirements, condition and conditionHtml are not copied, so tasks built here keep them
     * null.
     */
    private static Task taskInfoToTask(TaskInfo t) {
        Task task = new Task();
        task.setKey(t.key);
        task.setTeacher(t.teacher);
        task.setTaskStatus(t.status);
        task.setReward(t.reward);
        task.setTitle(t.title);
        task.setQuestTitle(t.questTitle);
        task.setLevel(t.level);
        task.setLesson(t.lesson);
        task.setRating(t.rating);
        task.setComplexity(t.difficulty);
        task.setPremiumRequired(t.premiumRequired);
        return task;
    }

    /**
     * Gives the same result as findTaskByKey by searching the flattened getTasks list: the first
     * match in tree order, or null.
     */
    public Task getTaskByTaskKey(String key) {
        return getTasks()
            .stream()
            .filter(task -> task.getKey().equals(key))
            .findFirst()
            .orElse(null);
    }

    /**
     * Builds a new list on each call, holding the tree's own Task objects in quest, level and key
     * order.
     */
    public List<Task> getTasks() {
        List<Task> tasks = questList.stream()
            .flatMap(quest -> quest.getLevels().stream())
            .flatMap(level -> level.getTasks().stream())
            .collect(Collectors.toList());
        return tasks;
    }
}
