/*
 * Builds a Swing tree of quests, levels and tasks from a TaskTree, keeping only tasks that pass
 * FilterService and dropping levels and quests left empty. refreshRoot rebuilds the whole model
 * from the current TaskTree between freeze and unfreeze calls on TreeExpansionUtil. saveExpandPath
 * and loadExpandPath move expansion state to and from the application-level settings service. A
 * mouse press on a task row hands the task to TaskDispatcher when its status allows, otherwise it
 * shows a localized error dialog. Background colour, scroll step and UI class are locked by
 * overrides.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.service.FilterService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.task.Task;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.ui.PluginColorUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MyTree extends JTree {
    /**
     * Looked up through the PersistentStateComponent interface and cast. Being static, it is
     * resolved once and shared by every tree.
     */
    private static final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager
            .getApplication().getService(PersistentStateComponent.class);

    private final Project project;
    private TaskTree taskTree;
    private DefaultMutableTreeNode rootNode;
    private final FilterService filterService;
    private final TaskDispatcher taskDispatcher;
    private final TreeExpansionUtil expansionUtil;

    public MyTree(TaskTree taskTree, Project project) {
        super();
        this.taskTree = taskTree;
        this.project = project;
        // filterService must be assigned before createRootNode runs, because building the nodes
        // calls it.
        this.filterService = ApplicationManager.getApplication().getService(FilterService.class);
        this.taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
        this.rootNode = createRootNode(taskTree, project);
        // The no-argument JTree constructor installs a DefaultTreeModel, so this cast holds.
        // setRoot replaces its sample content.
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        model.setRoot(rootNode);
        this.addMouseListener(new TaskSelectListener());
        this.setShowsRootHandles(true);
        // Created only after the real root is installed in the model.
        this.expansionUtil = new TreeExpansionUtil(this);

        // The argument is irrelevant, since the override below always applies the fixed colour.
        this.setBackground(PluginColorUtil.TASK_TREE_BG);
    }

    public void saveExpandPath() {
        settings.setExpansionState(expansionUtil.getExpansionState());
    }

    public void loadExpandPath() {
        expansionUtil.setExpansionState(settings.getExpansionState());
    }

    /**
     * создание root ноды
     */
    private DefaultMutableTreeNode createRootNode(TaskTree taskTree, Project project) {
        // A fresh root is built on each call; the old node objects are not reused.
        MyTreeRoot result = new MyTreeRoot("root", true, "MyRoot");
        taskTree.getQuestList().forEach(quest -> {
            QuestTreeNode questNode = new QuestTreeNode(project, quest);
            quest.getLevels().forEach(level -> {
                LevelTreeNode levelNode = new LevelTreeNode(project, level);
                level.getTasks().forEach(task -> {
                    // Pruning is bottom-up. If none of a level's three tasks pass the filter, the
                    // level stays childless and is skipped at the next check. A quest whose levels
                    // were all skipped is skipped too, so the root can end up with no children.
                    if (filterService.isTaskSuitFilter(task)) {
                        levelNode.add(new TaskTreeNode(project, task));
                    }
                });
                if (levelNode.getChildCount() > 0) {
                    questNode.add(levelNode);
                }
            });

            if (questNode.getChildCount() > 0) {
                result.add(questNode);
            }
        });
        return result;
    }

    /**
     * Пересоздаёт дерево целиком, сохраняя состояние раскрытия узлов.
     */
    public void refreshRoot() {
        // Fresh LevelTreeNode objects compare equal to the old ones by title and identifier, which
        // lets expansion state match across the root swap.
        expansionUtil.freezeExpansionState();
        rootNode = createRootNode(taskTree, project);
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        model.setRoot(rootNode);
        expansionUtil.unfreezeExpansionState();
    }

    public TaskTree getTaskTree() {
        return taskTree;
    }

    /**
     * Does not rebuild the nodes; call refreshRoot afterwards to show the new data.
     */
    public void setTaskTree(TaskTree taskTree) {
        this.taskTree = taskTree;
    }

    private class TaskSelectListener implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Reacts on press rather than click, so the task opens as soon as the button goes
            // down.
            TaskTreeNode taskTreeNode = getTaskTreeNode(e);
            if (!Objects.isNull(taskTreeNode)) {
                Task task = taskTreeNode.getTask();
                // Pressing the task that is already current does nothing; tasks are matched by
                // key.
                if (taskDispatcher.getCurrentTask() != null &&
                        task.getKey().equals(taskDispatcher.getCurrentTask().getKey()))
                    return;

                TaskStatus taskStatus = task.getTaskStatus();
                // Only these five statuses open the task; any other status shows the error dialog.
                switch (taskStatus) {
                    case SOLVED:
                    case SOLVED_FINAL:
                    case ASSIGNED:
                    case ASSIGNED_HIDDEN:
                    case IN_PROGRESS:
                        taskDispatcher.taskConditionSelected(task);
                        break;
                    default:
                        LocalizationService localizer = ApplicationManager.getApplication()
                                .getService(LocalizationService.class);
                        Messages.showErrorDialog(localizer.getString("task.unavailable"),
                                localizer.getString("task.unavailable.title"));
                        break;
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        private TaskTreeNode getTaskTreeNode(MouseEvent e) {
            // getPathForLocation returns null when the point is not on any row, for example below
            // the last row.
            TreePath selPath = getPathForLocation(e.getX(), e.getY());
            if (Objects.isNull(selPath)) {
                return null;
            }
            Object clickedObject = selPath.getLastPathComponent();
            // Quest and level rows return null here, so only task rows react to presses.
            if (clickedObject instanceof TaskTreeNode) {
                return (TaskTreeNode) clickedObject;
            }
            return null;
        }
    }

    /**
     * Фон дерева всегда фиксирован, переданный цвет игнорируется.
     */
    @Override
    public void setBackground(Color bg) {
        // JTree's own constructor and look-and-feel updates may also call this, and they get the
        // fixed colour too.
        super.setBackground(PluginColorUtil.TASK_TREE_BG);
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
                                          int direction) {
        // Every scroll step is 22 pixels, whatever the orientation or direction.
        return 22;
    }

    /**
     * Ограничиваем возможность установки собственного {@link TreeUI}.
     * Разрешается устанавливать только {@link MyTreeUI}.
     */
    @Override
    public void setUI(TreeUI ui) {
        // Any other UI is silently ignored, including one that JTree's own updateUI tries to
        // install.
        if (ui instanceof MyTreeUI) {
            super.setUI(ui);
        }
    }
}
