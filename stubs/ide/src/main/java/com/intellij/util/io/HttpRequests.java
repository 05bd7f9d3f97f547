// Stand-in for the IDE's HttpRequests: downloads a URL into a file with java.net.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class HttpRequests {

    public static RequestBuilder request(String url) {
        return new RequestBuilder(url);
    }

    public static final class RequestBuilder {

        private final String url;
        private boolean productNameAsUserAgent;
        private int connectTimeout = 10_000;
        private int readTimeout = 60_000;

        private RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder productNameAsUserAgent() {
            this.productNameAsUserAgent = true;
            return this;
        }

        public RequestBuilder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public RequestBuilder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        /** Follows redirects and writes the body to the file; an HTTP error status throws. */
        public File saveToFile(File file, ProgressIndicator indicator) throws IOException {
            // The indicator is ignored here, while the IDE's HttpRequests reports download
            // progress to it.
            System.out.println("[ide] download " + url + " -> " + file);
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (productNameAsUserAgent) {
                // The IDE sends its product name and version as the User-Agent; this stub sends a
                // fixed value.
                connection.setRequestProperty("User-Agent", "IDE");
            }
            if (connection instanceof HttpURLConnection http) {
                http.setInstanceFollowRedirects(true);
                if (http.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + http.getResponseCode() + " for " + url);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file;
        }
    }
}
