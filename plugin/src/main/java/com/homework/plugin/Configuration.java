/*
 * Loads key-value text from three classpath property resources and answers lookups from them. Each
 * of the three static getters builds one shared instance for its resource on the first call and
 * returns that same instance afterwards. Because the getters are synchronized on the class, two
 * threads cannot both build an instance. A resource that failed to load answers every key with
 * null, or with the given default.
 */
package com.homework.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {

    private static final Logger logger = LoggerFactory.getLogger(Configuration.class);
    private static Configuration instanceProperties = null;

    public static synchronized Configuration getProperties() {
        if (instanceProperties == null) {
            final String PROPERTIES_FILENAME = "plugin.properties";
            instanceProperties = new Configuration(PROPERTIES_FILENAME);
        }
        return instanceProperties;
    }

    private static Configuration instanceMessages = null;

    public static synchronized Configuration getMessages() {
        if (instanceMessages == null) {
            final String MESSAGES_FILENAME = "messages.properties";
            instanceMessages = new Configuration(MESSAGES_FILENAME);
        }
        return instanceMessages;
    }

    private static Configuration instanceLogMessages = null;

    public static synchronized Configuration getLogMessages() {
        if (instanceLogMessages == null) {
            final String MESSAGES_FILENAME = "log-messages.properties";
            instanceLogMessages = new Configuration(MESSAGES_FILENAME);
        }
        return instanceLogMessages;
    }

    private Properties props = null;

    /**
     * Reads the classpath resource as UTF-8. Any failure, including a missing resource, logs the
     * file name and leaves the instance empty, so every key reads as absent.
     */
    private Configuration(String fileName) {
        props = new Properties();
        try {
            InputStream fis = Configuration.class.getClassLoader().getResourceAsStream(fileName);
            props.load(new InputStreamReader(fis, Charset.forName("UTF-8")));
            fis.close();
        } catch (Exception e) {
            logger.error(fileName + ".", e);
            // Replaces the table so that entries read before a failure partway through the file
            // are dropped rather than half kept.
            props = new Properties();
        }
    }

    public synchronized String getString(String key) {
        if (props.containsKey(key)) {
            // The containsKey check above is what makes a missing key return null; String.valueOf
            // only turns the stored object into text.
            return String.valueOf(props.get(key));
        }
        return null;
    }


    public synchronized String getStringOrDefault(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public synchronized String getStringWithAppendedHost(String key) {
        // Both keys must be present or the result is null; for example a root value of A/ and a
        // key value of b give A/b, with no separator added between them.
        if (props.containsKey(key) && props.containsKey("homework.root.url")) {
            return String.valueOf(props.get("homework.root.url")) + String.valueOf(props.get(key));
        }
        return null;
    }

}
