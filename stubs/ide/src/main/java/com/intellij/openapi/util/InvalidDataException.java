// Stand-in for the IDE's InvalidDataException: thrown when stored data cannot be read.
package com.intellij.openapi.util;

/**
 * Stored data (a module file, settings) could not be read.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
