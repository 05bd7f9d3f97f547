// Stand-in for the IDE's PlatformDataKeys: the data keys the plug-in reads from action events.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

public class PlatformDataKeys {
    /** The file selected in the editor area. */
    public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
}
