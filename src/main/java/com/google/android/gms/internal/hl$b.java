/*
 * Holds a Status and a list of hr values as a Result that can be sent through a Parcel, with
 * writing passed to dm.a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.List;

public class hl$b implements Result, SafeParcelable {
    public static final dm CREATOR;
    final int c;
    public Status a;
    public List<hr> b;

    static {
        CREATOR = new dm();
    }

    public hl$b() {
        // Sets the version to 1 and leaves a and b null until they are assigned.
        this.c = 1;
    }

    hl$b(int versionCode, Status status, List<hr> results) {
        this.c = versionCode;
        this.a = status;
        this.b = results;
    }

    @Override
    public Status getStatus() {
        // Returns null if a was never set.
        return this.a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        dm.a(this, out, flags);
    }
}
