// Stand-in for the IDE's FileChooserDescriptorFactory: common file chooser descriptors.
package com.intellij.openapi.fileChooser;

/**
 * Common file chooser descriptors.
 */
public final class FileChooserDescriptorFactory {
    private FileChooserDescriptorFactory() {
    }

    public static FileChooserDescriptor createSingleFolderDescriptor() {
        return new FileChooserDescriptor(false, true, false, false, false, false);
    }
}
