/*
 * Holder pairing an InputStream with its base URL; it neither reads nor closes the stream, leaving
 * that to whoever takes it.
 */
package com.solberia.websiteshortcut.tools;

import java.io.InputStream;
import java.net.URL;

class UrlFile {
    private final InputStream inputStream;
    private final URL baseURL;

    UrlFile(InputStream inputStream, URL baseURL) {
        this.inputStream = inputStream;
        this.baseURL = baseURL;
    }

    InputStream getInputStream() {
        return inputStream;
    }

    URL getBaseURL() {
        return baseURL;
    }
}
