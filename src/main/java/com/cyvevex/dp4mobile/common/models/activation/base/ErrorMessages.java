/*
 * A per-model text table keyed by string id, plus a set of required keys. Every adder goes through
 * put, so a later entry replaces an earlier one under the same key. Lookups come in two kinds:
 * getSeparator, getLink and getButton read only this table, while getMessage and its many aliases
 * fall back to the parent chain and then to the bound card. The parent and card must be set before
 * a lookup for the fallback to apply; the constructor's name is the first registered key.
 */
package com.cyvevex.dp4mobile.common.models.activation.base;

import com.cyvevex.dp4mobile.common.models.activation.card.CardModel;
import com.cyvevex.dp4mobile.common.models.activation.component.Choice;
import com.cyvevex.dp4mobile.common.models.activation.widget.TextFieldList;

import java.util.Hashtable;

/**
 * The texts of one catalog model, keyed by id. The constructors of the models register their
 * defaults; the catalog's elements add or replace entries (labels, separators, texts, links and
 * buttons). A lookup that the model does not hold goes on to its parent, then to the card it is
 * bound to, and gives null when none holds the id.
 */
public class ErrorMessages {
    /** One text of the table, with the choice that the catalog's palette may resolve for it. */
    public static class Message {
        private final String text;
        private final String icon;
        /**
         * Each Message owns a fresh Choice, so two keys never share one, even when their text is
         * the same.
         */
        private final Choice choice = new Choice();

        Message(String text, String icon) {
            this.text = text;
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public String getValue() {
            return text;
        }

        public String getMessage() {
            return text;
        }

        public String build() {
            return text;
        }

        public String getIcon() {
            return icon;
        }

        public Choice getChoice() {
            return choice;
        }
    }

    /**
     * A Hashtable, so keys must be non-null: a lookup with a null key throws NullPointerException.
     */
    private final Hashtable<String, Message> messages = new Hashtable<String, Message>();
    /**
     * Kept apart from messages: a key can be required without having any text, and marking it
     * twice changes nothing.
     */
    private final Hashtable<String, Boolean> requiredKeys = new Hashtable<String, Boolean>();
    private String id;
    private String style;
    /**
     * Consulted by getMessage after this table; the parent applies its own parent and card in
     * turn.
     */
    private ErrorMessages parent;
    /**
     * Consulted last by getMessage.
     */
    private CardModel card;
    private NamedValue namedValue;
    private final TextFieldList textFieldList = new TextFieldList();

    public ErrorMessages() {
        this(null, null);
    }

    public ErrorMessages(String name) {
        this(name, null);
    }

    /** The model's own name, registered with its title as the first entry. */
    public ErrorMessages(String name, String title) {
        this.namedValue = new NamedValue(name);
        // A null name registers nothing; a name with a null title is registered with null text.
        put(name, title, null);
    }

    private void put(String key, String text, String icon) {
        // A null key is skipped rather than stored, as Hashtable would throw on it; null text is
        // allowed, because the stored value is the Message itself.
        if (key != null) {
            messages.put(key, new Message(text, icon));
        }
    }

    // Registration by the models' constructors: a key and its default text.
    public void addEntry(String key, String text) {
        put(key, text, null);
    }

    public void addField(String key, String text) {
        put(key, text, null);
    }

    public void addElement(String key, String text) {
        put(key, text, null);
    }

    public void addAlias(String key, String text) {
        put(key, text, null);
    }

    public void addPair(String key, String text) {
        put(key, text, null);
    }

    public void addChild(String key, String text) {
        put(key, text, null);
    }

    public void addProperty(String key, String text) {
        put(key, text, null);
    }

    public void addAttribute(String key, String text) {
        put(key, text, null);
    }

    public void addLink(String key, String text) {
        put(key, text, null);
    }

    public void addChoice(String key, int choice) {
        // Stores the number as decimal text: addChoice(key, 3) stores "3".
        put(key, String.valueOf(choice), null);
    }

    /** Two keys that share one text. */
    public void addTriple(String key, String otherKey, String text) {
        // Two separate Message objects with the same text, so each key has its own Choice.
        put(key, text, null);
        put(otherKey, text, null);
    }

    public void addMapping(String key, String otherKey, String text) {
        addTriple(key, otherKey, text);
    }

    public void addNestedField(String key, String otherKey, String text) {
        addTriple(key, otherKey, text);
    }

    /** Marks a key as one the model requires. */
    public void markKey(String key) {
        requiredKeys.put(key, Boolean.TRUE);
    }

    public void addKey(String key) {
        markKey(key);
    }

    public void addRequired(String key) {
        markKey(key);
    }

    public boolean isRequired(String key) {
        // Checks only this model's set; the parent and card are not consulted.
        return requiredKeys.containsKey(key);
    }

    // Elements the catalog adds to the table.
    public void addLabel(String key, String text) {
        put(key, text, null);
    }

    public void addSeparator(String key) {
        // A separator is an entry with null text and a null icon.
        put(key, null, null);
    }

    public void addText(String key, String text) {
        put(key, text, null);
    }

    public void addLink(String key, String text, String icon) {
        put(key, text, icon);
    }

    public void addButton(String key, String text) {
        put(key, text, null);
    }

    /**
     * No fallback here: an id held only by the parent or the card gives null.
     */
    public Message getSeparator(String key) {
        return messages.get(key);
    }

    public Message getLink(String key) {
        return messages.get(key);
    }

    public Message getButton(String key) {
        return messages.get(key);
    }

    /** The text under the id: this table's own, else the parent's, else the bound card's. */
    public Message getMessage(String key) {
        // Example: an id not held here but held by the parent returns the parent's text, even if
        // the card holds it too, because the parent is asked first.
        Message message = messages.get(key);
        if (message == null && parent != null) {
            message = parent.getMessage(key);
        }
        // The card != this check stops a model bound to itself from asking itself again without
        // end.
        if (message == null && card != null && card != this) {
            message = card.getMessage(key);
        }
        return message;
    }

    public Message getError(String key) {
        return getMessage(key);
    }

    public Message getLabel(String key) {
        return getMessage(key);
    }

    public Message findText(String key) {
        return getMessage(key);
    }

    public Message findLocal(String key) {
        return getMessage(key);
    }

    public Message findValue(String key) {
        return getMessage(key);
    }

    public Message getErrorText(String key) {
        return getMessage(key);
    }

    public Message getErrorMessage(String key) {
        return getMessage(key);
    }

    public Message getFallbackMessage(String key) {
        return getMessage(key);
    }

    public Message getPrompt(String key) {
        return getMessage(key);
    }

    public Message getTextEntry(String key) {
        return getMessage(key);
    }

    public Message buildError(String key) {
        return getMessage(key);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public void setParent(ErrorMessages parent) {
        this.parent = parent;
    }

    public void bindCard(CardModel card) {
        this.card = card;
    }

    public NamedValue getNamedValue() {
        return namedValue;
    }

    public TextFieldList getTextFieldList() {
        return textFieldList;
    }
}
