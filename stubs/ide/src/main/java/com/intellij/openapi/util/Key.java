// Stand-in for the IDE's Key: a typed key for user data.
package com.intellij.openapi.util;

/**
 * Typed key for values kept in a {@link UserDataHolder}.
 */
public class Key<T> {
}
