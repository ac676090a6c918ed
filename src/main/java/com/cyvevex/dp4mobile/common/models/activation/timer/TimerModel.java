/*
 * Holds a card timer's present flag, interval, duration and a live list of steps. isEnabled and
 * getTimeout are second readings of present and duration, so setPresent(true) with
 * setDuration(300) gives isEnabled true and a timeout of 300.
 */
package com.cyvevex.dp4mobile.common.models.activation.timer;

import java.util.ArrayList;
import java.util.List;

/** The timer of a card: whether the catalog gave it, interval, duration and steps. */
public class TimerModel {
    private boolean present;
    private int interval;
    private int duration;
    /**
     * Final and returned by reference; steps are added through getEntries and keep their insertion
     * order.
     */
    private final List<TimerEntry> entries = new ArrayList<TimerEntry>();

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<TimerEntry> getEntries() {
        return entries;
    }

    /** Read as the PIN cache: the secret is kept when present, for duration idle seconds. */
    public boolean isEnabled() {
        return present;
    }

    public int getTimeout() {
        return duration;
    }
}
