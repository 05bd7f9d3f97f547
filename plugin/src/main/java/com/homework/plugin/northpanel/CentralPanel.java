/*
 * Builds the middle strip of the north panel: one child panel per visualisation mode goes into a
 * horizontal box, and each is visible only when its mode equals the mode given to the constructor.
 * The task-solving child lays out icon-and-caption labels whose mouse presses hand the
 * dispatcher's current task to an application service; which of them appear depends on the stored
 * profile's profession and on the plugin platform. The task-selection child shows filter toggle
 * buttons that share one list, and a custom button model keeps them and the filter service in
 * step, with "all" exclusive of the others.
 */
package com.homework.plugin.northpanel;

import static com.homework.plugin.northpanel.NorthPanelVisualisationMode.DEBUG;
import static com.homework.plugin.northpanel.NorthPanelVisualisationMode.PREPARATION;
import static com.homework.plugin.northpanel.NorthPanelVisualisationMode.TASK_SELECTION;
import static com.homework.plugin.northpanel.NorthPanelVisualisationMode.TASK_SOLVING;
import static com.homework.plugin.task.TaskTree.Filter.ALL;
import static com.homework.plugin.ui.PluginColorUtil.DIALOG_BUTTON;
import static com.homework.plugin.ui.PluginColorUtil.DIALOG_BUTTON_FILLED_FONT;
import static com.homework.plugin.ui.PluginColorUtil.DIALOG_BUTTON_FONT;
import static com.homework.plugin.ui.PluginColorUtil.NORTH_PANEL_BG_1;
import static com.homework.plugin.ui.PluginColorUtil.NORTH_PANEL_BG_2;
import static com.homework.plugin.ui.PluginColorUtil.NORTH_PANEL_BORDER_2;
import static com.homework.plugin.ui.PluginColorUtil.NORTH_PANEL_FOREGROUND_2;
import static com.intellij.openapi.application.ApplicationManager.getApplication;

