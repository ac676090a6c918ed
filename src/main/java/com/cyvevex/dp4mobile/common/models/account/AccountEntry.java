/*
 * A mutable holder for one account: plain fields with getters and setters, where several
 * differently named accessors share one field. The two key vectors are stored and returned as the
 * arrays given, without copying, so a caller that changes a returned array changes the entry. Only
 * setPending couples two fields, and the status has an int form and a separate text form.
 */
package com.cyvevex.dp4mobile.common.models.account;

/**
 * One account of the app as BackupManager keeps it: its key material (the static vector, set at
 * activation, and the dynamic vector, the state that each DIGIPASS operation returns) and what is
 * shown and stored with it. The callers' other names for the same values are joined here:
 * key/seed/channel key and activation data = static vector; salt/channel data/state = dynamic
 * vector; serial = serial number; name/profile name = account name; push token = registration id;
 * ready = activated.
 */
public class AccountEntry {
    /**
     * Read by getStaticVector, getKey, getSeed and getChannelKey; written by setStaticVector and
     * setActivationData.
     */
    private byte[] staticVector;
    /**
     * Read by getDynamicVector, getSalt and getChannelData; written by setDynamicVector and
     * setState.
     */
    private byte[] dynamicVector;
    private boolean activated;
    /**
     * Starts true, so an entry counts as stored until setStored(false) is called.
     */
    private boolean stored = true;
    private String serialNumber;
    private String accountName;
    private String userId;
    private String domain;
    private boolean locked;
    private boolean notificationsEnabled;
    private String registrationId;
    private int position;
    private int status;
    private boolean softToken;

    private String deviceId;
    private String deviceKey;
    private String sessionKey;
    /**
     * Written only by setStatus(String); getStatus returns the int status, not this text.
     */
    private String statusText;
    private String details;
    private int level;
    private boolean dsappProtocol;
    /**
     * Becomes true through setPending and is never set back to false here.
     */
    private boolean open;
    /**
     * Starts true; only setVisible changes it.
     */
    private boolean visible = true;
    private boolean pending;
    private boolean defaultEntry;

    public byte[] getStaticVector() {
        return staticVector;
    }

    public void setStaticVector(byte[] staticVector) {
        this.staticVector = staticVector;
    }

    public byte[] getDynamicVector() {
        return dynamicVector;
    }

    public void setDynamicVector(byte[] dynamicVector) {
        this.dynamicVector = dynamicVector;
    }

    public byte[] getKey() {
        return staticVector;
    }

    public byte[] getSeed() {
        return staticVector;
    }

    public byte[] getChannelKey() {
        return staticVector;
    }

    public void setActivationData(byte[] activationData) {
        this.staticVector = activationData;
    }

    public byte[] getSalt() {
        return dynamicVector;
    }

    public byte[] getChannelData() {
        return dynamicVector;
    }

    public void setState(byte[] state) {
        this.dynamicVector = state;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /** An entry not activated yet takes the next activation; an activated one is kept as it is. */
    public boolean isReady() {
        // The reverse of activated: a new entry is ready, and setActivated(true) makes it not
        // ready.
        return !activated;
    }

    /** Stored accounts are written by BackupManager; a new or restored account is stored. */
    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSerial() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * getName, getAccountName and getProfileName read one field, and their three setters overwrite
     * it, so the last call wins.
     */
    public String getName() {
        return accountName;
    }

    public void setName(String name) {
        this.accountName = name;
    }

    public String getProfileName() {
        return accountName;
    }

    public void setProfileName(String profileName) {
        this.accountName = profileName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * The same flag as isNotificationsEnabled.
     */
    public boolean isNotificationEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Returns registrationId, which setRegistrationId and markUsed both write.
     */
    public String getPushToken() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The int status is kept apart from the text that setStatus(String) stores.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /** The entry's status as a data entry leaves it (a text of the app). */
    public void setStatus(String statusText) {
        this.statusText = statusText;
    }

    public boolean isSoftToken() {
        return softToken;
    }

    public void setSoftToken(boolean softToken) {
        this.softToken = softToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getDetails() {
        return details;
    }

    /** Records the push token that the server registered for this account. */
    public void markUsed(String value) {
        this.registrationId = value;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isDsappProtocol() {
        return dsappProtocol;
    }

    public boolean isOpen() {
        return open;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The answer to keeping the PIN: once given, the entry is open and the question is not asked again. */
    public void setPending(boolean pending) {
        // Any call, with true or false, sets open, so isOpen tells whether the answer was given,
        // not what it was.
        this.pending = pending;
        this.open = true;
    }

    public boolean isDefaultEntry() {
        return defaultEntry;
    }

}
