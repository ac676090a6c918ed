/*
 * Configures a BaseComponent with a false flag and a table string. It then adds a title and a
 * Choice of options, and registers two properties whose key and value share one table index.
 */
package com.cyvevex.dp4mobile.common.models.activation.form;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.BaseComponent;
import com.cyvevex.dp4mobile.common.models.activation.component.Choice;

public class SecureForm extends BaseComponent {

    private String title;

    private Choice options;

    public SecureForm() {

        super(false, StringTable.get(2587));

        this.title = StringTable.get(2588);

        // options is created once and has no setter, so getOptions never returns null.
        this.options = new Choice();

        addProperty(StringTable.get(2589), StringTable.get(2589));
        addProperty(StringTable.get(2590), StringTable.get(2590));

    }

    public String getTitle() {
        return title;
    }

    public Choice getOptions() {
        return options;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
