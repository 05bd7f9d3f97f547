/*
 * Keeps HTTP cookies in memory, grouped by the host of the URI each was added for, and mirrors the
 * JSESSIONID cookie whose domain equals the configured host into the plugin's persisted settings.
 * The constructor seeds the map from those settings so a saved session cookie is served again,
 * while add, remove and removeAll keep the settings in step.
 */
package com.homework.plugin.client;

import com.homework.plugin.service.PluginPropertiesService;
import com.homework.plugin.service.PropertiesPersistenceService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class PersistentCookieStore implements CookieStore {

    /**
     * Keys are bare host names from URI.getHost(), such as "example.org", not full URIs.
     */
    private Map<String , List<HttpCookie>> storage;
    /**
     * The cast assumes the registered state component is a PropertiesPersistenceService.
     */
    private final PropertiesPersistenceService settings = (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
    /**
     * Decides which JSESSIONID cookie gets persisted, compared exactly with the cookie's domain.
     */
    private final String host = ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("host");


    public PersistentCookieStore() {
        storage = new HashMap<>();

        HttpCookie pluginJSessionIdCookie = settings.getPluginJSessionIdCookie();
        String pluginJSessionIdCookieURIHost = settings.getPluginJSessionIdCookieURIHost();
        // Seeds only when both cookie and host were saved; a partial record leaves the store
        // empty.
        if(!Objects.isNull(pluginJSessionIdCookie) && !Objects.isNull(pluginJSessionIdCookieURIHost)) {
            List<HttpCookie> cookies = new ArrayList<>();
            cookies.add(pluginJSessionIdCookie);
            storage.put(pluginJSessionIdCookieURIHost, cookies);
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if(Objects.isNull(cookie)){
            throw new NullPointerException("cookie is null");
        }
        // A null URI drops the cookie quietly, unlike a null cookie, which throws.
        if(Objects.isNull(uri)){
            return;
        }
        List<HttpCookie> httpCookies = storage.get(uri.getHost());
        if(Objects.isNull(httpCookies)){
            httpCookies = new ArrayList<>();
            storage.put(uri.getHost(), httpCookies);
        }
        // Removing first replaces an equal cookie (same name, domain and path) so a refreshed
        // value overwrites it instead of duplicating it.
        httpCookies.remove(cookie);
        httpCookies.add(cookie);

        // Settings persist JSESSIONID
        if(cookie.getDomain().equals(host) && cookie.getName().equals("JSESSIONID")){
            settings.setPluginJSessionIdCookie(cookie);
            // The saved host is the key the constructor later restores the cookie under.
            settings.setPluginJSessionIdCookieURIHost(uri.getHost());
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        if(uri == null){
            throw new NullPointerException("uri is null");
        }
        // Returns a copy; matching is by exact host key only, with no path or expiry checks.
        List<HttpCookie> result = new ArrayList<>();
        List<HttpCookie> httpCookies = storage.get(uri.getHost());
        if(!Objects.isNull(httpCookies)) result.addAll(httpCookies);
        return result;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        // The first lambda parameter is a host key, not a URI.
        storage.forEach((uri, cookieList) -> {
            result.addAll(cookieList);
        });
        return result;
    }

    @Override
    public List<URI> getURIs() {
        // Each host key is parsed alone, so "example.org" becomes a URI with only a path.
        return storage.keySet().stream().map(s -> {
            try {
                return new URI(s);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return null;
        }).collect(Collectors.toList());
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        if(Objects.isNull(cookie)){
            throw new NullPointerException("cookie is null");
        }
        if(Objects.isNull(uri)){
            return false;
        }

        // Update settings persist
        if(cookie.getDomain().equals(host) && cookie.getName().equals("JSESSIONID")){
            // The persisted session is cleared before the lookup, even when this store never held
            // the cookie.
            settings.setPluginJSessionIdCookie(null);
            settings.setPluginJSessionIdCookieURIHost(null);
        }
        List<HttpCookie> httpCookies = storage.get(uri.getHost());
        return !Objects.isNull(httpCookies) && httpCookies.remove(cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears every host and the persisted session, so a new store starts empty.
        storage.clear();
        settings.setPluginJSessionIdCookie(null);
        settings.setPluginJSessionIdCookieURIHost(null);
        return true;
    }
}
