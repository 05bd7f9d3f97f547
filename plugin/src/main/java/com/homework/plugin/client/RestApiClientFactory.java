package com.homework.plugin.client;

/**
 * Holds the one REST client the old versions' classes share. ApacheHttpClient is used, since it
 * speaks both http and https (HttpsURLConnectionClient only https).
 */
public final class RestApiClientFactory {

    /**
     * Set when this class is first loaded, so every caller shares the instance from the first
     * getInstance() call.
     */
    public static final RestApiClient CLIENT = ApacheHttpClient.getInstance();

    private RestApiClientFactory() {
    }
}
