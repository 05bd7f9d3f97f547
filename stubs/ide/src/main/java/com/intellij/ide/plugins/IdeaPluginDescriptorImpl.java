// Stand-in for the IDE's IdeaPluginDescriptorImpl: the plug-in's META-INF/plugin.xml, read from the classpath.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds what plugin.xml declares: application services, extensions (by the
 * qualified extension point name, e.g. "com.intellij.toolWindow" or "com.homework.plugin.sdk"),
 * project listeners and the {@code <actions>} element, which ActionManager reads.
 */
public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
    public static final String PLUGIN_XML = "META-INF/plugin.xml";

    private final URL source;
    private String id;
    private String name;
    private String version;
    /** Service key (interface, or implementation when none) -> implementation class name. */
    private final Map<String, String> applicationServices = new LinkedHashMap<>();
    /** Qualified extension point name -> attributes of each extension element, in file order. */
    private final Map<String, List<Map<String, String>>> extensions = new LinkedHashMap<>();
    /** Pairs of (listener class, topic class) from {@code <projectListeners>}. */
    private final List<String[]> projectListeners = new ArrayList<>();
    private final List<Element> actionElements = new ArrayList<>();

    private IdeaPluginDescriptorImpl(URL source) {
        this.source = source;
    }

    /**
     * Reads the first META-INF/plugin.xml found on the classpath.
     */
    public static IdeaPluginDescriptorImpl loadFromClasspath() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = IdeaPluginDescriptorImpl.class.getClassLoader();
        }
        // Only one plug-in is known: whichever plugin.xml the loader returns first, while the IDE
        // reads a descriptor for each installed plug-in.
        URL url = loader.getResource(PLUGIN_XML);
        if (url == null) {
            throw new IllegalStateException("[ide] no " + PLUGIN_XML + " on the classpath");
        }
        IdeaPluginDescriptorImpl descriptor = new IdeaPluginDescriptorImpl(url);
        try (InputStream in = url.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Includes are not expanded, as the factory keeps its defaults; the IDE merges
            // xi:include files into plugin.xml.
            Document document = factory.newDocumentBuilder().parse(in);
            descriptor.read(document.getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("[ide] cannot read " + url, e);
        }
        return descriptor;
    }

    private void read(Element root) {
        id = childText(root, "id");
        name = childText(root, "name");
        version = childText(root, "version");
        if (id == null) {
            id = name;
        }
        for (Element section : children(root)) {
            switch (section.getTagName()) {
                case "extensions" -> {
                    String ns = section.hasAttribute("defaultExtensionNs")
                            ? section.getAttribute("defaultExtensionNs") : "com.intellij";
                    for (Element extension : children(section)) {
                        String qualified = ns + "." + extension.getTagName();
                        Map<String, String> attributes = attributes(extension);
                        // Only applicationService becomes a service here; projectService and
                        // moduleService entries fall into the extensions map, whereas the IDE
                        // registers them as services.
                        if (qualified.equals("com.intellij.applicationService")) {
                            String implementation = attributes.get("serviceImplementation");
                            String key = attributes.getOrDefault("serviceInterface", implementation);
                            applicationServices.put(key, implementation);
                        } else {
                            extensions.computeIfAbsent(qualified, k -> new ArrayList<>()).add(attributes);
                        }
                    }
                }
                case "projectListeners" -> {
                    for (Element listener : children(section)) {
                        projectListeners.add(new String[]{listener.getAttribute("class"), listener.getAttribute("topic")});
                    }
                }
                case "actions" -> actionElements.addAll(children(section));
                // Sections such as applicationListeners and depends are skipped, though the IDE
                // reads them.
                default -> {
                }
            }
        }
    }

    public static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    private static Map<String, String> attributes(Element element) {
        Map<String, String> result = new LinkedHashMap<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            result.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return result;
    }

    private static String childText(Element parent, String tag) {
        for (Element child : children(parent)) {
            if (child.getTagName().equals(tag)) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    public Map<String, String> getApplicationServices() {
        return Collections.unmodifiableMap(applicationServices);
    }

    /** Attributes of every extension registered for the qualified extension point name. */
    public List<Map<String, String>> getExtensions(String qualifiedName) {
        return extensions.getOrDefault(qualifiedName, List.of());
    }

    public List<String[]> getProjectListeners() {
        return projectListeners;
    }

    /** The elements inside {@code <actions>}: {@code <action>} and {@code <group>}. */
    public List<Element> getActionElements() {
        return actionElements;
    }

    @Override
    public PluginId getPluginId() {
        return PluginId.getId(id);
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public Path getPluginPath() {
        try {
            return Path.of(source.toURI()).getParent().getParent();
        } catch (Exception e) {
            return null;
        }
    }
}
