/*
 * Stand-in for Google Play services (names as the app calls them). Status: e() is success, c() the message, f() the code.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0, "SUCCESS");

    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean e() {
        // Negative codes fail here, but Play services counts them as success.
        return code == 0;
    }

    public String c() {
        return message;
    }

    public int f() {
        return code;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{" + code + ", " + message + "}";
    }
}
