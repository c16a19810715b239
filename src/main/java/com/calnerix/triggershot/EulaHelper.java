/*
 * Shows a license dialog until the user accepts it: checkEula reads a boolean from the private
 * "eula" preferences and, when it is false, builds a dialog whose text comes from the EULA asset.
 * The three listeners close the loop: accept writes the flag through acceptEula, while refuse and
 * cancel both finish the activity through refuseEula.
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class EulaHelper {
    static boolean checkEula(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
        boolean eulaAccepted = prefs.getBoolean("eula.accepted", false);
        if (!eulaAccepted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.eula_title);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(prefs, activity));
            builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
            builder.setOnCancelListener(new EulaCancelListener(activity));
            builder.setMessage(readEulaText(activity));
            AlertDialog alert = builder.create();
            alert.show();
        }
        // Returns the stored value, not the user's choice; the dialog is shown without waiting, so
        // callers get false until acceptance is saved and hear of it through EulaAcceptedCallback.
        return eulaAccepted;
    }

    static void acceptEula(SharedPreferences mPrefs) {
        // commit writes synchronously, so the flag is stored before onEulaAccepted runs.
        mPrefs.edit().putBoolean("eula.accepted", true).commit();
    }

    static void refuseEula(Activity activity) {
        activity.finish();
    }

    private static CharSequence readEulaText(Activity activity) {
        //Read EULA from file
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
            return buffer;
        } catch (IOException e) {
            // If the asset is missing or unreadable the dialog is still shown, just with no text.
            return "";
        } finally {
            // Runs after the return value is built, closing the reader on both paths; in is null
            // only when opening the asset threw.
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
