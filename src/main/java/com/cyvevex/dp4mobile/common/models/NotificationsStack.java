/*
 * A list used as a stack: store appends, load peeks at the last entry without removing it, clear
 * empties the list, and toByteArray serializes the whole object along with its entries.
 */
package com.cyvevex.dp4mobile.common.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The push notifications received and not yet handled, newest last. BackupManager keeps it in
 * the account store as the Java-serialized bytes of toByteArray().
 */
public class NotificationsStack implements Serializable {
    /**
     * A fixed version id, so bytes written by toByteArray keep reading back while the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final ArrayList<NotificationModel> entries = new ArrayList<>();

    public void store(NotificationModel entry) {
        entries.add(entry);
    }

    /** The newest notification, or null when there is none. */
    public NotificationModel load() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public void clear() {
        entries.clear();
    }

    public List<NotificationModel> getEntries() {
        // Returns the live list: changes made through it change the stack.
        return entries;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            // Any write failure, including an entry that is not Serializable, surfaces as
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
