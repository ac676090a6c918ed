package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.clientscore.ClientScoreSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.transform.AffineTransform;
import com.cyvevex.dp4mobile.common.models.error.ErrorInfo;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;
import com.cyvevex.dp4mobile.common.utils.AccountInfo;
import com.cyvevex.dp4mobile.common.utils.StringUtils;
import strings.StringTable;
import dsapp.protocol.client.requests.DsappRequest;
import vendor.dsapp.core.wrapper.result.DsappCounterTable;
import vendor.dsapp.core.wrapper.result.DsappDigipassResult;
import vendor.dsapp.core.wrapper.result.DsappEncryptResult;
import vendor.dsapp.core.wrapper.result.DsappResult;
import vendor.dsapp.core.wrapper.result.DsappStatus;
import vendor.dsapp.core.wrapper.result.DsappTransaction;
import vendor.dsapp.core.wrapper.result.DsappValueResult;
import vendor.dsapp.util.request.fields.FieldNames;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Digipass operations helper.
 * 
 * Sign, authenticate, validate password, PIN operations, etc
 * 
 */
public final class DigipassSessionHelper {

	/**
	 * Verify PIN
	 * 
	 * @param pin
	 *            The PIN
	 * @param em
	 *            The error messages
	 * @throws ControllerException
	 */
	public static void checkPinOnCurrentAccount(String pin, ErrorMessages em)
			throws ControllerException {

		// No PIN - skip verification
		if (UtilitiesSDK.isEmpty(pin)) {
			return;
		}

		// Verify PIN
		AccountEntry entry = AppContext.getSession().getCurrentAccount();
		String contextId = SecureChannelManager.getInstance().getContextId(
				entry);
		// The state is stored before the return code is examined, so the state returned by a
		// failed attempt is kept as well.
		DsappResult wr = DsappRequest.checkPin(entry.getKey(), entry.getSalt(),
				pin, contextId);

		// Update state
		entry.setState(wr.getStateData());

		// PIN error
		if (wr.getReturnCode() == -4029) {
			// The retry count, followed by a fixed suffix, replaces the placeholder in the
			// message.
			int retries = wr.getRetryCount();
			String code = StringTable.decode(2274);
			String text = em.getMessage(code).getText();
			String retriesText = retries + StringTable.decode(2275);
			throw new ControllerException(code, StringUtils.replaceAll(text,
					StringTable.decode(2276), retriesText));
		}

		// PIN locked
		if (wr.getReturnCode() == -4030) {
			String code = StringTable.decode(2273);
			throw new ControllerException(code, em.getMessage(code).getText());
		}

		// Other error
		if (wr.getReturnCode() != 0) {
			// Every other nonzero code is reported through the mapping for the code the call
			// returned.
			throw new ControllerException(mapErrorCode(em, wr.getReturnCode(), 0));
		}

		// Persist modifications
		BackupManager.getInstance().persist();
	}

	/**
	 * Verify PIN on all accounts
	 * 
	 * @param pin
	 *            The PIN
	 * @param em
	 *            The error messages
	 * @param full
	 *            <code>true</code> if all accounts should be checked,
	 *            <code>false</code> for all but the current account
	 * @throws ControllerException
	 */
	public static void checkPinOnAllAccounts(String pin, ErrorMessages em,
			boolean full) throws ControllerException {

		// No PIN - skip verification
		if (UtilitiesSDK.isEmpty(pin)) {
			return;
		}

		List<AccountEntry> accounts = BackupManager.getInstance().getBackup()
				.getAccounts();

		// At least one account is needed
		if (accounts.size() <= 0) {
			return;
		}

		// Index
		int ix = accounts.indexOf(AppContext.getSession().getCurrentAccount());

		boolean pinOK = true;
		boolean pinLocked = false;
		int retryCount = -1;
		int rc = -1;
		DsappResult wr = null;

		// Parse accounts
		for (int i = 0; i < accounts.size(); i++) {

			// Check every account, or all but the current one
			if (full || i != ix) {

				// Verify
				AccountEntry entry = accounts.get(i);
				String contextId = SecureChannelManager.getInstance()
						.getContextId(entry);
				wr = DsappRequest.checkPin(entry.getKey(), entry.getSalt(), pin,
						contextId);
				entry.setState(wr.getStateData());

				// Process error
				if (wr.getReturnCode() == -4029) {
					pinOK = false;
					retryCount = wr.getRetryCount();
				} else if (wr.getReturnCode() == -4030) {
					pinLocked = true;
				} else if (wr.getReturnCode() != 0) {
					rc = wr.getReturnCode();
				}
			}
		}

		// Persist modifications
		BackupManager.getInstance().persist();

		// Process error
		if (pinLocked) {
			String code = StringTable.decode(2272);
			throw new ControllerException(code, em.getMessage(code).getText());
		} else if (!pinOK) {
			String code = StringTable.decode(2270);
			String text = em.getMessage(code).getText();
			String retries = Integer.toString(retryCount);
			throw new ControllerException(code, StringUtils.replaceAll(text,
					StringTable.decode(2271), retries));
		} else if (rc != -1) {
			// The message is built from rc, the last other error that an account returned.
			throw new ControllerException(mapErrorCode(em, rc, 0));
		}
	}

	/**
	 * Generate a response
	 * 
	 * @param pin
	 *            The PIN (optional, can be null)
	 * @param userData
	 *            The user data to use
	 * @return The response
	 * @throws ControllerException
	 */
	public static String computeResponse(String pin, String userData)
			throws ControllerException {

		// The counter is read with checkReplay false.
		return computeResponseChecked(pin, userData, false);
	}

