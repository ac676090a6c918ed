package com.cyvevex.dp4mobile.common.models.activation.request;

/**
 * A request to the app's server, as the catalog lists it: the key is the query sent after the
 * server's URL, the content the body (JSON when the format is 2, key=value pairs when it is 0).
 * Both may hold the placeholders that the managers fill before the request is sent. A request
 * for an outside address carries that address as its URL.
 */
public class RequestParams {
    private String key;
    private String value;
    private int format;
    private String content;
    private String url;
    private String pin;
    private boolean secure;

    /**
     * A copy to fill in, so that the catalog's template keeps its placeholders.
     */
    public RequestParams build() {
        RequestParams copy = new RequestParams();
        copy.key = key;
        copy.value = value;
        copy.format = format;
        copy.content = content;
        copy.url = url;
        copy.pin = pin;
        copy.secure = secure;
        return copy;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
