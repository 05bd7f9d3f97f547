/*
 * Builds the advanced settings popup as a vertical stack of three parts: a bold localized header,
 * a body of labeled rows, and a footer with cancel and save buttons. Each row in the body pairs a
 * title with a toggle or dropdown that starts from the stored user settings. createBody assigns
 * the applySettings callback that reads those controls, and the save listener built in
 * createFooter invokes it. On save the active popup is closed first, then a new UserSettings built
 * from the controls is passed to the settings service. Cancel only cancels the popup, and the JDK
 * version row is shown only on the IntelliJ platform.
 */
package com.homework.plugin.popup.settings;

import com.homework.plugin.component.DialogButton;
import com.homework.plugin.component.SettingsDropdown;
import com.homework.plugin.component.ToggleTrueFalseButton;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.popup.PopupContent;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPlatform;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.UserSettingsService;
import com.homework.plugin.service.lang.PluginPlatformService;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.user.settings.FontSettingsVariant;
import com.homework.plugin.user.settings.FontSizeVariant;
import com.homework.plugin.user.settings.JdkVersionVariant;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.homework.plugin.user.settings.UserSettings;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import static com.homework.plugin.ui.PluginColorUtil.POPUP_FONT_2;
import static com.intellij.openapi.application.ApplicationManager.getApplication;
import static com.intellij.util.ui.JBUI.Borders.empty;
import static com.intellij.util.ui.JBUI.Fonts.label;
import static java.awt.Font.BOLD;

public class AdvancedSettings extends PopupContent {
    
    /**
     * Static, so it is fetched once when the class loads and shared by every instance, while
     * pluginRegistry below is looked up again for each popup.
     */
    private static final UserSettingsService userSettingsService
            = getApplication().getService(UserSettingsService.class);
    private final PluginRegistry pluginRegistry
            = getApplication().getService(PluginRegistry.class);
    private final Color bgColor = PluginColorUtil.POPUP_BG;
    private final Color separatorColor = PluginColorUtil.POPUP_SEPARATOR;
    /**
     * Assigned only inside createBody, where it captures the body's controls; the save listener
     * calls it, so it stays null if createBody has not run.
     */
    private Consumer<MouseEvent> applySettings;
    
    public AdvancedSettings() {
        // A Y_AXIS BoxLayout places header, body and footer top to bottom; each part sets
        // LEFT_ALIGNMENT so that BoxLayout lines them up on the left edge instead of centering
        // them.
        BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(boxLayout);
        setBackground(bgColor);
        
        add(createHeader());
        add(createBody());
        add(createFooter());
    }
    
    private JPanel createHeader() {
        JPanel header = new JPanel();
        header.setBackground(bgColor);
        
        LocalizationService localizer = getApplication().getService(LocalizationService.class);
        
        JLabel contentLabel = new JLabel(localizer.getString("settings.settings"));
        contentLabel.setFont(label().deriveFont(BOLD, 13.0f));
        contentLabel.setForeground(POPUP_FONT_2);
    
        header.add(contentLabel);
        
        // Gives 30 pixels above the title and 16 below it, with no side padding.
        header.setBorder(empty(30, 0, 16, 0));
        header.setAlignmentX(Component.LEFT_ALIGNMENT);
    
        return header;
    }
    
