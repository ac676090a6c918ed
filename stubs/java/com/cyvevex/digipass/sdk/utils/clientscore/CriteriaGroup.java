/*
 * Stand-in for the DIGIPASS client-score SDK (vendor library, not served by any registry): a
 * group of criteria and the group's weight.
 */
package com.cyvevex.digipass.sdk.utils.clientscore;

import java.util.Vector;

public class CriteriaGroup {
    final Vector<?> criteria;
    final float weight;

    public CriteriaGroup(Vector<?> criteria, float weight) {
        this.criteria = criteria;
        this.weight = weight;
    }
}