	/**
	 * Generate a checked response
	 * 
	 * @param pin
	 *            The PIN (optional, can be null)
	 * @param userData
	 *            The user data to use
	 * @param checkReplay
	 *            Passed on when reading the counter
	 * @return The response
	 * @throws ControllerException
	 */
	public static String computeResponseChecked(String pin, String userData,
			boolean checkReplay) throws ControllerException {
		DsappEncryptResult wr;

		// Get account / policy
		AccountInfo policy = BackupManager.getCurrentCredential();
		// The first operation of the activation supplies the config, so at least one operation
		// must exist.
		ExtendedConfig config = EncryptedResourceManager
				.getActiveCatalog().getItemGroup().getSlotItems().get(0)
				.getExtendedConfig();

		// Pick the best PIN
		String userPin = pin;
		// Only null falls back to the cached secret; any other value is used as given.
		if (userPin == null) {
			userPin = SecretCache.getSecret();
		}

		// Check empty PIN
		if (policy.isPinRequired()) {
			if (UtilitiesSDK.isEmpty(userPin)) {
				String code = StringTable.decode(2277);
				throw new ControllerException(code,
						config.getMessage(code).getText());
			}
		}

		// Generate the response
		byte[] key = AppContext.getSession().getCurrentAccount().getKey();
		byte[] salt = AppContext.getSession().getCurrentAccount().getSalt();
		long counter = BackupManager.getInstance().getBackup().getCounter(
				checkReplay);
		// The config's retry count is passed as the version argument here, and again as the index
		// when the result is mapped.
		int ver = config.getRetryCount();
		String contextId = SecureChannelManager.getInstance()
				.getCurrentContextId();
		wr = DsappRequest.computeResponse(key, salt, userPin, counter, ver,
				contextId, userData);

		// Validate the result
		handleResult(config, wr, false, null, ver, (byte) 0);

		// Cache last PIN successfully used
		SecretCache.setSecret(userPin);

		return wr.getResponse();
	}

	/**
	 * Compute client score
	 * 
	 * @param em
	 *            The error messages
	 * @param level
	 *            Not used
	 * @return The score
	 * @throws ControllerException
	 */
	public static byte computeClientScore(ErrorMessages em, int level)
			throws ControllerException {

		String code = StringTable.decode(2278);

		try {

			// Criteria
			AffineTransform cs = EncryptedResourceManager.getActiveCatalog()
					.getConfigModel().getChart();
			Vector cr1 = new Vector();
			cr1.add(new com.cyvevex.digipass.sdk.utils.clientscore.Criterion(
					AppContext.getSession().getCurrentMode() == 2,
					(float) cs.getModeWeight()));
			String iVersion = SessionProvider.getInstance().getToken();
			// An unknown status leaves the check unset
			boolean base = true;
			double weight = 0.0;
			switch (SessionProvider.getInstance().getStatus()) {
			case 0:
				base = StringUtils.isVersionAtLeast(iVersion, cs.getNoneMinVersion());
				weight = cs.getNoneWeight();
				break;
			case 1:
				base = StringUtils.isVersionAtLeast(iVersion, cs.getSecureMinVersion());
				weight = cs.getSecureWeight();
				break;
			case 2:
				base = StringUtils.isVersionAtLeast(iVersion, cs.getSecureAbMinVersion());
				weight = cs.getSecureAbWeight();
				break;
			case 3:
				base = StringUtils.isVersionAtLeast(iVersion, cs.getUnavailableMinVersion());
				weight = cs.getUnavailableWeight();
				break;
			}
			// The flag is inverted, so the criterion is set when the token version is below the
			// minimum for its status. An unknown status gives false with weight 0.
			cr1.addElement(new com.cyvevex.digipass.sdk.utils.clientscore.Criterion(!base, (float) weight));
			com.cyvevex.digipass.sdk.utils.clientscore.CriteriaGroup cg1 = new com.cyvevex.digipass.sdk.utils.clientscore.CriteriaGroup(
					cr1, (float) cs.getCriteriaGroupWeight());

			// Test
			Vector cr2 = new Vector();
			cr2
					.addElement(new com.cyvevex.digipass.sdk.utils.clientscore.Criterion(
							!BackupManager.getCurrentCredential().isPinRequired(),
							(float) cs.getPinWeight()));
			// The GPS criterion is added only when online, so this group holds one or two
			// criteria.
			if (ServerRequestManager.getInstance().isOnline()) {
				cr2.addElement(new com.cyvevex.digipass.sdk.utils.clientscore.Criterion(
						!FeatureFlags.isGpsEnabled(), (float) cs.getGpsWeight()));
			}
			com.cyvevex.digipass.sdk.utils.clientscore.CriteriaGroup cg2 = new com.cyvevex.digipass.sdk.utils.clientscore.CriteriaGroup(
					cr2, (float) cs.getTestGroupWeight());

			// Business
			Vector cr3 = new Vector();
			GeolocationManager glm = GeolocationManager.getInstance();
			cr3.addElement(new com.cyvevex.digipass.sdk.utils.clientscore.Criterion(
					!glm.isLocationFound(), (float) cs.getLocationWeight()));
			com.cyvevex.digipass.sdk.utils.clientscore.CriteriaGroup cg3 = new com.cyvevex.digipass.sdk.utils.clientscore.CriteriaGroup(
					cr3, (float) cs.getBusinessGroupWeight());
            return com.cyvevex.digipass.sdk.utils.clientscore.ClientScoreSDK.computeScore(cg1, cg2, cg3);

        } catch (ClientScoreSDKException csse) {
            String value = em.getMessage(code).getText();
			String placeHolderCode = Integer.toString(csse.getErrorCode());
			value = StringUtils.replaceAll(value, StringTable.decode(2279), placeHolderCode);
			throw new ControllerException(value, csse);

		} catch (Exception e) {
			throw new ControllerException(code, EncryptedResourceManager
					.getActiveCatalog().getConfigModel().getMessage(code).getText(), e);
		}
	}

