/*
 * Stand-in for Google Play services (names as the app calls them). Listener for a failed connection.
 */
package com.google.android.gms.common.api;

public interface s {
    void a(com.google.android.gms.common.a result);
}
