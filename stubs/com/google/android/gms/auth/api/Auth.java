// Stand-in for Play services' Auth entry points.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;

public final class Auth {
    /**
     * A plain string here; Play services' Auth.CREDENTIALS_API is an Api object for
     * GoogleApiClient.
     */
    public static final Object CREDENTIALS_API = "Auth.CREDENTIALS_API";
    public static final CredentialsApi CredentialsApi = new CredentialsApi();
}
