/*
 * Calls ResponseProcessor directly, without the activity, on a challenge held in a
 * DigipassMessage, using the error catalog of the active encrypted resources. Parsing reads a
 * credential index and a confirmation flag, authenticate signs with the PIN set in SecretCache,
 * and a changed challenge must change the signature.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseProcessorTest {
    @Test
    public void challengeIsSignedWithTheCachedPinAndParsed() throws Exception {
        TestAccounts.activate("SN0000005", "1234");
        ErrorMessages messages = EncryptedResourceManager.getActiveCatalog().getConfigModel();
        DigipassMessage request = new DigipassMessage();
        request.challenge = "010103020102";
        // Parsing is repeated for each assertion and gives the same result for this challenge:
        // index 2, confirmation required.
        assertEquals(2, ResponseProcessor.parseResponse(request, messages).getCredentialIndex());
        assertTrue(ResponseProcessor.parseResponse(request, messages).requiresConfirmation());
        // Parsing above ran without a cached secret; the secret is set before authenticate signs.
        SecretCache.setSecret("1234");
        String signature = ResponseProcessor.authenticate(null, messages, request, 1, false).getResponse();
        request.challenge = "010100";
        // The same authenticate call on a different challenge must give a different response.
        assertNotEquals(signature, ResponseProcessor.authenticate(null, messages, request, 1, false).getResponse());
        // "0G" holds a character outside hexadecimal, and parsing must fail with the catalog
        // identifier s600.
        request.challenge = "0G";
        assertEquals("s600", assertThrows(ControllerException.class,
                () -> ResponseProcessor.parseResponse(request, messages)).getIdentifier());
    }
}
