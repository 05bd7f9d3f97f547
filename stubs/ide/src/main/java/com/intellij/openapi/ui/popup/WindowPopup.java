// Stand-in for the IDE's popup window: an undecorated dialog showing the content; cancel or closeOk closes it.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class WindowPopup implements JBPopup {

    private static final List<JBPopup> OPEN_POPUPS = new CopyOnWriteArrayList<>();

    private final JComponent content;
    private final JComponent focusComponent;
    private final String title;
    private final boolean focusable;
    private final boolean cancelOnClickOutside;
    private final boolean cancelOnWindowDeactivation;
    private final MaskProvider maskProvider;
    private JDialog window;
    private AWTEventListener outsideClickListener;
    private boolean requestFocus;
    private boolean shown;
    private boolean closed;

    WindowPopup(JComponent content, JComponent focusComponent, String title, boolean focusable,
                boolean cancelOnClickOutside, boolean cancelOnWindowDeactivation, MaskProvider maskProvider) {
        this.content = content;
        this.focusComponent = focusComponent;
        this.title = title;
        this.focusable = focusable;
        this.cancelOnClickOutside = cancelOnClickOutside;
        this.cancelOnWindowDeactivation = cancelOnWindowDeactivation;
        this.maskProvider = maskProvider;
    }

    @Override
    public JComponent getContent() {
        return content;
    }

    @Override
    public void show(RelativePoint point) {
        showAt(point.getScreenPoint());
    }

    @Override
    public void showUnderneathOf(Component component) {
        show(RelativePoint.getSouthWestOf(component));
    }

    @Override
    public void showInFocusCenter() {
        showAt(null);
    }

    /**
     * The project is ignored: like showInFocusCenter, this centres the popup on the active window
     * that is not itself a popup, not on the project's frame.
     */
    @Override
    public void showCenteredInCurrentWindow(Project project) {
        showAt(null);
    }

    @Override
    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
    }

    /**
     * Always true: nothing can veto closing here, whereas the IDE's popups can hold a callback
     * that refuses it.
     */
    @Override
    public boolean canClose() {
        return true;
    }

    /**
     * The event is ignored and this closes exactly as cancel does; no OK result is kept or
     * reported, unlike the IDE's popups.
     */
    @Override
    public void closeOk(InputEvent e) {
        close();
    }

    @Override
    public void cancel() {
        close();
    }

    /** Shows the window at a screen point, or centred on the active window when the point is null. */
    private void showAt(Point screenPoint) {
        if (shown || closed) {
            return;
        }
        shown = true;
        OPEN_POPUPS.add(this);
        // Every shown popup prints a line to standard output, which the IDE's popups do not.
        System.out.println("[ide] popup shown: " + (title != null ? title : content.getClass().getSimpleName()));
        // With no screen, nothing is drawn. The popup still counts as shown and stays listed in
        // OPEN_POPUPS until cancel or closeOk.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Window owner = ownerWindow();
        window = new JDialog(owner);
        window.setUndecorated(true);
        window.setFocusableWindowState(focusable || requestFocus);
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
            window.getContentPane().add(titleLabel, BorderLayout.NORTH);
        }
        window.getContentPane().add(content, BorderLayout.CENTER);
        window.pack();
        if (maskProvider != null) {
            try {
                window.setShape(maskProvider.getMask(window.getSize()));
            } catch (RuntimeException ignored) {
                // The screen cannot cut windows to a shape; the window stays rectangular.
            }
        }
        if (screenPoint != null) {
            window.setLocation(screenPoint);
        } else {
            window.setLocationRelativeTo(owner);
        }
        if (cancelOnWindowDeactivation) {
            window.addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowLostFocus(WindowEvent e) {
                    SwingUtilities.invokeLater(WindowPopup.this::cancel);
                }
            });
        }
        if (cancelOnClickOutside) {
            outsideClickListener = event -> {
                if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getSource() instanceof Component source
                        && SwingUtilities.getWindowAncestor(source) != window && source != window) {
                    SwingUtilities.invokeLater(this::cancel);
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(outsideClickListener, AWTEvent.MOUSE_EVENT_MASK);
        }
        window.setVisible(true);
        if ((focusable || requestFocus) && focusComponent != null) {
            focusComponent.requestFocusInWindow();
        }
    }

    /** The active window, passing over popup windows so that closing a popup never closes another. */
    private static Window ownerWindow() {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        while (owner != null && isPopupWindow(owner)) {
            owner = owner.getOwner();
        }
        return owner;
    }

    private static boolean isPopupWindow(Window w) {
        return OPEN_POPUPS.stream().anyMatch(p -> ((WindowPopup) p).window == w);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN_POPUPS.remove(this);
        if (outsideClickListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(outsideClickListener);
        }
        if (window != null) {
            window.dispose();
        }
    }
}