	/**
	 * Verify if a PIN is valid
	 */
	public static void validateInputs(String input, String otpCode, String pinCode,
			ErrorMessages em) throws ControllerException {

		validateInputsWithMode(input, otpCode, pinCode, em, false);
	}

    /**
     * Verify if an input is valid
     *
     * @param input
     *            PIN or response
     * @param otpCode
     *            code for NUM_OTP
     * @param pinCode
     *            code for NUM_PIN
     * @param em
     *            The error messages
     * @param calledBySetupFlow
     *            true to use the override check settings
     * @throws ControllerException
     */
    public static void validateInputsWithMode(String input, String otpCode, String pinCode, ErrorMessages em, boolean calledBySetupFlow) throws ControllerException {

        boolean isPinCheckEnabled = FeatureFlags.pinCheckEnabled();
        boolean isOtpCheckEnabled = FeatureFlags.otpCheckEnabled();

        // The setup flow replaces both flags with the override values; the normal flags are not
        // consulted.
        if(calledBySetupFlow) {
            isPinCheckEnabled = FeatureFlags.pinCheckEnabledOverride();
            isOtpCheckEnabled = FeatureFlags.otpCheckEnabledOverride();
        }

        // Check alphanumeric
        if (isPinCheckEnabled && !UtilitiesSDK.isAlphanumeric(input)) {
            throw new ControllerException(pinCode, em.getMessage(pinCode).getText());
        }

        // Check numeric
        if (isOtpCheckEnabled && !UtilitiesSDK.isNumeric(input)) {
            throw new ControllerException(otpCode, em.getMessage(otpCode).getText());
        }
    }

	/**
	 * Generate a CR with the provided Digipass
	 */
	public static String signChallenge(DigipassMessage digipass,
			ErrorMessages em) throws ControllerException {

		// Generate a PIN-less response
		DsappValueResult wr = DsappRequest.
			fetchValue(AppContext.getSession().
					getCurrentAccount().getKey(),
					AppContext.getSession().getCurrentAccount()
							.getSalt(), digipass, SecureChannelManager
							.getInstance().getCurrentContextId());
		if (wr.getReturnCode() != 0) {
			// The flags argument of the mapping comes from the Digipass passed in.
			throw new ControllerException(mapErrorWithMode(em, wr.getReturnCode(), digipass.type));
		}
		return wr.getValue();
	}

	// ---------- Common error handlers ---------------------------------

	/**
	 * Check result of an operation. Throw a contextual {@link ControllerException}
	 * 
	 * @param em
	 *            The error messages
	 * @param result
	 *            The result to check
	 * @param authentication
	 *            Selects alternate messages for some errors
	 * @throws ControllerException
	 *             If result wasn't OK
	 */
	public static void checkResult(ErrorMessages em, DsappStatus result, boolean authentication,
								   int ix, byte flags)
			throws ControllerException {

		// No user PIN is passed, so policy lookups in the mapping use the current credential.
		handleResult(em, result, authentication, null, ix, flags);
	}

	/**
	 * Handles result of an operation. Throw a contextual {@link ControllerException}
	 * 
	 * @param em
	 *            The error messages
	 * @param rc
	 *            The result to check
	 * @param authentication
	 *            Selects alternate messages for some errors
	 * @throws ControllerException
	 *             If result wasn't OK
	 */
	public static void handleResult(ErrorMessages em, DsappStatus rc,
			boolean authentication, String userPin, int ix, byte flags) throws ControllerException {
		// Update PIN status
		if (rc.getStateData() != null) {
			// The state is replaced only when the result carries one, but persist runs every time,
			// on success and before throwing.
			AppContext.getSession().getCurrentAccount()
					.setState(rc.getStateData());
		}

		// Persist changes
		BackupManager.getInstance().persist();

		// PIN error
		int error = rc.getReturnCode();
		if (error != 0) {
			throw new ControllerException(buildErrorMessage(em, rc,
					authentication, flags, userPin, ix));
		}
	}

	/**
	 * Fetch a Digipass info and states
	 * 
	 * @param entry
	 *            The entry
	 * @param pin
	 *            The PIN
	 * @return The Digipass, or <code>null</code> on error
	 * @throws ControllerException
	 */
	public static DigipassMessage fetchDigipassKey(AccountEntry entry, String pin)
			throws ControllerException {

		// Fetch Digipass
		DsappDigipassResult wr = DsappRequest.fetchDigipassInfo(entry.getKey(),
				entry.getSalt(), pin, (byte) 1,
				SecureChannelManager.getInstance().getContextId(entry));
		// Any nonzero code becomes null and the code is lost. The returned state is neither stored
		// nor persisted.
		if (wr.getReturnCode() == 0) {
			return wr.getInfo();
		} else {
			return null;
		}
	}

	public static DsappTransaction generateResponse(String userPin,
			DigipassMessage digipass, int ix, ErrorMessages em, boolean data)
			throws ControllerException {
		// Get account / PIN / detail
		userPin = resolvePin(userPin, BackupManager.getCurrentCredential(), em);
		AccountEntry entry = AppContext.getSession().getCurrentAccount();
		String contextId = SecureChannelManager.getInstance().getContextId(
				entry);
		long counter = BackupManager.getInstance().getBackup().getCounter(
				false);
		DsappTransaction wr = null;
		if (data) {
			// With data, the client score is added; ix is passed as its level.
			wr = DsappRequest.signChallengeWithCounter(entry
					.getKey(), entry.getSalt(), digipass,
					userPin, counter, ix, contextId, computeClientScore(
							em, ix));
		} else {
			wr = DsappRequest.signChallenge(entry.getKey(),
					entry.getSalt(), digipass, userPin, counter, ix, contextId);
		}
		// Process result
		checkResult(em, wr, false, ix, (byte) 0);

		// Cache PIN successfully used
		SecretCache.setSecret(userPin);

		return wr;
	}

