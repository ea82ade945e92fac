/*
 * Immutable pair of an open response stream and the final URL, after any redirects, it was read
 * from; whoever holds it must close the stream.
 */
package com.solberia.websiteshortcut.resolver.url;

import java.io.InputStream;
import java.net.URL;

public class URLFile {

    private final InputStream inputStream;
    private final URL baseURL;

    public URLFile(InputStream inputStream, URL baseURL) {
        this.inputStream = inputStream;
        this.baseURL = baseURL;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public URL getBaseURL() {
        return baseURL;
    }
}
