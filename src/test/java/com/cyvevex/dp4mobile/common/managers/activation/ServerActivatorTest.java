/*
 * Exercises ServerActivator with the first account already activated by TestAccounts. One test
 * builds server activation data with a check value under "SERVER1" and sends it with sendRequest.
 * It checks that the current account gets the vector DsappRequest.activate gives with no PIN and
 * the catalog group's title, that the returned signature equals signDataWithCounter over that
 * result, and that a different challenge is refused. The other test activates a pending second
 * account through activateWithServer with the fingerprint setting on, and expects a refusal that
 * leaves the account unactivated.
 */
package com.cyvevex.dp4mobile.common.managers.activation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.AppController;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.SecureChannelManager;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationStateImpl;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationTest;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.CompositeConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.data.TransactionConfig;
import com.cyvevex.dp4mobile.common.models.features.FeatureFlags;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerActivatorTest {
    @Test
    public void serverMessageIsActivatedWithoutPinAndSigned() throws Exception {
        AccountEntry account = TestAccounts.activate("SN0000007", "1234");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header bytes, then tag 1 with length 9, the length of "SN0000008" written next.
        out.write(new byte[] {3, 0, 0, 0, 1, 9});
        out.write("SN0000008".getBytes());
        out.write(new byte[] {8, 1, 3, 6, 16});
        // Zero slot for the 16-byte check value, filled in the next step under the challenge
        // "SERVER1".
        out.write(new byte[16]);
        byte[] fad = out.toByteArray();
        System.arraycopy(DsappRequest.checkValue("SERVER1", fad), 0, fad, fad.length - 16, 16);
        DigipassMessage device = new DigipassMessage();
        device.data = HexUtils.toHex(fad);
        device.challenge = "SERVER1";

        // Activates the data under the challenge and returns its signature; it also replaces the
        // static vector of the current account, the one activate returned.
        String signature = ServerActivator.sendRequest(new TransactionConfig(), device);

        String context = SecureChannelManager.getInstance().getCurrentContextId();
        // The expected result uses the same data and challenge, the item group's title, no PIN and
        // the same context id, so its data must equal what sendRequest stored.
        DsappResponse expected = DsappRequest.activate(device.data, "SERVER1",
                EncryptedResourceManager.getActiveCatalog().getItemGroup().getTitle(), null, context);
        assertArrayEquals(expected.getData(), account.getStaticVector());
        // The signature is signDataWithCounter over the expected vectors with no data and zero
        // counters.
        assertEquals(DsappRequest.signDataWithCounter(expected.getData(), expected.getStateData(),
                null, 0, 0, context, (byte) 0).getResponse(), signature);
        // The check value was computed under "SERVER1", so "OTHER" no longer matches and the
        // activation ends in a ControllerException.
        device.challenge = "OTHER";
        assertThrows(ControllerException.class, () -> ServerActivator.sendRequest(new TransactionConfig(), device));
    }

    /** Under the fingerprint's answer with no PIN kept for it, a second account's activation is refused: the account stays pending. */
    @Test
    public void aRefusedActivationUnderTheFingerprintLeavesTheAccountPending() throws Exception {
        TestAccounts.activate("SN0000007", "1234");
        // A new, not yet activated entry becomes the current account that activateWithServer works
        // on.
        AccountEntry pending = new AccountEntry();
        BackupManager.getInstance().getBackup().addAccount(pending);
        AppContext.getInstance().setCurrentAccount(pending);
        // commit() writes the flag before FeatureFlags.initialize reads the preferences; without
        // re-initialising, the old flag value would stay in effect.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("isScannerEnabled", true).commit();
        FeatureFlags.initialize(RuntimeEnvironment.getApplication());
        ActivationStateImpl flow = new ActivationStateImpl(null);
        // Keeps the last CompositeConfig among the group's slot items as the flow's selected item.
        for (GroupEntry item : EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems()) {
            if (item instanceof CompositeConfig) {
                flow.selectedItem = item;
            }
        }
        CompositeConfig operation = (CompositeConfig) flow.selectedItem;
        // The flow is pushed as the current controller before the activation runs.
        AppController.getInstance().pushController(flow);
        DigipassMessage device = new DigipassMessage();
        device.data = ActivationTest.activationData("SERVER1", "SN0000008", "SECOND");
        device.challenge = "SERVER1";
        // The activation, run inside answer, must throw with the text asking for a PIN, because no
        // PIN is kept for the fingerprint.
        ServerRequestManager.getInstance().answer(() -> assertEquals("Choose a PIN.", assertThrows(ControllerException.class,
                () -> ServerActivator.activateWithServer(operation, device, null, null, null)).getMessage()), 0);
        // The refusal comes before the pending entry is activated.
        assertFalse(pending.isActivated());
    }
}
