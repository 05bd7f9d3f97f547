/*
 * Holds the list of task-tree filters the user picked and turns it into one predicate that decides
 * which tasks are shown. Edits to the list take effect only when commit saves it to settings,
 * rebuilds the predicate and asks the UI to repaint. applyFiltersToRootNode then marks each task,
 * level and quest node visible from that predicate. Filters start from the saved list, or from ALL
 * alone when none are saved.
 */
package com.homework.plugin.service;

import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.visualtree.LevelTreeNode;
import com.homework.plugin.visualtree.QuestTreeNode;
import com.homework.plugin.visualtree.TaskTreeNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public final class FilterService {
    /**
     * Field initializers run top to bottom, so settings has to be assigned before activeFilters
     * reads the saved filters from it.
     */
    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    private final UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);

    private List<TaskTree.Filter> activeFilters = settings.getTaskFilters();
    private Predicate<Task> filterPredicate;

    public FilterService() {
        if(Objects.isNull(activeFilters) || activeFilters.size() == 0) {
            activeFilters = new ArrayList<>();
            activeFilters.add(TaskTree.Filter.ALL);
        }

        // The predicate is built once here and after that only in commit.
        filterPredicate = TaskTree.Filter.getPredicateForFilters(activeFilters);
    }

    /**
     * @return list of currently activated filter for the task tree.
     */
    public List<TaskTree.Filter> getActiveFilters() {
        // Returns the live list, so a caller's changes to it alter the active filters directly and
        // are saved at the next commit.
        return activeFilters;
    }

    /**
     * Replaces the list without rebuilding the predicate. The add and remove methods below then
     * change the list passed in here.
     */
    public void setActiveFilters(List<TaskTree.Filter> activeFilters) {
        this.activeFilters = activeFilters;
    }

    public void addFilter(TaskTree.Filter filter) {
        this.activeFilters.add(filter);
    }

    public void addFilters(List<TaskTree.Filter> filters) {
        this.activeFilters.addAll(filters);
    }

    public void removeFilter(TaskTree.Filter filter) {
        this.activeFilters.remove(filter);
    }

    public void removeFilters(List<TaskTree.Filter> filters) {
        this.activeFilters.removeAll(filters);
    }

    public void removeAll() {
        this.activeFilters.clear();
    }

    public boolean contains(TaskTree.Filter filter) {
        return this.activeFilters.contains(filter);
    }

    public boolean isTaskSuitFilter(Task task) {
        // Uses the predicate from the constructor or the last commit, not any filter edits made
        // since.
        return filterPredicate.test(task);
    }

    /**
     * Set changes in active filters list to persistent storage as default filters,
     * apply all current active filters to all {@link Task}s in task tree,
     * repaints tree.
     */
    public void commit() {
        settings.setTaskFilters(activeFilters);

        filterPredicate = TaskTree.Filter.getPredicateForFilters(activeFilters);

        repaintService.notifyTaskFiltersApplied();
    }

    /**
     * Expects a root, then quest, then level, then task node tree, and each cast fails on any
     * other node type. Visibility propagates upward: a level is shown only if at least one of its
     * tasks is, and a quest only if at least one of its levels is.
     */
    public void applyFiltersToRootNode(DefaultMutableTreeNode rootNode) {
        Enumeration<TreeNode> questNodes = rootNode.children();
        Iterator<TreeNode> questNodesIterator = questNodes.asIterator();

        while (questNodesIterator.hasNext()) {
            QuestTreeNode questNode = (QuestTreeNode) questNodesIterator.next();

            boolean isQuestNodeVisible = false;

            Iterator<TreeNode> levelNodesIterator = questNode.children().asIterator();
            while (levelNodesIterator.hasNext()) {
                LevelTreeNode levelNode = (LevelTreeNode) levelNodesIterator.next();

                boolean isLevelNodeVisible = false;

                Iterator<TreeNode> taskNodesIterator = levelNode.children().asIterator();

                while (taskNodesIterator.hasNext()) {
                    TaskTreeNode taskNode = (TaskTreeNode) taskNodesIterator.next();

                    boolean isTaskVisible = isTaskSuitFilter(taskNode.getTask());
                    taskNode.setIsVisible(isTaskVisible);

                    if (isTaskVisible) {
                        isLevelNodeVisible = true;
                    }
                }

                // Example: a level whose two tasks both fail the predicate is hidden, and a level
                // with no tasks at all is hidden as well.
                levelNode.setIsVisible(isLevelNodeVisible);

                if (isLevelNodeVisible) {
                    isQuestNodeVisible = true;
                }
            }

            questNode.setIsVisible(isQuestNodeVisible);
        }
    }
}
