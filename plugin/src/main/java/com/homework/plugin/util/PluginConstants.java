/*
 * Shared string constants: the platform file separator, the default image extension, and resource
 * folders for normal and big avatar icons.
 */
package com.homework.plugin.util;

import java.io.File;

/**
 * Набор общих для всего приложения констант
 */
public class PluginConstants {

    /**
     * Taken from File.separator, so it differs by operating system.
     */
    public static final String PATH_SEPARATOR = File.separator;
    public static final String DEFAULT_IMG_EXTENSION = ".png";

    public static final String AVATAR_DEFAULT_PATH = "/icons/avatar/";
    public static final String BIG_AVATAR_DEFAULT_PATH = "/icons/avatar/big/";

}
