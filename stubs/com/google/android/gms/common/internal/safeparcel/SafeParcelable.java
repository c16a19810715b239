/*
 * Stand-in for Google Play services (names as the app calls them). A Parcelable result type.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
