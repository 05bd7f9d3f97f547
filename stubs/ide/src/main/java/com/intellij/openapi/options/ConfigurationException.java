// Stand-in for the IDE's ConfigurationException: a settings or project set-up error.
package com.intellij.openapi.options;

/**
 * Unlike the IDE's class, this stub carries no message or title.
 */
public class ConfigurationException extends Exception {
}