	// ---------- Common slot routines -------------------------------

	/**
	 * Get the request profile
	 * 
	 * @param slot
	 *            The slot
	 * @return The profile
	 */
	public static RequestParams getUserProfile(SlotModel slot) {

		// Get request params
		RequestParams rp = slot.getDefaults().getParams();

		DeviceBindingManager.normalizeAccountFields(rp);

		return rp;
	}
	/**
	 * Resolve PIN from user input and cache
	 * @throws ControllerException 
	 */
	private static String resolvePin(String userPin, AccountInfo policy, ErrorMessages em) 
	throws ControllerException {
		// Pick the best PIN
		String pin;
		// Unlike computeResponseChecked, which replaces only null, this replaces any input that
		// fails the UtilitiesSDK.isEmpty test with the cached secret.
		if (UtilitiesSDK.isEmpty(userPin)) {
			pin = SecretCache.getSecret();
		} else {
			pin = userPin;
		}

		// Check empty PIN
		if (policy.isPinRequired()) {
			if (UtilitiesSDK.isEmpty(pin)) {
				String code = StringTable.decode(2284);
				throw new ControllerException(code,
						em.getMessage(code).getText());
			}
			// The given input is validated, not the cached one
			validateInputs(userPin, StringTable.decode(2280), StringTable.decode(2281), em);
			if (pin.length() < policy.getMinPinLength()) {
				String code = StringTable.decode(2282);
				String text = em.getMessage(code).getText();
				String minLength = Integer.toString(policy.getMinPinLength());
				throw new ControllerException(code, StringUtils.replaceAll(
						text, StringTable.decode(2283), minLength));
			}
			// If the PIN came from the cache, userPin fails the same test at the top of
			// checkPinOnAllAccounts, which then returns without checking any account.
			if (FeatureFlags.isMultiAccountEnabled()) {
				checkPinOnAllAccounts(userPin, em, true);
			}
		}
		return pin;
	}
	
	/**
	 * Find the value of the last counter entry with the given index
	 * @param counterTable
	 *            The counter table
	 * @param index
	 *            The counter index
	 * @return The counter value, 0 if none
	 */
	private static long computeCounterValue(DsappCounterTable counterTable,
			int index) {
		long counterValue = 0;
		// The loop does not stop at a match, so the last entry with the index wins. For entries
		// (1,5), (2,7), (1,9), index 1 gives 9. A stored 0 cannot be told apart from no match.
		for (int i = 0; i < counterTable.getEntries().length; i++) {
			DsappCounterTable.Entry entry = counterTable.getEntries()[i];
			if (entry.getIndex() == index) {
				counterValue = entry.getValue();
			}
		}
		return counterValue;
	}

	/**
	 * Build request parameters
	 * 
	 * @param slot
	 *            The slot
	 * @param otp
	 *            The one-time password
	 * @param otpValues
	 *            The OTP values
	 * @return The request parameters
	 */
	public static RequestParams buildRequestParams(SlotModel slot, String otp, String[] otpValues) {

        RequestParams rp = getUserProfile(slot);

        AccountInfo policy = BackupManager.getCurrentCredential();

        // Fill parameters: Login ID
        String loginId = policy.getLoginId();
        StringUtils.replaceInFields(rp, StringTable.decode(2285), loginId);

        // Fill parameters: Max retries
        String maxRetry = Integer.toString(BackupManager.getCurrentCredential().getMaxRetries());
        StringUtils.replaceInFields(rp, StringTable.decode(2286), maxRetry);

        // Fill parameters: OTP
        StringUtils.replaceInFields(rp, StringTable.decode(2287), otp);

        // Fill parameters: OTP values
        if (otpValues != null) {
            // otpValues[i] fills FieldNames.NAMES[i], so otpValues must not be longer than NAMES.
            for (int i = 0; i < otpValues.length; i++) {
                StringUtils.replaceInFields(rp, FieldNames.NAMES[i], otpValues[i]);
            }
        }

        // Fill parameters: PIN
        if (FeatureFlags.isFieldAllowed(policy, slot.getCode())) {
            // When this field is allowed, otpValues must be non-null with at least one element;
            // its first element is used as the password.
            String userPassword = otpValues[0];
            StringUtils.replaceInFields(rp, StringTable.decode(2288), userPassword);
        }

        // Fill parameters: Unique ID
        String uniqueId = AppContext.getSession().getCurrentAccount().getDeviceId();
        // Without a device id, the placeholder is left in the parameters.
        if (!UtilitiesSDK.isEmpty(uniqueId)) {
            StringUtils.replaceInFields(rp, StringTable.decode(2289), uniqueId);
        }

        return rp;
    }

    // ---------- Common properties ---------------------------------

    /**
     * Get device properties from current account
     *
     * @return the device properties as a Hashtable
     */
    public static Hashtable<String, String> getDeviceProperties() {
        return buildProperties(AppContext.getSession().getCurrentAccount());
    }

