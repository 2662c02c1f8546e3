/*
 * Holds a volume clamped to 0..100. Each step up or down redraws the overlay and restarts its
 * close timer.
 */
package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.content.Context;

/**
 * Shows the player's volume, 0..100, while the remote changes it.
 */
public class VolumeDialog extends OverlayDialog {
    private int volume;

    public VolumeDialog(Context context) {
        super(context);
    }

    /**
     * Sets the value without redrawing it or restarting the timer. The next step, or startDialog,
     * shows it.
     */
    public void setCurrentVolume(int volume) {
        this.volume = volume;
    }

    public void increaseVolume() {
        // At 100 the value stays at 100, yet the timer still restarts.
        volume = Math.min(100, volume + 1);
        changed();
    }

    public void decreaseVolume() {
        volume = Math.max(0, volume - 1);
        changed();
    }

    @Override
    String describe() {
        return "Volume " + volume;
    }
}
