/*
 * Extends BaseInfo with email, phone and address strings. Each gets a string-table default and can
 * be replaced through its setter.
 */
package com.cyvevex.dp4mobile.common.models.activation.contact;

import strings.StringTable;

public class ContactInfo extends BaseInfo {

    private String address;
    private String phone;
    private String email;

    public ContactInfo() {

        // super() runs first, so the name default is in place before the contact fields are
        // assigned.
        super();
        this.email = StringTable.get(4593);
        this.phone = StringTable.get(4594);
        this.address = StringTable.get(4595);
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
