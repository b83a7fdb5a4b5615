// Stand-in for Play services' auth error: thrown when no token can be handed out
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
