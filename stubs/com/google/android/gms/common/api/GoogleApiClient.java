// Stand-in for Play services' GoogleApiClient, a sign-in service client: it only keeps its context.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Keeps only its context, and the builder drops the callbacks and APIs it is given, so onConnected
 * never runs here, unlike Play services, where connecting leads to it.
 */
public class GoogleApiClient {
    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
