/*
 * Shows the user's tasks in a modal chooser dialog, fetched from a REST client with filters for
 * search text, quest, level and status. The constructor first restores the saved filters from
 * project properties, builds the query string from them and loads the first page before the layout
 * is created. Search, filter and "more tasks" events rebuild the shared list of task panels and
 * re-add them to one main panel whose fixed height is recomputed each time. The offset field holds
 * the page index shared by the search and paging handlers. A separate handler closes the dialog
 * and writes files from a solution attached to a question.
 */
package com.homework.plugin.dialog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.homework.plugin.Configuration;
import com.homework.plugin.PluginUtil;
import com.homework.plugin.TaskInfoSelectorMouseListener;
import com.homework.plugin.client.RestApiClientFactory;
import com.homework.plugin.dto.task.TaskInfo;
import com.homework.plugin.dto.task.question.QuestionFullInfo;
import com.homework.plugin.panel.TaskInfoPanel;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TheNewTaskChooserDialog extends DialogWrapper {

    /**
     * Shared by the whole class and its inner listeners for warnings about failed loads and filter
     * restores.
     */
    private static final Logger logger = LoggerFactory.getLogger(TheNewTaskChooserDialog.class);
    private final Project project;
    /**
     * Page index of the last loaded block of 100 tasks; each search or question load resets it to
     * 0, and each "more tasks" click adds 1, so the second click requests offset=200.
     */
    private int offset = 0;
    private JBScrollPane jbScrollPane;

    /**
     * Built during field initialisation, before the constructor body runs; this is safe because
     * the listener it attaches only reads the other fields when clicked.
     */
    private final JPanel moreTasksPanel = getMoreTasksPanel();
    private final JTextField searchField = new JTextField(13);
    private final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 18, 18));
    /**
     * Every task panel currently shown, in display order; its size drives both the more-tasks
     * check and the panel height.
     */
    private final List<TaskInfoPanel> taskInfoPanels = new ArrayList<>();
    private final ComboBox questComboBox = new ComboBox(Quest.values());
    private final ComboBox levelComboBox = new ComboBox(Level.values());
    private final ComboBox statusComboBox = new ComboBox(TaskStatus.values());
    private final JButton searchButton = new JButton(Configuration.getMessages().getString("dialog.buttons.search"));
    private final JButton getFromQuestionButton = new JButton(Configuration.getMessages()
            .getString("dialog.buttons.from_help"));

    /**
     * If the task request returns null, the constructor returns before init(), so no center panel
     * is built and the title and size are never set.
     */
    public TheNewTaskChooserDialog(@Nullable Project project, boolean canBeParent) {
        super(project, canBeParent);
        this.project = project;

        // Must run before getFilterString so the first request uses the restored filters, and
        // before the combo listeners are attached so that restoring selections does not start a
        // search.
        setFilterArguments();
        final String filterString = getFilterString();
        final TaskInfo[] taskInfos = RestApiClientFactory.CLIENT.getFilteredTasks(filterString);

        if (taskInfos == null) {
            final String message = Configuration.getLogMessages().getString("log.dialog.error.tasks.null");
            logger.warn(message);
            return;
        }

        for (TaskInfo taskInfo : taskInfos) {
            final TaskInfoPanel taskInfoPanel = new TaskInfoPanel(taskInfo, project, this);
            taskInfoPanels.add(taskInfoPanel);
        }

        // init() calls createCenterPanel, so the task panels have to exist at this point.
        init();

        setSize(1050, 500);
        // Stays false unless the property parses as true; Boolean.valueOf on a missing value also
        // yields false, and any exception while reading the property is logged and leaves it
        // false.
        boolean resizable = false;
        try {
            resizable = Boolean.valueOf(PluginUtil
                    .getUserPropertyFromProjectByKey(Configuration.getProperties()
                            .getString("homework.plugin.task.dialog.resizable"), project));
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.dialog.error.get.resizable"), e.getMessage());
        }
        setResizable(resizable);
        setTitle(Configuration.getMessages().getString("choose.task"));
    }

    // Восстанавливаем поля фильтра из свойств проекта
    private void setFilterArguments() {

        // Each filter reads its own property, and a missing or empty value keeps the combo box's
        // default first item.
        final String searchQuery = PluginUtil
                .getUserPropertyFromProjectByKey(Configuration.getProperties()
                        .getString("homework.plugin.query.filter"), project);
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchField.setText(searchQuery);
        }

        final String questFilter = PluginUtil
                .getUserPropertyFromProjectByKey(Configuration.getProperties()
                        .getString("homework.plugin.quest.filter"), project);
        if (questFilter != null && !questFilter.isEmpty()) {
            try {
                // The value is the enum name saved by SearchListener, matched by prefix; an
                // unmatched value throws, and the catch falls back to all quests.
                questComboBox.setSelectedItem(Quest.internationalizedValueOf(questFilter));
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.get.quest.filter") + questFilter);
                questComboBox.setSelectedItem(Quest.ALL_QUESTS);
            }
        }

        final String levelFilter = PluginUtil
                .getUserPropertyFromProjectByKey(Configuration.getProperties()
                        .getString("homework.plugin.level.filter"), project);
        if (levelFilter != null && !levelFilter.isEmpty()) {
            try {
                // Unknown numbers map to Level.ALL inside getValueByFilter rather than throwing.
                levelComboBox.setSelectedItem(Level.getValueByFilter(levelFilter));
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.get.level.filter") + levelFilter);
                levelComboBox.setSelectedItem(Level.ALL);
            }
        }

        final String statusFilter = PluginUtil
                .getUserPropertyFromProjectByKey(Configuration.getProperties()
                        .getString("homework.plugin.status.filter"), project);
        if (statusFilter != null && !statusFilter.isEmpty()) {
            try {
                // The status is stored as the exact enum name; valueOf throws
                // IllegalArgumentException for anything else, which selects ANY.
                statusComboBox.setSelectedItem(TaskStatus.valueOf(statusFilter));
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.get.status.filter")
                        + statusFilter);
                statusComboBox.setSelectedItem(TaskStatus.ANY);
            }
        }
    }

    private boolean isMoreTasksButtonVisible() {
        // A full page holds exactly 100 tasks, so a count that is a positive multiple of 100
        // suggests another page may exist; 0, 99 or 140 tasks hide the button.
        return this.taskInfoPanels.size() != 0 && this.taskInfoPanels.size() % 100 == 0;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // getMainTaskChooserPanel runs before this assignment, so any scroll task it schedules
        // must not touch jbScrollPane until later.
        jbScrollPane = new JBScrollPane(getMainTaskChooserPanel());
        jbScrollPane.setPreferredSize(new Dimension(995, 500));
        verticalScrollToTop();
        return jbScrollPane;
    }

    // Обновление скроллбара в начальное положение
    private void verticalScrollToTop() {
        // Deferred to the event queue so the reset happens after the pending layout, when the
        // scroll bar range reflects the new content and jbScrollPane is already assigned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                jbScrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }

    private JPanel getMainTaskChooserPanel() {
        final ActionListener searchListener = new SearchListener();

        // All three combo boxes are given the widest preferred width and the quest box's height so
        // the filter row lines up.
        double biggestWidth = Math.max(statusComboBox.getPreferredSize().getWidth(),
                this.levelComboBox.getPreferredSize().getWidth());
        biggestWidth = Math.max(biggestWidth, this.questComboBox.getPreferredSize().getWidth());
        final Dimension preferredSize = new Dimension((int) biggestWidth,
                (int) this.questComboBox.getPreferredSize().getHeight());
        this.levelComboBox.setPreferredSize(preferredSize);
        this.questComboBox.setPreferredSize(preferredSize);
        this.statusComboBox.setPreferredSize(preferredSize);

        // One SearchListener instance serves the button, Enter in the text field and every combo
        // selection change.
        searchButton.addActionListener(searchListener);
        searchField.addActionListener(searchListener);
        questComboBox.addActionListener(searchListener);
        levelComboBox.addActionListener(searchListener);
        statusComboBox.addActionListener(searchListener);

        // These bounds use the still-empty panel; setCorrectMainPanelHeight below replaces them
        // with the size derived from the task count.
        mainPanel.setMinimumSize(mainPanel.getPreferredSize());
        mainPanel.setMaximumSize(mainPanel.getPreferredSize());

        final JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        comboPanel.add(searchField);
        comboPanel.add(searchButton);
        comboPanel.add(questComboBox);
        comboPanel.add(levelComboBox);
        comboPanel.add(statusComboBox);

        // The question button is added only when this property parses as true; a missing property
        // gives false.
        final Boolean showExtension = Boolean.valueOf(PluginUtil
                .getUserPropertyFromProjectByKey(Configuration.getProperties()
                        .getString("homework.plugin.show.extension.question"), project));
        if (showExtension) {
            final ActionListener questionListener = new QuestionListener();
            getFromQuestionButton.addActionListener(questionListener);
            comboPanel.add(getFromQuestionButton);
        }

        mainPanel.add(comboPanel);

        // Task panels follow the filter row, and the FlowLayout wraps them into rows whose height
        // setCorrectMainPanelHeight assumes.
        for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
            mainPanel.add(taskInfoPanel);
        }

        if (this.isMoreTasksButtonVisible()) {
            mainPanel.add(moreTasksPanel);
        }

        setCorrectMainPanelHeight();

        verticalScrollToTop();

        return mainPanel;
    }

    private void setCorrectMainPanelHeight() {
        // Assumes three task panels per row, each row 313 pixels, plus 115 for the filter row and
        // margins; for example 7 panels give 7/3 = 2 full rows plus 1, so 115 + 313 * 3 = 1054,
        // and 0 panels give 115.
        final int additionalLine = this.taskInfoPanels.size() % 3 == 0 ? 0 : 1;
        mainPanel.setPreferredSize(new Dimension(970,
                115 + 313 * (this.taskInfoPanels.size() / 3 + additionalLine)));
        mainPanel.setMinimumSize(mainPanel.getPreferredSize());
        mainPanel.setMaximumSize(mainPanel.getPreferredSize());
    }

    // Обработчик поиска: кнопка Search, поле запроса и выпадающие фильтры
    private class SearchListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Saves enum names and the level number, the same forms setFilterArguments reads back,
            // so the filters survive reopening the dialog.
            PluginUtil.saveSearchFilters(searchField.getText(),
                    ((Quest) questComboBox.getSelectedItem()).getFilterParameter(),
                    ((Level) levelComboBox.getSelectedItem()).getFilterParameter(),
                    ((TaskStatus) statusComboBox.getSelectedItem()).getFilterParameter());
            // A new search restarts paging, so the next "more tasks" click requests offset 100.
            offset = 0;
            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                // Old panels are hidden and removed before the list is cleared, so no stale panel
                // stays in the main panel.
                taskInfoPanel.setVisible(false);
                mainPanel.remove(taskInfoPanel);
            }
            mainPanel.remove(moreTasksPanel);
            taskInfoPanels.clear();

            // If login fails the handler returns with the old panels already removed and nothing
            // added.
            final boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
            if (!isAuthorized) {
                return;
            }

            final String parameters = getFilterString();
            TaskInfo[] taskInfos = RestApiClientFactory.CLIENT.getFilteredTasks(parameters);
            if (taskInfos == null) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.tasks.null"));
                // A null response is treated as an empty result, so the panel still shrinks to the
                // 115-pixel base height.
                taskInfos = new TaskInfo[0];
            }
            for (TaskInfo taskInfo : taskInfos) {
                taskInfoPanels.add(new TaskInfoPanel(taskInfo, project, TheNewTaskChooserDialog.this));
            }

            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(true);
                mainPanel.add(taskInfoPanel);
            }
            if (isMoreTasksButtonVisible()) {
                mainPanel.add(moreTasksPanel);
            }

            setCorrectMainPanelHeight();

            // Components were added after the dialog was shown, so layout and painting must be
            // redone explicitly.
            mainPanel.revalidate();
            mainPanel.repaint();
            verticalScrollToTop();
        }
    }

    // Обработчик кнопки загрузки следующей страницы заданий
    private class MoreTasksListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Unlike a search, the existing panels are kept in taskInfoPanels; they are removed
            // only so the new page can be appended after them with the button placed last.
            offset++;

            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(false);
                mainPanel.remove(taskInfoPanel);
            }
            mainPanel.remove(moreTasksPanel);

            final boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
            if (!isAuthorized) {
                return;
            }

            // The page index becomes a task offset of 100 per page, matching the page size tested
            // in isMoreTasksButtonVisible.
            final String parameters = getFilterString() + "&offset=" + offset * 100;
            TaskInfo[] taskInfos = RestApiClientFactory.CLIENT.getFilteredTasks(parameters);
            if (taskInfos == null) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.tasks.null"));
                taskInfos = new TaskInfo[0];
            }
            for (TaskInfo taskInfo : taskInfos) {
                taskInfoPanels.add(new TaskInfoPanel(taskInfo, project, TheNewTaskChooserDialog.this));
            }

            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(true);
                mainPanel.add(taskInfoPanel);
            }
            // The extra length check hides the button when a page comes back empty; for example
            // 100 shown plus 0 new still gives a multiple of 100. With 100 plus 40 the total of
            // 140 hides it.
            if (isMoreTasksButtonVisible() && taskInfos.length != 0) {
                mainPanel.add(moreTasksPanel);
            }

            setCorrectMainPanelHeight();

            mainPanel.revalidate();
            mainPanel.repaint();
        }
    }

    // Обработчик кнопки загрузки задания из вопроса (расширение)
    private class QuestionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Returns null when the user cancels the input dialog, which leaves the dialog and its
            // tasks untouched.
            String questionKID = Messages.showInputDialog(Configuration.getMessages()
                            .getString("dialog.question.get.kid"),
                    Configuration.getMessages().getString("dialog.question.kid"), Messages.getQuestionIcon());
            if (questionKID == null) {
                return;
            }

            offset = 0;
            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(false);
                mainPanel.remove(taskInfoPanel);
            }
            mainPanel.remove(moreTasksPanel);
            taskInfoPanels.clear();

            // Closes the chooser's window before the network calls, so the rest of the handler
            // runs without the dialog on screen.
            final Window parentWindow = SwingUtilities.windowForComponent(mainPanel);
            if (parentWindow != null) {
                parentWindow.dispose();
            }

            final boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
            if (!isAuthorized) {
                return;
            }

            final QuestionFullInfo question = RestApiClientFactory.CLIENT.getFilesFromQuestion(questionKID);
            if (question == null) {
                return;
            }

            // The task is fetched by the key attached to the question and used to locate and
            // record where the files are written.
            final TaskInfo selectedTaskInfo = RestApiClientFactory.CLIENT.getTask(question.taskInfo.key);

            // Files are written only when the question carries a solution with at least one file;
            // otherwise the handler ends after closing the dialog.
            if (question.taskSolutionInfo != null && question.taskSolutionInfo.userSolution.files != null
                    && question.taskSolutionInfo.userSolution.files.length > 0) {
                final TaskInfoSelectorMouseListener.WriteTaskTemplateAction writeTaskTemplateAction =
                        new TaskInfoSelectorMouseListener.WriteTaskTemplateAction(project,
                        question.taskSolutionInfo.userSolution, selectedTaskInfo, true);
                final Application application = ApplicationManager.getApplication();
                // File creation runs inside an application write action, as the platform requires
                // for changes to virtual files.
                application.runWriteAction(writeTaskTemplateAction);
                final VirtualFile currentDirectory = writeTaskTemplateAction.getTaskDirectory();
                // Records this task key and directory as the last opened task for the project.
                PluginUtil.saveLastTaskKeyAndDirectoryPath(selectedTaskInfo.key, currentDirectory.getPath(), project);

                // The condition file is a static field on TaskInfoSelectorMouseListener; it is
                // opened in the editor once and then reset to null so a later action does not
                // reopen it.
                if (TaskInfoSelectorMouseListener.conditionFile != null && project != null) {
                    FileEditorManager.getInstance(project).openFile(TaskInfoSelectorMouseListener.conditionFile, true);
                    TaskInfoSelectorMouseListener.conditionFile = null;
                }

            }
        }
    }

    // Сбор параметров фильтрации в строку
    private String getFilterString() {
        // Always starts with the fixed filter and profile pairs; for example level THREE, quest
        // QUEST_GAMES, status SOLVED and query "a b" give
        // filter=MY&profile=PLUGIN&level=3&quest=QUEST_GAMES&status=SOLVED&query=a+b.
        final StringBuilder filterBuilder = new StringBuilder("filter=MY&profile=PLUGIN");

        final Level level = (Level)levelComboBox.getSelectedItem();
        final Quest quest = (Quest)questComboBox.getSelectedItem();
        final TaskStatus taskStatus = (TaskStatus)statusComboBox.getSelectedItem();
        final String searchQuery = searchField.getText();

        // The "all" entries add no parameter, so with every default selected only the two fixed
        // pairs are sent.
        if (level != Level.ALL) {
            filterBuilder.append("&level=").append(level.getFilterParameter());
        }
        if (quest != Quest.ALL_QUESTS) {
            filterBuilder.append("&quest=").append(quest.getFilterParameter());
        }
        if (taskStatus != TaskStatus.ANY) {
            filterBuilder.append("&status=").append(taskStatus.getFilterParameter());
        }
        // A whitespace-only query is skipped, but a non-blank query is encoded as typed, including
        // any spaces at its ends.
        if (!searchQuery.trim().isEmpty()) {
            try {
                // URL-encoding keeps characters such as & and spaces in the search text from
                // breaking the parameter list.
                filterBuilder.append("&query=").append(URLEncoder.encode(searchQuery, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logger.error(Configuration.getLogMessages().getString("log.dialog.error.encoding"), e.getMessage());
            }
        }

        return filterBuilder.toString();
    }

    // Создание панели для кнопки загрузки следующих заданий
    private JPanel getMoreTasksPanel() {
        final JPanel moreTasksPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        moreTasksPanel.setPreferredSize(new Dimension(970, 30));

        final JButton moreTasksButton = new JButton(Configuration.getMessages()
                .getString("dialog.download.more.tasks"));
        // Each click appends the next page through the shared offset field.
        moreTasksButton.addActionListener(new MoreTasksListener());

        moreTasksPanel.add(moreTasksButton);
        return moreTasksPanel;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        // Only a cancel button is offered; tasks are picked through the task panels or the
        // question button instead of an OK action.
        return new Action[] { getCancelAction() };
    }


    // Доступные модули в фильтре Quest
    public enum Quest {
        /**
         * Each constant carries a display name used by toString, which the combo box shows, and a
         * module name; ALL_QUESTS has an empty module name.
         */
        ALL_QUESTS(Configuration.getMessages().getString("quest.all"), ""),
        QUEST_JAVA_SYNTAX("Java Syntax Quest", "1.JavaSyntax"),
        QUEST_JAVA_CORE("Java Core Quest", "2.JavaCore"),
        QUEST_JAVA_MULTITHREADING("Java Multithreading Quest", "3.JavaMultithreading"),
        QUEST_JAVA_COLLECTIONS("Java Collections Quest", "4.JavaCollections"),
        QUEST_GAMES("Java Games Quest", "8.Games");

        private final String questName;
        private final String moduleName;

        Quest(String questName, String moduleName) {
            this.questName = questName;
            this.moduleName = moduleName;
        }

        @Override
        public String toString() {
            return questName;
        }

        /**
         * Returns the constant's name, not the display name, because toString is overridden; this
         * name is both sent to the server and saved in the properties.
         */
        String getFilterParameter() {
            return super.toString();
        }


        public String getModuleName() {
            return moduleName;
        }

        /**
         * Matches by prefix of the constant name, not the display name; no constant name is a
         * prefix of another, so at most one constant matches. Throws IllegalArgumentException when
         * none does.
         */
        public static Quest internationalizedValueOf(String value) {
            for (Quest q : Quest.values()) {
                if (value.startsWith(q.name())) {
                    return q;
                }
            }
            throw new IllegalArgumentException("No quest " + value);
        }
    }

    // Уровни сложности заданий в фильтре Level
    private enum Level {
        /**
         * The display text comes from the message bundle; the number is sent to the server, and -1
         * is never sent because ALL adds no level parameter.
         */
        ALL(Configuration.getMessages().getString("level.all"), -1),
        ZERO(Configuration.getMessages().getString("level.0"), 0),
        ONE(Configuration.getMessages().getString("level.1"), 1),
        TWO(Configuration.getMessages().getString("level.2"), 2),
        THREE(Configuration.getMessages().getString("level.3"), 3),
        FOUR(Configuration.getMessages().getString("level.4"), 4),
        FIVE(Configuration.getMessages().getString("level.5"), 5),
        SIX(Configuration.getMessages().getString("level.6"), 6),
        SEVEN(Configuration.getMessages().getString("level.7"), 7),
        EIGHT(Configuration.getMessages().getString("level.8"), 8),
        NINE(Configuration.getMessages().getString("level.9"), 9),
        TEN(Configuration.getMessages().getString("level.10"), 10),
        ELEVEN(Configuration.getMessages().getString("level.11"), 11),
        TWELVE(Configuration.getMessages().getString("level.12"), 12),
        THIRTEEN(Configuration.getMessages().getString("level.13"), 13),
        FOURTEEN(Configuration.getMessages().getString("level.14"), 14),
        FIFTEEN(Configuration.getMessages().getString("level.15"), 15),
        SIXTEEN(Configuration.getMessages().getString("level.16"), 16),
        SEVENTEEN(Configuration.getMessages().getString("level.17"), 17),
        EIGHTEEN(Configuration.getMessages().getString("level.18"), 18),
        NINETEEN(Configuration.getMessages().getString("level.19"), 19),
        TWENTY(Configuration.getMessages().getString("level.20"), 20);

        private final String levelName;
        private final int levelFilterParameter;

        Level(String levelName, int levelFilterParameter) {
            this.levelName = levelName;
            this.levelFilterParameter = levelFilterParameter;
        }

        @Override
        public String toString() {
            return levelName;
        }

        /**
         * Returns the level number as text, so ZERO gives "0" and TWENTY gives "20".
         */
        String getFilterParameter() {
            return String.valueOf(levelFilterParameter);
        }

        /**
         * Compares the saved text with each level number, so "5" gives FIVE; any text that matches
         * no number, null included, falls back to ALL.
         */
        static Level getValueByFilter(String levelFilterParameter) {
            final Level[] allValues = Level.values();
            for (Level value : allValues) {
                if (String.valueOf(value.levelFilterParameter).equals(levelFilterParameter)) {
                    return value;
                }
            }
            return ALL;
        }
    }

    // Статусы заданий в фильтре Status
    @JsonIgnoreProperties(ignoreUnknown = true)
    private enum TaskStatus {
        ANY(Configuration.getMessages().getString("task.status.any")),
        ASSIGNED(Configuration.getMessages().getString("task.status.assigned")),
        IN_PROGRESS(Configuration.getMessages().getString("task.status.in_progress")),
        SOLVED(Configuration.getMessages().getString("task.status.solved")),
        SOLVED_FINAL(Configuration.getMessages().getString("task.status.solved_final")),
        UNKNOWN(Configuration.getMessages().getString("task.status.unknown"));

        private final String statusName;

        TaskStatus(String levelName) {
            this.statusName = levelName;
        }

        @Override
        public String toString() {
            return statusName;
        }

        /**
         * Like Quest, returns the constant's name, which TaskStatus.valueOf turns back into the
         * constant when filters are restored.
         */
        String getFilterParameter() {
            return super.toString();
        }
    }

}
