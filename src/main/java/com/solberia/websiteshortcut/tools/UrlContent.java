/*
 * Immutable holder pairing a content string with its base URL; neither value is checked, so either
 * may be null.
 */
package com.solberia.websiteshortcut.tools;

import java.net.URL;

class UrlContent {
    private final String content;
    private final URL baseURL;

    UrlContent(String content, URL baseURL) {
        this.content = content;
        this.baseURL = baseURL;
    }

    public String getContent() {
        return content;
    }

    URL getBaseURL() {
        return baseURL;
    }
}
