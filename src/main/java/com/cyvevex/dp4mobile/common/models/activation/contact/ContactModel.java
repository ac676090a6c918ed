/*
 * Groups the contact section's parts: one default ContactEntry, a list of positioned entries, a
 * ContactInfo and a BaseInfo created with the model, and two flags that start false. All parts are
 * final and returned by reference, so callers fill them in place instead of replacing them.
 */
package com.cyvevex.dp4mobile.common.models.activation.contact;

import java.util.ArrayList;
import java.util.List;

/** The contact section of the catalog: a default entry, the positioned entries, the contact details and flags. */
public class ContactModel {
    private final ContactEntry contactEntry = new ContactEntry();
    /**
     * getEntries returns this live list; indexes 0 to 7 are usable at once, and get(8) throws
     * IndexOutOfBoundsException unless a caller has added more entries.
     */
    private final List<ContactEntry> entries = new ArrayList<ContactEntry>();
    private final ContactInfo contactInfo = new ContactInfo();
    private final BaseInfo baseInfo = new BaseInfo();
    private boolean referenced;
    private boolean labeled;

    /** The catalog fills the entries by position, so the list holds its eight slots from the start. */
    public ContactModel() {
        for (int i = 0; i < 8; i++) {
            entries.add(new ContactEntry());
        }
    }

    public ContactEntry getContactEntry() {
        return contactEntry;
    }

    public List<ContactEntry> getEntries() {
        return entries;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public boolean isReferenced() {
        return referenced;
    }

    public void setReferenced(boolean referenced) {
        this.referenced = referenced;
    }

    public boolean isLabeled() {
        return labeled;
    }

    public void setLabeled(boolean labeled) {
        this.labeled = labeled;
    }
}
