/*
 * Walks the settings tooltip of the north panel's east part after sign-in. It checks the user's
 * labels and the unread marks of the first two items, then presses every item except the third
 * with queued answers. It checks the browsed message pages, the plugin settings page, the
 * synchronization notice, that the plugin is neither disabled nor restarted, and that the user is
 * signed out. Pressing the fourth item again with YES then disables the plugin and requests one
 * restart.
 */
package com.homework.plugin.ide;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.popup.HoverableMenuItem;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.SocialService;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.ui.Messages;

import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.service;
import static org.junit.jupiter.api.Assertions.*;

/** The settings menu of the north panel's east part, item by item. */
class SettingsMenuTest {

    @Test
    void settingsMenuItemsReachTheirResults() throws Exception {
        PluginTestSupport.startSignedIn(null);
        // The unread flag is set asynchronously, so without this wait the first item's mark could
        // still be off.
        PluginTestSupport.waitFor(() -> service(SocialService.class).hasUnreadMessages()); // from the synchronizer
        JComponent[] content = new JComponent[1];
        // The array carries the content built on the EDT back to the test thread.
        onEdt(() -> content[0] = PluginPopupFactory.getInstance().createSettingsTooltip().getContent());

        // String.valueOf turns a null label text into "null", so the later string checks never hit
        // a null.
        List<String> texts = Ui.all(content[0], JLabel.class).stream().map(JLabel::getText).map(String::valueOf).toList();
        assertTrue(texts.contains("Alice Student"), texts::toString);
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("3 ") && t.endsWith(", Sampletown")), texts::toString);
        List<HoverableMenuItem> items = Ui.all(content[0], HoverableMenuItem.class);
        assertTrue(unreadMark(items.get(0)), "messages unread");
        assertFalse(unreadMark(items.get(1)), "notifications read");

        // every item but Settings (AdvancedSettingsTest); disable declined, synchronize and sign out confirmed
        Messages.setTestAnswers(Messages.NO, Messages.YES, Messages.YES);
        // Items are pressed in list order, so the queued NO, YES and YES fall to the items in that
        // order; index 2, the Settings item, is skipped.
        onEdt(() -> items.stream().filter(item -> items.indexOf(item) != 2).forEach(Ui::press));
        String host = "https://" + service(PluginPropertiesService.class).getProperty("host");
        assertEquals(List.of(host + "/dialogues", host + "/dialogues/notices"), BrowserUtil.BROWSED);
        assertEquals(List.of("Plugins"), ShowSettingsUtil.SHOWN);
        List<String> shown = Messages.getShownMessages();
        assertTrue(shown.contains("Synchronization: The tasks were synchronized."), shown::toString);
        assertTrue(PluginManager.DISABLED_PLUGINS.isEmpty());
        // No restart is requested because the queued NO declined disabling the plugin.
        assertEquals(0, ApplicationManager.getApplication().getRestartRequestCount());
        assertFalse(service(AuthenticationService.class).isAuthenticated());

        Messages.setTestAnswers(Messages.YES);
        // The items built before sign-out still respond, and this time YES confirms disabling the
        // plugin.
        onEdt(() -> Ui.press(items.get(3)));
        assertEquals(List.of("com.homework.plugin"), PluginManager.DISABLED_PLUGINS);
        assertEquals(1, ApplicationManager.getApplication().getRestartRequestCount());
    }

    /**
     * The unread mark is the private boolean paintImage of the border on the item's first label,
     * read reflectively.
     */
    private static boolean unreadMark(JComponent item) throws ReflectiveOperationException {
        Object border = Ui.all(item, JLabel.class).get(0).getBorder();
        Field field = border.getClass().getDeclaredField("paintImage");
        field.setAccessible(true);
        return field.getBoolean(border);
    }
}
