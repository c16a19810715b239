/*
 * Stand-in for Google Play services (names as the app calls them). Creator and writer of hl$b.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

public class dm {
    public static void a(hl$b result, Parcel out, int flags) {
        out.writeInt(result.c);
        out.writeInt(result.a == null ? -1 : result.a.f());
        // Only the list size is written, not the list's entries.
        out.writeInt(result.b == null ? 0 : result.b.size());
    }
}
