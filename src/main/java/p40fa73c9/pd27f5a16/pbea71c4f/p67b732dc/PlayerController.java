package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import net.mivitia.smv.players.VLCPlay;

/**
 * The player's on-screen controller: play/pause and seeking from MediaController, and a button that
 * opens the player's settings dialog.
 */
public class PlayerController extends MediaController {
    private VLCPlay vlc;

    public PlayerController(Context context) {
        super(context);
    }

    public void setVLC(VLCPlay vlc) {
        this.vlc = vlc;
    }

    @Override
    public void setAnchorView(View view) {
        // MediaController builds its controls here, so the settings button is added after them.
        super.setAnchorView(view);
        Button settings = new Button(getContext());
        settings.setText("Settings");
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                vlc.showSettingsAlertDialog();
            }
        });
        addView(settings, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }
}
