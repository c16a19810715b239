/*
 * Stand-in for Google Play services (names as the app calls them). A result of a Play services call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
