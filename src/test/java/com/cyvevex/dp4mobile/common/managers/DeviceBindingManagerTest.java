package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private static void stored(String rest) {
        String sep = StringTable.get(2391);
        BackupManager.getInstance().getBackup().setRawValue("first" + sep + "second" + sep + rest);
    }

    @Test
    public void theStoredPairFillsThePlaceholders() {
        stored(StringTable.get(2392));
        RequestParams params = request("a=" + StringTable.get(2390) + "&b=" + StringTable.get(2393), null);
        DeviceBindingManager.normalizeAccountFields(params);
        assertEquals("a=first&b=second", params.getQuery());
    }

    /** Another marker cuts the field that holds the placeholder and leaves the other alone. */
    @Test
    public void anotherMarkerCutsOnlyTheFieldWithThePlaceholder() {
        stored("other");
        RequestParams params = request("a=1&b=" + StringTable.get(2390), null);
        DeviceBindingManager.normalizeAccountFields(params);
        assertEquals("a=1&b=", params.getQuery());
        assertNull(params.getBody());
    }
}
