/*
 * Holds one quest's identifier, title and ordered levels, built by TaskTree from grouped task
 * records. The levels list may stay null until it is supplied or added, so code that iterates
 * getLevels needs one set first; both TaskTree call sites pass a list.
 */
package com.homework.plugin.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Quest {

    private QuestIdentifier identifier;
    private String title;
    private List<Level> levels;

    public Quest() {
    }

    /**
     * Leaves levels null; addLevels creates the list on first use.
     */
    public Quest(QuestIdentifier identifier, String title) {
        this(identifier, title, null);
    }

    public Quest(QuestIdentifier identifier, String title, List<Level> levels) {
        this.identifier = identifier;
        this.title = title;
        this.levels = levels;
    }

    public QuestIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(QuestIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        // Any title starting with this prefix reads back as the bare prefix, e.g. "Java Syntax
        // Pro" gives "Java Syntax"; a null title throws NullPointerException here.
        if (title.startsWith("Java Syntax")) {
            return "Java Syntax";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public void setLevels(List<Level> levels) {
        this.levels = levels;
    }

    /**
     * A null array is ignored; otherwise a list is created if absent and all given levels are
     * appended in order, so a list passed to setLevels must accept additions.
     */
    public void addLevels(Level... levels) {
        if (Objects.nonNull(levels)) {
            if (this.levels == null) {
                this.levels = new ArrayList<>();
            }
            this.levels.addAll(Arrays.asList(levels));
        }
    }

    /**
     * TaskTree sorts quests by this enum's ordinal, so the constant order here is the order of
     * quests in its list.
     */
    public enum QuestIdentifier {
        UNKNOWN,
        QUEST_JAVA_SYNTAX,
        QUEST_JAVA_SYNTAX_LOW,
        QUEST_JAVA_SYNTAX_HEIGHT,
        QUEST_JAVA_CORE,
        QUEST_JAVA_MULTITHREADING,
        QUEST_JAVA_COLLECTIONS,
        QUEST_JAVA_8,
        QUEST_JSP_SERVLETS,
        QUEST_JRU_SPRING,
        QUEST_JRU_HIBERNATE,
        QUEST_BUILD_TOOLS,
        QUEST_ANDROID,
        QUEST_GAMES,
        QUEST_SQL_HIBERNATE_PUBLIC,
        QUEST_SPRING_PUBLIC,
        QUEST_HARVARD_CS50,
        QUEST_GOOGLE_ANDROID,
        QUEST_TUTORIAL,
        QUEST_JAVA_SYNTAX_PRO,
        QUEST_WELCOME_QUIZZES,
        QUEST_JRU_JAVA_PROFESSIONAL,
        QUEST_JRU_FINAL_PROJECT,
        QUEST_SEO,
        QUEST_PYTHON_1, QUEST_PYTHON_2, QUEST_PYTHON_3, QUEST_PYTHON_4, QUEST_PYTHON_5, QUEST_PYTHON_6, QUEST_PYTHON_7,
        QUEST_PYTHON_8, QUEST_PYTHON_9, QUEST_PYTHON_10, QUEST_PYTHON_11, QUEST_PYTHON_12, QUEST_PYTHON_13, QUEST_PYTHON_14,
        QUEST_PYTHON_15, QUEST_PYTHON_16, QUEST_PYTHON_17,
        QUEST_FRONTEND_1, QUEST_FRONTEND_2, QUEST_FRONTEND_3, QUEST_FRONTEND_4, QUEST_FRONTEND_5, QUEST_FRONTEND_6,
    }
}
