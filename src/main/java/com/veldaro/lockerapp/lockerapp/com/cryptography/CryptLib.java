package com.veldaro.lockerapp.lockerapp.com.cryptography;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a fresh random IV per call. The IV is stored in front of the cipher text, and the
 * whole is Base64 encoded. A wrong key fails the GCM tag check and throws. Local passwords are kept
 * as salted PBKDF2 hashes.
 */
public class CryptLib {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String HASH_PREFIX = "pbkdf2:";
    private static final int HASH_ITERATIONS = 100000;

    private final SecureRandom random = new SecureRandom();

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, GetKeySpec(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws Exception {
        byte[] input = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, GetKeySpec(key), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    //Salted PBKDF2 hash of a password, stored as "pbkdf2:salt:hash"
    public String HashPassword(String password) throws Exception {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                + Base64.encodeToString(DerivePasswordHash(password, salt), Base64.NO_WRAP);
    }

    //A profile saved before passwords were hashed holds the password itself
    public boolean PasswordMatches(String password, String stored) throws Exception {
        if (stored == null || !stored.startsWith(HASH_PREFIX)) {
            return password.equals(stored);
        }
        String[] parts = stored.substring(HASH_PREFIX.length()).split(":");
        return MessageDigest.isEqual(Base64.decode(parts[1], Base64.NO_WRAP),
                DerivePasswordHash(password, Base64.decode(parts[0], Base64.NO_WRAP)));
    }

    private byte[] DerivePasswordHash(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    //256 bit AES key derived from the user's key string
    private SecretKeySpec GetKeySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
