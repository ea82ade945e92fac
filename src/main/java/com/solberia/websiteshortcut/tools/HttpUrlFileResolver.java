/*
 * Downloads a remote resource over HTTP or HTTPS and hands it out as text or as a bitmap. resolve
 * opens the connection and follows 301 and 302 redirects by hand up to a fixed depth. It returns
 * the open stream together with the address the data finally came from. resolveContent and
 * resolveIcon consume that result, and each closes the stream. FavResolver resolves relative icon
 * links against the final address, and every failure here is logged and turned into null instead
 * of thrown.
 */
package com.solberia.websiteshortcut.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Tool class that enables download of remote resources.
 *
 */
class HttpUrlFileResolver {

    private static final String LOG_TAG = "HttpUrlFileResolver";

    // The default user agent mimics a generic Android browser using Chrome
    // version 58.
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; Android 8.0.0; Android SDK built for x86 Build/OSR1.170901.043) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.125 Mobile Safari/537.36";
    /**
     * Both timeouts are in milliseconds: five seconds to connect, ten seconds per read.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * Counts follow-up requests after the first redirect response. A chain of five redirects is
     * followed, and a sixth one gives up with null.
     */
    private static final int MAX_REDIRECT_DEPTH = 5;

    /**
     * Determines whether certain redirect response codes were given. These
     * include 301 (Moved Permanently) and 302 (Found).
     *
     * @param respCode
     *            The response code of the last HTTP/s request.
     * @return true if the response code indicates that a redirection occurred,
     *         false otherwise.
     */
    private static boolean indicatesRedirection(int respCode) {
        return respCode == HttpURLConnection.HTTP_MOVED_PERM
                || respCode == HttpURLConnection.HTTP_MOVED_TEMP;
    }

    /**
     * setFollowRedirects is static, so it switches automatic redirects off for every later
     * HttpURLConnection in the process. The instance flag covers this connection. connect is
     * called here so callers can read the response code straight away.
     */
    private static HttpURLConnection setupConnection(
            HttpURLConnection connection) throws IOException {
        // We have to make sure we handle all potential redirects
        // ourselves.
        HttpURLConnection.setFollowRedirects(false);
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
        connection.connect();
        return connection;
    }

    /**
     * Returns null for a relative address, a scheme without an HTTP connection, any caught
     * exception, or a redirect chain longer than MAX_REDIRECT_DEPTH. Only 301 and 302 are
     * followed. Every other code goes straight to getInputStream, which throws IOException for
     * error codes, so those also end in null.
     */
    private static UrlFile resolve(String urlPath) {
        UrlFile result = null;

        try {
            // Convert user input to a valid URL.
            URI uri = new URI(urlPath);
            if (uri.isAbsolute()) {
                URL url = uri.toURL();
                URLConnection baseConnection = url.openConnection();
                HttpURLConnection connection = null;

                if (baseConnection instanceof HttpURLConnection) {
                    connection = setupConnection((HttpURLConnection) baseConnection);
                } else {
                    return null;
                }

                int respCode = connection.getResponseCode();
                if (!indicatesRedirection(respCode)) {
                    // With no redirect, the requested url is also the base address.
                    return new UrlFile(connection.getInputStream(), url);
                } else {
                    String redirectLocation = connection
                            .getHeaderField("Location");
                    // The redirecting connection is released before the next one opens, since only
                    // its Location header is needed.
                    connection.disconnect();
                    int depth = 0;

                    while (depth < MAX_REDIRECT_DEPTH) {
                        depth++;
                        // Five (somewhat arbitrary) redirects is the
                        // maximum depth for redirects. This prevents
                        // endless redirect loops.
                        if (indicatesRedirection(respCode)) {
                            // Location may be relative, so it is resolved against the address that
                            // sent it.
                            url = new URL(url, redirectLocation);
                            baseConnection = url.openConnection();
                            HttpURLConnection connectionNext = null;

                            if (baseConnection instanceof HttpURLConnection) {
                                connectionNext = setupConnection((HttpURLConnection) baseConnection);
                            } else {
                                return null;
                            }

                            respCode = connectionNext.getResponseCode();
                            if (!indicatesRedirection(respCode)) {
                                Log.i(LOG_TAG, "Final text location: "
                                        + url.toExternalForm());
                                // The stream stays open and is owned by the caller, and url now
                                // holds the last hop, which becomes the base address.
                                result = new UrlFile(
                                        connectionNext.getInputStream(),
                                        url);
                                break;
                            }
                            redirectLocation = connectionNext
                                    .getHeaderField("Location");
                            // Another redirect: keep its Location and close this connection before
                            // the next pass.
                            connectionNext.disconnect();
                        } else {
                            break;
                        }
                    }

                    Log.i(LOG_TAG,
                            "Redirects occurred: " + depth);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.i(LOG_TAG,
                    "Illegal argument leads to failure of URL file.");
        } catch (MalformedURLException e) {
            Log.i(LOG_TAG,
                    "Malformed URL leads to failure of URL file.");
        } catch (IOException e) {
            Log.i(LOG_TAG,
                    "I/O failure leads to inability to read URL file.");
        } catch (URISyntaxException e) {
            Log.i(LOG_TAG,
                    "URI syntax invalidity leads to failure of URL file.");
        }

        return result;
    }

    private HttpUrlFileResolver() {
    }

    /**
     * Reads the whole body with the platform's default charset and rejoins the lines with \n.
     * Every line, the last one included, ends in one newline whatever line endings the server
     * sent. The stream is closed in finally, and a failure while reading or closing discards the
     * text and returns null.
     */
    static UrlContent resolveContent(String urlPath) {
        UrlContent content = null;
        UrlFile uf = resolve(urlPath);
        if (uf == null) {
            Log.i(LOG_TAG,
                    "Text resolution failed due to invalid input stream.");
        } else {
            InputStream is = uf.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            String line;
            StringBuilder sb = new StringBuilder();
            boolean success = true;

            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                success = false;
                Log.i(LOG_TAG,
                        "I/O failure occurred during input stream read.", e);
            } finally {
                try {
                    is.close();
                } catch (IOException e2) {
                    success = false;
                    Log.i(LOG_TAG,
                            "I/O failure occurred during closing of input stream to resolve text content.");
                }
            }

            if (success) {
                // Pairs the text with the final address so that relative links in it can be
                // resolved.
                content = new UrlContent(sb.toString(), uf.getBaseURL());
            }
        }

        return content;
    }

    /**
     * Decodes the body as an image, and BitmapFactory yields null for data it cannot decode. The
     * stream is closed after decoding.
     */
    static Bitmap resolveIcon(String urlPath) {
        UrlFile uf = resolve(urlPath);
        Bitmap bm = null;
        if (uf != null) {
            bm = BitmapFactory.decodeStream(uf.getInputStream());
            try {
                uf.getInputStream().close();
            } catch (IOException e) {
                Log.i(LOG_TAG,
                        "I/O failure occurred during closing of input stream to resolve icon.");
            }
        }

        return bm;
    }

}