    private JPanel createBody() {
        JPanel body = new JPanel();
        BoxLayout boxLayout = new BoxLayout(body, BoxLayout.Y_AXIS);
        body.setLayout(boxLayout);
        body.setBackground(bgColor);
    
        LocalizationService localizer = getApplication().getService(LocalizationService.class);
        // This snapshot is captured by the applySettings lambda, which reads northPanelShown from
        // it when saving.
        UserSettings userSettings = userSettingsService.getUserSettings();
        
        ToggleTrueFalseButton isLightThemeButton = new ToggleTrueFalseButton(userSettings.isLightTheme(), true);
        body.add(createSettingsSection(localizer.getString("settings.light"), isLightThemeButton));
        body.add(getSeparator());
        
        ToggleTrueFalseButton isNoviceModeButton = new ToggleTrueFalseButton(userSettings.isNoviceMode(), true);
        body.add(createSettingsSection(localizer.getString("settings.novice"), isNoviceModeButton));
        body.add(getSeparator());
        
        ToggleTrueFalseButton isCloseFileButton = new ToggleTrueFalseButton(userSettings.isCloseFilesOnTaskChange(), true);
        body.add(createSettingsSection(localizer.getString("settings.close"), isCloseFileButton));
        body.add(getSeparator());
    
        ToggleTrueFalseButton isShowTaskCardsButton = new ToggleTrueFalseButton(userSettings.isShowTaskCards(), false);
        body.add(createSettingsSection(localizer.getString("settings.cards"), isShowTaskCardsButton));
        body.add(getSeparator());
        
        SettingsDropdown fontSettingsDropdown = new SettingsDropdown(FontSettingsVariant.values(), false,
                userSettings.getConditionFont());
        body.add(createSettingsSection(localizer.getString("settings.font.name"), fontSettingsDropdown));
        body.add(getSeparator());
    
        SettingsDropdown fontSizeSettingsDropdown = new SettingsDropdown(FontSizeVariant.values(), true,
                userSettings.getConditionFontSize());
        body.add(createSettingsSection(localizer.getString("settings.font.size"), fontSizeSettingsDropdown));
        body.add(getSeparator());
    
        // The dropdown is created even when its row is not added, so applySettings can always read
        // a JDK version; on other platforms the user has no way to change this selection.
        SettingsDropdown jdkVersionSettingsDropdown = new SettingsDropdown(JdkVersionVariant.values(), false,
                userSettings.getJdkVersion());
    
        // We only want IntelliJ plugin to have jdk version in settings
        PluginPlatformService service = getApplication().getService(PluginServiceProvider.class)
                .getService(PluginPlatformService.class);
        if(service.getPluginPlatform() == PluginPlatform.INTELLIJ) {
            body.add(createSettingsSection(localizer.getString("settings.jdk"), jdkVersionSettingsDropdown));
            body.add(getSeparator());
        }
    
        // The last row gets no separator after it, so no line appears between the body and the
        // footer.
        SettingsDropdown languageSettingsDropdown = new SettingsDropdown(LanguageSettingsVariant.getAvailableValues(), true,
                userSettings.getInterfaceLanguage());
        body.add(createSettingsSection(localizer.getString("settings.language"), languageSettingsDropdown));
    
        // Builds a new UserSettings rather than editing the snapshot; every field is taken from
        // the controls except northPanelShown, which this popup has no control for and so copies
        // from the snapshot. The casts expect each dropdown to return an item of the enum type it
        // was built from.
        applySettings = e -> {
            UserSettings newUserSettings = new UserSettings();
            newUserSettings.setLightTheme(isLightThemeButton.getValue());
            newUserSettings.setNoviceMode(isNoviceModeButton.getValue());
            newUserSettings.setCloseFilesOnTaskChange(isCloseFileButton.getValue());
            newUserSettings.setShowTaskCards(isShowTaskCardsButton.getValue());
            newUserSettings.setConditionFont((FontSettingsVariant)fontSettingsDropdown.getSelectedItem());
            newUserSettings.setConditionFontSize((FontSizeVariant)fontSizeSettingsDropdown.getSelectedItem());
            newUserSettings.setJdkVersion((JdkVersionVariant)jdkVersionSettingsDropdown.getSelectedItem());
            newUserSettings.setInterfaceLanguage((LanguageSettingsVariant)languageSettingsDropdown.getSelectedItem());
            newUserSettings.setNorthPanelShown(userSettings.isNorthPanelShown());
            
            userSettingsService.applyUserSettings(newUserSettings);
        };
        
        body.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        return body;
    }

    /**
     * BorderLayout puts the title on the left (WEST) and the control on the right (EAST), so
     * controls line up at the right edge whatever the title length. empty(16, 24) pads 16 pixels
     * above and below and 24 on each side.
     */
    private JPanel createSettingsSection(String title, Component controlComponent) {
        JPanel settingsSection = new JPanel();
        settingsSection.setLayout(new BorderLayout(0, 0));
        settingsSection.setBorder(empty(16, 24));
        settingsSection.setBackground(bgColor);

        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(JBUI.Fonts.label().deriveFont(13.0f));
        titleLabel.setForeground(PluginColorUtil.POPUP_FONT);

        settingsSection.add(titleLabel, BorderLayout.WEST);
        settingsSection.add(controlComponent, BorderLayout.EAST);
    
        settingsSection.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        return settingsSection;
    }

    private JPanel createFooter() {
        
        LocalizationService localizer = getApplication().getService(LocalizationService.class);
        
        // FlowLayout leaves 16-pixel gaps between and around the buttons; together with the
        // 8-pixel border, the first button sits 24 pixels from the left, matching the row padding.
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.LEFT, 16, 16));
        footer.setBorder(empty(0, 8, 8, 8));
        footer.setBackground(bgColor);
        
        DialogButton cancelButton = new DialogButton(localizer.getString("button.cancel"), false,
                220, 44, 20);
        // Acts on mousePressed, so cancelling happens as soon as the button is pressed, before
        // release.
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pluginRegistry.cancelActivePopup();
            }
        });
        
        DialogButton saveButton = new DialogButton(localizer.getString("button.save"), true,
                220, 44, 20);
        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                try {
                    // The popup is closed before the settings are applied. If closing throws,
                    // applySettings never runs. Any exception from either step is logged at SEVERE
                    // and not rethrown, so a failed save leaves the stored settings unchanged
                    // without showing the user an error.
                    pluginRegistry.closeActivePopup(e);
                    applySettings.accept(e);
                } catch (Exception ex) {
                    LoggerService service = getApplication().getService(LoggerService.class);
                    service.getLogger().log(Level.SEVERE, "Exception while saving settings", ex);
                }
            }
        });
        
        footer.add(cancelButton);
        footer.add(saveButton);
        
        footer.setAlignmentX(Component.LEFT_ALIGNMENT);
    
        return footer;
    }

    /**
     * Returns a new separator on each call because a Swing component can belong to only one
     * parent, so one instance cannot be reused between rows.
     */
    private JSeparator getSeparator() {
        JSeparator separator = new JSeparator();
        separator.setForeground(separatorColor);
        return separator;
    }
}
