// Stand-in for the IDE's NewItemPopupUtil: builds the titled popup of a "new item" panel.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the popup that holds a "new item" panel.
 */
public final class NewItemPopupUtil {
    private NewItemPopupUtil() {
    }

    @NotNull
    public static JBPopup createNewItemPopup(@NotNull String title, @NotNull JComponent content,
                                             @Nullable JComponent preferableFocusComponent) {
        return JBPopupFactory.getInstance()
                .createComponentPopupBuilder(content, preferableFocusComponent)
                .setTitle(title)
                .setFocusable(true)
                .setMovable(true)
                .createPopup();
    }
}
