package com.homework.plugin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;
import java.util.List;

/**
 * Target for Jackson XML binding of a plugin-with-libs root element. Elements not mapped to a
 * field are ignored instead of failing deserialization.
 */
@JacksonXmlRootElement(localName = "plugin-with-libs")
@JsonIgnoreProperties(ignoreUnknown = true)
class PluginDescriptorWithLibs implements Serializable {
    
    @JacksonXmlProperty(localName = "version")
    public String version;

    @JacksonXmlProperty(localName = "version-new")
    public String versionNew;

    @JacksonXmlProperty(localName = "api-version")
    public int apiVersion;

    @JacksonXmlProperty(localName = "update-version")
    public int updateVersion;

    @JacksonXmlProperty(localName = "plugin-url")
    public String pluginUrl;

    @JacksonXmlProperty(localName = "plugin-new-url")
    public String pluginNewUrl;

    @JacksonXmlProperty(localName = "update-message")
    public String updateMessage;
    
    @JacksonXmlProperty(localName = "upgrade-message")
    public String upgradeMessage;

    /**
     * Has no explicit name annotation, so it binds from an element named after the field,
     * libraries.
     */
    public List<LibraryDescriptor> libraries;
}
