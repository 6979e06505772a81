/*
 * Stand-in for Firebase Authentication's error for an email already taken (not served here).
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