    /**
     * Build device properties from a specific account
     *
     * @param account
     *            The account
     * @return the device properties as a Hashtable
     */
    public static Hashtable<String, String> buildProperties(AccountEntry account) {

        // Prepare properties
        Hashtable properties = new Hashtable();

        // Digipass type
        DsappCounterTable counterTable = DsappRequest.getCounterTable(account
                .getKey(), account.getSalt());
        String digipassType = counterTable.getName();
        properties.put(StringTable.decode(2290), digipassType);

        // Add extra parameter
        if (counterTable.hasExtra()) {
            String extra = Integer.toString(counterTable.getExtra());
            properties.put(StringTable.decode(2291), extra);
        }

        // Digipass serial (Optional)
        String serial = account.getSerial();
        if (!UtilitiesSDK.isEmpty(serial)) {
            properties.put(StringTable.decode(2292), serial);
        }

        // Unique ID (Optional)
        String uniqueId = account.getDeviceId();
        if (!UtilitiesSDK.isEmpty(uniqueId)) {
            properties.put(StringTable.decode(2293), uniqueId);
        }

        // Counter values
        boolean warnings = false;
        List slots = EncryptedResourceManager.getActiveCatalog().getAccountModel()
                .getItems();
        boolean counterTableEnabled = FeatureFlags.isCounterTableEnabled();
        String counterKey = StringTable.decode(2294);
        if (counterTableEnabled && FeatureFlags.isCounterTableStrict()) {
            // In strict mode, every valid, readable entry is reported under its own index, and the
            // slot list is ignored.
            DsappCounterTable.Entry[] collection = counterTable
                    .getEntries();
            for (int j = 0; j < collection.length; j++) {
                if (collection[j].isValid()) {
                    if (collection[j].isLocked()) {
                        warnings = true;
                    }
                    if (collection[j].isReadable()) {
                        // The key is the prefix followed by the index, so index 3 yields the
                        // prefix with "3" appended.
                        properties.put(counterKey + collection[j].getIndex(), Long
                                .toString(collection[j].getValue()));
                    }
                }
            }
        } else {
            for (int j = 0; j < slots.size(); j++) {
                // Single display
                if (slots.get(j) instanceof SlotModel) {
                    SlotModel slot = (SlotModel) slots.get(j);
                    if (FeatureFlags.isSlotSupported(slot)
                            && slot.isPinned()) {
                        // Slot codes are 1-based and the entry array is 0-based; for example, code
                        // 2 reads entries[1].
                        DsappCounterTable.Entry entry = counterTable
                                .getEntries()[slot.getCode() - 1];
                        if (entry != null && entry.isValid()) {
                            if (entry.isLocked()) {
                                warnings = true;
                            }
                            if (entry.isReadable()) {
                                // The value is looked up by index in computeCounterValue, not read
                                // from this entry; the last entry with that index wins.
                                properties.put(counterKey + slot.getCode(),
                                        Long
                                                .toString(computeCounterValue(
                                                        counterTable, slot
                                                                .getCode())));
                            }
                        }
                    }
                }
                // Dual display
                else if (slots.get(j) instanceof ReaderConfig) {
                    ReaderConfig readerConfig = (ReaderConfig) slots
                            .get(j);
                    if (FeatureFlags.isDualSlot(readerConfig)) {
                        // Index and limit are also 1-based. Both counters must be present and
                        // valid, or neither is reported.
                        DsappCounterTable.Entry loCounter = counterTable
                                .getEntries()[readerConfig.getIndex() - 1];
                        DsappCounterTable.Entry hiCounter = counterTable
                                .getEntries()[readerConfig.getLimit() - 1];
                        if (loCounter != null && loCounter.isValid()
                                && hiCounter != null && hiCounter.isValid()) {
                            if (loCounter.isLocked() || hiCounter.isLocked()) {
                                warnings = true;
                            }
                            if (loCounter.isReadable()) {
                                properties.put(counterKey
                                        + readerConfig.getIndex(), Long
                                        .toString(computeCounterValue(
                                                counterTable, readerConfig
                                                        .getIndex())));
                            }
                            if (hiCounter.isReadable()) {
                                properties.put(counterKey
                                        + readerConfig.getLimit(), Long
                                        .toString(computeCounterValue(
                                                counterTable, readerConfig
                                                        .getLimit())));
                            }
                        }
                    }
                }
            }
        }

        // Totals, added when a counter is locked
        if (warnings) {
            String totalCounter = Long.toString(counterTable
                    .getTotal());
            properties.put(StringTable.decode(2295), totalCounter);

            String lastFailedAttemptCounter = String.valueOf(AppContext.getSession()
                    .getCurrentCounter());
            properties.put(StringTable.decode(2296),
                    lastFailedAttemptCounter);
        }

        return properties;
    }
	// ---------- Utilities for error mapping ---------------------------------

	/**
	 * Retrieve FAD policy for the current account
	 * 
	 * @param em
	 *            Error messages database
	 * @param pair
	 *            The pair, can be <code>null</code>
	 * @param satellite
	 *            The index used when mapping a parse error
	 * @return A FAD policy
	 * @throws ControllerException
	 *             If a FAD error occurs
	 */
	private static AccountInfo parsePolicy(ErrorMessages em,
			String pair, int satellite) throws ControllerException {
		AccountInfo policy = null;
		// A null pair means the current credential's policy. A parse failure is mapped with the
		// parser's error code and satellite as the index.
		if (pair == null) {
			policy = BackupManager.getCurrentCredential();
		} else {
			try {
				policy = new AccountInfo(pair);
			} catch (FadParseException ie) {
				throw new ControllerException(
						mapError(em,
								new DsappStatus(ie.errorCode),
								satellite),
						ie);
			}
		}
		return policy;
	}

	/**
	 * Map an error code to an error message
	 * 
	 * @param rc
	 *            The error code
	 * @return The contextual error
	 * @throws ControllerException
	 */
	public static ErrorInfo mapReturnCode(int rc)
			throws ControllerException {
		return mapResult(new DsappStatus(rc));
	}

