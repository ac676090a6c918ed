/*
 * Stand-in for the DIGIPASS client-score SDK (vendor library, not served by any registry): one
 * risk criterion, whether it is met and its weight.
 */
package com.cyvevex.digipass.sdk.utils.clientscore;

public class Criterion {
    final boolean met;
    final float weight;

    public Criterion(boolean met, float weight) {
        this.met = met;
        this.weight = weight;
    }
}
