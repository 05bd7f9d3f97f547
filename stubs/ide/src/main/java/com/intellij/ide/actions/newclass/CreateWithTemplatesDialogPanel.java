// Stand-in for the IDE's CreateWithTemplatesDialogPanel: a name field and a list of templates to create from.
package com.intellij.ide.actions.newclass;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A name field over a list of templates. Enter in the field (or a double click on a template) runs
 * the apply action with that input event.
 */
public class CreateWithTemplatesDialogPanel extends JPanel {
    private final JTextField nameField = new JTextField(24);
    private final JList<TemplatePresentation> templatesList;
    private Consumer<? super InputEvent> applyAction;

    public CreateWithTemplatesDialogPanel(@Nullable String selectedItem, @NotNull List<TemplatePresentation> templates) {
        super(new BorderLayout());
        templatesList = new JList<>(templates.toArray(new TemplatePresentation[0]));
        templatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templatesList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                                                                   boolean focused) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focused);
                TemplatePresentation template = (TemplatePresentation) value;
                label.setText(template.getKind());
                label.setIcon(template.getIcon());
                return label;
            }
        });
        int selected = 0;
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getTemplateName().equals(selectedItem)) {
                selected = i;
            }
        }
        if (!templates.isEmpty()) {
            templatesList.setSelectedIndex(selected);
        }
        nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    apply(e);
                }
            }
        });
        templatesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    apply(e);
                }
            }
        });
        add(nameField, BorderLayout.NORTH);
        add(templatesList, BorderLayout.CENTER);
    }

    @NotNull
    public JTextField getNameField() {
        return nameField;
    }

    @NotNull
    public String getEnteredName() {
        return nameField.getText().trim();
    }

    /** Template name of the selected entry. */
    @NotNull
    public String getSelectedTemplate() {
        TemplatePresentation selected = templatesList.getSelectedValue();
        return selected == null ? "" : selected.getTemplateName();
    }

    public void setApplyAction(@NotNull Consumer<? super InputEvent> applyAction) {
        this.applyAction = applyAction;
    }

    /** Runs the apply action as if Enter was pressed (also a test hook). */
    public void apply(@Nullable InputEvent event) {
        if (applyAction != null) {
            applyAction.accept(event);
        }
    }

    /**
     * One entry of the list: what is shown and the template it stands for.
     */
    public static class TemplatePresentation {
        private final String kind;
        private final Icon icon;
        private final String templateName;

        public TemplatePresentation(@NotNull String kind, @Nullable Icon icon, @NotNull String templateName) {
            this.kind = kind;
            this.icon = icon;
            this.templateName = templateName;
        }

        public String getKind() {
            return kind;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getTemplateName() {
            return templateName;
        }
    }
}
