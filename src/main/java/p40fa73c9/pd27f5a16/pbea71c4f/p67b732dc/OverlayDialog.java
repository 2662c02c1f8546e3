package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

/**
 * A small dialog over the player that shows one value and closes itself setTimeToSleep ms after
 * startDialog or the last change.
 */
abstract class OverlayDialog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closer = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private final TextView text;
    private long timeToSleep;

    OverlayDialog(Context context) {
        super(context);
        text = new TextView(context);
        text.setTextSize(24);
        text.setPadding(32, 16, 32, 16);
    }

    /** The value as the dialog shows it. */
    abstract String describe();

    public void setTimeToSleep(long timeToSleep) {
        this.timeToSleep = timeToSleep;
    }

    public void startDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(text);
        changed();
    }

    /** Shows the new value and starts the time to sleep again. */
    void changed() {
        text.setText(describe());
        handler.removeCallbacks(closer);
        handler.postDelayed(closer, timeToSleep);
    }
}
