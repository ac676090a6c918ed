/*
 * Catalog group entry built on ErrorMessages. It carries a name, an extended flag and two
 * sub-objects, a DefaultTemplate and an ExtendedConfig, which are created with the entry and
 * returned by reference.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

/** An entry of the catalog item group: a name, a template and extended settings. */
public class GroupEntry extends ErrorMessages {
    /**
     * Separate from the constructor's argument, which is passed to the ErrorMessages constructor
     * and not stored here; this field stays null until setName is called.
     */
    private String name;
    private boolean extended;
    private final DefaultTemplate defaultTemplate = new DefaultTemplate();
    private final ExtendedConfig extendedConfig = new ExtendedConfig();

    public GroupEntry(String name) {
        super(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public DefaultTemplate getDefaultTemplate() {
        return defaultTemplate;
    }

    public ExtendedConfig getExtendedConfig() {
        return extendedConfig;
    }
}
