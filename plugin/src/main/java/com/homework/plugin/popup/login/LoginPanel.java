/*
 * Builds the login popup: a bold title with a logo, an input block showing the read-only product
 * title and a masked secret-key field, and a row with Cancel and Login buttons, stacked vertically
 * at a preferred size of 348x318. The inner PluginSecretKeyField stores its password field into
 * the outer secretKeyField, which the Login handler reads on press, so it is a non-static inner
 * class and the input block is built before the buttons can be pressed. Login copies the key,
 * closes the active popup through PluginRegistry, then passes the key to AuthenticationService;
 * Cancel calls cancelActivePopup instead. Both input boxes use InputFieldsBorder, which paints a
 * filled rounded background beneath a rounded outline.
 */
package com.homework.plugin.popup.login;

import com.homework.plugin.component.DialogButton;
import com.homework.plugin.northpanel.PluginMouseAdapter;
import com.homework.plugin.popup.PopupContent;
import com.homework.plugin.service.AuthenticationService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PluginRegistry;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class LoginPanel extends PopupContent {

    private final PluginRegistry pluginRegistry = ApplicationManager.getApplication()
            .getService(PluginRegistry.class);

    private final AuthenticationService authenticationService = ApplicationManager.getApplication()
            .getService(AuthenticationService.class);

    /**
     * Assigned only in PluginSecretKeyField's constructor, so it is null until createInputPanel
     * has run; read by the Login button's press handler.
     */
    private JPasswordField secretKeyField;

    public LoginPanel() {
        // Fixed preferred sizes: whole panel 348x318, input block 348x148, button block 348x92.
        setPreferredSize(new Dimension(348, 318));
        BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(boxLayout);
        JLabel tittleLabel = new JLabel();
        tittleLabel.setText(ApplicationManager.getApplication()
                .getService(LocalizationService.class).getString("login.account"));
        tittleLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getLoginLogo()));
        tittleLabel.setForeground(PluginColorUtil.POPUP_FONT_2);
        tittleLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 16f));
        tittleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        // 16px of space above the title.
        tittleLabel.setBorder(JBUI.Borders.emptyTop(16));

        JPanel inputPanel = createInputPanel();
        inputPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        inputPanel.setPreferredSize(new Dimension(348, 148));

        JPanel buttonsPanel = createButtonsPanel();
        buttonsPanel.setPreferredSize(new Dimension(348, 92));
        buttonsPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

        add(tittleLabel);
        add(inputPanel);
        add(buttonsPanel);
        setBackground(PluginColorUtil.POPUP_BG);
    }

    private JPanel createButtonsPanel() {
        int gap = 16;
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
        // FlowLayout puts its 16px gaps between buttons and also at the panel edges.
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, gap, gap));

        // Both buttons get the same size arguments 142, 40, 20 and differ only in text and the
        // boolean flag.
        DialogButton cancelButton = new DialogButton(localizer.getString("button.cancel"), false, 142, 40, 20);
        cancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Cancel uses cancelActivePopup and never reads the key field.
                pluginRegistry.cancelActivePopup();
            }
        });

        DialogButton enterButton = new DialogButton(localizer.getString("button.login"), true, 142, 40, 20);
        enterButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The key is copied out of the field before the popup is closed and login is
                // started; an empty field still yields an empty string that is passed on.
                String secretKey = new String(secretKeyField.getPassword());
                pluginRegistry.closeActivePopup(e);
                authenticationService.loginWithSecretKey(secretKey);
            }
        });

        buttonsPanel.add(cancelButton);
        buttonsPanel.add(enterButton);
        // 24 - 16 = 8px border; added to FlowLayout's own 16px edge gap, the buttons sit 24px from
        // the edges, matching the input block's 24px side padding.
        buttonsPanel.setBorder(JBUI.Borders.empty(24 - gap));
        buttonsPanel.setBackground(PluginColorUtil.POPUP_BG);
        return buttonsPanel;
    }

    private JPanel createInputPanel() {
        // Also captured by the info-sign listener, which reads "host" afresh on every press.
        PluginPropertiesService pluginPropertiesService = ApplicationManager.
                getApplication().getService(PluginPropertiesService.class);
        JPanel inputPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(inputPanel, BoxLayout.Y_AXIS);
        inputPanel.setLayout(boxLayout);
        inputPanel.setBackground(PluginColorUtil.POPUP_BG);
        LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);

        JLabel projectLabel = new JLabel(localizer.getString("login.project"));
        projectLabel.setFont(JBUI.Fonts.label().deriveFont(12f));
        projectLabel.setForeground(PluginColorUtil.POPUP_FONT_3);
        projectLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // 13px above and 5px below; secretContainer uses the same insets so both captions are
        // spaced alike.
        projectLabel.setBorder(JBUI.Borders.empty(13, 0, 5, 0));

        // Shows the "product.title" property; made read-only below, so it is informational only.
        JTextField projectInput = new PluginTextField(pluginPropertiesService.getProperty("product.title"));
        projectInput.setForeground(PluginColorUtil.POPUP_FONT);
        projectInput.setFont(JBUI.Fonts.label().deriveFont(13f));
        projectInput.setPreferredSize(new Dimension(300, 44));
        projectInput.setAlignmentX(Component.LEFT_ALIGNMENT);
        projectInput.setBackground(inputPanel.getBackground());
        projectInput.setEditable(false);

        JLabel secretKeyLabel = new JLabel(localizer.getString("login.key"));
        // Clickable glyph placed right after the secret-key caption.
        JLabel infoSign = new JLabel("\ud83d\udec8");
        infoSign.addMouseListener(new PluginMouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                BrowserUtil.browse("https://" + pluginPropertiesService.getProperty("host")
                        + "/settings/security");
                super.mousePressed(e);
            }
        });
        secretKeyLabel.setFont(JBUI.Fonts.label().deriveFont(12f));
        secretKeyLabel.setForeground(PluginColorUtil.POPUP_FONT_3);
        secretKeyLabel.setBorder(JBUI.Borders.emptyRight(5));
        infoSign.setFont(JBUI.Fonts.label().deriveFont(14f));
        infoSign.setForeground(PluginColorUtil.POPUP_FONT_3);
        // Zero gaps keep caption and glyph adjacent, separated only by the caption's 5px right
        // border.
        JPanel secretContainer = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        secretContainer.setAlignmentX(Component.LEFT_ALIGNMENT);
        secretContainer.setBackground(PluginColorUtil.POPUP_BG);
        secretContainer.setBorder(JBUI.Borders.empty(13, 0, 5, 0));
        secretContainer.add(secretKeyLabel);
        secretContainer.add(infoSign);

        // Typed as JPanel because it is the bordered wrapper; the password field inside it is
        // reached through secretKeyField.
        JPanel secretKeyInput = new PluginSecretKeyField("");
        secretKeyInput.setForeground(PluginColorUtil.POPUP_FONT);
        secretKeyInput.setFont(JBUI.Fonts.label().deriveFont(13f));
        secretKeyInput.setPreferredSize(new Dimension(300, 44));
        secretKeyInput.setAlignmentX(Component.LEFT_ALIGNMENT);
        secretKeyInput.setBackground(inputPanel.getBackground());

        inputPanel.add(projectLabel);
        inputPanel.add(projectInput);
        inputPanel.add(secretContainer);
        inputPanel.add(secretKeyInput);
        // 24px padding on the left and right of the whole input block.
        inputPanel.setBorder(JBUI.Borders.empty(0, 24));
        return inputPanel;
    }

    /**
     * Wraps text in an HTML anchor for url, which Swing labels render as a link.
     */
    public String wrapLink(String text, String url) {
        return "<html><body><a href=\"" + url +"\">" + text + "</></body></html>";
    }

    /**
     * Outline colour is fixed to INPUT_FIELD_BORDER; the arc size is kept separately for
     * paintBorder.
     */
    private static class InputFieldsBorder extends LineBorder {

        private final int myArcSize;

        public InputFieldsBorder(int arcSize, int thickness) {
            super(PluginColorUtil.INPUT_FIELD_BORDER, thickness);
            myArcSize = arcSize;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(PluginColorUtil.INPUT_FIELD_BG);
            // The fill is done by the border, so the rounded background shows through fields
            // marked non-opaque; width - 1 and height - 1 keep the shape inside the component's
            // bounds.
            g2.fillRoundRect(x , y, width -1, height -1,  myArcSize, myArcSize);
            g2.setColor(getLineColor());

            // Each pass insets the outline by 1px per side; thickness 2 on a 300x44 box draws
            // 299x43 at (x, y) and 297x41 at (x + 1, y + 1).
            for(int i = 0; i < thickness; ++i) {
                g2.drawRoundRect(x + i, y + i, width - i - i - 1, height - i - i - 1, myArcSize, myArcSize);
            }
        }
    }

    private static class PluginTextField extends JTextField {

        public PluginTextField(String text) {
            super(text);
            setBorder(new InputFieldsBorder(16, 1));
            // Non-opaque so a rectangular background does not cover the rounded fill drawn by the
            // border.
            setOpaque(false);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            super.paintComponent(g);
        }
    }

    private class PluginSecretKeyField extends JPanel {

        public PluginSecretKeyField(String text) {
            setLayout(new BorderLayout(0, 0));
            setBorder(new InputFieldsBorder(16, 1));
            setOpaque(false);

            // 260 of the wrapper's 300px width goes to the field, leaving room for the eye icon on
            // the right.
            JPasswordField jPasswordField = new JPasswordField(text);
            jPasswordField.setPreferredSize(new Dimension(260, 44));
            jPasswordField.setBorder(JBUI.Borders.empty());
            jPasswordField.setBackground(PluginColorUtil.INPUT_FIELD_BG);
            jPasswordField.setOpaque(false);

            // Publishes the field to the outer LoginPanel so the Login handler can read it.
            secretKeyField = jPasswordField;

            JLabel showHideLabel = new JLabel(IconUtil.createImageIcon(PluginImageUtil.getLoginEye()));
            showHideLabel.setBorder(JBUI.Borders.emptyRight(8));
            // Gets both the shared PluginMouseAdapter and a show/hide listener.
            showHideLabel.addMouseListener(new PluginMouseAdapter());
            showHideLabel.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    super.mousePressed(e);
                    // Echo char 0 shows the key as plain text only while the mouse button is held.
                    jPasswordField.setEchoChar((char)0);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    super.mouseReleased(e);
                    // On release the field is masked again with a fixed echo character.
                    jPasswordField.setEchoChar('\u2022');
                }
            });

            // Field on the left, eye icon on the right, no gap between them.
            add(jPasswordField, BorderLayout.WEST);
            add(showHideLabel, BorderLayout.EAST);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            super.paintComponent(g);
        }
    }
}
