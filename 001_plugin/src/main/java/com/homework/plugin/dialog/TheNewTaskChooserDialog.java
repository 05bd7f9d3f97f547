/*
 * Shows a chooser of homework tasks fetched through the REST client, as task cards under a search
 * field and quest, level and status filters, with the panel height sized for three cards per row.
 * The constructor restores the saved filters, fetches the first page and builds one TaskInfoPanel
 * per task before init() asks createCenterPanel for the layout. Every filter change goes through
 * SearchListener, which saves the filters, replaces the cards and recomputes the panel height.
 * MoreTasksListener appends further pages of 100 using the shared offset field. QuestionListener
 * instead closes the dialog and writes the files from a question's solution into the task
 * directory.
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

/**
 * Offers only a Cancel action; each card receives this dialog as its parent when it is created.
 */
public class TheNewTaskChooserDialog extends DialogWrapper {
    private static final Logger logger = LoggerFactory.getLogger(TheNewTaskChooserDialog.class);
    private final Project project;
    /**
     * Page index for the more-tasks request, multiplied by 100 into the offset parameter; a new
     * search or question load resets it to 0, and each more-tasks click raises it by one.
     */
    private int offset = 0;
    private JBScrollPane jbScrollPane;
    /**
     * Built once during field initialization and reused; every handler removes this same panel
     * before it may add it again, so mainPanel holds at most one copy.
     */
    private final JPanel moreTasksPanel = getMoreTasksPanel();
    private final JTextField searchField = new JTextField(13);
    private final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 18, 18));
    /**
     * Cards currently shown, in layout order; after more-tasks clicks it holds every page loaded
     * since the last search, and its size drives both the more-tasks rule and the height formula.
     */
    private final List<TaskInfoPanel> taskInfoPanels = new ArrayList<>();
    /**
     * The combo boxes hold enum constants, so the items display the localized toString text while
     * the handlers cast them back to the enum.
     */
    private final ComboBox questComboBox = new ComboBox(Quest.values());
    private final ComboBox levelComboBox = new ComboBox(Level.values());
    private final ComboBox statusComboBox = new ComboBox(TaskStatus.values());
    private final JButton searchButton = new JButton(Configuration.getMessages().getString("dialog.buttons.search"));
    private final JButton getFromQuestionButton = new JButton(Configuration.getMessages().getString("dialog.buttons.from_help"));

    public TheNewTaskChooserDialog(@Nullable Project project, boolean canBeParent) {
        super(project, canBeParent);
        this.project = project;
        // Filters are restored before init() builds the center panel, so these selections fire no
        // SearchListener, which is attached only in getMainTaskChooserPanel.
        setFilterArguments();
        TaskInfo[] taskInfos = RestApiClientFactory.CLIENT.getFilteredTasks(getFilterString());

        // With no task array the constructor returns before init(), so the dialog's center panel,
        // size and title are not set up.
        if (taskInfos == null) {
            String message = Configuration.getLogMessages().getString("log.dialog.error.tasks.null");
            logger.warn(message);
            return;
        }

        for (TaskInfo taskInfo : taskInfos) {
            TaskInfoPanel taskInfoPanel = new TaskInfoPanel(taskInfo, project, this);
            taskInfoPanels.add(taskInfoPanel);
        }

        // init() calls createCenterPanel, which lays out the panels just built in the loop above.
        init();
        setSize(995, 500);
        boolean resizable = false;
        try {
            // Boolean.valueOf yields true only for the text true in any case, so a missing
            // property leaves the dialog fixed-size, and an exception during the lookup also keeps
            // false.
            resizable = Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.task.dialog.resizable"), project));
        } catch (Exception e) {
            logger.error(Configuration.getLogMessages().getString("log.dialog.error.get.resizable"), e.getMessage());
        }
        setResizable(resizable);
        setTitle(Configuration.getMessages().getString("choose.task"));
    }

    /**
     * Each saved value is applied only when it is non-empty, and an unparsable quest or status
     * name falls back to the all/any entry. Level is stored as its number, so getValueByFilter
     * maps it back: "3" gives THREE, while "-1" or an unknown number gives ALL.
     */
    private void setFilterArguments() {

        // get saved filters from project properties
        String searchQuery = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.query.filter"), project);
        if (searchQuery != null && !searchQuery.isEmpty()) {
            searchField.setText(searchQuery);
        }
        String questFilter = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.quest.filter"), project);
        if (questFilter != null && !questFilter.isEmpty()) {
            try {
                questComboBox.setSelectedItem(Quest.valueOf(questFilter));
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.get.quest.filter") + questFilter);
                questComboBox.setSelectedItem(Quest.ALL_QUESTS);
            }
        }
        String levelFilter = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.level.filter"), project);
        if (levelFilter != null && !levelFilter.isEmpty()) {
            try {
                levelComboBox.setSelectedItem(Level.getValueByFilter(levelFilter));
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.get.level.filter") + levelFilter);
                levelComboBox.setSelectedItem(Level.ALL);
            }
        }
        String statusFilter = PluginUtil.getUserPropertyFromProjectByKey(Configuration.getProperties().getString("homework.plugin.status.filter"), project);
        if (statusFilter != null && !statusFilter.isEmpty()) {
            try {
                statusComboBox.setSelectedItem(TaskStatus.valueOf(statusFilter));
            } catch (Exception e) {
                logger.warn(Configuration.getLogMessages().getString("log.dialog.error.get.status.filter") + statusFilter);
                statusComboBox.setSelectedItem(TaskStatus.ANY);
            }
        }
    }

    /**
     * Shows the button only when the card count is a nonzero multiple of 100, i.e. the loaded
     * pages were full: 100 or 200 shows it, 0 or 137 hides it.
     */
    private boolean isMoreTasksButtonVisible() {
        return taskInfoPanels.size() != 0 && taskInfoPanels.size() % 100 == 0;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        // DialogWrapper calls this from init(), so jbScrollPane is set only once the constructor
        // reaches init().
        jbScrollPane = new JBScrollPane(getMainTaskChooserPanel());
        jbScrollPane.setPreferredSize(new Dimension(995, 500));
        verticalScrollToTop();

        return jbScrollPane;
    }

    private void verticalScrollToTop() {
        // Deferred with invokeLater so the reset runs after already queued events such as the
        // layout requested by revalidate; this also lets getMainTaskChooserPanel call it before
        // jbScrollPane is assigned, since the runnable reads the field only later.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                jbScrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }

    private JPanel getMainTaskChooserPanel() {
        final ActionListener searchListener = new SearchListener();

        // unify comboBoxes width
        double biggestWidth = Math.max(statusComboBox.getPreferredSize().getWidth(), levelComboBox.getPreferredSize().getWidth());
        biggestWidth = Math.max(biggestWidth, questComboBox.getPreferredSize().getWidth());
        final Dimension preferredSize = new Dimension((int) biggestWidth, (int) questComboBox.getPreferredSize().getHeight());
        levelComboBox.setPreferredSize(preferredSize);
        questComboBox.setPreferredSize(preferredSize);
        statusComboBox.setPreferredSize(preferredSize);

        // add search listeners
        searchButton.addActionListener(searchListener);
        searchField.addActionListener(searchListener);
        questComboBox.addActionListener(searchListener);
        levelComboBox.addActionListener(searchListener);
        statusComboBox.addActionListener(searchListener);

        mainPanel.setMinimumSize(mainPanel.getPreferredSize());
        mainPanel.setMaximumSize(mainPanel.getPreferredSize());

        JPanel comboPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

        comboPanel.add(searchField);
        comboPanel.add(searchButton);
        comboPanel.add(questComboBox);
        comboPanel.add(levelComboBox);
        comboPanel.add(statusComboBox);

        // The question button is added only when this project property reads true; otherwise
        // QuestionListener is never attached.
        final Boolean showExtension = Boolean.valueOf(PluginUtil.getUserPropertyFromProjectByKey(
                Configuration.getProperties().getString("homework.plugin.show.extension.question"),
                project));
        if (showExtension) {
            final ActionListener questionListener = new QuestionListener();
            getFromQuestionButton.addActionListener(questionListener);
            comboPanel.add(getFromQuestionButton);
        }
        mainPanel.add(comboPanel);

        for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
            mainPanel.add(taskInfoPanel);
        }

        if (isMoreTasksButtonVisible()) {
            mainPanel.add(moreTasksPanel);
        }

        // Sizing from the card count lets the scroll pane scroll; the FlowLayout panel would
        // otherwise report a single-row preferred size.
        setCorrectMainPanelHeight();
        verticalScrollToTop();
        return mainPanel;
    }

    private void setCorrectMainPanelHeight() {
        // Rows are the card count divided by three, rounded up, times 313 pixels plus 115 for the
        // filter row and button: 7 cards give 2 plus 1 extra row, so 3 * 313 + 115 = 1054.
        int additionalLine = taskInfoPanels.size() % 3 == 0 ? 0 : 1;
        mainPanel.setPreferredSize(new Dimension(970, (taskInfoPanels.size() / 3 + additionalLine) * 313 + 115));
        mainPanel.setMinimumSize(mainPanel.getPreferredSize());
        mainPanel.setMaximumSize(mainPanel.getPreferredSize());
    }

    private class SearchListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {

            // save search query and filters into project properties
            PluginUtil.saveSearchFilters(searchField.getText(), ((Quest) questComboBox.getSelectedItem()).getFilterParameter(),
                    ((Level) levelComboBox.getSelectedItem()).getFilterParameter(),
                    ((TaskStatus) statusComboBox.getSelectedItem()).getFilterParameter(),
                    project);

            // Resetting offset makes the next more-tasks click ask for offset 100 again.
            offset = 0;
            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(false);
                mainPanel.remove(taskInfoPanel);
            }
            mainPanel.remove(moreTasksPanel);
            taskInfoPanels.clear();

            // login to get tasks by filter
            boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
            if (!isAuthorized) {
                return;
            }

            String parameters = getFilterString();
            TaskInfo[] taskInfos = RestApiClientFactory.CLIENT.getFilteredTasks(parameters);
            // A null response becomes an empty array, so the dialog shows no cards instead of
            // throwing in the loop.
            if (taskInfos == null) {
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
            mainPanel.revalidate();
            mainPanel.repaint();
            verticalScrollToTop();
        }
    }

    private class MoreTasksListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {

            // Offset rises before the login check, and the list is not cleared: earlier cards are
            // removed from the panel and re-added with the new page behind them, so the view grows
            // by one page per click.
            offset++;
            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(false);
                mainPanel.remove(taskInfoPanel);
            }
            mainPanel.remove(moreTasksPanel);

            boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
            if (!isAuthorized) {
                return;
            }

            // The first click after a search has offset 1, so the request ends with "&offset=100".
            String parameters = getFilterString() + "&offset=" + offset * 100;
            TaskInfo[] taskInfos = RestApiClientFactory.CLIENT.getFilteredTasks(parameters);
            if (taskInfos == null) {
                taskInfos = new TaskInfo[0];
            }
            for (TaskInfo taskInfo : taskInfos) {
                taskInfoPanels.add(new TaskInfoPanel(taskInfo, project, TheNewTaskChooserDialog.this));
            }
            for (TaskInfoPanel taskInfoPanel : taskInfoPanels) {
                taskInfoPanel.setVisible(true);
                mainPanel.add(taskInfoPanel);
            }

            // The length check hides the button after an empty page: 200 cards plus an empty third
            // page still leaves 200, a multiple of 100, which alone would show the button again.
            if (isMoreTasksButtonVisible() && taskInfos.length != 0) {
                mainPanel.add(moreTasksPanel);
            }

            setCorrectMainPanelHeight();
            mainPanel.revalidate();
            mainPanel.repaint();
        }
    }

    private class QuestionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {

            // A null answer means the input dialog was cancelled, and nothing is changed; an empty
            // string still proceeds.
            final String questionKID = Messages.showInputDialog(Configuration.getMessages().getString("dialog.question.get.kid"),
                                         Configuration.getMessages().getString("dialog.question.kid"),
                                         Messages.getQuestionIcon());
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

            // The chooser is disposed before any network call, so the rest of the handler runs
            // with the dialog already closed.
            Window parentWindow = SwingUtilities.windowForComponent(mainPanel);
            if (parentWindow != null) {
                parentWindow.dispose(); // close the chooser dialog
            }

            // login before loading the question
            boolean isAuthorized = RestApiClientFactory.CLIENT.login(project);
            if (!isAuthorized) {
                return;
            }

            // A null question ends the handler silently after the dialog has closed.
            final QuestionFullInfo question = RestApiClientFactory.CLIENT.getFilesFromQuestion(questionKID);
            if (question == null) {
                return;
            }

            // The task is fetched by the key stored in the question; its info goes to the write
            // action and supplies the key saved as the last task.
            final TaskInfo selectedTaskInfo = RestApiClientFactory.CLIENT.getTask(question.taskInfo.key);
            // write files from question into task directory
            if (question.taskSolutionInfo != null && question.taskSolutionInfo.userSolution.files != null
                    && question.taskSolutionInfo.userSolution.files.length > 0) {
                final TaskInfoSelectorMouseListener.WriteTaskTemplateAction writeTaskTemplateAction =
                        new TaskInfoSelectorMouseListener.WriteTaskTemplateAction(project, question.taskSolutionInfo.userSolution,
                                                                                  selectedTaskInfo, true);
                final Application application = ApplicationManager.getApplication();
                // IntelliJ requires file-system changes to run inside a write action on the
                // application.
                application.runWriteAction(writeTaskTemplateAction);

                // The task directory is read from the action only after it has run, since the
                // action sets it while writing.
                final VirtualFile currentDirectory = writeTaskTemplateAction.getTaskDirectory();
                PluginUtil.saveLastTaskKeyAndDirectoryPath(selectedTaskInfo.key, currentDirectory.getPath(), project);

                // open task condition after writing the files
                if (TaskInfoSelectorMouseListener.conditionFile != null && project != null) {
                    FileEditorManager.getInstance(project).openFile(TaskInfoSelectorMouseListener.conditionFile, true);
                    TaskInfoSelectorMouseListener.conditionFile = null; // reset shared condition file
                }
            }
        }
    }

    private String getFilterString() {
        // Each filter is appended only when it is not the all/any entry: level TWO, all quests,
        // status SOLVED and query "a b" give
        // "filter=MY&profile=PLUGIN&level=2&status=SOLVED&query=a+b".
        StringBuilder filterBuilder = new StringBuilder("filter=MY&profile=PLUGIN");
        Level level = (Level) levelComboBox.getSelectedItem();
        Quest quest = (Quest) questComboBox.getSelectedItem();
        TaskStatus taskStatus = (TaskStatus) statusComboBox.getSelectedItem();
        String searchQuery = searchField.getText();

        if (level != Level.ALL) {
            filterBuilder.append("&level=").append(level.getFilterParameter());
        }
        if (quest != Quest.ALL_QUESTS) {
            filterBuilder.append("&quest=").append(quest.getFilterParameter());
        }
        if (taskStatus != TaskStatus.ANY) {
            filterBuilder.append("&status=").append(taskStatus.getFilterParameter());
        }
        // A blank or whitespace-only query adds nothing; otherwise the untrimmed text is
        // URL-encoded as UTF-8, with spaces becoming +.
        if (!searchQuery.trim().isEmpty()) {
            try {
                filterBuilder.append("&query=").append(URLEncoder.encode(searchQuery, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logger.error(Configuration.getLogMessages().getString("log.dialog.error.encoding"), e.getMessage());
            }
        }

        return filterBuilder.toString();
    }

    private JPanel getMoreTasksPanel() {
        // Runs during field initialization, before the constructor body, so it relies only on
        // Configuration and not on project or the task list.
        JPanel moreTasksPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        moreTasksPanel.setPreferredSize(new Dimension(970, 30));
        JButton moreTasksButton = new JButton(Configuration.getMessages().getString("dialog.download.more.tasks"));
        moreTasksButton.addActionListener(new MoreTasksListener());
        moreTasksPanel.add(moreTasksButton);
        return moreTasksPanel;
    }

    /**
     * ALL's -1 is never sent, because getFilterString skips ALL, but saveSearchFilters stores it
     * and getValueByFilter maps it back to ALL.
     */
    private enum Level {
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
        TEN(Configuration.getMessages().getString("level.10"), 10);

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

        String getFilterParameter() {
            return String.valueOf(levelFilterParameter);
        }

        /**
         * Compares the number as text, and any value that matches no constant returns ALL rather
         * than throwing.
         */
        static Level getValueByFilter(String levelFilterParameter) {
            final Level[] allValues = values();
            for (Level value : allValues) {
                if (String.valueOf(value.levelFilterParameter).equals(levelFilterParameter)) {
                    return value;
                }
            }
            return ALL;
        }
    }

    /**
     * Each constant has three forms: the display label from toString, the constant name used as
     * the filter parameter and saved value, and a separate module name.
     */
    public enum Quest {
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
         * Enum's own toString returns the constant name, such as QUEST_JAVA_CORE; this is both
         * sent as the quest parameter and saved, which matches Quest.valueOf in
         * setFilterArguments.
         */
        String getFilterParameter() {
            return super.toString();
        }

        public String getModuleName() {
            return moduleName;
        }
    }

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
         * Returns the constant name, e.g. SOLVED_FINAL, so TaskStatus.valueOf can restore it from
         * the saved project property.
         */
        String getFilterParameter() {
            return super.toString();
        }
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        // Only Cancel is offered; the dialog has no OK button, so choosing a task happens through
        // the cards or the question button.
        return new Action[]{getCancelAction()};
    }
}