	/**
	 * Map a result to an error message
	 * 
	 * @param rc
	 *            The result to map
	 * @return The contextual error
	 * @throws ControllerException
	 */
	public static ErrorInfo mapResult(DsappStatus rc)
			throws ControllerException {

		ErrorInfo error;

		// Encrypted resource may not be available at this time
		if (EncryptedResourceManager.getActiveCatalog() == null) {
			String returnCode = Integer.toString(rc.getReturnCode());
			String message = StringUtils.replaceAll(
					StringTable.decode(2297),
					StringTable.decode(2298), returnCode);
			error = new ErrorInfo(null, message);
		}

		// Resource may be available
		else {
			error = buildErrorMessage(EncryptedResourceManager
                    .getActiveCatalog().getConfigModel(),
                    rc, false, (byte) 0, null, 0);
		}

		return error;
	}

    /**
     * Map an error code to an error message with Digipass type.
     *
     * @param em The error messages
     * @param rc The error code
     * @param digipassType The Digipass Type
     * @return The contextual error
     * @throws ControllerException
     */
    public static ErrorInfo mapErrorWithMode(ErrorMessages em, int rc, byte digipassType) throws ControllerException {
        return buildErrorMessage(em, new DsappStatus(rc), false, digipassType, null, 0);
    }

	/**
	 * Map an error code to an error message
	 * 
	 * @param em
	 *            The error messages
	 * @param rc
	 *            The error code
	 * @param ix
	 *            The index of the verifying account
	 * @return The contextual error
	 * @throws ControllerException
	 */
	public static ErrorInfo mapErrorCode(ErrorMessages em, int rc,
										 int ix)
			throws ControllerException {
		return mapError(em, new DsappStatus(rc), ix);
	}

	/**
	 * Map a result to an error message
	 * 
	 * @param em
	 *            The error messages
	 * @param rc
	 *            The error code
	 * @param ix
	 *            The index of the verifying account
	 * @return The contextual error
	 * @throws ControllerException
	 */
	public static ErrorInfo mapError(ErrorMessages em, DsappStatus rc,
			int ix) throws ControllerException {
		return buildErrorMessage(em, rc, false, (byte) 0, null, ix);
	}

	/**
	 * Retrieve an error message, with parameters expanded
	 * 
	 * @param em
	 *            Error messages database
	 * @param wr
	 *            The error code
	 * @param authentication
	 *            Selects alternate messages for some errors
	 * @param flags
	 *            Selects the message variant for some errors
	 * @param userPin
	 *            Passed on to the policy lookup, can be <code>null</code>
	 * @param ix
	 *            The index of the verifying account
	 * @return The contextual error
	 * @throws ControllerException
	 */
	private static ErrorInfo buildErrorMessage(ErrorMessages em,
			DsappStatus wr, boolean authentication, byte flags, String userPin,
			int ix) throws ControllerException {
		try {
			int rc = wr.getReturnCode();
			String text;
			String code;

			// Check for defined error
			switch (rc) {
			case -4074:
				code = StringTable.decode(2314);
				text = em.getMessage(code).getText();
				break;

			case -4065:
				code = StringTable.decode(2313);
				text = em.getMessage(code).getText();
				break;

			case -4063:
				code = StringTable.decode(2312);
				text = em.getMessage(code).getText();
				break;

			case -4044:
				code = StringTable.decode(2311);
				text = em.getMessage(code).getText();
				break;

			case -4035:
				// parsePolicy reads userPin as the policy pair. When that parse fails, the error
				// is mapped again with a null pair, so the lookup falls back to the current
				// credential and goes no deeper.
				byte firstLength = parsePolicy(em, userPin, ix).getCounterEntry(ix)
						.getLengths()[0];
				text = StringUtils.replaceAll(em.getMessage(StringTable.decode(2343))
						.getText(), StringTable.decode(2344), Integer.toString(firstLength));
				code = StringTable.decode(2345);
				break;

			// This case falls through to -4023 on purpose, with authentication forced true, so
			// -4524 always gets the authentication message pair.
			case -4524:
				authentication = true;
			case -4023:
				if (authentication) {
					text = em.getMessage(StringTable.decode(2346)).getText();
					code = StringTable.decode(2347);
				} else {
					text = em.getMessage(StringTable.decode(2348)).getText();
					code = StringTable.decode(2349);
				}
				break;

			case -4077:
				code = StringTable.decode(2316);
				text = em.getMessage(code).getText();
				break;

			case -4076:
				code = StringTable.decode(2315);
				text = em.getMessage(code).getText();
				break;

			case -4026:
				int minLength = parsePolicy(em, userPin, ix).getMinPinLength();
				text = StringUtils.replaceAll(em.getMessage(StringTable.decode(2340))
						.getText(), StringTable.decode(2341), Integer.toString(minLength));
				code = StringTable.decode(2342);
				break;

			case -4025:
				code = StringTable.decode(2307);
				text = em.getMessage(code).getText();
				break;

			case -4010:
				code = StringTable.decode(2303);
				text = em.getMessage(code).getText();
				break;

			case -4009:
				code = StringTable.decode(2302);
				text = em.getMessage(code).getText();
				break;

			case -4071:
				if (flags == 0) {
					text = em.getMessage(StringTable.decode(2332)).getText();
					code = StringTable.decode(2333);
				} else if (flags == 1) {
					text = em.getMessage(StringTable.decode(2334)).getText();
					code = StringTable.decode(2335);
				} else if (flags == 3) {
					text = em.getMessage(StringTable.decode(2336)).getText();
					code = StringTable.decode(2337);
				} else if (flags == 2) {
					text = em.getMessage(StringTable.decode(2338)).getText();
					code = StringTable.decode(2339);
				} else {
					// Any flags value other than 0 to 3 leaves text null. The indexOf below then
					// throws, and the catch turns that into a ControllerException.
					text = null;
					code = null;
				}
				break;

			case -4070:
			case -4069:
			case -4068:
				if (flags == 0) {
					text = em.getMessage(StringTable.decode(2324)).getText();
					code = StringTable.decode(2325);
				} else if (flags == 1) {
					text = em.getMessage(StringTable.decode(2326)).getText();
					code = StringTable.decode(2327);
				} else if (flags == 3) {
					text = em.getMessage(StringTable.decode(2328)).getText();
					code = StringTable.decode(2329);
				} else if (flags == 2) {
					text = em.getMessage(StringTable.decode(2330)).getText();
					code = StringTable.decode(2331);
				} else {
					text = null;
					code = null;
				}
				break;

			case -4030:
				code = StringTable.decode(2310);
				text = em.getMessage(code).getText();
				break;

			case -4029:
				code = StringTable.decode(2309);
				text = em.getMessage(code).getText();
				break;

			case -4028:
				code = StringTable.decode(2308);
				text = em.getMessage(code).getText();
				break;

			case -4021:
			case -4015:
				code = StringTable.decode(2306);
				text = em.getMessage(code).getText();
				break;

			case -4020:
			case -4014:
				code = StringTable.decode(2305);
				text = em.getMessage(code).getText();
				break;

			case -4019:
				code = StringTable.decode(2318);
				text = em.getMessage(code).getText();
				break;

			case -4018:
				code = StringTable.decode(2317);
				text = em.getMessage(code).getText();
				break;

			case -4016:
				code = StringTable.decode(2304);
				text = em.getMessage(code).getText();
				break;

			case -4013:
				if (authentication) {
					// With authentication, these reuse the -4019 and -4018 messages.
					code = StringTable.decode(2318);
					text = em.getMessage(code).getText();
				} else {
					text = em.getMessage(StringTable.decode(2322)).getText();
					code = StringTable.decode(2323);
				}
				break;

			case -4012:
				if (authentication) {
					code = StringTable.decode(2317);
					text = em.getMessage(code).getText();
				} else {
					text = em.getMessage(StringTable.decode(2320)).getText();
					code = StringTable.decode(2321);
				}
				break;

			case -4003:
				code = StringTable.decode(2301);
				text = em.getMessage(code).getText();
				break;

			case -4002:
			case -4001:
				code = StringTable.decode(2300);
				text = em.getMessage(code).getText();
				break;

			default:
				code = StringTable.decode(2299);
				text = StringUtils.replaceAll(em.getMessage(code).getText(),
						StringTable.decode(2319), Integer.toString(wr.getReturnCode()));
				break;
			}

			// Expand password length
			if (text.indexOf(StringTable.decode(2350)) != -1) {
				text = StringUtils.replaceAll(text, StringTable.decode(2351), Integer
						.toString(parsePolicy(em, userPin, ix).getMaxPinLength()));
			}

			return new ErrorInfo(code, text);
		} catch (Exception ex) {
			throw new ControllerException(ex.getMessage(), ex);
		}
	}

