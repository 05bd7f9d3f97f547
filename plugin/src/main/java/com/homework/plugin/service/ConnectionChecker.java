package com.homework.plugin.service;

import com.intellij.openapi.application.ApplicationManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Tells whether the platform's server can be reached from this machine.
 */
public final class ConnectionChecker {

    private static final int TIMEOUT_MILLIS = 3000;

    /**
     * Opens (and closes) a connection to the configured host, with the settings' API scheme (https by default).
     *
     * @return true if the connection was made within three seconds
     */
    public boolean isInternetAvailable() {
        PluginPropertiesService properties = ApplicationManager.getApplication().getService(PluginPropertiesService.class);
        URI uri = URI.create(properties.getPropertyOrDefault("host.scheme", "https") + "://" + properties.getProperty("host"));
        int port = uri.getPort() != -1 ? uri.getPort() : ("http".equals(uri.getScheme()) ? 80 : 443);
        try (Socket socket = new Socket()) {
            // Any IOException, including a timeout or an unresolved host, counts as unavailable.
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT_MILLIS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
