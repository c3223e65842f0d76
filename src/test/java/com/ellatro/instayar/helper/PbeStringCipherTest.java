/*
 * Round-trips a non-ASCII string through PbeStringCipher with one password, decrypting with a
 * second instance so the result cannot rely on state kept by the encrypting one.
 */
package com.ellatro.instayar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PbeStringCipherTest {
    @Test
    public void decryptsWhatItEncrypted() throws Exception {
        PbeStringCipher cipher = new PbeStringCipher();
        String encrypted = cipher.encrypt("secret", "user:سلام");
        assertNotEquals("user:سلام", encrypted);
        assertEquals("user:سلام", new PbeStringCipher().decrypt("secret", encrypted));
    }
}
