/*
 * Computes the length bounds a typed value must meet by combining a catalog slot's width and
 * height with the field lengths that AccountInfo.getLayout reports for the slot's layout.
 * validateSlotValue applies getMinLength and getMaxLength together. minLength and maxLength
 * instead take an application index and a field number.
 */
package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;

import vendor.dsapp.core.wrapper.result.DsappCounterTable;

/**
 * The length bounds of a slot's data field: at least the catalog slot's width, at most its
 * height (none given: no bound) and never more than the account's DIGIPASS application takes.
 * A challenge typed for an activation's application (its index) has at least one character and
 * at most what that application's field takes.
 */
public final class ActivationCalc {
    private ActivationCalc() {
    }

    public static int getMinLength(SlotModel slot, AccountInfo credential, int index) {
        return slot.getSlots()[index].getWidth();
    }

    public static int getMaxLength(SlotModel slot, AccountInfo credential, int index) {
        // A height of zero or less means no slot bound. With height 0 and application lengths {8,
        // 6}, index 1 yields min(Integer.MAX_VALUE, 6) = 6.
        int max = slot.getSlots()[index].getHeight() > 0 ? slot.getSlots()[index].getHeight() : Integer.MAX_VALUE;
        byte[] lengths = credential.getLayout(slot.getLayoutId()).getLengths();
        // Indexes past the application's lengths keep only the slot's bound.
        return index < lengths.length ? Math.min(max, lengths[index]) : max;
    }

    /** True when the value's length is out of the field's bounds (the value is refused). */
    public static boolean validateSlotValue(SlotModel slot, AccountInfo credential, int index, String value) {
        // A null value counts as length 0, so it is refused whenever the minimum width is above
        // zero.
        int length = value == null ? 0 : value.length();
        return length < getMinLength(slot, credential, index) || length > getMaxLength(slot, credential, index);
    }

    public static int minLength(int index, AccountInfo info, int field) {
        return 1;
    }

    /** Without the application, the longest field (40). */
    public static int maxLength(int index, AccountInfo info, int field) {
        DsappCounterTable.Entry entry = info.getLayout(index);
        // With a count of 2, field 2 falls back to 40, as does a missing entry.
        return entry == null || field >= entry.getCount() ? 40 : entry.getLengths()[field];
    }
}
