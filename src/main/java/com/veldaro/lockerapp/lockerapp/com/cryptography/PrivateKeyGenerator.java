package com.veldaro.lockerapp.lockerapp.com.cryptography;

import android.util.Base64;

import java.security.SecureRandom;

public class PrivateKeyGenerator {

    private static final SecureRandom random = new SecureRandom();

    //A new random 256 bit key for each user, Base64 encoded
    public static String GetPrivateKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
