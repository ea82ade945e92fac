/*
 * Immutable pair of text read by URLFileResolver and the final URL, after any redirects, that the
 * text came from.
 */
package com.solberia.websiteshortcut.resolver.url;

import java.net.URL;

public class URLContent {

    private final String content;
    private final URL baseURL;

    public URLContent(String content, URL baseURL) {
        this.content = content;
        this.baseURL = baseURL;
    }

    public String getContent() {
        return content;
    }

    public URL getBaseURL() {
        return baseURL;
    }
}
