/*
 * While plusRepeating or minusRepeating is set, changes value by one and reposts itself after
 * picker.speed milliseconds; plus wins if both are set.
 */
package com.calnerix.triggershot;

class RepeatRunnable implements Runnable {
    final NumberPicker picker;
    RepeatRunnable(NumberPicker picker){
        this.picker=picker;
    }

    @Override
    public void run() {
        if (picker.plusRepeating) {
            picker.changeValue(picker.value + 1);
            picker.handler.postDelayed(this, picker.speed);
        } else if (picker.minusRepeating) {
            picker.changeValue(picker.value - 1);
            picker.handler.postDelayed(this, picker.speed);
        }
    }
}
