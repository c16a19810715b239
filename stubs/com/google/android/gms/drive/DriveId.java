/*
 * Stand-in for Google Play services Drive (names as the app calls them). The id of a Drive file or folder.
 */
package com.google.android.gms.drive;

public final class DriveId {
    private final String resourceId;

    public DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "DriveId:" + resourceId;
    }
}
