/*
 * Drives the plugin's actions menu and help popup through one signed-in session. The action group
 * stays hidden in novice mode, appears once novice mode is switched off, and is hidden again after
 * logout. With no task open, the actions and help items only report errors and open no link. After
 * a task is opened, the same items run for real: the test checks a server log line, one shown
 * diff, the selected panel tab, the messages and the browsed URLs, then ChangeTask clears the
 * task. Every action runs by id on the EDT.
 */
package com.homework.plugin.ide;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.popup.HoverableMenuItem;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.diff.DiffManager;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.service;
import static com.homework.plugin.PluginTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The help popup, and the actions menu doing what the north panel's buttons do;
 * the menu is hidden while signed out or in novice mode.
 */
class ActionsMenuTest {
    private static final String KEY = "com.homework.task.task0102";

    @Test
    void helpPopupAndActionsMenuActOnTheCurrentTask() {
        Project project = PluginTestSupport.startSignedIn(null);
        assertFalse(groupShown(project), "shown in novice mode");
        // YES is queued before the settings are applied so that any confirmation the change raises
        // is accepted.
        Messages.setTestAnswers(Messages.YES);
        UserSettings settings = service(UserSettingsService.class).getUserSettings();
        settings.setNoviceMode(false);
        onEdt(() -> service(UserSettingsService.class).applyUserSettings(settings));
        assertTrue(groupShown(project));

        // no task open: the links do nothing, the rest say so
        Messages.resetTestAnswers();
        // The no-task pass queues no answers, because each action and popup item is expected only
        // to show an error.
        Messages.setTestAnswers();
        run(project, "Validate", "Correct", "Publish", "Forum");
        onEdt(() -> helpPopupItems().forEach(Ui::press));
        // Across the four actions and the popup items together, exactly four errors with the same
        // text are expected, and the empty browsed list shows that no link opened.
        assertEquals(Collections.nCopies(4, "Error: No task is selected."), Messages.getShownMessages());
        assertTrue(BrowserUtil.BROWSED.isEmpty());

        Ui.openTask(KEY);
        Messages.resetTestAnswers();
        // NO answers the first prompt, which the check below expects to start with "Reset Task: ",
        // so the task is kept as it is.
        Messages.setTestAnswers(Messages.NO);
        onEdt(() -> helpPopupItems().forEach(Ui::press));
        run(project, "Validate", "Correct", "Analyze", "Publish", "Help", "Forum");
        // Validation finishes asynchronously, so the test polls the server log until the run
        // result for this task key arrives.
        waitFor(() -> PluginTestSupport.server().getLogs().stream()
                .anyMatch(log -> log.contains("Run result for task " + KEY + " received")));
        waitFor(() -> DiffManager.SHOWN.size() == 1);
        assertEquals(1, service(UIRepaintService.class).getPanelContainer().getSelectedIndex());
        List<String> shown = Messages.getShownMessages();
        // The help popup items are pressed before the actions, so the Reset Task prompt comes
        // first and the not-a-game error second.
        assertTrue(shown.get(0).startsWith("Reset Task: ") && shown.get(1).equals("Error: This task is not a game."), shown::toString);
        String host = "https://" + service(PluginPropertiesService.class).getProperty("host");
        String discussion = host + "/tasks/" + KEY + "#discussion";
        String help = host + "/help/?taskKey=" + KEY;
        // The order follows the presses: the popup items give discussion and help, then the Help
        // and Forum actions give help and discussion.
        assertEquals(List.of(discussion, help, help, discussion), BrowserUtil.BROWSED);
        run(project, "ChangeTask");
        assertNull(service(TaskDispatcher.class).getCurrentTask());
        assertEquals(NorthPanelVisualisationMode.TASK_SELECTION, service(UIRepaintService.class).getCurrentVisualisationMode());

        onEdt(() -> service(AuthenticationService.class).logout());
        assertFalse(groupShown(project), "shown while signed out");
    }

    /**
     * Builds each id from a fixed prefix and suffix, so "Validate" becomes
     * "com.homework.plugin.pro.ValidateAction", and fails with that id unless performAction
     * returns true.
     */
    private static void run(Project project, String... actions) {
        for (String action : actions) {
            String id = "com.homework.plugin.pro." + action + "Action";
            onEdt(() -> assertTrue(ActionManager.getInstance().performAction(id, project), id));
        }
    }

    private static List<HoverableMenuItem> helpPopupItems() {
        // A fresh help tooltip is built on every call, so the items are always read from its
        // current content.
        return Ui.all(PluginPopupFactory.getInstance().createHelpTooltip().getContent(), HoverableMenuItem.class);
    }

    private static boolean groupShown(Project project) {
        ActionManager actions = ActionManager.getInstance();
        var group = actions.getAction("com.homework.plugin.pro.PluginActionGroup");
        // The one-element array carries the update result out of the EDT lambda, which can only
        // capture effectively final locals.
        boolean[] shown = new boolean[1];
        onEdt(() -> shown[0] = actions.update(group, actions.createEvent(group, project)));
        return shown[0];
    }
}
