/*
 * Decides once per process, and caches, whether any enabled catalog entry has request parameters
 * that contain a lookup key. applyConfig joins three configuration values with a separator into
 * the backup record and persists it, but only when that check passes. normalizeAccountFields later
 * reads the record back and splits it. It then either substitutes two placeholders in request
 * fields or cuts fields short at the first placeholder. The class shares state through its two
 * static flags and through the backup raw value, which storeCredentials writes and
 * normalizeAccountFields reads.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.dp4mobile.common.models.activation.reader.AccountState;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;
import com.cyvevex.dp4mobile.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class DeviceBindingManager {

    /**
     * Set after the first catalog scan, so later calls return the cached result without
     * rescanning, even if the active catalog changes afterwards.
     */
    private static boolean initialized;
    /**
     * Only ever set to true by the scan; nothing in this class resets it to false.
     */
    private static boolean hasActiveDevice;

    static {
        StringTable.register(DeviceBindingManager.class, 18);
    }

    public static boolean hasActiveDevice() {
        if (!initialized) {
            List<RequestParams> enabledAccounts = new ArrayList<>();
            // Items of any type other than SlotModel or ReaderConfig are skipped by the loop
            // below.
            List catalogItems = EncryptedResourceManager.getActiveCatalog().getSection().getItems();
            int i = 0;

            // Collect the parameters of all enabled entries
            while (i < catalogItems.size()) {
                Object item = catalogItems.get(i);

                // A slot contributes its default account's parameters only when that account is
                // enabled; a reader contributes its settings parameters only when the settings are
                // not empty.
                if (item instanceof SlotModel) {
                    AccountState account = ((SlotModel) item).getDefaults();

                    if (account.isEnabled()) {
                        enabledAccounts.add(account.getParams());
                    }
                } else if (item instanceof ReaderConfig) {
                    ReaderConfig reader = (ReaderConfig) item;

                    if (!reader.getSettings().isEmpty()) {
                        enabledAccounts.add(reader.getSettings().getParams());
                    }
                }

                ++i;
            }

            i = 0;

            // Stop at the first collected parameter set whose fields contain the lookup key
            while (i < enabledAccounts.size()) {
                RequestParams params = enabledAccounts.get(i);

                if (StringUtils.fieldsContain(params, StringTable.get(2386))) {
                    hasActiveDevice = true;
                    break;
                }

                ++i;
            }

            // Marked even when no match was found, so a false result is cached as well.
            initialized = true;
        }

        return hasActiveDevice;
    }

    /**
     * Does nothing unless hasActiveDevice is true; missing keys yield null, which is passed on to
     * storeCredentials.
     */
    public static void applyConfig(Hashtable<String, Object> configuration) throws ControllerException {
        if (hasActiveDevice()) {
            storeCredentials(
                    (String) configuration.get(StringTable.get(2387)),
                    (String) configuration.get(StringTable.get(2388)),
                    (String) configuration.get(StringTable.get(2389)));
        }
    }

    /**
     * Applies only when the request fields contain the first placeholder; otherwise params is left
     * untouched.
     */
    public static void normalizeAccountFields(RequestParams params) {
        // Only adjust the fields when they contain the first placeholder
        final String highKey = StringTable.get(2390);
        if (StringUtils.fieldsContain(params, highKey)) {
            String stored = BackupManager.getInstance().getBackup().getRawValue();
            boolean accepted;
            String primary;
            String secondary;

            // Falls back to the application defaults when the stored value fails the isEmpty test
            // or has no separator at all.
            if (!UtilitiesSDK.isEmpty(stored) &&
                    stored.indexOf(StringTable.get(2391)) != -1) {
                // Split the stored value into its three separated parts
                String separator = StringTable.get(2391);
                int firstSep = stored.indexOf(separator);
                // The stored value has the form "primary<sep>secondary<sep>rest", and the three parts
                // are taken in that order.
                int secondSep = stored.indexOf(separator, firstSep + separator.length());
                // With a one-character separator S, the value aSbSc gives firstSep 1 and secondSep
                // 3, so primary is "a", secondary is "b" and the remainder is "c".
                primary = stored.substring(0, firstSep);
                secondary = stored.substring(firstSep + separator.length(), secondSep);
                stored = stored.substring(secondSep + separator.length());
                // The defaults are accepted only when the third part equals a fixed table string;
                // any other remainder sends the fields to the truncation branch.
                accepted = StringTable.get(2392).equals(stored);
            } else {
                // Use the default values
                primary = AppContext.getSettings().getPrimaryDefault();
                secondary = AppContext.getSettings().getSecondaryDefault();
                accepted = true;
            }

            if (accepted) {
                // Replacing a placeholder with itself would change nothing, so that replacement is
                // skipped.
                if (!highKey.equals(primary)) {
                    StringUtils.replaceInFields(params, highKey, primary);
                }

                // The second placeholder is handled only in the accepted branch; in the truncation
                // branch it stays wherever it lies before the cut.
                String lowKey = StringTable.get(2393);

                if (!lowKey.equals(secondary)) {
                    StringUtils.replaceInFields(params, lowKey, secondary);
                }
            } else {
                // Cut each field that holds the placeholder before it
                String field = params.getQuery();
                if (field != null && field.contains(highKey)) {
                    params.setQuery(field.substring(0, field.indexOf(highKey)));
                }
                field = params.getBody();
                if (field != null && field.contains(highKey)) {
                    params.setBody(field.substring(0, field.indexOf(highKey)));
                }
            }
        }
    }

    /**
     * By Java string concatenation, a null argument becomes the text "null" in the joined value.
     */
    private static void storeCredentials(String firstDefaultKey, String secondDefaultKey,
                                         String pairingKey) throws ControllerException {
        // The value is written and persisted only if pairingKey, or both default keys together,
        // fail the UtilitiesSDK.isEmpty test.
        if (!UtilitiesSDK.isEmpty(pairingKey)
                || (!UtilitiesSDK.isEmpty(firstDefaultKey) && !UtilitiesSDK.isEmpty(secondDefaultKey))) {
            String separator = StringTable.get(2391); // the separator normalizeAccountFields splits on
            String rawValue = firstDefaultKey + separator + secondDefaultKey + separator + pairingKey;
            // The record is set before persist is called so that the persisted backup holds the
            // new value.
            BackupManager.getInstance().getBackup().setRawValue(rawValue);
            BackupManager.getInstance().persist();
        }
    }
}