	// ---------- Transactions ---------------------------------

	public static DsappTransaction signTransactionsWithCounter(ErrorMessages em, int ix,
                String userPin, String[] transactions, boolean authentication)
        throws ControllerException {

		// Get PIN / policy
		AccountInfo policy = BackupManager.getCurrentCredential();
		userPin = resolvePin(userPin, policy, em);
		DsappCounterTable.Entry detail = policy.getCounterEntry(ix);

		// Build transaction
		DsappTransaction wr = null;
		byte version = policy.getVersion();
		String contextId = null;
		// && binds tighter than ||, so a context id is sent when the version is at least 3 and not
		// 56, or whenever the new protocol flag is set. For example, version 2 or 56 without the
		// flag gets null, and version 4 gets one.
		if (version != 56 && version >= 3
			|| FeatureFlags.isNewProtocol()) {
			contextId = SecureChannelManager.getInstance().getCurrentContextId();
		}
		if (detail != null && detail.getCount() > 0
				&& transactions != null) {
			// Null entries among the first getCount() items are replaced with a fixed default, so
			// the array must hold at least that many elements.
			for (int i = 0; i < detail.getCount(); i++) {
				transactions[i] = transactions[i] == null ? StringTable.decode(2352)
						: transactions[i];
			}
			if (authentication) {
				// These calls use the session's current counter, not the backup counter used by
				// generateResponse.
				wr = DsappRequest.signTransactionsWithCounter(AppContext.getSession().getCurrentAccount()
					.getKey(), AppContext.getSession().getCurrentAccount()
					.getSalt(), transactions, userPin,
					AppContext.getSession().getCurrentCounter(), ix, contextId, computeClientScore(em, ix));
			} else {
				wr = DsappRequest.signTransactions(AppContext.getSession().getCurrentAccount()
					.getKey(), AppContext.getSession().getCurrentAccount()
					.getSalt(), transactions, userPin,
					AppContext.getSession().getCurrentCounter(), ix, contextId);
			}
		} else {
			if (authentication) {
				wr = DsappRequest.signDataWithCounter(AppContext.getSession()
					.getCurrentAccount().getKey(), AppContext.getSession().getCurrentAccount()
					.getSalt(), userPin, AppContext.getSession().getCurrentCounter(), ix, contextId, computeClientScore(
					em, ix));
			} else {
				wr = DsappRequest.signData(AppContext.getSession()
					.getCurrentAccount().getKey(), AppContext.getSession().getCurrentAccount()
					.getSalt(), userPin, AppContext.getSession().getCurrentCounter(), ix, contextId);
			}
		}

		// Process result
		checkResult(em, wr, false, ix, (byte) 0);

		// Cache PIN successfully used
		SecretCache.setSecret(userPin);

		return wr;
	}
	
	// ---------- Change PIN ---------------------------------

