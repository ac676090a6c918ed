/*
 * Tests how DeviceBindingManager.normalizeAccountFields rewrites a request from the binding value
 * kept in BackupManager's backup, and that the shipped catalog's sync requests carry this device's
 * binding. The stored raw value is three parts joined by the separator from string table entry
 * 2391: two values, then a marker. The helpers build a RequestParams and write that raw value;
 * each test then calls normalizeAccountFields and reads the query back. The last test persists the
 * value and rebuilds storage and the main activity before reading it.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import app.mobile.client.android.common.startup.StorageModule;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** The device-binding value kept in the backup fills or cuts a request's fields. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingManagerTest {
    private static RequestParams request(String query, String body) {
        RequestParams params = new RequestParams();
        params.setQuery(query);
        params.setBody(body);
        return params;
    }

    /**
     * The first two parts, first and second, are the values the placeholders are filled with; rest
     * is the marker that decides between filling and cutting.
     */
    private static void stored(String rest) {
        String sep = StringTable.get(2391);
        BackupManager.getInstance().getBackup().setRawValue("first" + sep + "second" + sep + rest);
    }

    @Test
    public void theStoredPairFillsThePlaceholders() {
        // With entry 2392 as the marker, the placeholder from entry 2390 becomes first and the one
        // from entry 2393 becomes second: a=<2390>&b=<2393> turns into a=first&b=second.
        stored(StringTable.get(2392));
        RequestParams params = request("a=" + StringTable.get(2390) + "&b=" + StringTable.get(2393), null);
        DeviceBindingManager.normalizeAccountFields(params);
        assertEquals("a=first&b=second", params.getQuery());
    }

    /** Another marker cuts the field that holds the placeholder and leaves the other alone. */
    @Test
    public void anotherMarkerCutsOnlyTheFieldWithThePlaceholder() {
        // Worked case: with the marker other, the query a=1&b=<placeholder> becomes a=1&b=, and
        // the null body stays null.
        stored("other");
        RequestParams params = request("a=1&b=" + StringTable.get(2390), null);
        DeviceBindingManager.normalizeAccountFields(params);
        assertEquals("a=1&b=", params.getQuery());
        assertNull(params.getBody());
    }

    /** The shipped catalog binds its requests: the transactions' list carries this device's id and model. */
    @Test
    public void theShippedSyncRequestCarriesTheDevicesPair() throws Exception {
        // ANDROID_ID is set before activation, so the binding appended to each sync request is
        // dev42, and the model part comes from Build.MODEL.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        TestAccounts.activate("SN123456", "1234");
        // Every ReaderConfig in the section is checked, so the query built for each one must end
        // with the binding pair.
        for (Object item : EncryptedResourceManager.getActiveCatalog().getSection().getItems()) {
            if (item instanceof ReaderConfig) {
                String query = OperationRequestHelper.createSyncRequest((ReaderConfig) item, "1").getQuery();
                assertTrue(query, query.endsWith("&binding=dev42&model=" + Build.MODEL));
            }
        }
        assertTrue(DeviceBindingManager.hasActiveDevice());
    }

    /** The pair that the server set is kept in the account store: after a restart it fills the placeholders again. */
    @Test
    public void theStoredPairIsReadBackAfterARestart() throws Exception {
        stored(StringTable.get(2392));
        // The value is persisted first, so what the manager reads after StorageModule.initialize
        // and a new MainActivity comes from storage written by that call.
        BackupManager.getInstance().persist();
        StorageModule.initialize(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        RequestParams params = request("a=" + StringTable.get(2390) + "&b=" + StringTable.get(2393), null);
        DeviceBindingManager.normalizeAccountFields(params);
        assertEquals("a=first&b=second", params.getQuery());
    }
}
