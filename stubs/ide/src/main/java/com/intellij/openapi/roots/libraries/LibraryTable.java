// Stand-in for the IDE's LibraryTable: the libraries of a module, by name.
package com.intellij.openapi.roots.libraries;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Libraries by name.
 */
public class LibraryTable {
    private final List<Library> libraries = new ArrayList<>();

    @NotNull
    public synchronized Library createLibrary(@NotNull String name) {
        Library library = new Library(name);
        libraries.add(library);
        return library;
    }

    @Nullable
    public synchronized Library getLibraryByName(@NotNull String name) {
        for (Library library : libraries) {
            if (library.getName().equals(name)) {
                return library;
            }
        }
        return null;
    }

    public synchronized void removeLibrary(@NotNull Library library) {
        libraries.remove(library);
    }
}
