/*
 * Stand-in for Google Play services Drive (names as the app calls them). Builder of a file's metadata: b(title),
 * a(mimeType), a() builds.
 */
package com.google.android.gms.drive;

public final class r {
    private String title;
    private String mimeType;

    public r b(String title) {
        this.title = title;
        return this;
    }

    public r a(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public q a() {
        return new q(title, mimeType);
    }
}
