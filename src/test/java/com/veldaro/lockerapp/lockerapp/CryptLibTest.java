/*
 * Checks that AES-GCM encryption with a random IV round-trips text exactly and that decrypting
 * with another key throws.
 */
package com.veldaro.lockerapp.lockerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.veldaro.lockerapp.lockerapp.com.cryptography.CryptLib;
import com.veldaro.lockerapp.lockerapp.com.cryptography.PrivateKeyGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working android.util.Base64, which CryptLib needs and which plain JVM
 * tests do not provide.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptLibTest {

    @Test
    public void roundTripIsExactWithAFreshIvAndAWrongKeyFails() throws Exception {
        CryptLib cryptLib = new CryptLib();
        String key = PrivateKeyGenerator.GetPrivateKey();
        // The non-ASCII characters check that the UTF-8 encoding and decoding round-trip exactly.
        String plain = "pin 1234 / ünïcode ✓";
        String first = cryptLib.encryptPlainTextWithRandomIV(plain, key);
        String second = cryptLib.encryptPlainTextWithRandomIV(plain, key);
        // The same text under the same key gives different output because each call draws a new
        // 12-byte IV.
        assertNotEquals(first, second);
        assertEquals(plain, cryptLib.decryptCipherTextWithRandomIV(first, key));
        assertEquals(plain, cryptLib.decryptCipherTextWithRandomIV(second, key));
        try {
            // A second generated key is a different random 256-bit value, so the GCM tag check
            // fails and decryption throws.
            cryptLib.decryptCipherTextWithRandomIV(first, PrivateKeyGenerator.GetPrivateKey());
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it.
            fail("decrypted with another key");
        } catch (Exception expected) {
        }
    }
}
