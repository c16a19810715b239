/*
 * Stand-in for Google Play services (names as the app calls them). Builder of the API client: APIs and scopes by name (the
 * stand-in serves Drive alone), then the listeners; b() builds.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class q {
    private final Context context;
    private final List<r> connectionCallbacks = new ArrayList<r>();
    private final List<s> failedListeners = new ArrayList<s>();

    public q(Context context) {
        this.context = context;
    }

    /**
     * The API or scope is ignored in this stub; the real builder records each one it is given.
     */
    public q a(String apiOrScope) {
        return this;
    }

    public q a(r callbacks) {
        connectionCallbacks.add(callbacks);
        return this;
    }

    public q a(s listener) {
        failedListeners.add(listener);
        return this;
    }

    public p b() {
        return new p(context, connectionCallbacks, failedListeners);
    }
}
