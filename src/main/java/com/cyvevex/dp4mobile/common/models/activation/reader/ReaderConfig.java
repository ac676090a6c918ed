/*
 * Holds one reader entry's state: an index, name, label, several flags, a limit, an AccountState
 * and two RequestParams. It also registers a long fixed list of fields, keys, attributes and pairs
 * through inherited ErrorMessages methods. The constructor builds every nested object, so
 * getSettings, getPrimary and getSecondary never return null. index and limit start at 0 and name
 * at null, because the constructor never assigns them. The nested objects have no setters and are
 * returned by reference, so callers change them in place.
 */
package com.cyvevex.dp4mobile.common.models.activation.reader;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

public class ReaderConfig extends ErrorMessages {

    /**
     * The constructor leaves index and limit at Java's default 0. setIndex and setLimit store any
     * int without a range check.
     */
    private int index;
    private String name;
    private String label;
    private boolean active;
    private boolean locked;
    private boolean hidden;
    /**
     * There is no setter for settings, so callers change the AccountState returned by getSettings
     * in place.
     */
    private AccountState settings;
    private RequestParams primary;
    private RequestParams secondary;
    private boolean selected;
    private int limit;
    private boolean checked;

    public ReaderConfig() {

        // Both constructor arguments come from the same table index.
        super(StringTable.get(3590), StringTable.get(3590));

        this.active = false;
        this.locked = false;
        this.hidden = false;

        this.primary = new RequestParams();
        this.secondary = new RequestParams();

        this.checked = false;
        this.settings = new AccountState();
        // The AccountState is switched on here, so a fresh reader starts with enabled settings
        // even though every ReaderConfig flag starts false.
        this.settings.setEnabled(true);

        this.selected = false;
        this.label = StringTable.get(3591);

        // Fields are registered in groups; in most addField calls the value index is the key index
        // plus one.
        addField(StringTable.get(3592), StringTable.get(3593));
        addField(StringTable.get(3594), StringTable.get(3595));
        addField(StringTable.get(3596), StringTable.get(3597));
        addField(StringTable.get(3598), StringTable.get(3599));
        addField(StringTable.get(3600), StringTable.get(3601));
        addField(StringTable.get(3602), StringTable.get(3603));
        addField(StringTable.get(3604), StringTable.get(3605));
        addField(StringTable.get(3606), StringTable.get(3607));

        addField(StringTable.get(3608), StringTable.get(3609));
        addField(StringTable.get(3610), StringTable.get(3611));
        addField(StringTable.get(3612), StringTable.get(3613));
        addField(StringTable.get(3614), StringTable.get(3615));
        addField(StringTable.get(3616), StringTable.get(3617));
        addField(StringTable.get(3618), StringTable.get(3619));
        addField(StringTable.get(3620), StringTable.get(3621));

        addField(StringTable.get(3622), StringTable.get(3623));

        addField(StringTable.get(3624), StringTable.get(3625));

        // These two fields use different key indices, but both read their value from table index
        // 3627.
        addField(StringTable.get(3626), StringTable.get(3627));
        addField(StringTable.get(3628), StringTable.get(3627));

        addField(StringTable.get(3629), StringTable.get(3630));

        addField(StringTable.get(3631), StringTable.get(3632));

        // addKey registers single strings. Three of these indices, 3602, 3604 and 3606, are also
        // field keys registered above, so those names are registered both as fields and as keys.
        addKey(StringTable.get(3633));
        addKey(StringTable.get(3634));
        addKey(StringTable.get(3602));
        addKey(StringTable.get(3604));
        addKey(StringTable.get(3606));
        addKey(StringTable.get(3635));
        addKey(StringTable.get(3636));
        addKey(StringTable.get(3637));
        addKey(StringTable.get(3638));

        // This pair takes two different indices, unlike the later addPair calls, which pass the
        // same index twice.
        addPair(StringTable.get(3639), StringTable.get(3640));

        // The addAttribute entries mostly take consecutive indices, but the last two share value
        // index 3670.
        addAttribute(StringTable.get(3641), StringTable.get(3642));
        addAttribute(StringTable.get(3643), StringTable.get(3644));
        addAttribute(StringTable.get(3645), StringTable.get(3646));
        addAttribute(StringTable.get(3647), StringTable.get(3648));
        addAttribute(StringTable.get(3649), StringTable.get(3650));
        addAttribute(StringTable.get(3651), StringTable.get(3652));
        addAttribute(StringTable.get(3653), StringTable.get(3654));
        addAttribute(StringTable.get(3655), StringTable.get(3656));
        addAttribute(StringTable.get(3657), StringTable.get(3658));
        addAttribute(StringTable.get(3659), StringTable.get(3660));
        addAttribute(StringTable.get(3661), StringTable.get(3662));
        addAttribute(StringTable.get(3663), StringTable.get(3664));
        addAttribute(StringTable.get(3665), StringTable.get(3666));
        addAttribute(StringTable.get(3667), StringTable.get(3668));
        addAttribute(StringTable.get(3669), StringTable.get(3670));
        addAttribute(StringTable.get(3671), StringTable.get(3670));

        addPair(StringTable.get(3672), StringTable.get(3672));

        addPair(StringTable.get(3673), StringTable.get(3673));
        addPair(StringTable.get(3674), StringTable.get(3674));
    }

    public RequestParams getPrimary() {
        return primary;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public AccountState getSettings() {
        return settings;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isChecked() {
        return checked;
    }

    public RequestParams getSecondary() {
        return secondary;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
