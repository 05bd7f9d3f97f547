/*
 * Builds the content of the plugin's settings popup as a vertical stack: a profile header, two
 * groups of clickable menu items and a logout footer, with colored separators between them. Each
 * section is a private inner panel whose layout, labels and click handlers are all set up in its
 * constructor. The sections share the outer instance's background color and three application
 * services looked up once when the class is loaded. Clicks go to mouse adapters handed to
 * HoverableMenuItem. The items in the lower two sections first close the active popup through the
 * plugin registry, then show an IDE dialog and act only on a Yes answer.
 */
package com.homework.plugin.popup.settings;

import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.popup.HoverableMenuItem;
import com.homework.plugin.popup.PluginPopupFactory;
import com.homework.plugin.popup.PopupContent;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.IdeaInterfaceService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.homework.plugin.service.SocialService;
import com.homework.plugin.service.synchronizer.SynchronizeManager;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public class GeneralSettings extends PopupContent {

    /**
     * The persistence service is looked up by the PersistentStateComponent interface and then
     * cast. Class initialization therefore depends on the registered implementation being a
     * PropertiesPersistenceService, or it fails with a ClassCastException. All three static
     * lookups run once, when the class is first loaded, so the application must already exist by
     * then.
     */
    private static final PropertiesPersistenceService settings =
            (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    private static final SocialService socialService =
            ApplicationManager.getApplication().getService(SocialService.class);
    private static final PluginRegistry pluginRegistry =
            ApplicationManager.getApplication().getService(PluginRegistry.class);
    /**
     * Inner panels read this field through the enclosing instance. Field initializers run before
     * the constructor body, so the color is already set when the sections below are built.
     */
    private final Color bgColor = PluginColorUtil.POPUP_BG;

    /**
     * With a Y_AXIS BoxLayout, the order of the add calls is the top-to-bottom order on screen:
     * header, separator, Body1, separator, Body2, separator, footer.
     */
    public GeneralSettings() {
        BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        this.setLayout(boxLayout);
        this.setBackground(bgColor);
        // The header is always added, even when no profile is stored. In that case it is an empty
        // JPanel with default layout and background.
        this.add(new Header());
        JSeparator separator = new JSeparator();
        Color separatorColor = PluginColorUtil.POPUP_SEPARATOR;
        separator.setForeground(separatorColor);
        this.add(separator);
        this.add(new Body1());
        JSeparator separator2 = new JSeparator();
        separator2.setForeground(separatorColor);
        this.add(separator2);
        this.add(new Body2());
        JSeparator separator3 = new JSeparator();
        separator3.setForeground(separatorColor);
        this.add(separator3);
        this.add(new Footer());
    }

    /**
     * Shows the cached user profile: a large avatar on the left, and on the right the name, level
     * and city, a subscription badge, and two counters.
     */
    private class Header extends JPanel {
        public Header() {
            MeProfile meProfile = settings.getMeProfile();
            // With no stored profile the constructor stops here, leaving the panel unstyled and
            // empty instead of failing on the field reads below.
            if (Objects.isNull(meProfile)) {
                return;
            }
            this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            JBEmptyBorder empty = JBUI.Borders.empty(16, 16, 8, 16);
            this.setBorder(empty);
            this.setBackground(bgColor);

            JPanel leftSide = new JPanel();
            leftSide.setBackground(bgColor);
            leftSide.setBorder(JBUI.Borders.empty());
            leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
            JLabel avatar = new JLabel(IconUtil.createImageIcon(PluginImageUtil.getUserBigAvatar()));
            // The avatar label is handed to the plugin registry, so something outside this popup
            // keeps a reference to this exact label.
            pluginRegistry.registerUserBigAvatarLabel(avatar);
            avatar.setBorder(JBUI.Borders.empty(0, 12));
            leftSide.add(avatar);
            this.add(leftSide);

            JPanel rightSide = new JPanel();
            rightSide.setBackground(bgColor);
            rightSide.setBorder(JBUI.Borders.empty(0, 8, 0, 16));
            rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
            String displayName = meProfile.displayName;
            // Names longer than 18 characters are cut to their first 18. A 25-character name shows
            // characters 0 to 17, while an 18-character name is shown whole.
            if (displayName.length() > 18) {
                displayName = displayName.substring(0, 18);
            }
            JLabel nameLabel = new JLabel(displayName);
            nameLabel.setFont(JBUI.Fonts.label().deriveFont(13f));
            nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
            nameLabel.setForeground(PluginColorUtil.POPUP_FONT);
            JPanel namePanel = new JPanel();
            namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            namePanel.setBorder(JBUI.Borders.empty());
            namePanel.setBackground(bgColor);
            namePanel.add(nameLabel);
            rightSide.add(namePanel);
            String level = ApplicationManager.getApplication()
                    .getService(LocalizationService.class)
                    .getString("settings.level");
            // The text is the numeric level, a space, the localized level word, then ", city" only
            // when a city is present. For level 7 with a null city, only "7 " followed by the
            // localized word is shown.
            JLabel levelLabel = new JLabel(meProfile.level + " " + level +
                    (Objects.isNull(meProfile.city) ? "" : ", " + meProfile.city));
            levelLabel.setFont(JBUI.Fonts.label().deriveFont(11f));
            levelLabel.setBorder(JBUI.Borders.emptyTop(0));
            levelLabel.setHorizontalAlignment(SwingConstants.LEFT);
            levelLabel.setForeground(PluginColorUtil.POPUP_FONT_4);
            JPanel levelPanel = new JPanel();
            levelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            levelPanel.setBorder(JBUI.Borders.empty());
            levelPanel.setBackground(bgColor);
            levelPanel.add(levelLabel);
            rightSide.add(levelPanel);
            JLabel subscriptionLabel = new JLabel();
            // The badge icon is chosen from premiumStatus. The profile is fetched from settings
            // again here rather than taken from the local meProfile read above.
            subscriptionLabel.setIcon(IconUtil.createImageIcon(
                    PluginImageUtil.getSettingsSubscription(settings
                            .getMeProfile()
                            .premiumStatus)));
            subscriptionLabel.setBorder(JBUI.Borders.empty(8, 0, 4, 0));
            JPanel subscriptionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            subscriptionPanel.setBorder(JBUI.Borders.empty());
            subscriptionPanel.setBackground(bgColor);
            subscriptionPanel.add(subscriptionLabel);
            rightSide.add(subscriptionPanel);
            JPanel iconsPanel = new JPanel();
            iconsPanel.setBackground(bgColor);
            iconsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            iconsPanel.setBorder(JBUI.Borders.emptyTop(5));
            JLabel darkMatter = new JLabel();
            darkMatter.setIcon(IconUtil.createImageIcon(PluginImageUtil.getSettingsDarkMatter()));
            // Counters are prefixed with "x", so a blackMatter value of 12 is shown as "x12". The
            // rating label below follows the same pattern.
            darkMatter.setText("x" + meProfile.blackMatter);
            darkMatter.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 10f));
            darkMatter.setForeground(PluginColorUtil.POPUP_FONT_4);
            JLabel score = new JLabel();
            score.setIcon(IconUtil.createImageIcon(PluginImageUtil.getSettingsScoreImage()));
            score.setText("x" + meProfile.rating);
            score.setBorder(JBUI.Borders.emptyLeft(8));
            score.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 10f));
            score.setForeground(PluginColorUtil.POPUP_FONT_4);
            iconsPanel.add(darkMatter);
            iconsPanel.add(score);
            rightSide.add(iconsPanel);
            this.add(rightSide);
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
    }

    /**
     * Holds navigation items: two open pages on the configured host in the system browser, and one
     * opens the advanced settings popup.
     */
    private class Body1 extends JPanel {
        public Body1() {
            LocalizationService localizer = ApplicationManager
                    .getApplication()
                    .getService(LocalizationService.class);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(JBUI.Borders.empty(7, 0));
            this.setBackground(bgColor);
            String host = ApplicationManager
                    .getApplication()
                    .getService(PluginPropertiesService.class)
                    .getProperty("host");
            JLabel messages = new JLabel(localizer.getString("settings.messages"));
            messages.setFont(JBUI.Fonts.label().deriveFont(13f));
            messages.setForeground(PluginColorUtil.POPUP_FONT);
            // The unread flag is read from the social service only at construction and stored in
            // the border. The marker therefore shows the state at the moment the popup was built
            // and does not update while it stays open.
            messages.setBorder(new ActiveLabelBroder(socialService.hasUnreadMessages()));
            messages.setBackground(bgColor);
            HoverableMenuItem messagesContainer = new HoverableMenuItem(
                    new PluginMouseAdapter(),
                    new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                            super.mousePressed(e);
                            BrowserUtil.browse("https://" + host +"/dialogues");
                        }
                    });
            messagesContainer.add(messages);
            JLabel notifications = new JLabel(localizer.getString("settings.notifications"));
            notifications.setFont(JBUI.Fonts.label().deriveFont(13f));
            notifications.setForeground(PluginColorUtil.POPUP_FONT);
            notifications.setBorder(new ActiveLabelBroder(socialService.hasUnreadNotifications()));
            notifications.setBackground(bgColor);
            HoverableMenuItem notificationsContainer = new HoverableMenuItem(
                    new PluginMouseAdapter(),
                    new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    super.mousePressed(e);
                    BrowserUtil.browse("https://" + host +"/dialogues/notices");
                }
            });
            notificationsContainer.add(notifications);
            JLabel settingsLabel = new JLabel(localizer.getString("settings.settings"));
            settingsLabel.setFont(JBUI.Fonts.label().deriveFont(13f));
            settingsLabel.setForeground(PluginColorUtil.POPUP_FONT);
            settingsLabel.setBorder(JBUI.Borders.empty(6, 16, 6, 0));
            settingsLabel.setBackground(bgColor);
            // Unlike the items in Body2 and the footer, this handler does not close the current
            // popup first. It registers the new popup as the active one before showing it, so
            // later closeActivePopup calls reach the popup that is on screen.
            HoverableMenuItem settingsContainer = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    JBPopup advancedSettingsPopup = PluginPopupFactory.getInstance()
                            .createAdvancedSettingsPopup();
                    pluginRegistry.setActivePopup(advancedSettingsPopup);
                    advancedSettingsPopup.showInFocusCenter();
                }
            });
            settingsContainer.add(settingsLabel);
            this.add(messagesContainer);
            this.add(notificationsContainer);
            this.add(settingsContainer);
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
    }

    /**
     * Holds the plugin-level actions: disabling the plugin, opening the IDE plugin settings, and a
     * manual task synchronization guarded by a cooldown.
     */
    private class Body2 extends JPanel {
        public Body2() {
            LocalizationService localizer = ApplicationManager
                    .getApplication()
                    .getService(LocalizationService.class);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JBEmptyBorder empty = JBUI.Borders.empty(7, 0);
            this.setBorder(empty);
            this.setBackground(bgColor);
            JLabel turnOff = new JLabel(localizer.getString("settings.disable"));
            turnOff.setFont(JBUI.Fonts.label().deriveFont(13f));
            turnOff.setForeground(PluginColorUtil.POPUP_FONT);
            turnOff.setBorder(JBUI.Borders.empty(6, 16, 6, 0));
            turnOff.setBackground(bgColor);
            HoverableMenuItem turnOffContainer = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    // The active popup is closed before the modal dialog opens, so the dialog does
                    // not appear on top of the still-open settings popup.
                    pluginRegistry.closeActivePopup(event);
                    int answer = Messages.showYesNoDialog(
                            localizer.getString("plugin.disable"),
                            localizer.getString("plugin.disable.title"),
                            new ImageIcon(PluginImageUtil.getNorthPanelLogo()));
                    // showYesNoDialog returns Messages.YES for the Yes button, and Messages.YES
                    // has the same value as Messages.OK. Any other answer, including closing the
                    // dialog, does nothing.
                    if (answer == Messages.OK) {
                        // Once confirmed, the steps run in this order: log out, remove the
                        // plugin's interface, then disable the plugin itself.
                        ApplicationManager.getApplication()
                                .getService(AuthenticationService.class)
                                .logout();
                        ApplicationManager.getApplication()
                                .getService(IdeaInterfaceService.class)
                                .disablePluginInterface();
                        ApplicationManager.getApplication()
                                .getService(IdeaInterfaceService.class)
                                .disablePlugin();
                    }
                }
            });
            turnOffContainer.add(turnOff);
            JLabel pluginMenu = new JLabel(localizer.getString("settings.plugin.menu"));
            pluginMenu.setFont(JBUI.Fonts.label().deriveFont(13f));
            pluginMenu.setForeground(PluginColorUtil.POPUP_FONT);
            pluginMenu.setBorder(JBUI.Borders.empty(6, 16, 6, 0));
            pluginMenu.setBackground(bgColor);
            HoverableMenuItem pluginMenuContainer = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    pluginRegistry.closeActivePopup(event);
                    // Project choice falls back step by step: the registry's current project if it
                    // exists and is not disposed, otherwise the first open project. It stays null
                    // when no project is open.
                    Project project = null;
                    Project currentProject = ApplicationManager.getApplication()
                            .getService(PluginRegistry.class)
                            .getCurrentProject();
                    if (currentProject != null && !currentProject.isDisposed()){
                    	project = currentProject;
                    } else {
                    	@NotNull Project[] openProjects = ProjectManager.getInstance().getOpenProjects();
                    	if (openProjects.length > 0){
                    		project = openProjects[0];
                    	}
                    }
                    // "Plugins" names the settings page the dialog is asked to select when it
                    // opens.
                    ShowSettingsUtil.getInstance().showSettingsDialog(project, "Plugins");
                }
            });
            pluginMenuContainer.add(pluginMenu);
            JLabel refreshLabel = new JLabel(localizer.getString("settings.synchronize"));
            refreshLabel.setFont(JBUI.Fonts.label().deriveFont(13f));
            refreshLabel.setForeground(PluginColorUtil.POPUP_FONT);
            refreshLabel.setBorder(JBUI.Borders.empty(6, 16, 6, 0));
            refreshLabel.setBackground(bgColor);
            HoverableMenuItem refreshContainer = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    pluginRegistry.closeActivePopup(event);
                    // The remaining cooldown is in milliseconds. A positive value means
                    // synchronization is not yet allowed, while zero or less leads to the
                    // confirmation dialog.
                    long timeLeft = SynchronizeManager
                            .getInstance()
                            .getTimeBeforeSynchronizationAvailable();
                    if (timeLeft > 0) {
                        // milliseconds to seconds, shown as at least one second
                        timeLeft = timeLeft / 1000L;
                        // Integer division rounds down, so 2500 ms becomes 2 s and 400 ms becomes
                        // 0, which is then raised to 1 so the warning never says zero.
                        timeLeft = timeLeft == 0 ? 1 : timeLeft;
                        // The localized text is used as a format string, with the whole number of
                        // seconds as its only argument.
                        Messages.showWarningDialog(String.format(
                                localizer.getString("tasks.synchronization.time.left"),
                                timeLeft),
                                localizer.getString("tasks.synchronization.time.left.title"));
                    } else {
                        int answer = Messages.showYesNoDialog(
                                localizer.getString("tasks.synchronization"),
                                localizer.getString("tasks.synchronization.title"),
                                new ImageIcon(PluginImageUtil.getNorthPanelLogo()));
                        // Only a Yes answer starts the manual synchronization. The completion
                        // message is shown once synchronizeTasksManually has returned.
                        if (answer == Messages.OK) {
                            SynchronizeManager.getInstance()
                                    .synchronizeTasksManually();
                            Messages.showInfoMessage(
                                    localizer.getString("tasks.synchronization.completed"),
                                    localizer.getString("tasks.synchronization.completed.title"));
                        }
                    }
                }
            });
            refreshContainer.add(refreshLabel);
            this.add(turnOffContainer);
            this.add(pluginMenuContainer);
            this.add(refreshContainer);
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
    }

    /**
     * Holds a single logout item, separated from the other actions.
     */
    private class Footer extends JPanel {
        public Footer() {
            LocalizationService localizer = ApplicationManager
                    .getApplication()
                    .getService(LocalizationService.class);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JBEmptyBorder empty = JBUI.Borders.empty(7, 0);
            this.setBorder(empty);
            this.setBackground(bgColor);
            JLabel exitLabel = new JLabel(localizer.getString("settings.logout"));
            exitLabel.setFont(JBUI.Fonts.label().deriveFont(13f));
            exitLabel.setForeground(PluginColorUtil.POPUP_FONT);
            exitLabel.setBorder(JBUI.Borders.empty(6, 16, 6, 0));
            exitLabel.setBackground(bgColor);
            HoverableMenuItem exitContainer = new HoverableMenuItem(new PluginMouseAdapter(), new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    pluginRegistry.closeActivePopup(event);
                    int answer = Messages.showYesNoDialog(
                            localizer.getString("plugin.logout"),
                            localizer.getString("plugin.logout.title"),
                            new ImageIcon(PluginImageUtil.getNorthPanelLogo()));
                    // On confirmation this only logs out. The plugin stays enabled, unlike the
                    // disable item in Body2, which also logs out first.
                    if (answer == Messages.OK) {
                        ApplicationManager.getApplication()
                                .getService(AuthenticationService.class)
                                .logout();
                    }
                }
            });
            exitContainer.add(exitLabel);
            this.add(exitContainer);
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
    }

    /**
     * Border that draws an "unread" marker at the right edge when requested.
     */
    private static class ActiveLabelBroder implements Border {
        /**
         * Fixed at construction, so whether the marker is drawn is decided when the owning label
         * is created.
         */
        private final boolean paintImage;

        private ActiveLabelBroder(boolean paintImage) {
            this.paintImage = paintImage;
        }

        /**
         * The marker is right-aligned and the x and y arguments are ignored. Its left edge is
         * width minus the image width, so a 200-pixel-wide label with an 8-pixel image draws at x
         * = 192. Its top is 3 plus the top inset of 6, so 9 pixels down.
         */
        @Override
        public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
            if (paintImage) {
                Image unreadImage = PluginImageUtil.getSettingsUnread();
                graphics.drawImage(unreadImage,
                        width - unreadImage.getWidth(null),
                        3 + getBorderInsets(component).top,
                        null);
            }
        }

        /**
         * The top, left and bottom insets match the 6, 16, 6 padding of the other menu labels, so
         * the text lines up. The right side reserves 11 pixels, the area where the marker is
         * drawn.
         */
        @Override
        public Insets getBorderInsets(Component component) {
            return JBUI.insets(6, 16, 6, 11);
        }

        /**
         * Reporting the border as not opaque tells Swing it paints no full background of its own,
         * so whatever lies behind the label shows through around the marker.
         */
        @Override
        public boolean isBorderOpaque() {
            return false;
        }
    }
}
