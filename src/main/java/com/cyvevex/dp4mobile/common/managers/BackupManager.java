/*
 * An abstract singleton that keeps one BackupData in memory and maps it to and from a flat store
 * of labelled values that subclasses supply. persist builds a key from the type-5 secure-channel
 * identifier plus getPassword, flattens the backup into labelled strings and byte arrays with
 * saveBackup, then writes the file. restore reads the store with that key and loads it with
 * loadBackup. If the store is empty, it tries the type-4 and type-3 identifiers, and then
 * RestoreManager, re-persisting whatever it finds under the current key. Static helpers build
 * AccountInfo credentials for the current or a given account, falling back to catalog credentials.
 * Every failure leaves as a ControllerException through handleError.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.securestorage.SecureStorageSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.NotificationsStack;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.backup.BackupData;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;

public abstract class BackupManager {

	// Singleton
	protected static BackupManager instance = null;
	
	
	/**
	 * The one backup object that every method reads and changes; restore refills it in place, so a
	 * reference obtained from getBackup stays current across restores.
	 */
	private final BackupData backup = new BackupData();

	/** The label of the device binding's value (DeviceBindingManager), which no label of the store named. */
	private static final String DEVICE_BINDING = "deviceBinding";


	/**
	 * persist calls this only after saveBackup has stored every field, passing the type-5
	 * identifier concatenated with getPassword.
	 */
	protected abstract void writeBackupFile(String encKey) throws ControllerException;
	
	protected abstract void deleteEntry(String name) throws ControllerException;
	
	protected abstract void removeEntry(String name) throws ControllerException;

	/**
	 * Values come back as String for fields written by storeString and as byte[] for fields
	 * written by storeBytes, which is how getString, getInt, getBoolean and getBytes cast them.
	 */
	protected abstract Hashtable<String, Object> readAllEntries() throws ControllerException;
	
	protected abstract String getPassword() throws ControllerException;
	
	/**
	 * restore calls this with a key label and a key just before readAllEntries and before persist,
	 * so the reads and writes that follow happen after that key is stored.
	 */
	protected abstract void storeEntry(String name, String encKey) throws SecureStorageSDKException, ControllerException;
	
	protected abstract void storeBytes(String key, byte[] data) throws ControllerException;
	
	protected abstract void storeString(String key, String value) throws ControllerException;
	
	
	//---------------------------------------------------------------------------------------------
	private void handleError(Exception exception) throws ControllerException
	{	
		// This method never returns normally; every path throws, so the catch blocks in persist
		// and restore end here.
		if(EncryptedResourceManager.getActiveCatalog() != null)
		{			
			// With an active catalog, the error carries the catalog message for this key; a
			// ControllerException keeps its own message, and any other exception gets the catalog
			// text with one string-table entry replaced by another.
			String key = strings.StringTable.get(2033);
			String errorMessage = EncryptedResourceManager.getActiveCatalog().getConfiguration().getMessage(key).getText();
			if (exception instanceof ControllerException) {
				errorMessage = exception.getMessage();
			} else {
				errorMessage = StringUtils.replaceAll(errorMessage, strings.StringTable.get(2034), strings.StringTable.get(2035));
			}
			throw new ControllerException(key, errorMessage, exception);
		}
		// Without an active catalog, the original exception's message is used under the same key.
		throw new ControllerException(strings.StringTable.get(2033), exception.getMessage(), exception);
	}
	

	/*
	 * Writes every field of the backup, then removes the stored entries of accounts beyond the
	 * current account count.
	 */
	private void saveBackup(BackupData backup) throws ControllerException
	{

		// Numbers and booleans are stored as their text followed by the suffix from entry 2036;
		// getInt strips that suffix and getBoolean compares against it when loading.
		storeStringIfPresent(strings.StringTable.get(2037), backup.getVersion() + strings.StringTable.get(2036));
		storeStringIfPresent(strings.StringTable.get(2038), backup.getType() + strings.StringTable.get(2036));
		// The account count comes from the list size; loadBackup uses it as its loop bound.
		storeStringIfPresent(strings.StringTable.get(2039), backup.getAccounts().size() + strings.StringTable.get(2036));
		storeStringIfPresent(strings.StringTable.get(2040), backup.getLabel());
		storeStringIfPresent(strings.StringTable.get(2041), backup.isPinProtected() + strings.StringTable.get(2036));
		storeStringIfPresent(strings.StringTable.get(2042), backup.getCounter(false) + strings.StringTable.get(2036));
		storeStringIfPresent(strings.StringTable.get(2043), backup.getProfile());
		storeBytesIfPresent(strings.StringTable.get(2044), backup.getNotifications().toByteArray());
		storeStringIfPresent(DEVICE_BINDING, backup.getRawValue());

		AccountEntry account;
		int index = 0;
		// A pending reset writes entry 2046 under the soft-token activation label and clears the
		// flag, so the soft-token vectors are skipped on this save only; the next persist writes
		// them again.
		if (backup.isResetPending())
		{
			storeStringIfPresent(strings.StringTable.get(2045), strings.StringTable.get(2046));
			backup.setResetPending(false);
		}
		else
		{
			if (backup.getActivatedSoftToken() != null)
			{
				account = backup.getActivatedSoftToken();
				storeBytesIfPresent(strings.StringTable.get(2047), account.getStaticVector());
				storeBytesIfPresent(strings.StringTable.get(2048), account.getDynamicVector());
				storeStringIfPresent(strings.StringTable.get(2045), account.isActivated() + strings.StringTable.get(2036));
				storeStringIfPresent(strings.StringTable.get(2049), backup.getCounter(true) + strings.StringTable.get(2036));
			}
		}
		// index survives the loop and ends equal to the account count, which the cleanup below
		// relies on.
		for (index = 0; index < backup.getAccounts().size(); index++)
		{
			account = backup.getAccounts().get(index);
			String prefix = strings.StringTable.get(2050) + index;
			// The stored flag is written for every account, but the other fields only for accounts
			// with a serial number.
			storeStringIfPresent(prefix + strings.StringTable.get(2051), account.isStored() + strings.StringTable.get(2036));
			if (account.getSerialNumber() != null)
			{
				storeStringIfPresent(prefix + strings.StringTable.get(2052), account.getSerialNumber());
				storeBytesIfPresent(prefix + strings.StringTable.get(2053), account.getStaticVector());
				storeBytesIfPresent(prefix + strings.StringTable.get(2054), account.getDynamicVector());
				storeStringIfPresent(prefix + strings.StringTable.get(2055), account.getAccountName());
				storeStringIfPresent(prefix + strings.StringTable.get(2056), account.getUserId());
				storeStringIfPresent(prefix + strings.StringTable.get(2057), account.getDomain());
				storeStringIfPresent(prefix + strings.StringTable.get(2058),
						account.isActivated() + strings.StringTable.get(2036));
				storeStringIfPresent(prefix + strings.StringTable.get(2059),
						account.isLocked() + strings.StringTable.get(2036));
				storeStringIfPresent(prefix + strings.StringTable.get(2060),
						account.isNotificationsEnabled() + strings.StringTable.get(2036));
				storeStringIfPresent(prefix + strings.StringTable.get(2061), account.getRegistrationId());
				storeStringIfPresent(prefix + strings.StringTable.get(2062),
						account.getPosition() + strings.StringTable.get(2036));
				storeStringIfPresent(prefix + strings.StringTable.get(2063),
						account.getStatus() + strings.StringTable.get(2036));
			}
		}

		// Only labels that begin with the account prefix followed by the current count are
		// removed; with 3 accounts, that is every label starting with the prefix plus 3, such as
		// index 3 or 30.
		String baseLabel = strings.StringTable.get(2050) + index;
		Hashtable<String, Object> labels = readAllEntries();

		for (String key : labels.keySet())
		{
			if (key.startsWith(baseLabel))
				removeEntry(key);
		}
	}

	/*
	 * Fills the backup from the stored entries, read under the labels saveBackup writes them with
	 */

	private void loadBackup(Hashtable<String, Object> entries, BackupData result)
			throws IOException
	{
		// A missing numeric label reads as 0 and a missing boolean as false, so an empty entry
		// table gives version 0, type 0 and no accounts.
		result.setVersion(getInt(entries, strings.StringTable.get(2037)));
		result.setType(getInt(entries, strings.StringTable.get(2038)));
		result.setLabel(getString(entries, strings.StringTable.get(2040)));
		result.setPinProtected(getBoolean(entries, strings.StringTable.get(2041)));
		result.setCounter(getInt(entries, strings.StringTable.get(2042)), false);
		result.setProfile(getString(entries, strings.StringTable.get(2043)));
		result.setRawValue(getString(entries, DEVICE_BINDING));

		// Without stored bytes, the backup keeps the notification stack it already holds.
		byte[] stackBytes = getBytes(entries, strings.StringTable.get(2044));
		if (stackBytes != null)
		{
			result.setNotifications(deserializeStack(stackBytes));
		}
		// The soft token is rebuilt only when its static vector label exists and its activation
		// value reads as true.
		if (entries.containsKey(strings.StringTable.get(2047)))
		{
			boolean activated = getBoolean(entries, strings.StringTable.get(2045));
			if (activated)
			{
				// getOrCreateAccount attaches the soft token to this manager's own backup rather
				// than to result; restore passes that same object, so both are the same.
				AccountEntry account = getOrCreateAccount();
				account.setStaticVector(getBytes(entries, strings.StringTable.get(2047)));
				account.setDynamicVector(getBytes(entries, strings.StringTable.get(2048)));
				account.setActivated(getBoolean(entries, strings.StringTable.get(2045)));
				result.setCounter(getInt(entries, strings.StringTable.get(2049)), true);
			}
		}

		// Indexes with a false stored flag are skipped, so the loaded list can be shorter than the
		// stored count.
		int len = getInt(entries, strings.StringTable.get(2039));
		for (int i = 0; i < len; i++)
		{
			AccountEntry account = new AccountEntry();
			String prefix = strings.StringTable.get(2050) + i;
			account.setStored(getBoolean(entries, prefix + strings.StringTable.get(2051)));
			if (account.isStored())
			{
				account.setSerialNumber(getString(entries, prefix + strings.StringTable.get(2052)));
				account.setStaticVector(getBytes(entries, prefix + strings.StringTable.get(2053)));
				account.setDynamicVector(getBytes(entries, prefix + strings.StringTable.get(2054)));
				account.setAccountName(getString(entries, prefix + strings.StringTable.get(2055)));
				account.setUserId(getString(entries, prefix + strings.StringTable.get(2056)));
				account.setDomain(getString(entries, prefix + strings.StringTable.get(2057)));
				account.setActivated(getBoolean(entries, prefix + strings.StringTable.get(2058)));
				account.setLocked(getBoolean(entries, prefix + strings.StringTable.get(2059)));
				account.setNotificationsEnabled(getBoolean(entries, prefix + strings.StringTable.get(2060)));
				account.setRegistrationId(getString(entries, prefix + strings.StringTable.get(2061)));
				account.setPosition(getInt(entries, prefix + strings.StringTable.get(2062)));
				int status = getInt(entries, prefix + strings.StringTable.get(2063));
				// a missing status defaults to 3
				if (status == 0)
				{
					status = 3;
				}
				account.setStatus(status);
				// A stored account without a serial number is dropped.
				if (account.getSerialNumber() != null)
					result.addAccount(account);
			}
		}
	}

	/**
	 * Removes the account and persists right away when it is not activated, when it is not a soft
	 * token and its credential is pending while the feature flag does not keep pending accounts,
	 * when no credential can be built, when the credential is invalid or disabled, or when any of
	 * these checks throws. Each removal writes the backup once.
	 */
	private void removeInvalidAccount(AccountEntry account) throws ControllerException
	{
		AccountInfo credential = null;

		try
		{
			if (!account.isActivated())
			{
				backup.removeAccount(account);
				persist();
				return;
			}

			// createCredential may return the catalog default credential when the account lacks
			// vectors, so the checks below can be judging that credential.
			credential = createCredential(account);
			if (!account.isSoftToken() && credential != null && credential.isPending()
					&& !FeatureFlags.keepsPendingAccounts())
			{
				backup.removeAccount(account);
				persist();
				return;
			}
			else if (credential == null || credential.isInvalid())
			{
				backup.removeAccount(account);
				persist();
				return;
			}
			else if (credential.isDisabled())
			{
				backup.removeAccount(account);
				persist();
				return;
			}
		}
		catch (Exception ex)
		{
			backup.removeAccount(account);
			persist();
			return;
		}
	}
	
	/**
	 * An absent label or any other value reads as false.
	 */
	private boolean getBoolean(Hashtable<String, Object> entries, String label)
	{
		Object value = entries.get(label);
		// the form saveBackup writes a true value in
		return (true + strings.StringTable.get(2036)).equals(value);
	}
	
	/**
	 * Returns null when the label is absent.
	 */
	private byte[] getBytes(Hashtable<String, Object> entries, String label)
	{
		return (byte[])entries.get(label);
	}

	/**
	 * With multi-account enabled and no current account, falls back to the first account in the
	 * backup; otherwise it uses the current account as is. Either way createCredential supplies
	 * the catalog default when the account is null.
	 */
	public static AccountInfo getCurrentCredential()
	{
		AccountEntry account = null;

		if (FeatureFlags.isMultiAccountEnabled())
		{
			account = AppContext.getInstance().getCurrentAccount();
			if (account == null && BackupManager.getInstance().getBackup().getAccounts().size() > 0)
			{
				account = BackupManager.getInstance().getBackup().getAccounts().get(0);
			}
		}
		else
		{
			account = AppContext.getInstance().getCurrentAccount();
		}
		return createCredential(account);
	}

	/**
	 * Uses the account's own key vectors only when both are present; otherwise it decodes the
	 * catalog's hex default credential, and returns null when there is none. This path needs an
	 * active catalog, since getActiveCatalog() is dereferenced directly.
	 */
	public static AccountInfo createCredential(AccountEntry account)
	{
		if (account != null && account.getStaticVector() != null && account.getDynamicVector() != null) {		
			return new AccountInfo(account);
		} else {
			String credential = EncryptedResourceManager.getActiveCatalog().getResources().getDefaultCredential();
			if (credential != null) {		
				return new AccountInfo(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(credential));
			} 
		}
		return null;
	}

	/**
	 * Differs from getCurrentCredential: there is no first-account fallback, and a missing account
	 * or missing vectors use the catalog's fallback credential rather than its default one.
	 */
	public static AccountInfo getDefaultCredential()
	{
		AccountEntry account = AppContext.getInstance().getCurrentAccount();
		return getCredentialOrFallback(account);
	}
	// returns the account's credential, or the fallback credential when the account has no usable key material (null without one).
	private static AccountInfo getCredentialOrFallback(AccountEntry account) {		
		if (account == null || account.getStaticVector() == null || account.getDynamicVector() == null) {
			String credential = EncryptedResourceManager.getActiveCatalog().getResources().getFallbackCredential();
			if (credential != null) {		
				return new AccountInfo(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(credential));
			} 
		} else {
			return new AccountInfo(account);
		}
		return null;
	}
	
	/**
	 * Returns the unique instance of the BackupManager.
	 * 
	 * @return The unique instance of the BackupManager.
	 */
	public static BackupManager getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException(strings.StringTable.get(2091));
		}
		return instance;
	}

	/**
	 * Linear search comparing the serial of each account's credential, not the stored serial
	 * field, and stopping at the first match; accounts without vectors are compared using the
	 * default credential that createCredential falls back to.
	 */
	static protected AccountEntry findAccount(String serial)
	{
		List<AccountEntry> accounts = getInstance().getBackup().getAccounts();

		AccountEntry matching = null;
		for (int i = 0; matching == null && i < accounts.size(); i++)
		{
			AccountInfo credential = createCredential(accounts.get(i));
			if (credential != null && serial.equals(credential.getSerialNumber()))
				matching = accounts.get(i);
		}
		return matching;
	}
	
	/**
	 * For example, 12 followed by the suffix parses to 12, and an absent label gives 0.
	 */
	private int getInt(Hashtable<String, Object> entries, String label)
	{
		String value = (String)entries.get(label);
		// saveBackup writes a number followed by string 2036
		return value == null ? 0 : Integer.parseInt(value.substring(0, value.length() - strings.StringTable.get(2036).length()));
	}

	private String getString(Hashtable<String, Object> entries, String label)
	{
		return (String)entries.get(label);
	}

	/**
	 * A null array skips the write, so any bytes already stored under the label stay.
	 */
	private void storeBytesIfPresent(String label, byte[] value) throws ControllerException
	{
		if (value != null)
			storeBytes(label, value);
	}

	/**
	 * Null or empty values (per UtilitiesSDK.isEmpty) are not written, so a label already in the
	 * store keeps its older value.
	 */
	private void storeStringIfPresent(String label, String value) throws ControllerException
	{
		if (!com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.isEmpty(value))
		{
			storeString(label, value);
		}
	}

	/**
	 * Any failure, including one from a subclass writer or from getPassword, is rethrown through
	 * handleError as a ControllerException.
	 */
	public void persist() throws ControllerException
	{
		try
		{
            String encKey =
                    SecureChannelManager.getInstance().getIdentifierByType(5) + getPassword();
			// saveBackup must run before writeBackupFile so that the file holds the updated
			// entries.
			saveBackup(backup);
			writeBackupFile(encKey);
		}
		catch (Exception exception)
		{
			handleError(exception);
		}
	}
	
	public void processAccounts() throws ControllerException
	{
		// Walks backwards because removeInvalidAccount can delete the current element; walking
		// forwards would skip the element after each removal.
		for (int index = backup.getAccounts().size()-1; index >= 0; index--)
		{
			removeInvalidAccount(backup.getAccounts().get(index));
		}
		if (backup.getActivatedSoftToken() != null)
			removeInvalidAccount(backup.getActivatedSoftToken());
	}
	
	/**
	 * Lazily creates a soft-token entry with the serial from entry 2093 and attaches it to the
	 * backup; later calls return that same object until it is replaced.
	 */
	public AccountEntry getOrCreateAccount()
	{
		if (backup.getActivatedSoftToken() == null)
		{
			AccountEntry account = new AccountEntry();
			account.setSerialNumber(strings.StringTable.get(2093));
			account.setSoftToken(true);
			backup.setActivatedSoftToken(account);
		}
		return backup.getActivatedSoftToken();
	}

	public BackupData getBackup()
	{
		return this.backup;
	}

	// deserialize notification stack from blob.
	private NotificationsStack deserializeStack(byte[] stackBytes) throws IOException
	{
		NotificationsStack stack = null;
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(stackBytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			stack = (NotificationsStack)ois.readObject();
		}
		catch (ClassNotFoundException ex)
		{
			// An unknown class yields an empty stack; other stream errors propagate as
			// IOException.
			stack = new NotificationsStack();
		}

		return stack;
	}
	
	public void restore() throws ControllerException
	{
		BackupData localBackup = null;		
		Hashtable<String, Object> entries = null;
        String currentKeyLabel = strings.StringTable.get(2094);
        String currentKey = null;
        String encKey = null;
        String encKeyLabel = null;

		try
		{
			// The accounts are cleared first and the same backup object is filled in place, so
			// loadBackup appends to an empty list.
			backup.getAccounts().clear();
			localBackup = backup;

			// read with the current key
            currentKey = SecureChannelManager.getInstance().getIdentifierByType(5) + getPassword();
            storeEntry(currentKeyLabel, currentKey);
			entries = readAllEntries();
			// Data found under the current key is loaded as is, with no rewrite.
			if (!entries.isEmpty())
			{
				loadBackup(entries, localBackup);
				return;
			}
			// the older keys are only tried when the catalog allows it
			else if(!EncryptedResourceManager.getActiveCatalog().getConfiguration().isLegacyBackupSupported())
			{
				return;
			}
            // When the identifier is null, entries is still the empty table from the first read,
            // so this step falls through to the next one.
            encKey = SecureChannelManager.getInstance().getIdentifierByType(4);
            encKeyLabel = strings.StringTable.get(2095);
			if (encKey != null)
			{
                storeEntry(encKeyLabel, encKey + getPassword());
				entries = readAllEntries();
			}
			if (!entries.isEmpty())
			{
				loadBackup(entries, localBackup);
				// Version 5 is set before persist so that the migrated data is written as current.
				localBackup.setVersion(5);
				// rewrite the data under the current key
				storeEntry(currentKeyLabel, currentKey);
				persist();
                // The old key label is deleted only after persist succeeds; an exception in
                // persist skips the deletion.
                deleteEntry(encKeyLabel);
				return;
			}
            encKey = SecureChannelManager.getInstance().getIdentifierByType(3);
            encKeyLabel = strings.StringTable.get(2096);
			if (encKey != null)
			{
                storeEntry(encKeyLabel, encKey + getPassword());
				entries = readAllEntries();
			}
			if (!entries.isEmpty())
			{
				loadBackup(entries, localBackup);
				localBackup.setVersion(5);
				// rewrite the data under the current key
				storeEntry(currentKeyLabel, currentKey);
				persist();
                deleteEntry(encKeyLabel);
				return;
			}
						
			// When nothing is stored under any key, RestoreManager fills the backup from a local
			// or a remote source. The result is persisted under the current key even when nothing
			// was found, and only then does the success or failure callback run.
			boolean restored = RestoreManager.getInstance().restore(localBackup);
			localBackup.setVersion(5);
			storeEntry(currentKeyLabel, currentKey);
			persist();
			if (restored)
				RestoreManager.getInstance().onRestoreSuccess();
			else
				RestoreManager.getInstance().onRestoreFailed();

		}
		catch (Exception exception)
		{
			handleError(exception);
		}
	}

	/** The DIGIPASS credentials that secure-channel messages name: the current account's. */
	public static BackupManager getCredentialStore()
	{
		return getInstance();
	}

	/** The current account's credential when its index is this one, else null. */
	public AccountInfo getCredential(int index)
	{
		AccountInfo credential = getCurrentCredential();
		return credential != null && credential.getIndex() == index ? credential : null;
	}

	/** The current account's security code: its check value's first three bytes, or -1. */
	public int getSecurityCode()
	{
		AccountInfo credential = getCurrentCredential();
		byte[] check = credential == null ? null : credential.getChecksum();
		// Three bytes form a big-endian 24-bit value; for example 0x01, 0x02, 0x03 give 0x010203,
		// which is 66051. The 0xff masks keep bytes of 0x80 or more from sign-extending.
		return check == null || check.length < 3 ? -1 : (check[0] & 0xff) << 16 | (check[1] & 0xff) << 8 | (check[2] & 0xff);
	}

	/** The key that a secure-channel request to the server names: the current account's id. */
	public String getActiveCredential()
	{
		AccountInfo credential = getCurrentCredential();
		return credential == null ? null : credential.getAccountId();
	}
}
