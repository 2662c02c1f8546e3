/*
 * Lets code on any thread show a toast by posting it to the given activity's UI thread.
 */
package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast on the activity's UI thread.
 */
public class Toaster {
    public static void cToast(final String text, Activity activity, final Context context, final int duration) {
        // The toast is built and shown inside the posted Runnable, so it runs on the UI thread. It
        // uses context for the toast and activity only to reach that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
