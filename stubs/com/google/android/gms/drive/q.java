/*
 * Stand-in for Google Play services Drive (names as the app calls them). A new file's metadata: title and MIME type.
 */
package com.google.android.gms.drive;

public final class q {
    final String title;
    final String mimeType;

    q(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }
}
