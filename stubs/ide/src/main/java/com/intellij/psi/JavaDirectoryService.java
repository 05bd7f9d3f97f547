// Stand-in for the IDE's JavaDirectoryService: creates a class, interface or enum file in a folder.
package com.intellij.psi;

import com.intellij.psi.impl.file.PsiDirectoryFactory;

import java.util.Locale;

import javax.lang.model.SourceVersion;

public class JavaDirectoryService {
    private static final JavaDirectoryService INSTANCE = new JavaDirectoryService();

    public static JavaDirectoryService getInstance() {
        return INSTANCE;
    }

    /**
     * Writes "&lt;name&gt;.java" with the folder's package and an empty declaration of the template's
     * kind ("Class", "Interface" or "Enum"); returns the declared class.
     */
    public PsiClass createClass(PsiDirectory directory, String name, String templateName) {
        // Throws IllegalArgumentException here; the IDE throws IncorrectOperationException for bad
        // names.
        if (!SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name)) {
            throw new IllegalArgumentException("'" + name + "' is not a valid class name");
        }
        String kind = switch (templateName.toLowerCase(Locale.ROOT)) {
            case "interface" -> "interface";
            case "enum" -> "enum";
            default -> "class";
        };
        String packageName = PsiDirectoryFactory.getInstance(directory.getProject()).getQualifiedName(directory, false);
        String text = (packageName.isEmpty() ? "" : "package " + packageName + ";\n\n")
                + "public " + kind + " " + name + " {\n}\n";
        PsiFile psiFile = directory.createFile(name + ".java");
        psiFile.replaceText(0, psiFile.getText().length(), text);
        return ((PsiJavaFile) psiFile).getClasses()[0];
    }
}
