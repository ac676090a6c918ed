/*
 * Rebuilds a BackupData when the secure store holds nothing, trying a local backup string first
 * and a remote backup only if there is no local one. The local string carries a 4-character
 * version and a hex payload, which is decrypted with a PBKDF2-derived key and parsed as nested
 * key/value text into the soft token and accounts. Subclasses supply both sources, the iteration
 * count and the callbacks that BackupManager.restore runs afterwards. cryptData is a helper for
 * subclasses that passes data through SecureChannelManager with a key unwrapped from string-table
 * entries.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.backup.BackupData;
import com.cyvevex.dp4mobile.common.models.backup.RemoteBackup;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import com.cyvevex.dp4mobile.common.utils.kdf.Pbkdf2;

import java.io.IOException;

public abstract class RestoreManager {

	// Singleton
	protected static RestoreManager instance = null;

	/**
	 * Throws IllegalStateException until a subclass has set instance.
	 */
	public static RestoreManager getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException(strings.StringTable.get(2241));
		}
		return instance;
	}

	protected abstract String readLocalBackupString() throws IOException;

	protected abstract RemoteBackup readRemoteBackup() throws ControllerException, IOException;
	
	/**
	 * Used as the PBKDF2 iteration count in decryptPayload.
	 */
	protected abstract int getKeyIndex();
	
	public abstract void onRestoreSuccess();

	public abstract void onRestoreFailed();
	
	/**
	 * Mode 0 runs the input through SecureChannelManager.execute with operation 0x02 and keeps the
	 * first 56 bytes; any other mode encrypts with operation 0x03. The key string comes from entry
	 * 2244 in default-key mode; otherwise it is unwrapped with UtilitiesSDK.decrypt, and a nonzero
	 * return code becomes a ControllerException.
	 */
	protected byte[] cryptData(byte[] input, int mode, boolean isExternalStorage) throws ControllerException
	{
		byte[] result = null;

		String protectedData = strings.StringTable.get(2242);
		String protectionKey = strings.StringTable.get(2243);
		if (mode == 0)
		{
			String encKeyStr;
			if (AppContext.isDefaultKeyMode())
			{
				encKeyStr = strings.StringTable.get(2244);
			}
			else
			{
					com.cyvevex.digipass.sdk.utils.utilities.ByteResult keyResult = com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.decrypt(
							com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(protectionKey),
							com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(protectedData));
					if (keyResult.getReturnCode() != 0)
					{
						throw new ControllerException(
								DigipassSessionHelper.mapReturnCode(keyResult.getReturnCode()));
					}
					encKeyStr = new String(keyResult.getData());
			}
        	// execute's result must be at least 56 bytes long, or the arraycopy below throws.
        	byte[] encryptedFullKey = SecureChannelManager.getInstance().execute(input, encKeyStr, (byte)0x02, isExternalStorage);
        	// only the first 56 bytes are returned
        	result = new byte[56];		        	
        	System.arraycopy(encryptedFullKey, 0, result, 0, result.length);
		}
		else
		{
				com.cyvevex.digipass.sdk.utils.utilities.ByteResult keyResult = com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.decrypt(
						com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(protectionKey),
						com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(protectedData));
				if (keyResult.getReturnCode() != 0)
				{
					throw new ControllerException(
							DigipassSessionHelper.mapReturnCode(keyResult.getReturnCode()));
				}
				String encKeyStr = new String(keyResult.getData());

            	result = SecureChannelManager.getInstance().encrypt(input, encKeyStr, (byte)0x03);
		}

		return result;
	}
	
	/**
	 * The type is read from BackupManager's backup; on the BackupManager.restore path that is the
	 * object restoreFromLocal has just set to type 2, so the type-2 identifier is used.
	 */
	private String decryptPayload(String payload) throws ControllerException
	{		
		int version = BackupManager.getInstance().getBackup().getType();
		int iterations = getKeyIndex();
		
        String derivationString =
                SecureChannelManager.getInstance().getIdentifierByType(version);

		// Derives a 32-byte key from the identifier bytes and the password bytes with getKeyIndex
		// iterations.
		byte[] key = Pbkdf2.derive(
		        derivationString.getBytes(),
                BackupManager.getInstance().getPassword().getBytes(),
                iterations,
                32);								
		
		// The payload is hex-decoded first; a nonzero return code becomes a ControllerException,
		// and the output bytes become a String in the platform default charset.
		vendor.dsapp.sdk.result.CryptoResult opResult = vendor.dsapp.sdk.DsappSDK.crypt((byte)0x03, (byte)0x03, key, null,
				com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(payload));
		if(opResult.getReturnCode() != 0)
		{
			throw new ControllerException(DigipassSessionHelper.mapReturnCode(opResult.getReturnCode()));
		}
		return new String(opResult.getOutput());
	}
	
	/**
	 * Text is split into lines and each line into exactly two parts; lines that do not split in
	 * two, and unknown keys, are ignored. The soft token is created up front but attached only
	 * when one of its fields appears. Each account line adds a new account whose value is split
	 * again with separate delimiters, and accounts are added without a serial check.
	 */
	private void parseBackupData(String data, BackupData localBackup)
	{
		String[] entries = StringUtils.split(data, strings.StringTable.get(2219));

		AccountEntry activatedSoftToken = new AccountEntry();
		activatedSoftToken.setSerialNumber(strings.StringTable.get(2220));
		activatedSoftToken.setSoftToken(true);
		
		for (int i=0; i < entries.length; i++)
		{
			String line = entries[i];
			
			String[] keyAndValue = StringUtils.split(line, strings.StringTable.get(2221));
			if(keyAndValue.length == 2)
			{
				String key = keyAndValue[0];
				String value = keyAndValue[1];
				
				if ( strings.StringTable.get(2222).equals(key))		{ localBackup.setLabel(value); }
				else if (strings.StringTable.get(2223).equals(key))	{ localBackup.setPinProtected(value.equals(strings.StringTable.get(2224))); }
				else if (strings.StringTable.get(2225).equals(key))	{ localBackup.setProfile(value); }
				else if (strings.StringTable.get(2226).equals(key))	{ localBackup.setCounter(Integer.parseInt(value), false);
				}
				else if (strings.StringTable.get(2227).equals(key))
				{
					localBackup.setActivatedSoftToken(activatedSoftToken);
					activatedSoftToken.setStaticVector(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(value));
				}
				else if (strings.StringTable.get(2228).equals(key))
				{
					localBackup.setActivatedSoftToken(activatedSoftToken);
					activatedSoftToken.setDynamicVector(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(value));
				}
				else if (strings.StringTable.get(2229).equals(key))
				{
					localBackup.setActivatedSoftToken(activatedSoftToken);
					activatedSoftToken.setActivated(value.equals(strings.StringTable.get(2224)));
				}
				else if (strings.StringTable.get(2230).equals(key))
				{
					localBackup.setCounter(Integer.parseInt(value), true);
				}
				else if (strings.StringTable.get(2231).equals(key))
				{
					AccountEntry account = new AccountEntry();
					localBackup.getAccounts().add(account);
					
					String[] params = StringUtils.split(value, strings.StringTable.get(2232));
					for (int m=0; m < params.length; m++)
					{
						String accountLine = params[m];
						
						String[] keyAndValue2 = StringUtils.split(accountLine, strings.StringTable.get(2233));
						if(keyAndValue2.length == 2)
						{
							key = keyAndValue2[0];
							value = keyAndValue2[1];
							
							if ( strings.StringTable.get(2234).equals(key))		{ account.setSerialNumber(value); }
							else if (strings.StringTable.get(2235).equals(key))	{ account.setStaticVector(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(value)); }
							else if (strings.StringTable.get(2236).equals(key))	{ account.setDynamicVector(com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK.hexToBytes(value)); }
							else if (strings.StringTable.get(2237).equals(key))	{ account.setAccountName(value); }
							else if (strings.StringTable.get(2238).equals(key))	{ account.setUserId(value); }
							else if (strings.StringTable.get(2239).equals(key))	{ account.setDomain(value); }
							else if (strings.StringTable.get(2240).equals(key))	{ account.setActivated(value.equals(strings.StringTable.get(2224))); }
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true whenever a remote backup exists, even if no account is added. Its soft token
	 * goes into the account list rather than the activated-soft-token slot, and only when both
	 * vectors are present and the credential is valid, taking its serial from that credential.
	 */
	private boolean restoreFromRemote(BackupData localBackup) throws ControllerException, IOException
	{
		RemoteBackup remote = readRemoteBackup();

		if (remote == null)
			return false;

		localBackup.setType(1);
		localBackup.setVersion(5);

		localBackup.setCounter(remote.getCounter(), false);
		localBackup.setProfile(remote.getProfile());
		localBackup.setPinProtected(remote.isPinProtected());		

		if (remote.getStaticVector() != null && remote.getDynamicVector() != null)
		{
			AccountEntry activatedSoftToken = new AccountEntry();
			activatedSoftToken.setActivated(true);
			activatedSoftToken.setStaticVector(remote.getStaticVector());
			activatedSoftToken.setDynamicVector(remote.getDynamicVector());
			activatedSoftToken.setUserId(remote.getUserId());
			activatedSoftToken.setAccountName(remote.getAccountName());
			activatedSoftToken.setDomain(remote.getDomain());
			// createCredential returns non-null here because both vectors are set just above.
			AccountInfo ai = BackupManager.createCredential(activatedSoftToken);
			if(!ai.isInvalid())
			{
				activatedSoftToken.setSerialNumber(ai.getSerialNumber());		
				localBackup.getAccounts().add(activatedSoftToken);	
			}
		}

		return true;
	}

	/**
	 * A local string such as 0003 followed by hex sets version 3 and decrypts the rest; the
	 * version is then replaced by 5 once parsing succeeds. A string shorter than 4 characters or
	 * with a non-numeric prefix throws.
	 */
	private boolean restoreFromLocal(BackupData localBackup) throws ControllerException, IOException
	{
		// Clearing first stops parsed accounts from stacking on earlier ones.
		localBackup.getAccounts().clear();
		String localStr = readLocalBackupString();
		if (localStr == null)
			return false;

		// the first 4 characters hold the backup version
		localBackup.setVersion(Integer.parseInt(localStr.substring(0, 4)));
		localBackup.setType(2);
		String rawBackupData = decryptPayload(localStr.substring(4));
		parseBackupData(rawBackupData, localBackup);
		localBackup.setVersion(5);

		return true;
	}


	/** Returns whether a local or remote backup was found and restored. */
	public boolean restore(BackupData destination) throws ControllerException, IOException {
		// The || short-circuits, so the remote backup is read only when there is no local string.
		return restoreFromLocal(destination) || restoreFromRemote(destination);
	}
}
