/*
 * Stand-in for Firebase Authentication's sign-in result (not served here): the app reads nothing
 * from it.
 */
package com.google.firebase.auth;

public class AuthResult {
}
