/*
 * Holds one transaction parsed from a server list, filled through setters. The key is written with
 * setKey but read back as getId. The description is one value returned both by getData and
 * getActivationCode.
 */
package com.cyvevex.dp4mobile.common.models.transactions;

import java.util.ArrayList;
import java.util.List;

/**
 * One transaction of a server's list: its key (the id that the reply to the server names), its
 * title and description (the description carries the signed data or activation code, when the
 * transaction has one) and its challenge items.
 */
public class ParsedGroup {
    private String key;
    private String title;
    private String description;
    /**
     * Starts as an empty list so getItems is non-null until setItems replaces it. setItems stores
     * the list it is given, null included.
     */
    private List<ParsedItem> items = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getData() {
        return description;
    }

    public String getActivationCode() {
        return description;
    }

    public void setItems(List<ParsedItem> items) {
        this.items = items;
    }

    public List<ParsedItem> getItems() {
        return items;
    }
}
