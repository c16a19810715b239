/*
 * Passes the device orientation to the camera controller, rounded to a multiple of 90 degrees.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener {
  final CameraController owner;
  OrientationListener(CameraController owner,Context context, int rate) {
      super(context, rate);
      this.owner = owner;
    }

    /**
     * Example: 100 gives 145/90*90 = 90, 350 gives 360 rather than 0, and the unknown value -1
     * gives 0.
     */
    @Override
    public void onOrientationChanged(int orientation) {
     // Round to the nearest multiple of 90 degrees
     owner.orientation = ((orientation + 45) / 90 * 90);
      }


}
