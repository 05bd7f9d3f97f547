// Stand-in for the IDE's DialogWrapper: a JDialog built from the subclass's north and center panels and its action buttons.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DialogWrapper {

    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    protected final Action myOKAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doOKAction();
        }
    };

    protected final Action myCancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };

    private final JDialog dialog = new JDialog();
    private JButton[] myButtons = new JButton[0];
    private final List<JButton> myOptionsButtons = new ArrayList<>();
    private final HashMap<Action, JButton> myButtonMap = new HashMap<>();

    protected DialogWrapper(Project project, boolean canBeParent) {
        // The project and canBeParent arguments are ignored, so the dialog has no owner window,
        // unlike the IDE, which parents its dialogs to the project's frame.
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                if (myCancelAction.isEnabled()) {
                    doCancelAction();
                }
            }
        });
    }

    /** Builds the dialog's content from the panels and actions the subclass gives. */
    protected void init() {
        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JComponent north = createNorthPanel();
        if (north != null) {
            root.add(north, BorderLayout.NORTH);
        }
        JComponent center = createCenterPanel();
        if (center != null) {
            root.add(center, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        Action[] actions = createActions();
        myButtons = new JButton[actions.length];
        for (int i = 0; i < actions.length; i++) {
            JButton button = new JButton(actions[i]);
            myButtons[i] = button;
            myButtonMap.put(actions[i], button);
            buttons.add(button);
        }
        root.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(root);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    protected JComponent createNorthPanel() {
        return null;
    }

    protected abstract JComponent createCenterPanel();

    protected Action[] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected Action getOKAction() {
        return myOKAction;
    }

    protected Action getCancelAction() {
        return myCancelAction;
    }

    protected void doOKAction() {
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        // exitCode is dropped and only the window is disposed, unlike the IDE, which records the
        // code so callers can read it back, for example to tell OK from Cancel.
        dialog.dispose();
    }

    public void show() {
        System.out.println("[ide] dialog " + dialog.getTitle());
        dialog.setVisible(true);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public String getTitle() {
        return dialog.getTitle();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setSize(int width, int height) {
        dialog.setSize(width, height);
        dialog.setLocationRelativeTo(null);
    }

    public void setResizable(boolean resizable) {
        dialog.setResizable(resizable);
    }

    public void setModal(boolean modal) {
        dialog.setModal(modal);
    }

    public void setUndecorated(boolean undecorated) {
        // The frame style can change only while the window has no peer; init() already packed it.
        dialog.dispose();
        dialog.setUndecorated(undecorated);
    }

    public JRootPane getRootPane() {
        return dialog.getRootPane();
    }
}
