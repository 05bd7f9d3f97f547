/*
 * Holds one library entry read from XML, with module, library name and library version bound to
 * these public fields.
 */
package com.homework.plugin;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class LibraryDescriptor implements Serializable {

    @JacksonXmlProperty(localName = "module")
    public String moduleName;

    @JacksonXmlProperty(localName = "libraryName")
    public String libraryName;

    @JacksonXmlProperty(localName = "libraryVersion")
    public String libraryVersion;

}
