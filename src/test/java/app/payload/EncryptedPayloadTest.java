/*
 * Round-trips an EncryptedPayload through Java serialization and checks that clear() zeroes its
 * byte arrays.
 */
package app.payload;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class EncryptedPayloadTest {

    @Test
    public void keepsItsPartsThroughSerializationAndClearWipesThem() throws Exception {
        byte[] iv = {1, 2, 3};
        byte[] data = {4, 5};
        EncryptedPayload payload = new EncryptedPayload(iv, data, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ObjectOutputStream(out).writeObject(payload);
        // The copy is read back from the serialized bytes, so its matching arrays show the parts
        // survive serialization.
        EncryptedPayload copy = (EncryptedPayload) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
        assertArrayEquals(iv, copy.getIv());
        assertArrayEquals(data, copy.getData());

        payload.clear();
        // The caller's own arrays are zeroed, so the payload holds those arrays rather than
        // copies.
        assertArrayEquals(new byte[3], iv);
        assertArrayEquals(new byte[2], data);
    }
}
