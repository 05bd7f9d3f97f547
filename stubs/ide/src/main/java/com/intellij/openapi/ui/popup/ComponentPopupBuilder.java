// Stand-in for the IDE's ComponentPopupBuilder: collects a popup's options and creates it.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class ComponentPopupBuilder {

    private final JComponent content;
    private final JComponent focusComponent;
    private String title;
    private boolean focusable;
    private boolean cancelOnClickOutside = true;
    private boolean cancelOnWindowDeactivation = true;
    private MaskProvider maskProvider;

    ComponentPopupBuilder(JComponent content, JComponent focusComponent) {
        this.content = content;
        this.focusComponent = focusComponent;
    }

    public ComponentPopupBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Modal context is the host's bookkeeping; the window itself stays non-modal. */
    public ComponentPopupBuilder setModalContext(boolean modalContext) {
        return this;
    }

    public ComponentPopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) {
        this.cancelOnClickOutside = cancel;
        return this;
    }

    /** Another window opening takes the focus, so this acts as window deactivation. */
    public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) {
        return this;
    }

    public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
        this.cancelOnWindowDeactivation = cancel;
        return this;
    }

    /** The window has no border of its own. */
    public ComponentPopupBuilder setShowBorder(boolean showBorder) {
        // Ignored here; the IDE shows or hides the border by this flag.
        return this;
    }

    /** The window stays where it is shown. */
    public ComponentPopupBuilder setMovable(boolean movable) {
        // Ignored here; the IDE lets a movable popup be dragged.
        return this;
    }

    public ComponentPopupBuilder setMaskProvider(MaskProvider maskProvider) {
        this.maskProvider = maskProvider;
        return this;
    }

    public JBPopup createPopup() {
        return new WindowPopup(content, focusComponent, title, focusable, cancelOnClickOutside,
                cancelOnWindowDeactivation, maskProvider);
    }
}
