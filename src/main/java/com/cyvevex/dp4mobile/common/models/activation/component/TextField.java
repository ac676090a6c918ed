/*
 * Pairs a fixed name with a changeable text and a Choice; the name and the Choice are final, so
 * the text starts null and a palette reference is resolved into the existing Choice.
 */
package com.cyvevex.dp4mobile.common.models.activation.component;

/** A text of the catalog under a name, with the palette choice that the catalog may resolve for it. */
public class TextField {
    private final String name;
    private String text;
    private final Choice choice = new Choice();

    public TextField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Choice getChoice() {
        return choice;
    }
}
