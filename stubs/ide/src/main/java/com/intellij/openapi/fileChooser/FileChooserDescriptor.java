// Stand-in for the IDE's FileChooserDescriptor: what a file chooser may pick, and its title.
package com.intellij.openapi.fileChooser;

/**
 * What a file chooser may pick (files, folders, one or many) and its title.
 */
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private String title = "";

    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        // Jars count as plain files, and jar contents and multiple choice are ignored, unlike the
        // IDE.
        this.chooseFiles = chooseFiles || chooseJars || chooseJarsAsFiles;
        this.chooseFolders = chooseFolders;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
