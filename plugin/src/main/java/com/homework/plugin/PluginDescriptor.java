/*
 * Binds a "plugin" XML root to public fields: a version string, integer API and update versions, a
 * plugin URL and a message. These are the same fields as the with-libs form except the library
 * list. Unknown elements are ignored.
 */
package com.homework.plugin;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "plugin")
@JsonIgnoreProperties(ignoreUnknown = true)
class PluginDescriptor implements Serializable {

    @JacksonXmlProperty(localName = "version")
    public String version;

    @JacksonXmlProperty(localName = "api-version")
    public int apiVersion;

    @JacksonXmlProperty(localName = "update-version")
    public int updateVersion;

    @JacksonXmlProperty(localName = "plugin-url")
    public String pluginUrl;

    @JacksonXmlProperty(localName = "message")
    public String updateMessage;

}
