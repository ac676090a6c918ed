/*
 * Checks Pbkdf2.derive against fixed HMAC-SHA1 vectors, against concurrent use from several
 * threads, and for argument rejection.
 */
package com.cyvevex.dp4mobile.common.utils.kdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class Pbkdf2Test {
    /**
     * Treating the bytes as an unsigned BigInteger and padding to twice the length keeps leading
     * zero bytes; for example, 20 bytes always print as 40 hex digits.
     */
    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    /** RFC 6070 (PBKDF2-HMAC-SHA1): one and many iterations, and a key longer than one block. */
    @Test
    public void matchesRfc6070Vectors() {
        assertEquals("0c60c80f961f0e71f3a9b524af6012062fe037a6",
                hex(Pbkdf2.derive("password".getBytes(), "salt".getBytes(), 1, 20)));
        assertEquals("4b007901b765489abead49d926f721d065a429c1",
                hex(Pbkdf2.derive("password".getBytes(), "salt".getBytes(), 4096, 20)));
        // A 25-byte key is longer than one 20-byte SHA-1 output, so a second block is derived and
        // cut to 5 bytes.
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038",
                hex(Pbkdf2.derive("passwordPASSWORDpassword".getBytes(),
                        "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(), 4096, 25)));
    }

    /** Derivations on two threads at once each give the key. */
    @Test
    public void twoThreadsAtOnceEachGetTheKey() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Callable<String> derive = () -> hex(Pbkdf2.derive("password".getBytes(), "salt".getBytes(), 4096, 20));
        // Eight derivations share two threads; each must give the single-thread result, so
        // concurrent calls must not disturb one another.
        for (Future<String> key : pool.invokeAll(Collections.nCopies(8, derive))) {
            assertEquals("4b007901b765489abead49d926f721d065a429c1", key.get());
        }
        pool.shutdown();
    }

    @Test
    public void rejectsNoPasswordAndNoIterations() {
        assertThrows(IllegalArgumentException.class, () -> Pbkdf2.derive(null, "salt".getBytes(), 1, 20));
        // A null salt combined with zero iterations must also be refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Pbkdf2.derive("p".getBytes(), null, 0, 20));
    }
}
