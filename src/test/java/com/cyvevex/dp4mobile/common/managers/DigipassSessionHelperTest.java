/*
 * Checks DigipassSessionHelper's PIN-protected operations on an account activated through
 * TestAccounts: one-time response codes, the PIN try counter, PIN change and transaction signing.
 * The time-based tests fix the clock with DsappRequest.syncTime to 3 seconds into a 30-second
 * step, so calls within one test fall in the same step. The helper works on the current account,
 * so each test activates its own serial first, and the later calls use that account without naming
 * it.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dsapp.protocol.client.requests.DsappRequest;

@RunWith(RobolectricTestRunner.class)
public class DigipassSessionHelperTest {
    @Test
    public void responseCodeDependsOnAccountPinTimeAndChallenge() throws Exception {
        TestAccounts.activate("SN0000001", "1234");
        // now - now % 30 + 3 is 3 seconds after the start of the current 30-second step: for now =
        // 1000 it is 993. Adding 63 instead gives 1053, two steps later, which must change the
        // code.
        long now = System.currentTimeMillis() / 1000;
        DsappRequest.syncTime(now - now % 30 + 3);
        String code = DigipassSessionHelper.computeResponse("1234", null);
        // With no challenge the response is eight digits and repeats for the same PIN and step;
        // the challenge 1111 gives a different code.
        assertTrue(code, code.matches("\\d{8}"));
        assertEquals(code, DigipassSessionHelper.computeResponse("1234", null));
        assertNotEquals(code, DigipassSessionHelper.computeResponse("1234", "1111"));
        DsappRequest.syncTime(now - now % 30 + 63);
        assertNotEquals(code, DigipassSessionHelper.computeResponse("1234", null));
    }

    @Test
    public void responseCodeIsTheDigipassLibrarysOneTimePassword() throws Exception {
        AccountEntry account = TestAccounts.activate("SN0000005", "1234");
        long now = System.currentTimeMillis() / 1000;
        DsappRequest.syncTime(now - now % 30 + 3);
        // The expected value is recomputed outside the helper. The PIN key, built from the PIN,
        // the serial bytes and the secure channel's context id, decrypts record 0x07 of the static
        // vector with AES in ECB mode and no padding, giving the token key.
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, DsappRequest.pinKey("1234", "SN0000005".getBytes(),
                SecureChannelManager.getInstance().getCurrentContextId()));
        byte[] tokenKey = aes.doFinal(DsappRequest.record(account.getStaticVector(), 0x07));
        // The challenge 42 enters as the SHA-256 digest of its ASCII digits, with four zero bytes
        // before them and one after. libraryOtp over the token key, the synced time and this
        // digest must equal computeResponse for the same PIN and challenge.
        byte[] header = MessageDigest.getInstance("SHA-256").digest(new byte[] {0, 0, 0, 0, '4', '2', 0});
        assertEquals(DsappRequest.libraryOtp(tokenKey, now - now % 30 + 3, header).getOtp(),
                DigipassSessionHelper.computeResponse("1234", "42"));
    }

    @Test
    public void wrongPinCostsATryAndLocksAtTheLast() throws Exception {
        AccountEntry account = TestAccounts.activate("SN0000002", "1234");
        ControllerException wrong = assertThrows(ControllerException.class,
                () -> DigipassSessionHelper.computeResponse("9999", null));
        assertEquals("s2309", wrong.getIdentifier());
        assertEquals("Wrong PIN.", wrong.getMessage());
        // The first salt byte holds the tries left: a wrong PIN brings it to 2, and a right PIN
        // through checkPinOnCurrentAccount sets it back to 3.
        assertEquals(2, account.getSalt()[0]);
        DigipassSessionHelper.checkPinOnCurrentAccount("1234", TestAccounts.messages());
        assertEquals(3, account.getSalt()[0]);
        // From 3, two wrong PINs leave one try, and the second message carries that count. The
        // next wrong PIN locks the account, after which even the right PIN gets s2310.
        assertThrows(ControllerException.class, () -> DigipassSessionHelper.checkPinOnCurrentAccount("0000", TestAccounts.messages()));
        ControllerException left = assertThrows(ControllerException.class,
                () -> DigipassSessionHelper.checkPinOnCurrentAccount("0000", TestAccounts.messages()));
        assertEquals("Wrong PIN: 1s2275.", left.getMessage());
        assertEquals("s2310", assertThrows(ControllerException.class,
                () -> DigipassSessionHelper.computeResponse("0000", null)).getIdentifier());
        assertEquals("s2310", assertThrows(ControllerException.class,
                () -> DigipassSessionHelper.computeResponse("1234", null)).getIdentifier());
    }

    @Test
    public void changedPinOpensTheKeyAndTheOldOneNoLonger() throws Exception {
        TestAccounts.activate("SN0000003", "1234");
        String code = DigipassSessionHelper.computeResponse("1234", "42");
        // A confirmation that differs from the new PIN is refused with s2360, and 1234 still works
        // for the change that follows.
        assertEquals("s2360", assertThrows(ControllerException.class,
                () -> DigipassSessionHelper.changePin("1234", "5678", "5679")).getIdentifier());
        DigipassSessionHelper.changePin("1234", "5678", "5678");
        // The code for challenge 42 must stay the same under the new PIN, so the same token key is
        // opened; the old PIN is then refused as a wrong PIN, s2309.
        assertEquals(code, DigipassSessionHelper.computeResponse("5678", "42"));
        assertEquals("s2309", assertThrows(ControllerException.class,
                () -> DigipassSessionHelper.computeResponse("1234", "42")).getIdentifier());
    }

    @Test
    public void signatureCoversEachField() throws Exception {
        TestAccounts.activate("SN0000004", "1234");
        // Eight field slots, two of them filled. Each call gets a clone, so whatever a call does
        // to the array stays out of the next call and out of the later edit of field 1.
        String[] fields = {"IBAN0001", "100.00", null, null, null, null, null, null};
        String signature = DigipassSessionHelper.signTransactionsWithCounter(TestAccounts.messages(), 1, "1234", fields.clone(), false).getResponse();
        assertEquals(signature, DigipassSessionHelper.signTransactionsWithCounter(TestAccounts.messages(), 1, "1234", fields.clone(), false).getResponse());
        // Changing one field by a cent must change the signature, while the same fields twice give
        // the same one.
        fields[1] = "100.01";
        assertNotEquals(signature, DigipassSessionHelper.signTransactionsWithCounter(TestAccounts.messages(), 1, "1234", fields.clone(), false).getResponse());
    }
}
