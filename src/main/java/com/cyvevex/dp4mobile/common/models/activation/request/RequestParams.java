/*
 * Holds one request's query, value, format, body, URL, PIN and secure flag. The catalog's instance
 * is kept as a template, and build hands out a separate copy for each send.
 */
package com.cyvevex.dp4mobile.common.models.activation.request;

/**
 * A request to the app's server, as the catalog lists it: the query sent after the server's URL
 * and the body (JSON when the format is 2, key=value pairs when it is 0).
 * Both may hold the placeholders that the managers fill before the request is sent. A request
 * for an outside address carries that address as its URL.
 */
public class RequestParams {
    /**
     * Starts non-null, unlike value, body, url and pin, which stay null until set; format starts
     * at 0.
     */
    private String query = "";
    private String value;
    private int format;
    private String body;
    private String url;
    private String pin;
    private boolean secure;

    /**
     * A copy to fill in, so that the catalog's template keeps its placeholders.
     */
    public RequestParams build() {
        // Builds a fresh object field by field; every field is a String or a primitive, so setting
        // any field on the copy, setBody for example, leaves the template untouched.
        RequestParams copy = new RequestParams();
        copy.query = query;
        copy.value = value;
        copy.format = format;
        copy.body = body;
        copy.url = url;
        copy.pin = pin;
        copy.secure = secure;
        return copy;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }
}
