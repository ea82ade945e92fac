/*
 * Fetches HTTP resources as text or as an icon bitmap. resolve opens a connection with fixed
 * timeouts and the shared user agent, follows up to five 301/302 redirects by hand, and wraps the
 * final response stream with its URL in a URLFile; any failure along the way yields null.
 * resolveText reads that stream fully into a URLContent, resolveIcon decodes it into a Bitmap, and
 * both close the stream they received.
 */
package com.solberia.websiteshortcut.resolver.url;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solberia.websiteshortcut.view.activity.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Resolves files behind an URL. Follows HTTP redirects up to
 * {@link #MAX_REDIRECT_DEPTH} times to find the correct file
 * destination.
 */
public class URLFileResolver {

    private static final String LOG_TAG = "URL File Resolution";

    /**
     * Counts followed redirects, not requests: at most six connections are opened, the first one
     * plus five redirect hops.
     */
    private static final int MAX_REDIRECT_DEPTH = 5;
    /**
     * Milliseconds; a connect or read timeout surfaces as an IOException and ends in a null
     * result, in resolve as well as while resolveText reads.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private URLFileResolver() {}

    public static URLContent resolveText(String urlPath) {

        URLContent result = null;

        URLFile urlFile = resolve(urlPath);
        if(urlFile == null) {
            Log.i(LOG_TAG, "Text resolution failed due to invalid input stream.");
        }

        else {
            InputStream inputStream = urlFile.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            // A failure while reading or while closing discards the partial text, so callers get
            // null rather than truncated content.
            boolean success = true;
            try {
                String line;
                // readLine strips line terminators, so each line is re-ended with a newline: "a",
                // CRLF, "b" becomes "a\nb\n", always with a trailing newline.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }

            } catch (IOException e) {
                success = false;
                Log.i(LOG_TAG, "IOException occurred during input stream read.", e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    success = false;
                    Log.i(LOG_TAG, "IOException occurred during closing of input stream.", e);
                }
            }

            if(success) {
                result = new URLContent(sb.toString(), urlFile.getBaseURL());
            }
        }
        return result;
    }

    /** Decodes the file behind the supplied URL as bitmap, null if it cannot be resolved. */
    public static Bitmap resolveIcon(String urlPath) {

        Bitmap result = null;

        URLFile urlFile = resolve(urlPath);
        if(urlFile != null) {
            // decodeStream returns null for data that is not a decodable image, so a successful
            // response carrying an HTML page also yields null.
            result = BitmapFactory.decodeStream(urlFile.getInputStream());
            try {
                urlFile.getInputStream().close();
            } catch (IOException e) {
                Log.i(LOG_TAG, "IOException occurred during closing of input stream.", e);
            }
        }
        return result;
    }

    /**
     * Applies redirect, timeout and user-agent settings and then connects; the settings must be
     * set before connect, which is why this one helper serves both the first request and every
     * redirect hop.
     */
    private static HttpURLConnection setupConnection(HttpURLConnection connection) throws IOException {

        // disable Java-provided redirection
        HttpURLConnection.setFollowRedirects(false);
        // The static call above changes the default for every HttpURLConnection created afterwards
        // in the process; this instance call covers the current connection on its own.
        connection.setInstanceFollowRedirects(false);

        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // getUserAgent gives the WebView agent once MainActivity.onCreate has run, otherwise its
        // fixed default string.
        connection.setRequestProperty("User-Agent", MainActivity.getUserAgent());

        connection.connect();
        return connection;
    }

    /**
     * Resolves the supplied URL, following 301 and 302 redirects manually.
     *
     * @return null if invalid URL, too many redirections or failed connection, corresponding URL source otherwise
     */
    private static URLFile resolve(String urlPath) {

        URLFile result = null;

        try {
            // Only absolute URIs are tried; a text such as "example.com" has no scheme, so result
            // stays null and nothing is logged.
            URI uri = new URI(urlPath);
            if(uri.isAbsolute()) {

                URL url = uri.toURL();
                // HTTPS connections are HttpURLConnection subclasses, so the cast passes for both
                // http and https.
                HttpURLConnection connection = setupConnection((HttpURLConnection) url.openConnection());
                // getResponseCode sends the request; for a 4xx or 5xx code the later
                // getInputStream throws an IOException, so such responses end as null.
                int respCode = connection.getResponseCode();

                if(!indicatesRedirection(respCode)) {
                    result = new URLFile(connection.getInputStream(), url);
                }
                else {
                    String redirectLocation = connection.getHeaderField("Location");
                    int depth = 0;
                    // Each pass resolves Location against the current URL, so relative targets
                    // work: a Location of /y returned for page /x becomes /y on the same host. If
                    // the fifth hop still redirects, the loop ends with result null.
                    while(depth < MAX_REDIRECT_DEPTH && indicatesRedirection(respCode)) {
                        depth++;

                        URL urlNext = new URL(url, redirectLocation);
                        HttpURLConnection connectionNext = setupConnection((HttpURLConnection) urlNext.openConnection());
                        respCode = connectionNext.getResponseCode();
                        // The previous connection is released only after the next hop's response
                        // code is known.
                        connection.disconnect();

                        if (!indicatesRedirection(respCode)) {

                            Log.i(LOG_TAG, "Final text location: " + urlNext.toExternalForm());
                            result = new URLFile(connectionNext.getInputStream(), urlNext);
                            break;
                        }

                        // The hop just made becomes the base for resolving the next relative
                        // Location.
                        url = urlNext;
                        connection = connectionNext;
                        redirectLocation = connection.getHeaderField("Location");
                    }

                    // When the loop stopped on the limit this reports 5 with result still null.
                    Log.i(LOG_TAG, "Redirects occurred: " + depth);
                }
            }
        } catch (IllegalArgumentException iae) {
            Log.i(LOG_TAG, "IllegalArgumentException decides it is not an URL.", iae);
        } catch (MalformedURLException mue) {
            Log.i(LOG_TAG, "MalformedURLException decides it is not an URL.", mue);
        } catch (IOException ioe) {
            // if no network is available this statement is executed
            Log.i(LOG_TAG, "IOException decides it is not an URL.", ioe);
        } catch (URISyntaxException use) {
            Log.i(LOG_TAG, "URISyntaxException decides it is not an URL.", use);
        } catch (ClassCastException cce) {
            // file:, ftp: and other schemes open no HttpURLConnection.
            Log.i(LOG_TAG, "ClassCastException decides it is not an HTTP URL.", cce);
        }
        return result;
    }

    /**
     * Only 301 and 302 count as redirects; 303, 307 and 308 responses are returned as final
     * content.
     */
    private static boolean indicatesRedirection(int respCode) {
        return respCode == HttpURLConnection.HTTP_MOVED_PERM || respCode == HttpURLConnection.HTTP_MOVED_TEMP;
    }
}
