/*
 * Runs a single Robolectric test that starts the app and reports on the main screen, either from
 * JUnit or from the command line through main. The test waits for the product list to fill before
 * printing, so the toggles it lists reflect what the app set up at start.
 */
package com.calnerix.triggershot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays the phone. Binds the store stand-in, gives the phone its sensors,
 * starts the vendor-server stand-in, launches the app, prints what the main screen shows and saves
 * a PNG of it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // JUnitCore runs the class under its RobolectricTestRunner; the exit code is 0 only when
        // every test passed.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost.preparePhone();
        TriggerShotActivity activity = AppHost.launch().get();
        AppHost.waitFor(() -> AppHost.app().getProducts().size() > 0);
        System.out.println("Message line : " + activity.messageView.getText());
        System.out.println("Picture size : " + ((TextView) activity.findViewById(R.id.lblPicSize)).getText());
        for (Product p : AppHost.app().getProducts()) {
            // Products without a main-screen toggle are skipped.
            if (p.toggle != null) {
                System.out.println("Toggle " + p + " : " + (p.toggle.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            }
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // The window has a size because launch made it visible; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist for the
        // stream to open.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved : " + png.getPath());
    }
}