	/**
	 * Change PIN
	 * 
	 * @param oldPin
	 *            The old PIN
	 * @param newPin
	 *            The new PIN
	 * @param confirmPin
	 *            PIN confirmation (optional, can be null)
	 * @throws ControllerException
	 */
	public static void changePin(String oldPin, String newPin, 
			String confirmPin) throws ControllerException {

		ErrorMessages em = EncryptedResourceManager.getActiveCatalog()
				.getConfigModel();
		String message;
		AccountInfo policy = BackupManager.getCurrentCredential();

		// Check old PIN
		if (UtilitiesSDK.isEmpty(oldPin)) {
			if (policy.isPinRequired()) {
				String code = StringTable.decode(2353);
				throw new ControllerException(code, em.getMessage(code)
						.getText());
			}
		}
		if (UtilitiesSDK.isEmpty(newPin)) {
			String code = StringTable.decode(2367);
			throw new ControllerException(code, em.getMessage(code)
					.getText());
		}
		int length = policy.getMinPinLength();
		boolean isPinRequired = policy.isPinRequired();
		String lengthKey = StringTable.decode(2354);
		// The old PIN's length is checked only when a PIN is required. The earlier empty check has
		// already thrown if a required old PIN was missing.
		if (isPinRequired && oldPin.length() < length) {
			String messageCode = StringTable.decode(2355);
			message = StringUtils.replaceAll(em.
				getMessage(messageCode).getText(), lengthKey, Integer.toString(length));

			throw new ControllerException(
					messageCode, message);
		}
		if (newPin.length() < length) {
			String messageCode = StringTable.decode(2366);
			message = StringUtils.replaceAll(em
					.getMessage(messageCode).getText(), lengthKey, Integer
					.toString(length));
			throw new ControllerException(messageCode, message);
		}
		validateInputsWithMode(oldPin, StringTable.decode(2356), StringTable.decode(2357), em, false);
		// The new PIN is checked with the setup-flow override flags and the old PIN with the
		// normal ones.
		validateInputsWithMode(newPin, StringTable.decode(2358), StringTable.decode(2359), em, true);
		if (FeatureFlags.isConfirmRequired()) {
			// A null confirmation never equals a non-empty new PIN, so it fails here whenever
			// confirmation is required.
			if (!newPin.equals(confirmPin)) {
				String code = StringTable.decode(2360);
				throw new ControllerException(code, em.getMessage(code)
						.getText());
			}
		}

		// Change PIN on MULTI script
		if (FeatureFlags.isMultiAccountEnabled()) {

			// Load all accounts
			boolean pinLocked = false;
			boolean pinNotMatch = false;
			boolean pinOK = true;
			int errorCode = -1;
			DsappStatus wr;
			List accounts = BackupManager.getInstance().getBackup()
					.getAccounts();

			// For each account...
			for (Iterator i = accounts.iterator(); i.hasNext();) {
				AccountEntry entry = (AccountEntry) i.next();
				String contextId = SecureChannelManager.getInstance()
						.getContextId(entry);

				// Change PIN and update device state
				wr = DsappRequest.changePin(entry.getKey(), entry.getSalt(),
						oldPin, newPin, contextId);
				entry.setState(wr.getStateData());

				// Process error
				if (wr.getReturnCode() == -4029) {
					pinOK = false;
				} else if (wr.getReturnCode() == -4028) {
					pinNotMatch = true;
				} else if (wr.getReturnCode() == -4030) {
					pinLocked = true;
				} else if (wr.getReturnCode() != 0) {
					errorCode = wr.getReturnCode();
				}
			}

			// Persist changes
			BackupManager.getInstance().persist();

			// Process authentication errors
			if (pinLocked) {
				String code = StringTable.decode(2365);
				throw new ControllerException(code, em
						.getMessage(code).getText());
			} else if (pinNotMatch) {
				String code = StringTable.decode(2364);
				throw new ControllerException(code, em
						.getMessage(code).getText());
			} else if (!pinOK) {
				String code = StringTable.decode(2363);
				throw new ControllerException(code, em
						.getMessage(code).getText());
			} else if (errorCode != -1) {
				String code = StringTable.decode(2361);
				String text = em.getMessage(code).getText();
				String errorText = Integer.toString(errorCode);
				throw new ControllerException(
						code,
						StringUtils.replaceAll(
								text, StringTable.decode(2362), errorText));
			}

			// Check level change
			if (FeatureFlags.getCurrentLevel() != FeatureFlags
					.getTargetLevel()) {
				for (Iterator i = accounts.iterator(); i.hasNext();) {
					AccountEntry entry = (AccountEntry) i.next();
					entry.setLevel(FeatureFlags.getTargetLevel());
				}
				BackupManager.getInstance().persist();
			}
		} else { // Change PIN on single script
			AccountEntry entry = AppContext.getSession().getCurrentAccount();
			String contextId = SecureChannelManager.getInstance().getContextId(
					entry);
			DsappStatus res = DsappRequest.changePin(entry.getKey(), entry
					.getSalt(), oldPin, newPin, contextId);
			// checkResult stores the state and persists it before it throws on error.
			checkResult(em, res, false, 0, (byte) 0);
			if (FeatureFlags.getCurrentLevel() != FeatureFlags
					.getTargetLevel()) {
				AppContext.getSession().getCurrentAccount().setLevel(
						FeatureFlags.getTargetLevel());
				BackupManager.getInstance().persist();
			}
		}

		// Cache new PIN
		SecretCache.setSecret(newPin);
	}
	
	// ---------- Time synchronization ---------------------------------

	/**
	 * Time synchronization
	 * 
	 * @param localTime
	 *            Local time in milliseconds
	 * @throws ControllerException
	 */
	public static void setTimeOffset(long localTime)
			throws ControllerException {
		// Milliseconds become whole seconds and the remainder is dropped; for example, 1234567
		// gives 1234.
		long serverTime = DsappRequest.syncTime(localTime / 1000);
		AppContext.getSession().setServerTime(serverTime);
		BackupManager.getInstance().persist();
	}

}
