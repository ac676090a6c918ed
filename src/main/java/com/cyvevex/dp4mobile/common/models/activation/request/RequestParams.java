package com.cyvevex.dp4mobile.common.models.activation.request;

/**
 * A request template of the catalog: a key, a value, a format (2 gives JSON content, 0 key=value
 * pairs) and the content built from the pairs that the catalog lists.
 */
public class RequestParams {
    private String key;
    private String value;
    private int format;
    private String content;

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
}
