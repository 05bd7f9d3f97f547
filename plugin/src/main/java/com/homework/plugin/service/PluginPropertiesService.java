/*
 * Loads two classpath files under /config into one Properties object once, at construction, and
 * answers every lookup from it. product.properties is loaded second, so for a key present in both
 * files its value replaces the one from plugin.properties.
 */
package com.homework.plugin.service;

import com.intellij.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PluginPropertiesService {

    private final Properties properties;

    public PluginPropertiesService() {
        properties = new Properties();
        try (InputStream generalProperties = ResourceUtil.getResourceAsStream(
                getClass().getClassLoader(), "/config", "plugin.properties")) {
            properties.load(generalProperties);
        } catch (IOException ex) {
            // An I/O failure while reading either file makes construction fail with an unchecked
            // exception rather than leaving the service partly filled.
            throw new RuntimeException(ex);
        }
        try (InputStream productProperties = ResourceUtil.getResourceAsStream(
                getClass().getClassLoader(), "/config", "product.properties")) {
            properties.load(productProperties);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public String getPropertyOrDefault(String name, String defaultValue) {
        // Returns defaultValue only when the key is absent from both files, the case where
        // getProperty gives null.
        return properties.getProperty(name, defaultValue);
    }
}
