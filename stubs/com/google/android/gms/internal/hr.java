/*
 * Stand-in for Google Play services (names as the app calls them). An entry of hl$b's result list.
 */
package com.google.android.gms.internal;

public class hr {
}