import com.homework.plugin.client.dto.user.ProfessionInfo;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.CorrectSolutionService;
import com.homework.plugin.service.FilterService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPlatform;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.PublishService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.TaskValidationService;
import com.homework.plugin.service.lang.PluginPlatformService;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.service.lang.TaskRunDebugService;
import com.homework.plugin.task.TaskTree;
import com.homework.plugin.task.TaskTree.Filter;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.RoundedLineBorder;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class CentralPanel extends NorthPanelPart {

  /**
   * Panels are added in the map's key iteration order, so their left-to-right order follows the
   * map rather than the put calls below.
   */
  public CentralPanel(NorthPanelVisualisationMode visualisationMode) {
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

    // Here we pass all instances form self to the map for future update
    visualizationMap.put(TASK_SELECTION, new TaskSelectionPanel());
    visualizationMap.put(TASK_SOLVING, new TaskSolvingPanel());
    visualizationMap.put(DEBUG, new DebugPanel());
    visualizationMap.put(PREPARATION, new PreparationPanel());

    // Every panel is added even when hidden, so showing another mode later only needs its
    // visibility changed.
    for (NorthPanelVisualisationMode northPanelVisualisationMode : visualizationMap.keySet()) {
      visualizationMap.get(northPanelVisualisationMode).setVisible(visualisationMode == northPanelVisualisationMode);
      add(visualizationMap.get(northPanelVisualisationMode));
    }
    // Runs after the children are added so the width comes from their combined preferred size;
    // only the height is pinned to 64 px.
    setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), 64));
  }

  /**
   * Has no children, so the strip shows just an empty panel in debug mode.
   */
  private static class DebugPanel extends JPanel {

    public DebugPanel() {

    }
  }

  private static class TaskSolvingPanel extends JPanel {
    /**
     * The services are looked up once, when the panel is built; each listener asks the dispatcher
     * for the current task only at press time, so a later task change is still picked up.
     */
    private final TaskValidationService validationService = ApplicationManager.getApplication().getService(TaskValidationService.class);
    private final PublishService publishService = ApplicationManager.getApplication().getService(PublishService.class);
    /**
     * Run/debug and style-check come through PluginServiceProvider instead of straight from the
     * application, unlike the other services here.
     */
    private final TaskRunDebugService runDebugService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskRunDebugService.class);
    private final TaskDispatcher taskDispatcher = ApplicationManager.getApplication().getService(TaskDispatcher.class);
    private final StyleCheckService styleCheckService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(StyleCheckService.class);
    private final CorrectSolutionService correctSolutionService = ApplicationManager.getApplication().getService(CorrectSolutionService.class);

    public TaskSolvingPanel() {
      setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      setBackground(NORTH_PANEL_BG_2);
      // One try covers every button; if any lookup or cast throws, the error is logged and the
      // panel keeps only the buttons added before the failure.
      try {
        // The cast assumes the application's PersistentStateComponent service is a
        // PropertiesPersistenceService; any other type throws here, before any button exists,
        // leaving the panel empty.
        PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);

        // NorthPanelButton is a JLabel, so these actions are reachable only through mouse
        // listeners, and they fire on press rather than on a full click.
        NorthPanelButton validate = new NorthPanelButton(PluginImageUtil.getValidateButton(), localizer.getString("action.validate"));
        validate.addMouseListener(new MouseAdapter() {

          @Override
          public void mousePressed(MouseEvent e) {
            validationService.validateTask(taskDispatcher.getCurrentTask());
          }
        });
        add(validate);

        NorthPanelButton correct = new NorthPanelButton(PluginImageUtil.getCorrectButton(), localizer.getString("action.correct"));
        correct.addMouseListener(new MouseAdapter() {

          @Override
          public void mousePressed(MouseEvent e) {
            correctSolutionService.showCorrectSolution();
          }
        });
        add(correct);

        // The trailing arrow marks that this button opens a popup rather than running an action.
        NorthPanelButton help = new NorthPanelButton(PluginImageUtil.getHelpButton(), localizer.getString("action.help") + " ⌄");
        help.addMouseListener(new MouseAdapter() {

          @Override
          public void mousePressed(MouseEvent e) {
            PluginPopupFactory popupFactory = PluginPopupFactory.getInstance();
            JBPopup helpTooltip = popupFactory.createHelpTooltip();

            // Placing the popup is deferred to a later event on the Swing event thread, after the
            // current press has been handled.
            SwingUtilities.invokeLater(() -> {
              try {
                // The popup is centred under the button and dropped one pixel below its bottom
                // edge.
                Point point = RelativePoint.getSouthWestOf(help).getScreenPoint();
                point.y = point.y + 1;
                // Shifts left by half the width difference; for a 200 px popup under a 60 px
                // button, x moves left by 100 - 30 = 70.
                point.x = (int) (point.x - ((helpTooltip.getContent().getPreferredSize().getWidth() / 2) - (help.getPreferredSize().getWidth() / 2)));
                helpTooltip.show(new RelativePoint(point));
              } catch (Exception ex) {
                helpTooltip.showUnderneathOf(help);
              }
            });
          }
        });
        add(help);


        // With no stored profile both flags are false, so run and debug are offered.
        boolean isDocker = (settings.getMeProfile() != null && settings.getMeProfile().profession == ProfessionInfo.DOCKER) ? true : false;
        boolean isSql = (settings.getMeProfile() != null && settings.getMeProfile().profession == ProfessionInfo.SQL) ? true : false;
        // Docker and SQL profiles get neither run nor debug; every other profile, or none, gets
        // run.
        if (!isDocker && !isSql) {

          NorthPanelButton run = new NorthPanelButton(PluginImageUtil.getRunButton(), localizer.getString("action.run"));
          run.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
              runDebugService.runTask(taskDispatcher.getCurrentTask());
            }
          });
          add(run);
        }

        // Three professions count as front end; they keep run but lose debug, analyze and publish.
        boolean isFrontEnd = (settings.getMeProfile() != null && settings.getMeProfile().profession == ProfessionInfo.FRONTEND_FULLSTACK)
          || (settings.getMeProfile() != null && settings.getMeProfile().profession == ProfessionInfo.CHATGPT_APPS)
          || (settings.getMeProfile() != null && settings.getMeProfile().profession == ProfessionInfo.FRONTEND) ? true : false;

        if (!isFrontEnd && !isDocker && !isSql) {
          NorthPanelButton debug = new NorthPanelButton(PluginImageUtil.getDebugButton(), localizer.getString("action.debug"));
          debug.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
              runDebugService.debugTask(taskDispatcher.getCurrentTask());
            }
          });
          add(debug);
        }
        // Analyze and publish share this test: IntelliJ platform and not front end, so Docker and
        // SQL profiles still get both on IntelliJ.
        if (
          ApplicationManager.getApplication().getService(PluginServiceProvider.class)
            .getService(PluginPlatformService.class)
            .getPluginPlatform() == PluginPlatform.INTELLIJ
            && !isFrontEnd) {
          NorthPanelButton analyze = new NorthPanelButton(PluginImageUtil.getAnalyzeButton(), localizer.getString("action.analyze"));
          analyze.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
              styleCheckService.processStyleCheck(taskDispatcher.getCurrentTask());
            }
          });
          add(analyze);
        }

        if (ApplicationManager.getApplication().getService(PluginServiceProvider.class)
          .getService(PluginPlatformService.class)
          .getPluginPlatform() == PluginPlatform.INTELLIJ
          && !isFrontEnd) {
          NorthPanelButton publish = new NorthPanelButton(PluginImageUtil.getPublishButton(), localizer.getString("action.publish"));
          publish.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
              publishService.publishTask(taskDispatcher.getCurrentTask());
            }
          });
          add(publish);
        }

        // Added whenever nothing above threw, whatever the profession.
        NorthPanelButton changeTask = new NorthPanelButton(PluginImageUtil.getChangeTaskButton(), localizer.getString("action.change.task"));
        changeTask.addMouseListener(new MouseAdapter() {

          @Override
          public void mousePressed(MouseEvent e) {
            taskDispatcher.processChangeTask();
          }
        });
        add(changeTask);
      } catch (Exception e) {
        // The logger is fetched only on failure, so a normal build never touches LoggerService.
        Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
        LOG.log(Level.SEVERE, "Error while creating TaskSolvingPanel.", e);
      }
    }
  }

  private static class TaskSelectionPanel extends JPanel {

    /**
     * Shared by every TaskFilterCheckBox model to check the other buttons' state; its order is the
     * display order and the order of filters handed to the service.
     */
    private final List<TaskFilterCheckBox> buttonsState = new ArrayList<>();

    public TaskSelectionPanel() {
      setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      setBackground(NORTH_PANEL_BG_1);
      add(getTasksFilterPanel());
    }

    private JPanel getTasksFilterPanel() {

      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 1));

      JLabel titleLabel = new JLabel();
      String select = ((LocalizationService) getApplication().getService(LocalizationService.class)).getString("task.select");
      titleLabel.setText(select + ":");
      // The 64 px preferred height matches the strip height set by CentralPanel, and the empty
      // left border indents the caption.
      titleLabel.setBorder(JBUI.Borders.emptyLeft(18));
      titleLabel.setFont(titleLabel.getFont().deriveFont(14.0f));
      titleLabel.setPreferredSize(new Dimension((int) titleLabel.getPreferredSize().getWidth(), 64));
      titleLabel.setForeground(NORTH_PANEL_FOREGROUND_2);
      this.setForeground(NORTH_PANEL_FOREGROUND_2);
      panel.add(titleLabel);
      // Must run before the loop below, which only adds what this call put into buttonsState.
      createAndSetUpButtons();

      for (final TaskFilterCheckBox taskFilterCheckBox : buttonsState) {
        panel.add(taskFilterCheckBox);
      }
      panel.setBackground(NORTH_PANEL_BG_1);
      return panel;
    }


    /**
     * Appends to buttonsState, so it runs once per panel; a second call would list each filter
     * twice.
     */
    private void createAndSetUpButtons() {
      FilterService filterService = getApplication().getService(FilterService.class);
      LocalizationService localizer = getApplication().getService(LocalizationService.class);
      TaskFilterCheckBox allTasksButton = new TaskFilterCheckBox(localizer.getString("task.select.all"), TaskTree.Filter.ALL);
      TaskFilterCheckBox newTasksButton = new TaskFilterCheckBox(localizer.getString("task.select.new"), TaskTree.Filter.NEW);
      TaskFilterCheckBox inProgressTasksButton = new TaskFilterCheckBox(
        localizer.getString("task.select.inprogress"),
        TaskTree.Filter.IN_PROGRESS
      );
      TaskFilterCheckBox solvedTasksButton = new TaskFilterCheckBox(
        localizer.getString("task.select.solved"),
        TaskTree.Filter.SOLVED
      );
      TaskFilterCheckBox unavailableTasksButton = new TaskFilterCheckBox(
        localizer.getString("task.select.unavailable"),
        TaskTree.Filter.UNAVAILABLE
      );
      buttonsState.add(allTasksButton);
      buttonsState.add(newTasksButton);
      buttonsState.add(inProgressTasksButton);
      buttonsState.add(solvedTasksButton);
      buttonsState.add(unavailableTasksButton);

      // All five lookups happen before any setSelected call, because each setSelected goes through
      // FilterButtonModel, which can rewrite and commit the filter service; reading between the
      // calls would see a half-rebuilt set.
      boolean allSelected = filterService.contains(TaskTree.Filter.ALL);
      boolean newSelected = filterService.contains(TaskTree.Filter.NEW);
      boolean inProgressSelected = filterService.contains(TaskTree.Filter.IN_PROGRESS);
      boolean solvedSelected = filterService.contains(TaskTree.Filter.SOLVED);
      boolean unavailableSelected = filterService.contains(TaskTree.Filter.UNAVAILABLE);
      // Applied in list order, so the service is rebuilt as the buttons turn on; with NEW and
      // SOLVED stored, it becomes [NEW] after the second call and [NEW, SOLVED] after the fourth.
      allTasksButton.setSelected(allSelected);
      newTasksButton.setSelected(newSelected);
      inProgressTasksButton.setSelected(inProgressSelected);
      solvedTasksButton.setSelected(solvedSelected);
      unavailableTasksButton.setSelected(unavailableSelected);

    }

    /**
     * Non-static so each button, and its model, can reach the enclosing panel's buttonsState.
     */
    private class TaskFilterCheckBox extends JToggleButton {

      private final FilterService filterService = getApplication().getService(FilterService.class);
      private final Filter filterValue;

      public TaskFilterCheckBox(final String text, final Filter filterValue) {
        this.filterValue = filterValue;
        // From here on every selection change, including the initial ones in
        // createAndSetUpButtons, passes through FilterButtonModel, which reads filterValue, set
        // just above.
        setModel(new FilterButtonModel());

        final int arcSize = 30;
        this.setText(text);
        this.setBorder(
          new RoundedLineBorder(PluginColorUtil.DIALOG_BUTTON, arcSize, 1)
        );

        this.setFont(getFont().deriveFont(Font.BOLD, 13.0f));
        this.setContentAreaFilled(false);

        // Width is text width plus the arc size so the rounded corners don't clip the text; 70 px
        // of text gives a 100 x 32 button.
        final int textWidth = getFontMetrics(getFont()).stringWidth(getText());
        this.setPreferredSize(new Dimension(textWidth + arcSize, 32));
        this.setMinimumSize(new Dimension(textWidth + arcSize, 32));

        revalidate();
        repaint();
      }

      @Override
      protected void paintComponent(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
        final Color bg;
        final Color text;
        final int myArcSize = 30;

        // Selected buttons get a rounded fill one pixel narrower than the component and 31 px
        // tall, so the fill stays inside the 32 px height and the 1 px border.
        if (isSelected()) {
          bg = DIALOG_BUTTON;
          text = DIALOG_BUTTON_FILLED_FONT;
          g2.setColor(bg);
          final int borderThickness = 1;
          g2.fillRoundRect(0, 0, getWidth() - borderThickness, 31, myArcSize, myArcSize);
        } else {
          // Unselected buttons are not filled here; content area filling is off, so they show the
          // panel's background.
          bg = NORTH_PANEL_BG_1;
          text = DIALOG_BUTTON_FONT;
        }
        this.setBackground(bg);
        this.setForeground(text);

        // Should be the very last in the method
        super.paintComponent(g);
      }

      // Keeps the "all tasks" filter exclusive with the other filters and syncs the filter service
      private class FilterButtonModel extends ToggleButtonModel {

        /**
         * Selection changes set off nested setSelected calls on the other buttons, so the order in
         * which super is called and the others are changed decides which requests those nested
         * calls allow.
         */
        @Override
        public void setSelected(boolean isSelected) {

          // All tasks filter always should remove all others filters
          if (filterValue == ALL) {
            if (isSelected) {
              // Selecting "all" first lets each ordinary button's deselect branch see "all" as
              // selected and accept the change, each rebuilding the service to [ALL] on the way.
              super.setSelected(true);

              buttonsState.stream()
                .filter(button -> ((TaskFilterCheckBox) button).filterValue != ALL)
                .forEach(
                  button -> button.setSelected(false)
                );

              // Resets the service to exactly [ALL] after the cascade, whatever the nested
              // rebuilds left.
              filterService.removeAll();
              filterService.addFilter(ALL);
              filterService.commit();

            } else {
              // "All" may be switched off only while some ordinary filter is on; otherwise the
              // request is ignored and it stays selected.
              boolean anotherSelected = buttonsState.stream().anyMatch(button -> ((TaskFilterCheckBox) button).filterValue != ALL && button.isSelected());
              if (anotherSelected) {
                super.setSelected(false);
                return;
              }
            }
          }

          // Handling of our ordinary filters behaviour
          else {

            if (isSelected) {
              // Set before deselecting "all" so the check above in its model finds this button
              // selected and lets "all" turn off; from ALL only, pressing NEW leaves the service
              // with [NEW].
              super.setSelected(true);

              buttonsState.stream()
                .filter(button -> ((TaskFilterCheckBox) button).filterValue == ALL)
                .forEach(button -> button.setSelected(false));

              // The service is rebuilt from every selected button, so adding SOLVED while NEW is
              // on gives [NEW, SOLVED].
              filterService.removeAll();
              filterService.addFilters(getSelectedButtonsFilter());
              filterService.commit();
            } else {
              // An ordinary filter may be switched off only while "all" or some other ordinary
              // filter is selected; the filter service is then rebuilt from the buttons still
              // selected. Otherwise super is never called and it stays on, so at least one button
              // is always selected.
              boolean allSelected = buttonsState.stream().anyMatch(button -> ((TaskFilterCheckBox) button).filterValue == ALL && button.isSelected());
              // This button's own filter is excluded because it still reads as selected while the
              // check runs.
              boolean otherSelected = buttonsState.stream().anyMatch(button -> ((TaskFilterCheckBox) button).filterValue != ALL && button.isSelected() && ((TaskFilterCheckBox) button).filterValue != filterValue);
              if (allSelected || otherSelected) {
                super.setSelected(false);
                filterService.removeAll();
                filterService.addFilters(getSelectedButtonsFilter());
                filterService.commit();
                return;
              }
            }
          }


        }

        /**
         * Filters come back in buttonsState order, which is the order the service receives them.
         */
        private List<Filter> getSelectedButtonsFilter() {
          return buttonsState.stream()
            .filter(AbstractButton::isSelected)
            .map(button -> ((TaskFilterCheckBox) button).filterValue)
            .collect(Collectors.toList());
        }

      }

    }
  }

  /**
   * Has no children; only its background is set.
   */
  private static class PreparationPanel extends JPanel {

    public PreparationPanel() {
      setBackground(NORTH_PANEL_BG_1);
    }
  }

  /**
   * A label styled as a toolbar button, with the icon above centred caption text; callers attach
   * the action listener.
   */
  private static class NorthPanelButton extends JLabel {

    public NorthPanelButton(Image image, String text) {
      // The gap is what remains of 33 px after the icon height: a 24 px icon gives 9 px, and an
      // icon taller than 33 px gives a negative gap that pulls the text up.
      int textGap = 33 - image.getHeight(null);
      this.setVerticalTextPosition(SwingConstants.BOTTOM);
      this.setHorizontalTextPosition(SwingConstants.CENTER);
      this.setIconTextGap(textGap);
      this.setForeground(NORTH_PANEL_FOREGROUND_2);
      this.setIcon(new ImageIcon(image));
      this.setText(text);

      // The padding sits inside a 1 px right-hand line that separates neighbouring buttons in the
      // row.
      JBEmptyBorder empty = JBUI.Borders.empty(8, 12);
      MatteBorder matteBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, NORTH_PANEL_BORDER_2);
      CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(matteBorder, empty);
      this.setBorder(compoundBorder);

      this.addMouseListener(new PluginMouseAdapter());
    }
  }
}
