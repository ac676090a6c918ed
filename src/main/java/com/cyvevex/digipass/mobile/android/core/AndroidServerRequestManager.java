/*
 * Sends one request per call over HttpURLConnection. The query goes onto the URL, and a non-empty
 * body is written as a POST. The response comes back as an HttpResponse holding the status,
 * content kind and a stream. The connection is kept per thread, so reset() on the same thread can
 * disconnect it.
 */
package com.cyvevex.digipass.mobile.android.core;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager2;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP client: sends a request's key as the query of the server's URL and its content,
 * when it has one, as the body of a POST (JSON when the request's format is 2). Each worker
 * thread has its own connection, which reset() closes.
 */
public final class AndroidServerRequestManager extends ServerRequestManager2 {
    private final ThreadLocal<HttpURLConnection> connection = new ThreadLocal<>();

    private AndroidServerRequestManager() {
    }

    public static void install() {
        instance = new AndroidServerRequestManager();
    }

    @Override
    protected HttpResponse sendRequest(RequestParams params, String url) throws IOException {
        String query = params.getQuery();
        if (!UtilitiesSDK.isEmpty(query)) {
            // A URL ending /p with query k=1 becomes /p?k=1; one ending /p?a=b becomes /p?a=b&k=1.
            url += (url.indexOf('?') == -1 ? "?" : "&") + query;
        }
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        connection.set(http);
        String body = params.getBody();
        if (!UtilitiesSDK.isEmpty(body)) {
            // setDoOutput makes HttpURLConnection send a POST; with no body the request stays a
            // GET.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", params.getFormat() == HttpResponse.CONTENT_JSON
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int status = http.getResponseCode();
        String type = http.getContentType();
        // Statuses 400 and up come on the error stream, which may be null. An empty stream then
        // stands in, so the caller always gets a stream.
        InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
        // Any content type containing json, such as application/json; charset=utf-8, marks the
        // response as JSON; every other type gives 0.
        return new HttpResponse(status, type != null && type.contains("json") ? HttpResponse.CONTENT_JSON : 0,
                in != null ? in : new ByteArrayInputStream(new byte[0]));
    }

    @Override
    protected void reset() {
        HttpURLConnection http = connection.get();
        if (http != null) {
            http.disconnect();
            // Removed after disconnect, so a second reset on this thread does nothing.
            connection.remove();
        }
    }
}
