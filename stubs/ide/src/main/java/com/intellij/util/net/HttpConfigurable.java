// Stand-in for the IDE's HttpConfigurable: the IDE's proxy settings, which here say "no proxy".
package com.intellij.util.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public class HttpConfigurable {

    private static final HttpConfigurable INSTANCE = new HttpConfigurable();

    public String PROXY_HOST = "";
    public int PROXY_PORT = 80;
    public String PROXY_LOGIN = "";

    public static HttpConfigurable getInstance() {
        return INSTANCE;
    }

    public String getProxyLogin() {
        return PROXY_LOGIN;
    }

    public String getPlainProxyPassword() {
        return "";
    }

    /** Chooses the proxy set in the IDE's settings only: none, so every URI goes direct. */
    public ProxySelector getOnlyBySettingsSelector() {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Direct even with PROXY_HOST set; the IDE uses the configured proxy.
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
