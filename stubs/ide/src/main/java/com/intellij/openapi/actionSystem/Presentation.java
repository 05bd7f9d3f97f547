// Stand-in for the IDE's Presentation: text, icon, enabled/visible (and selected, for toggles) of an action.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation implements Cloneable {
    private String text;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean selected;

    public Presentation() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The description is dropped in this stub, unlike the IDE's Presentation, which stores it and
     * returns it from getDescription.
     */
    public void setDescription(String description) {
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setEnabledAndVisible(boolean enabledAndVisible) {
        this.enabled = enabledAndVisible;
        this.visible = enabledAndVisible;
    }

    /** The tick of a toggle action. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Presentation clone() {
        try {
            return (Presentation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
