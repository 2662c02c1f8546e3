package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.content.Context;

/**
 * Shows the audio delay while the remote changes it.
 */
public class AudioDelayDialog extends OverlayDialog {
    private long delay;

    public AudioDelayDialog(Context context) {
        super(context);
    }

    /**
     * @param delay libVLC's audio delay, in microseconds
     */
    public void setDelay(long delay) {
        this.delay = delay;
        changed();
    }

    @Override
    String describe() {
        return "Audio delay " + delay / 1000 + " ms";
    }
}
