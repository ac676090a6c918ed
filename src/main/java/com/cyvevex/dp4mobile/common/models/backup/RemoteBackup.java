/*
 * Holds one backup's values in final fields that the constructor sets once and the getters read
 * back. The class has no behaviour beyond that. Readers take its counter, profile, PIN flag, the
 * two byte vectors and the three display names straight from the getters.
 */
package com.cyvevex.dp4mobile.common.models.backup;

/**
 * A backup of the soft token read from outside the app's own store: its counter, profile, PIN
 * flag, key material and the names shown with it.
 */
public class RemoteBackup {
    private final int counter;
    private final String profile;
    private final boolean pinProtected;
    /**
     * The two arrays are kept as the very arrays passed in and are returned as such. A change made
     * through any holder is therefore seen by every other holder of this backup.
     */
    private final byte[] staticVector;
    private final byte[] dynamicVector;
    private final String userId;
    private final String accountName;
    private final String domain;

    public RemoteBackup(int counter, String profile, boolean pinProtected, byte[] staticVector,
            byte[] dynamicVector, String userId, String accountName, String domain) {
        this.counter = counter;
        this.profile = profile;
        this.pinProtected = pinProtected;
        this.staticVector = staticVector;
        this.dynamicVector = dynamicVector;
        this.userId = userId;
        this.accountName = accountName;
        this.domain = domain;
    }

    public int getCounter() {
        return counter;
    }

    public String getProfile() {
        return profile;
    }

    public boolean isPinProtected() {
        return pinProtected;
    }

    public byte[] getStaticVector() {
        return staticVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDomain() {
        return domain;
    }
}
