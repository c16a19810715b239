/*
 * Stand-in for Google Play services (names as the app calls them). Result callback: a(result) runs on the main thread.
 */
package com.google.android.gms.common.api;

public interface x<R> {
    void a(R result);
}
