// Stand-in for Play services' token source (no sign-in service): a plain local token for the chosen account
package com.google.android.gms.auth;

import android.content.Context;

/**
 * google-api-client-android's GoogleAccountCredential asks here for the OAuth token of the account the
 * user picked. The local API server accepts any bearer token, so the token only names the account.
 */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            // The credential passes null when the chosen account is not on the device.
            throw new GoogleAuthException("BadUsername");
        }
        return "local." + Integer.toHexString((accountName + " " + scope).hashCode());
    }

    public static void clearToken(Context context, String token) {
        // Nothing is cached: the next getToken hands out the same token again.
    }
}
