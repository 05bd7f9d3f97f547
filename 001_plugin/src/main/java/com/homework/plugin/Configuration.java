/*
 * Loads one of three classpath property resources per instance and answers string lookups from it.
 * Each static getter is synchronized on the class, builds its instance on the first call and
 * returns that same instance afterwards, so every caller shares one copy per resource. A resource
 * that cannot be read is logged and leaves an empty table, so lookups return null instead of
 * throwing.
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
    public synchronized static Configuration getProperties(){
        if ( instanceProperties == null ){
            String PROPERTIES_FILENAME = "plugin.properties";
            instanceProperties = new Configuration(PROPERTIES_FILENAME);
        }
        return instanceProperties;
    }

    private static Configuration instanceMessages = null;
    public synchronized static Configuration getMessages(){
        if ( instanceMessages == null ){
            String MESSAGES_FILENAME = "messages.properties";
            instanceMessages = new Configuration(MESSAGES_FILENAME);
        }
        return instanceMessages;
    }

    private static Configuration instanceLogMessages = null;
    public synchronized static Configuration getLogMessages(){
        if ( instanceLogMessages == null ){
            String MESSAGES_FILENAME = "log-messages.properties";
            instanceLogMessages = new Configuration(MESSAGES_FILENAME);
        }
        return instanceLogMessages;
    }

    private Properties props = null;
    private Configuration(String fileName){
        props = new Properties();
        try{
            // A missing resource makes the reader setup fail here, and that failure lands in the
            // catch block below.
            InputStream fis = Configuration.class.getClassLoader().getResourceAsStream(fileName);
            props.load(new InputStreamReader(fis, Charset.forName("UTF-8")));
            fis.close();
        }catch(Exception e){
            logger.error(fileName + ".", e);
            // A fresh empty table replaces any keys a failed load had already read, so a half-read
            // file is never served.
            props = new Properties();
        }
    }

    /**
     * Returns null for an absent key and otherwise the stored value as text.
     */
    public synchronized String getString(String key){
        if ( props.containsKey(key) ){
            return String.valueOf(props.get(key));
        }else{
            return null;
        }
    }

    /**
     * Prefixes the value of "homework.root.url" to the key's value, so root "A/" and value "b"
     * give "A/b"; null if either key is missing.
     */
    public synchronized String getStringWithAppendedHost(String key){
        if ( props.containsKey(key) && props.containsKey("homework.root.url") ){
            return String.valueOf(props.get("homework.root.url")) + String.valueOf(props.get(key));
        }else{
            return null;
        }
    }

}
