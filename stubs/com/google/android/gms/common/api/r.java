/*
 * Stand-in for Google Play services (names as the app calls them). Connection callbacks: a(Bundle) on connect, a(int) on suspension.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface r {
    void a(Bundle connectionHint);

    void a(int cause);
}
