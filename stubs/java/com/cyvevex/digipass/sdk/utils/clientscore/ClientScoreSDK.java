/*
 * Stand-in for the DIGIPASS client-score SDK (vendor library, not served by any registry): the
 * score of three criteria groups, 0 (no risk) to 100: each group's met criteria add their share
 * of the group's weight. A negative weight is refused (-1).
 */
package com.cyvevex.digipass.sdk.utils.clientscore;

public final class ClientScoreSDK {
    private ClientScoreSDK() {
    }

    public static byte computeScore(CriteriaGroup... groups) throws ClientScoreSDKException {
        float score = 0;
        float total = 0;
        for (CriteriaGroup group : groups) {
            float met = 0;
            float all = 0;
            for (Object o : group.criteria) {
                Criterion criterion = (Criterion) o;
                if (criterion.weight < 0 || group.weight < 0) {
                    throw new ClientScoreSDKException(-1);
                }
                all += criterion.weight;
                met += criterion.met ? criterion.weight : 0;
            }
            total += group.weight;
            score += all == 0 ? 0 : group.weight * met / all;
        }
        return (byte) (total == 0 ? 0 : Math.round(100 * score / total));
    }
}
