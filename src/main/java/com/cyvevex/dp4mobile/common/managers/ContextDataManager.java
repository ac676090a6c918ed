/*
 * Keeps the values in one list, guarded by the class lock. store replaces the entry with the same
 * type and origin. get searches either a list of origins in priority order or, when none is given,
 * from the newest entry backwards. initialize must run before any other call, because the list is
 * null until then; clear empties the existing list, whereas initialize replaces it. Every entry
 * carries a flow step, and store always sets it to null.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide bag of the values that one flow hands to the next (challenge, response, scanned
 * fields ...). Each value is kept under its type and the origin it came from; the same type may be
 * held for several origins at once.
 */
public final class ContextDataManager {
    public enum Type {
        ACTIVATION_CODE, CHALLENGE, CHALLENGE_KEY, CLIENT_NONCE, DATA_FIELDS, DSAPP_CLIENT_INITIAL_VECTOR,
        DSAPP_ENCRYPTED_SERVER_NONCE, ERC, FULL_ACTIVATION_DATA, RESPONSE, SECURE_CHANNEL_ACTION_ID,
        SECURE_CHANNEL_MESSAGE, SELECTED_TRANSACTION, SERIAL_NUMBER, TRANSACTION_LIST, USER_ID
    }

    public enum Origin {
        AUTOLAUNCH, NOTIFICATION, SCANNER, SERVER, UI, UNDEFINED
    }

    public enum FlowStep {
        SIGNATURE_BACKUP
    }

    private static final class Entry {
        final Type type;
        final Origin origin;
        final FlowStep step;
        final Object value;

        Entry(Type type, Origin origin, FlowStep step, Object value) {
            this.type = type;
            this.origin = origin;
            this.step = step;
            this.value = value;
        }
    }

    /**
     * Null until initialize runs; every other method throws NullPointerException before that.
     */
    private static List<Entry> entries;

    private ContextDataManager() {
    }

    public static synchronized void initialize() {
        entries = new ArrayList<Entry>();
    }

    /**
     * Values stored without an origin are kept under UNDEFINED and replace only each other.
     */
    public static void store(Object value, Type type) {
        store(value, type, Origin.UNDEFINED);
    }

    /**
     * Replaces the value held for this type and origin.
     */
    public static synchronized void store(Object value, Type type, Origin origin) {
        // Removing the old entry and appending the new one moves the value to the end, so the
        // newest-first search in get treats it as the latest.
        Entry old = find(type, origin, null);
        if (old != null) {
            entries.remove(old);
        }
        entries.add(new Entry(type, origin, null, value));
    }

    /**
     * The value of this type from the first of the origins that holds one; with no origin given,
     * the value last stored for the type from any origin. Null when there is none.
     */
    public static synchronized Object get(Type type, Origin... origins) {
        // Example: after store(a, CHALLENGE, SCANNER) and then store(b, CHALLENGE, UI),
        // get(CHALLENGE) gives b, while get(CHALLENGE, SCANNER, UI) gives a, because SCANNER is
        // tried first.
        if (origins.length == 0) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry entry = entries.get(i);
                // Only entries whose step is null count here.
                if (entry.type == type && entry.step == null) {
                    return entry.value;
                }
            }
            return null;
        }
        for (Origin origin : origins) {
            Entry entry = find(type, origin, null);
            if (entry != null) {
                return entry.value;
            }
        }
        return null;
    }

    /**
     * The value of this type and origin saved at the given step of a flow.
     */
    public static synchronized Object get(Type type, Origin origin, FlowStep step) {
        Entry entry = find(type, origin, step);
        return entry == null ? null : entry.value;
    }

    /**
     * Drops the values of this type from every origin.
     */
    public static synchronized void remove(Type type) {
        // Walks backwards so that removing by index does not skip the entry that slides into the
        // freed slot.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).type == type) {
                entries.remove(i);
            }
        }
    }

    public static synchronized void clear() {
        entries.clear();
    }

    /**
     * Not synchronized itself; every caller is synchronized and holds the lock. The step is
     * compared by identity, so null matches only null.
     */
    private static Entry find(Type type, Origin origin, FlowStep step) {
        for (Entry entry : entries) {
            if (entry.type == type && entry.origin == origin && entry.step == step) {
                return entry;
            }
        }
        return null;
    }
}
