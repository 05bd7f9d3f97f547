/*
 * Checks that appearance and behaviour settings take effect at once and are read back after the
 * application restarts. The north panel's toggle selects the light theme. The settings popup is
 * then saved twice: first leaving novice mode is declined while a font size and German are picked,
 * then leaving it is confirmed. A menu action hides the north panel. After exit, start and
 * reopening the same project folder, every value is checked again, and the panel's hidden state is
 * read through a private field.
 */
package com.homework.plugin.ide;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.component.DialogButton;
import com.homework.plugin.component.SettingsDropdown;
import com.homework.plugin.component.ToggleTrueFalseButton;
import com.homework.plugin.northpanel.MainNorthPanelExtension;
import com.homework.plugin.service.NorthPanelHolder;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.user.settings.FontSizeVariant;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.ide.ui.UISettings;
import com.intellij.ide.ui.laf.LafManagerImpl;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.service;
import static org.junit.jupiter.api.Assertions.*;

/** Theme, novice mode, north panel, font size and language, applied at once and kept after a restart. */
class AdvancedSettingsTest {

    @Test
    void settingsApplyAtOnceAndSurviveRestart() throws Exception {
        Project project = PluginTestSupport.startSignedIn(null);
        // the sun of the north panel's day/night toggle
        onEdt(() -> Ui.all(service(PluginRegistry.class).getToggleDayNightContainerList().get(0), JToggleButton.class)
                .get(1).doClick());
        // The second toggle button is the sun, so after the click the current look and feel must
        // be the light one.
        assertEquals(LafManagerImpl.LIGHT, LafManagerImpl.getInstanceImpl().getCurrentLookAndFeel().getName());

        // settings popup: leaving novice mode declined, font size and language saved
        Messages.setTestAnswers(Messages.NO);
        saveSettingsPopup(project, FontSizeVariant.F_150, LanguageSettingsVariant.GERMAN);
        UserSettings settings = service(UserSettingsService.class).getUserSettings();
        // Novice mode is still on because the NO queued above declines leaving it, yet the font
        // size picked in the same save is kept.
        assertTrue(settings.isNoviceMode());
        assertEquals(FontSizeVariant.F_150, settings.getConditionFontSize());
        // the language notice is shown after the switch, so it is already in German
        assertTrue(Messages.getShownMessages().stream().anyMatch(m -> m.startsWith("Sprache der Oberfläche:")));
        Messages.setTestAnswers(Messages.YES);
        // With null dropdown values only the novice switch is flipped, and the queued YES confirms
        // leaving novice mode.
        saveSettingsPopup(project, null, null);
        assertFalse(service(UserSettingsService.class).getUserSettings().isNoviceMode());
        // Leaving novice mode also turns on the IDE's main menu.
        assertTrue(UISettings.getInstance().getShowMainMenu());
        assertTrue(ActionManager.getInstance().performAction("com.homework.plugin.pro.ShowNorthPanel", project));
        assertFalse(northPanel().isVisible());

        // The folder is taken before exit because the project object is disposed by the restart.
        Path folder = Path.of(project.getBasePath());
        Main.exitApplication();
        Main.start(null, null);
        onEdt(() -> Main.openProject(folder));
        // flushEdt lets the EDT work queued by opening the project finish before the new services
        // are read.
        PluginTestSupport.flushEdt();
        settings = service(UserSettingsService.class).getUserSettings();
        assertTrue(settings.isLightTheme());
        // Both flags must be false: novice mode was left, and the north panel was hidden by the
        // action.
        assertFalse(settings.isNoviceMode() || settings.isNorthPanelShown());
        assertEquals(FontSizeVariant.F_150, settings.getConditionFontSize());
        assertEquals(LanguageSettingsVariant.GERMAN, settings.getInterfaceLanguage());
        assertFalse(northPanel().isVisible());
    }

    /** Opens the settings popup from the actions menu, flips novice mode, picks the dropdowns (if given), saves. */
    private static void saveSettingsPopup(Project project, FontSizeVariant size, LanguageSettingsVariant language) {
        // The popup comes from the actions menu action, which must report that it ran.
        assertTrue(ActionManager.getInstance().performAction("com.homework.plugin.pro.AdvancedSettings", project));
        onEdt(() -> {
            JComponent content = service(PluginRegistry.class).getActivePopup().getContent();
            // Each call presses the first toggle of the second ToggleTrueFalseButton, so every
            // save flips novice mode.
            Ui.all(Ui.all(content, ToggleTrueFalseButton.class).get(1), JToggleButton.class).get(0).doClick();
            var dropdowns = Ui.all(content, SettingsDropdown.class);
            // Only size is checked, so callers pass both values or neither. Size goes to the
            // second dropdown and language to the last one.
            if (size != null) {
                dropdowns.get(1).setSelectedItem(size);
                dropdowns.get(dropdowns.size() - 1).setSelectedItem(language);
            }
            Ui.press(Ui.all(content, DialogButton.class).get(1));
        });
        // Waiting for the EDT lets the caller's assertions see the settings the save applied.
        PluginTestSupport.flushEdt();
    }

    /**
     * The panel component sits in the private field myComponent, so it is read reflectively and
     * the method fails with ReflectiveOperationException if that field is absent.
     */
    private static Component northPanel() throws ReflectiveOperationException {
        var field = MainNorthPanelExtension.class.getDeclaredField("myComponent");
        field.setAccessible(true);
        return (Component) field.get(service(NorthPanelHolder.class).getNorthPanel());
    }
}
