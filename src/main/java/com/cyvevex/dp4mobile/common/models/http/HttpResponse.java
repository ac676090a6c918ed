/*
 * Carries a server answer as three immutable values: status, content kind and body stream. Callers
 * compare the kind against CONTENT_JSON to decide how to read the stream.
 */
package com.cyvevex.dp4mobile.common.models.http;

import java.io.InputStream;

/**
 * A server's answer as ServerRequestManager2 reads it: the HTTP status, the kind of body (2 for
 * JSON, 0 for anything else) and the body's stream.
 */
public class HttpResponse {
    /**
     * The only kind with a name here. Any other value counts as a non-JSON body.
     */
    public static final int CONTENT_JSON = 2;

    private final int statusCode;
    private final int contentType;
    /**
     * Held as given. This class never reads or closes the stream, so that is left to whoever takes
     * it.
     */
    private final InputStream inputStream;

    public HttpResponse(int statusCode, int contentType, InputStream inputStream) {
        this.statusCode = statusCode;
        this.contentType = contentType;
        this.inputStream = inputStream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getContentType() {
        return contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
