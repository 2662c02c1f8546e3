/*
 * Full-screen activity that plays a network video stream through libVLC. Remote keys, touches and
 * a settings dialog change the volume, audio delay, audio and subtitle tracks and aspect ratio.
 * onCreate reads the user, VOD info, stream ids, hardware flag and resume position from the
 * intent. onResume builds a stream URL and starts a CHECK_URL server task with this activity as
 * its callback, and the list handed to processFinish(LinkedList) decides whether createPlayer gets
 * that URL or one rebuilt from the original stream id and extension. releasePlayer runs from
 * onPause, onDestroy and the end and error events; it stops playback, frees LibVLC and posts the
 * last position in a SET_STREAM_POSITION task. mMediaPlayer is assigned only in createPlayer and
 * is used by every key, touch and dialog handler.
 */
package net.mivitia.smv.players;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.ESTV.R;
import net.mivitia.smv.utility.Constants;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.TaskResult;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.Toaster;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.VolumeDialog;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.ButtonStyles;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.AudioDelayDialog;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.User;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.PlayerController;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.ConfigStore;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.ServerTask;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.ServerAction;
import p40fa73c9.pd27f5a16.pbea71c4f.ProcessCallback;
import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodInfo;

/**
 * Of the callback interfaces, the two IVLCVout surface methods are empty, and only the LinkedList
 * form of processFinish does any work.
 */
public class VLCPlay extends AppCompatActivity implements IVLCVout.Callback, ProcessCallback {
    public static final String TAG = "*****";
    /**
     * Settings dialog built by showSettingsAlertDialog; each close path sets it back to null, and
     * dialogFocus does nothing while it is null.
     */
    private AlertDialog dialog;
    /**
     * Replaced by a new instance on every createPlayer call, so listeners and handlers read the
     * field at call time rather than holding the old controller.
     */
    private PlayerController controller;
    /**
     * Non-null only between createPlayer and releasePlayer; releasePlayer uses a null value to
     * return early, so repeated calls are no-ops.
     */
    private LibVLC libvlc;
    /**
     * Video size last passed to setSize; releasePlayer resets both to 0, which makes the next
     * setSize call return early.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private SurfaceView mSurface;
    /**
     * Set to null by releasePlayer and fetched again from mSurface in createPlayer before use.
     */
    private SurfaceHolder holder;
    /**
     * Stream category from the intent; null selects the movie URL built from vodInfo, and any
     * other value is used as a path segment.
     */
    private String type;
    private User user;
    private VodInfo vodInfo;
    /**
     * If either streamId or extension is missing from the intent, both are replaced by the
     * original values in onCreate.
     */
    private String streamId;
    private String extension;
    private String originalExtension;
    private String originalStreamId;
    /**
     * URL built in onResume and possibly rebuilt in processFinish; processFinish does nothing
     * while it is null.
     */
    private String playerLink;
    private VolumeDialog volumeDialog;
    private AudioDelayDialog audiodelayDialog;
    /**
     * Half of the display width and height in pixels, used as thresholds that split the surface
     * into long-press regions.
     */
    private int screenWidth, screenHeight;
    /**
     * X and Y of the most recent touch-down on the surface, written by the touch listener and read
     * by the long-click listener that follows it.
     */
    private float[] lastTouchDownXY = new float[2];
    /**
     * Value of the Constants.VLC_HW config item; "any", in any letter case, turns on hardware
     * decoding just as USEHW does.
     */
    private String VLC_HW;
    private boolean USEHW = false;
    /**
     * Resume point in milliseconds from the "lastknownposition" extra; it is consumed by the first
     * Playing event.
     */
    public Long previousKnownLocation;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Audio delay in libVLC's microsecond unit. createPlayer copies it from the player, and
     * changeAudioDelay steps it by 1000 (1 ms).
     */
    private long audioDelay = 0;

    /**
     * Player volume, kept between 0 and 100 by the D-pad handlers and reapplied by createPlayer to
     * each new player.
     */
    private int volume = 100;
    private int audioTracks = 0, currentAudioTrack = 0;
    /**
     * Id of the subtitle track chosen last, used as the starting point when cycling to the next
     * track.
     */
    private int currentSPUTrack;
    private Context context;

    /**
     * Receives libVLC player events. It holds the activity through a WeakReference, so a player
     * that outlives the activity does not keep it reachable.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VLCPlay> mOwner;

        public MyPlayerListener(VLCPlay owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Once the activity has been collected, events are dropped.
            VLCPlay player = mOwner.get();
            if (player == null)
                return;
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    // At the end of the media the player is torn down, which also sends the final
                    // position to the server.
                    player.releasePlayer();
                    break;
                case MediaPlayer.Event.Playing:
                    // Only a positive value seeks; the default 0 from a missing extra starts
                    // playback from the beginning.
                    if (player.previousKnownLocation != null && player.previousKnownLocation > 0) {
                        player.mMediaPlayer.setTime(player.previousKnownLocation);
                        // Resume point in milliseconds, also set as a fraction of the length once
                        // that is known. For example, 90000 of 3600000 gives 0.025. It is nulled
                        // afterwards, so the seek happens on the first Playing event only.
                        if (player.mMediaPlayer.getLength() > 0)
                            player.mMediaPlayer.setPosition((float) player.previousKnownLocation / (float) player.mMediaPlayer.getLength());
                        player.previousKnownLocation = null;
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "Media Player Error, re-try");
                    // An error gets the same teardown as the end of the media: LibVLC is released
                    // and the position is posted.
                    player.releasePlayer();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * One listener instance, attached to every MediaPlayer that createPlayer creates.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);


    /**
     * Routes remote-control keys in a fixed order: volume keys first, then every key while the
     * controller is visible, then key-down actions for D-pad centre, left and right (audio delay),
     * play/pause (subtitles), back, up and down (volume), rewind (audio track) and fast-forward
     * (aspect ratio).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                // Volume keys are left to the system
                handled = false;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                handled = false;
            } else if (controller.isShowing() && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    controller.hide();
                } else
                    super.dispatchKeyEvent(event);
                handled = true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Re-hides the system bars, then shows the controller for 10000 ms.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    rehideSystemMenu();
                    controller.show(10000);
                    handled = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    changeAudioDelay(false);
                    handled = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    changeAudioDelay(true);
                    handled = true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    // Moves to the subtitle track after currentSPUTrack. With ids [-1, 1, 2] and
                    // current 1, the loop marks snagged at 1, then picks 2 and sets next.
                    handled = true;
                    MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();
                    if (spuTracks != null) {
                        boolean snagged = false, next = false;
                        for (MediaPlayer.TrackDescription trackDescription : spuTracks) {
                            if (snagged) {
                                mMediaPlayer.setSpuTrack(trackDescription.id);
                                currentSPUTrack = trackDescription.id;
                                Toaster.cToast(String.format("Subtitles changed to [%s]", trackDescription.name), this, context, Toast.LENGTH_SHORT);
                                snagged = false;
                                next = true;
                                break;
                            } else if (currentSPUTrack == trackDescription.id)
                                snagged = true;

                            Log.println(Log.INFO, "*******TAG********",
                                    String.format("[%s] [%s]", trackDescription.id, trackDescription.name));
                        }
                        // The fallback picks the first track when the current id is last (snagged
                        // still true) or is not in the list (next still false). With current 2 in
                        // [-1, 1, 2], the first track, -1, is chosen.
                        if (snagged || !next) {
                            currentSPUTrack = spuTracks[0].id;
                            mMediaPlayer.setSpuTrack(currentSPUTrack);
                            Toaster.cToast(String.format("Subtitles changed to [%s]", spuTracks[0].name), this, context, Toast.LENGTH_SHORT);
                        }
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // handled stays false here, so the BACK down event also goes to the default
                    // dispatch at the end of the method.
                    finish();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    handled = true;
                    // Steps are 1 per key press; at 100 or 0 the key is consumed without any
                    // change or dialog.
                    if (volume < 100) {
                        volume++;
                        mMediaPlayer.setVolume(volume);
                        showVolumeDialog(true);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    handled = true;
                    if (volume > 0) {
                        volume--;
                        mMediaPlayer.setVolume(volume);
                        showVolumeDialog(false);
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                    // Rewind and fast-forward leave handled false, so these down events are also
                    // passed to the default dispatch.
                    cycleAudio();
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                    changeAspectRatio();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only unhandled key-down events reach the default dispatch; unhandled key-up events are
        // returned as false without it.
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN)
            super.dispatchKeyEvent(event);

        return handled;
    }

    /**
     * Only queries the dialog's focused view and discards the result, so it changes no state.
     */
    public void dialogFocus() {
        if (dialog == null)
            return;

        dialog.getCurrentFocus();
    }

    /**
     * Adapter that the PlayerController drives; it converts between millisecond positions and
     * libVLC's 0..1 position fraction.
     */
    private MediaController.MediaPlayerControl playerInterface = new MediaController.MediaPlayerControl() {

        @Override
        public void seekTo(int pos) {
            // Converts a target in milliseconds to a fraction. Seeking to 30000 in a 120000 ms
            // stream sets position 0.25.
            mMediaPlayer.setPosition((float) pos / (float) getDuration());
        }

        @Override
        public void start() {
            mMediaPlayer.play();
        }

        @Override
        public void pause() {
            mMediaPlayer.pause();
        }

        @Override
        public int getDuration() {
            // The media length in milliseconds, cast to int.
            return (int) mMediaPlayer.getLength();
        }

        @Override
        public int getCurrentPosition() {
            // Fraction times length: position 0.25 of 120000 ms reports 30000.
            return (int) (mMediaPlayer.getPosition() * getDuration());
        }

        @Override
        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Neither an audio session nor buffering progress is exposed, so both report 0.
            return 0;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

    };

    /**
     * Builds a new LibVLC and MediaPlayer for the given URL, attaches them to the surface, starts
     * playback and installs a fresh controller and input listeners. If setup fails, it shows an
     * error toast and still installs the root-view listeners.
     */
    private void createPlayer(String media) {
        // Tears down any running instance first, which also posts its position before the new
        // stream starts.
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<>();
            // Global LibVLC options: OpenSL ES audio output, verbose logging, 60000 ms network and
            // file caching, clock and MKV tuning, and audio time-stretch.
            options.add("--aout=opensles");
            options.add("-vvv");
            options.add("--network-caching=60000");
            options.add("--file-caching=60000");
            options.add("--clock-jitter=10000");
            options.add("--cr-average=10000");
            options.add("--mkv-use-dummy");
            options.add("--mkv-seek-percent");
            options.add("--audio-time-stretch");

            // Hardware decoding is used when either the config item or the intent's usehw flag
            // asks for it; the same test is repeated for the per-media options below.
            if ((VLC_HW != null && VLC_HW.equalsIgnoreCase("any")) || USEHW) {
                Log.d("VLCHW", "USING VLC HARDWARE ACCELLERATION");
                options.add("--avcodec-hw=any");
                options.add("--avcodec-threads=1");
            }

            options.add("--no-gnutls-system-trust");
            // Must come after all options are added, because they are passed only to the LibVLC
            // constructor.
            libvlc = new LibVLC(this, options);
            // releasePlayer() clears the holder, so fetch it again
            if (holder == null)
                holder = mSurface.getHolder();
            holder.setKeepScreenOn(true);

            // Create media player. The one it replaces, stopped by releasePlayer, is released now.
            if (mMediaPlayer != null)
                mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Sizes the surface layout and the vout window to the full display in pixels, for
            // example 1920x1080 on a landscape 1080p screen.
            ViewGroup.LayoutParams params = mSurface.getLayoutParams();

            params.width = dm.widthPixels;
            params.height = dm.heightPixels;

            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.setWindowSize(params.width, params.height);
            vout.addCallback(VLCPlay.this);
            // Attaching the views after setting the size and callback lets output start on the
            // surface at the requested window size.
            vout.attachViews();

            // Escapes spaces before parsing, so "a b.mkv" becomes "a%20b.mkv".
            if (media.contains(" ")) {
                media = media.replaceAll(" ", "%20");
            }
            Media m = new Media(libvlc, Uri.parse(media));

            // In the software path, decoding is forced off for this media and it also gets its own
            // 10000 ms network cache option.
            if ((VLC_HW != null && VLC_HW.equalsIgnoreCase("any")) || USEHW) {
                Log.d("VLCHW", "USING VLC HARDWARE ACCELLERATION");
                m.setHWDecoderEnabled(true, true);
            } else {
                m.setHWDecoderEnabled(false, true);
                m.addOption(":avcodec-hw=none");
                m.addOption(":network-caching=10000");
            }

            m.addOption(":no-gnutls-system-trust");
            mMediaPlayer.setMedia(m);
            // The player holds its own reference to the media.
            m.release();
            // Volume is applied right after play so that a recreated player keeps the level chosen
            // earlier.
            mMediaPlayer.play();
            mMediaPlayer.setVolume(volume);
            // The delay and subtitle track are read back from the new player, so stepping and
            // cycling start from its state.
            audioDelay = mMediaPlayer.getAudioDelay();
            currentSPUTrack = mMediaPlayer.getSpuTrack();

            // A new controller per player, bound to this activity and to playerInterface and
            // anchored to the surface's parent view.
            controller = new PlayerController(this);
            controller.setVLC(this);
            controller.setMediaPlayer(playerInterface);

            controller.setAnchorView((ViewGroup) findViewById(R.id.surface).getParent());
            findViewById(R.id.surface).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rehideSystemMenu();
                    controller.show(10000);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toaster.cToast("Error creating player!", this, context, Toast.LENGTH_SHORT);
        }

        // D-pad centre on the root view does the same as tapping the surface: re-hide the bars and
        // show the controller.
        mSurface.getRootView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    rehideSystemMenu();
                    controller.show(10000);
                    return true;
                }

                return false;
            }
        });

        // Each touch-down shows the controller, and every touch event is returned as consumed.
        mSurface.getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    rehideSystemMenu();
                    controller.show(10000);
                }

                return true;
            }
        });
    }

    /**
     * Cycles Default, 16:9, 4:3, 1:1, 16:10, 21:1, 35:1, 39:1, 5:4 and back to Default, with a
     * toast for each step.
     */
    private void changeAspectRatio() {
        // When no ratio has been set yet, the getter returns null and the cycle starts at Default.
        if (mMediaPlayer.getAspectRatio() == null) {
            mMediaPlayer.setAspectRatio("Default");
            Toaster.cToast(String.format("Aspect ratio [%s]", "Default"), this, context, Toast.LENGTH_SHORT);
        } else {
            switch (mMediaPlayer.getAspectRatio()) {
                case "Default":
                    mMediaPlayer.setAspectRatio("16:9");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "16:9"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "16:9":
                    mMediaPlayer.setAspectRatio("4:3");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "4:3"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "4:3":
                    mMediaPlayer.setAspectRatio("1:1");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "1:1"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "1:1":
                    mMediaPlayer.setAspectRatio("16:10");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "16:10"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "16:10":
                    mMediaPlayer.setAspectRatio("21:1");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "21:1"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "21:1":
                    mMediaPlayer.setAspectRatio("35:1");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "35:1"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "35:1":
                    mMediaPlayer.setAspectRatio("39:1");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "39:1"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "39:1":
                    mMediaPlayer.setAspectRatio("5:4");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "5:4"), this, context, Toast.LENGTH_SHORT);
                    break;
                case "5:4":
                    mMediaPlayer.setAspectRatio("Default");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "Default"), this, context, Toast.LENGTH_SHORT);
                    break;
                // Any ratio outside the cycle, such as one set from the settings dialog, jumps to
                // 16:9.
                default:
                    mMediaPlayer.setAspectRatio("16:9");
                    Toaster.cToast(String.format("Aspect ratio [%s]", "16:9"), this, context, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * The first press only opens the delay dialog at the current value; later presses while it is
     * showing step by 1000 µs. From 0, opening the dialog and then pressing right twice gives 2000
     * µs (2 ms).
     */
    private void changeAudioDelay(boolean increment) {
        if (audiodelayDialog != null && audiodelayDialog.isShowing()) {
            if (increment)
                audioDelay += 1000;
            else
                audioDelay -= 1000;

            audiodelayDialog.setDelay(audioDelay);
            mMediaPlayer.setAudioDelay(audioDelay);
        } else {
            // The dialog appears without dimming, at the bottom of the screen.
            audiodelayDialog = new AudioDelayDialog(this);
            audiodelayDialog.setDelay(audioDelay);
            audiodelayDialog.setTimeToSleep(5000);
            audiodelayDialog.startDialog();
            Window window = audiodelayDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.0f;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            // A non-focusable window leaves key input with the activity, so further D-pad presses
            // still reach dispatchKeyEvent.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            audiodelayDialog.show();
        }

        // Focus goes back to the surface so the next key press is routed as before.
        findViewById(R.id.surface).requestFocus();
    }

    /**
     * The caller has already changed volume; this only mirrors it in the dialog. If the dialog is
     * showing, it is stepped once; otherwise a new one opens at the current level.
     */
    private void showVolumeDialog(boolean up) {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            if (up)
                volumeDialog.increaseVolume();
            else
                volumeDialog.decreaseVolume();
        } else {
            volumeDialog = new VolumeDialog(this);
            volumeDialog.setCurrentVolume(volume);
            volumeDialog.setTimeToSleep(5000);
            volumeDialog.startDialog();
            Window window = volumeDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.0f;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.show();
        }

        findViewById(R.id.surface).requestFocus();
    }

    /**
     * Reapplies the flags set in onCreate, because the system can clear the immersive hide flags
     * when the bars are revealed.
     */
    private void rehideSystemMenu() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * This is a no-op when libvlc is null, so repeated calls from EndReached, onPause and
     * onDestroy are harmless. The media player field is not cleared: the stopped player stays
     * usable by the controller until createPlayer replaces it or onDestroy releases it.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;

        // The time is read before stop, so the posted position is where playback actually was.
        long position = mMediaPlayer.getTime();

        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // createPlayer fetches the holder from mSurface again when this is null.
        holder = null;
        libvlc.release();
        libvlc = null;
        mVideoWidth = 0;
        mVideoHeight = 0;

        try {
            // Posts the position in milliseconds as a "movie" entry for vodInfo; any failure to
            // build or start the task is ignored.
            ServerTask serverTask = new ServerTask(this, getFilesDir().getAbsolutePath(), user, this, ServerAction.Type.SET_STREAM_POSITION, -1);
            serverTask.setPositionInformation(position, "movie", vodInfo);
            serverTask.execute();
        } catch (Exception ex) {
        }
    }

    /**
     * Both surface callbacks are intentionally empty; all layout work happens in createPlayer and
     * setSize.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Records the video size and, if it is known and the surface exists, sizes the holder and vout
     * to the decor view.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A product of 0 or 1 means the size is unknown (after releasePlayer both are 0), so
        // nothing is resized.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if (holder == null || mSurface == null)
            return;

        int w = getWindow().getDecorView().getWidth();

        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // Swaps the decor dimensions when they disagree with the orientation: 1080x1920 in
        // landscape becomes 1920x1080.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // Fit-inside sizing: a 1280x720 video (1.78) on a 1920x1200 screen (1.6) gives screenAR <
        // videoAR, so h becomes 1920/1.78 = 1080.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // The holder and vout are set to the full decor view size.
        holder.setFixedSize(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
        mMediaPlayer.getVLCVout().setWindowSize(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
    }

    /**
     * Uses the stored video size again, so a rotation recomputes the layout with no new size from
     * the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Sets up the immersive window and reads playback parameters from the intent. It also installs
     * the surface touch and long-press handlers and reads the hardware-decoding config. Playback
     * itself starts later, from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        context = this;

        // Hide the system bars and keep the screen on
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();

        // The user and VOD info are later used for URLs and position reports, so both extras are
        // needed for a movie stream.
        user = intent.getParcelableExtra("user");
        vodInfo = intent.getParcelableExtra("vodinfo");
        streamId = intent.getStringExtra("streamid");
        extension = intent.getStringExtra("extension");

        try {
            originalStreamId = intent.getStringExtra("originalstreamid");
            originalExtension = intent.getStringExtra("originalextension");
        } catch (Exception e) {
        }

        // If either value is null, both come from the original ids, which keeps the id and
        // extension from being mixed across sources.
        if (streamId == null || extension == null) {
            streamId = originalStreamId;
            extension = originalExtension;
        }

        type = intent.getStringExtra("type");

        // USEHW changes only when the extra is present, and so keeps its false default otherwise.
        if (intent.hasExtra("usehw"))
            USEHW = intent.getBooleanExtra("usehw", false);

        try {
            // getLongExtra returns 0 when the extra is absent, which the Playing handler treats as
            // no resume point.
            previousKnownLocation = intent.getLongExtra("lastknownposition", 0);
        } catch (Exception e) {
            previousKnownLocation = null;
        }

        mSurface = findViewById(R.id.surface);
        holder = mSurface.getHolder();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half-screen thresholds: on 1920x1080 they are 960 and 540.
        screenWidth = dm.widthPixels / 2;
        screenHeight = dm.heightPixels / 2;

        // Records where the touch began and returns false, so the click and long-click listeners
        // still receive the gesture.
        findViewById(R.id.surface).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastTouchDownXY[0] = event.getX();
                    lastTouchDownXY[1] = event.getY();
                }

                return false;
            }
        });

        // The left half cycles subtitles; in the right half, the lower part cycles audio and the
        // upper part changes the aspect ratio. On 1920x1080, a long press at (1500, 800) cycles
        // the audio track.
        findViewById(R.id.surface).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (lastTouchDownXY[0] < screenWidth) {
                    MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();
                    if (spuTracks != null) {
                        boolean snagged = false;

                        for (MediaPlayer.TrackDescription trackDescription : spuTracks) {
                            if (snagged) {
                                mMediaPlayer.setSpuTrack(trackDescription.id);
                                currentSPUTrack = trackDescription.id;
                                Toaster.cToast(String.format("Subtitles changed to [%s]", trackDescription.name), VLCPlay.this, context, Toast.LENGTH_SHORT);
                                snagged = false;
                                break;
                            } else if (currentSPUTrack == trackDescription.id)
                                snagged = true;

                            Log.println(Log.INFO, "*******TAG********",
                                    String.format("[%s] [%s]", trackDescription.id, trackDescription.name));
                        }
                        // Here the list wraps to the first track only when the current id is last;
                        // if the current id is not in the list, nothing changes.
                        if (snagged) {
                            currentSPUTrack = spuTracks[0].id;
                            mMediaPlayer.setSpuTrack(currentSPUTrack);
                            Toaster.cToast(String.format("Subtitles changed to [%s]", spuTracks[0].name), VLCPlay.this, context, Toast.LENGTH_SHORT);
                        }
                    }
                } else if (lastTouchDownXY[1] > screenHeight) {
                    cycleAudio();
                } else {
                    changeAspectRatio();
                }

                return true;
            }
        });

        // Uses the intent's user to look up the hardware-decoding setting.
        ConfigStore configStore = new ConfigStore();
        configStore.setUser(user);
        VLC_HW = configStore.retrieveConfigItem(Constants.VLC_HW);
    }

    /**
     * Switches to the audio track after the current one, with a toast. With ids [-1, 1, 2] and
     * current 1, it picks 2; with current 2, it wraps to -1. If the current id is not found, the
     * track stays as it is.
     */
    public void cycleAudio() {
        audioTracks = mMediaPlayer.getAudioTracksCount();
        currentAudioTrack = mMediaPlayer.getAudioTrack();
        MediaPlayer.TrackDescription[] trackDescriptions = mMediaPlayer.getAudioTracks();
        if (trackDescriptions == null)
            return;
        boolean snagged = false, next = false;
        for (MediaPlayer.TrackDescription trackDescription : trackDescriptions) {
            if (snagged) {
                mMediaPlayer.setAudioTrack(trackDescription.id);
                Toaster.cToast(String.format("Audio track [%s]", trackDescription.name), this, context, Toast.LENGTH_SHORT);
                snagged = false;
                next = true;
                break;
            }

            if (trackDescription.id == currentAudioTrack)
                snagged = true;
        }
        // snagged is still true after the loop only when the current track was last, and next is
        // set only when a following track was chosen.
        if (snagged && !next) {
            mMediaPlayer.setAudioTrack(trackDescriptions[0].id);
            Toaster.cToast(String.format("Audio track [%s]", trackDescriptions[0].name), this, context, Toast.LENGTH_SHORT);
        }
    }

    /**
     * releasePlayer stops and detaches the player, but the MediaPlayer object itself is released
     * only here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Pausing stops playback and posts the position; onResume builds a new player, so each resume
     * checks the URL and starts over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Builds the stream URL and asks the server task to check it; createPlayer runs only from
     * processFinish.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (type == null) {
            // Movie URL pattern base/movie/username/password/streamId.extension, taken from
            // vodInfo; for type "series" with id 77 and mkv, the other pattern gives
            // base/series/username/password/77.mkv.
            playerLink = String.format("%s/movie/%s/%s/%s.%s", user.getURLAndPort(),
                    user.getUsername(), user.getPassword(), vodInfo.getStream_id(),
                    vodInfo.getContainer_extension());
        } else {
            playerLink = String.format("%s/%s/%s/%s/%s.%s", user.getURLAndPort(), type, user.getUsername(), user.getPassword(), streamId, extension);
        }

        try {
            // This activity is passed as the callback; a failure to start the task is only
            // printed, and then no player is created.
            ServerTask serverTask = new ServerTask(this, getFilesDir().getAbsolutePath(), user, this, ServerAction.Type.CHECK_URL, null);
            serverTask.setYoutubeLink(playerLink);
            serverTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the URL to play from the URL-check result; a null list or a null playerLink does
     * nothing.
     */
    @Override
    public void processFinish(LinkedList linklist) {
        if (linklist != null && playerLink != null) {
            // The first element must be a Boolean; any other type or an empty list throws here.
            boolean didItWork = (boolean)linklist.getFirst();

            // Movies, series and URLs that passed the check play playerLink as built; otherwise
            // the URL is rebuilt with originalStreamId and originalExtension.
            if (type == null || type.equals("series") || didItWork) {
                createPlayer(playerLink);
            } else {
                if (type == null) {
                    playerLink = String.format("%s/movie/%s/%s/%s.%s", user.getURLAndPort(),
                            user.getUsername(), user.getPassword(), originalStreamId,
                            originalExtension);
                } else {
                    // Same pattern as in onResume, with the original id and extension in place of
                    // the current ones.
                    playerLink = String.format("%s/%s/%s/%s/%s.%s", user.getURLAndPort(), type,
                            user.getUsername(), user.getPassword(), originalStreamId,
                            originalExtension);
                }

                createPlayer(playerLink);
            }
        }
    }

    /**
     * Both of these callback forms ignore their results.
     */
    @Override
    public void processFinish(String avChannels, String subtitles) {
    }

    @Override
    public void processFinish(TaskResult result, boolean makingPlaylist) {
    }

    /**
     * Opens the settings dialog with spinners for aspect ratio, audio delay, audio track and
     * subtitles, preselected from the player's state where a value matches. Apply passes the
     * spinner selections to setPlayerFromAlertDialog.
     */
    public void showSettingsAlertDialog() {
        // Does nothing unless playback is running.
        if (!mMediaPlayer.isPlaying())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.player_settings, null);
        builder.setView(view);

        dialog = builder.create();

        final Button cancel = view.findViewById(R.id.btn_cancel);
        final Button apply = view.findViewById(R.id.btn_apply);
        final Spinner subtitles = view.findViewById(R.id.subtitles);
        final Spinner aspect_ratio = view.findViewById(R.id.aspect_ratio);
        final Spinner audio_delay = view.findViewById(R.id.audio_delay);
        final Spinner audio_track = view.findViewById(R.id.audio_track);

        cancel.setOnFocusChangeListener(ButtonStyles.ButtonHandler);
        apply.setOnFocusChangeListener(ButtonStyles.ButtonHandler);

        // Each close path hides and dismisses the dialog, clears the field and returns focus to
        // the surface for remote keys.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
                dialog.dismiss();
                dialog = null;

                findViewById(R.id.surface).requestFocus();
            }
        });

        cancel.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean rv = false;

                // Centre acts on key-up but consumes both down and up, so the down event does not
                // also trigger the button click.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.hide();
                        dialog.dismiss();
                        dialog = null;

                        findViewById(R.id.surface).requestFocus();
                    }
                    rv = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up moves to the first focusable spinner in the order subtitles, aspect
                    // ratio, audio track, audio delay; subtitles are skipped when the spinner has
                    // been disabled.
                    if (subtitles.isFocusable())
                        subtitles.requestFocus();
                    else if (aspect_ratio.isFocusable())
                        aspect_ratio.requestFocus();
                    else if (audio_track.isFocusable())
                        audio_track.requestFocus();
                    else
                        audio_delay.requestFocus();
                    rv = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    apply.requestFocus();
                    rv = true;
                }

                return rv;
            }
        });

        apply.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean rv = false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Same apply path as the click listener below, triggered by D-pad centre
                        // on key-up.
                        String aspect_ratioString = (String) aspect_ratio.getSelectedItem();
                        String audio_trackString = (String) audio_track.getSelectedItem();
                        String subtitlesString = (String) subtitles.getSelectedItem();
                        String audio_delayString = (String) audio_delay.getSelectedItem();

                        setPlayerFromAlertDialog(aspect_ratioString, audio_trackString,
                                subtitlesString, audio_delayString);

                        dialog.hide();
                        dialog.dismiss();
                        dialog = null;

                        findViewById(R.id.surface).requestFocus();
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (subtitles.isFocusable())
                        subtitles.requestFocus();
                    else if (aspect_ratio.isFocusable())
                        aspect_ratio.requestFocus();
                    else if (audio_track.isFocusable())
                        audio_track.requestFocus();
                    else
                        audio_delay.requestFocus();
                    rv = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    cancel.requestFocus();
                    rv = true;
                }

                return rv;
            }
        });

        // Touch and click path for Apply: read all four selections, apply them, then close.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aspect_ratioString = (String) aspect_ratio.getSelectedItem();
                String audio_trackString = (String) audio_track.getSelectedItem();
                String subtitlesString = (String) subtitles.getSelectedItem();
                String audio_delayString = (String) audio_delay.getSelectedItem();

                setPlayerFromAlertDialog(aspect_ratioString, audio_trackString,
                        subtitlesString, audio_delayString);

                dialog.hide();
                dialog.dismiss();
                dialog = null;

                findViewById(R.id.surface).requestFocus();
            }
        });

        // Six ratios only, so values from the cycle such as 21:1 find no match and the spinner
        // stays on Default.
        List<String> list = new ArrayList<>();
        list.add("Default");
        list.add("1:1");
        list.add("4:3");
        list.add("5:4");
        list.add("16:9");
        list.add("16:10");

        String aspect_ratioString = mMediaPlayer.getAspectRatio();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner);
        aspect_ratio.setAdapter(dataAdapter);

        // Exact, case-sensitive match against the player's current ratio; a null ratio leaves
        // index 0.
        if (aspect_ratioString != null) {
            int idx = 0;
            for (String s : list) {
                if (aspect_ratioString.equals(s)) {
                    aspect_ratio.setSelection(idx);
                    break;
                }
                idx++;
            }
        }

        list = new ArrayList<>();
        list.add("Default");
        // Offers Default plus -20..20 ms, 42 entries in all. libVLC's delay is in microseconds, so
        // a number is applied times 1000, while choosing Default fails to parse and leaves the
        // delay as is.
        for (int i = -20; i <= 20; i++) {
            list.add(String.format("%1$s", i));
        }

        dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner);
        audio_delay.setAdapter(dataAdapter);

        // A delay not in -20..20 ms has no match, so the spinner stays on Default.
        String audio_delayString = String.format("%1$s", mMediaPlayer.getAudioDelay() / 1000);
        // Integer division makes 5000 µs the string "5", which is at index 26: Default is 0, -20
        // is 1 and 5 is 26.
        int idx = 0;
        for (String s : list) {
            if (audio_delayString.equals(s)) {
                audio_delay.setSelection(idx);
                break;
            }
            idx++;
        }

        // A null track list becomes empty, so the adapter still gets a list and the spinner shows
        // no entries.
        MediaPlayer.TrackDescription[] audioTracks = mMediaPlayer.getAudioTracks();
        if (audioTracks == null)
            audioTracks = new MediaPlayer.TrackDescription[0];

        list = new ArrayList<>();
        for (MediaPlayer.TrackDescription trackDescription : audioTracks) {
            list.add(String.format("%1$s [%2$s]", trackDescription.name, trackDescription.id));
        }

        dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner);
        audio_track.setAdapter(dataAdapter);

        try {
            // Entries read "name [id]", so the current id is matched by its bracketed form; "[1]"
            // does not match "[11]".
            String idx_str = String.format("[%1$s]", mMediaPlayer.getAudioTrack());

            idx = 0;
            for (String s : list) {
                if (s.contains(idx_str)) {
                    audio_track.setSelection(idx);
                    break;
                }
                idx++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MediaPlayer.TrackDescription[] spuTracks = mMediaPlayer.getSpuTracks();

        // With no subtitle tracks the spinner is disabled and made non-focusable, and later its
        // selection is null, which setPlayerFromAlertDialog skips.
        if (spuTracks == null) {
            subtitles.setEnabled(false);
            subtitles.setFocusable(false);
            subtitles.setClickable(false);
        } else {
            list = new ArrayList<>();
            for (MediaPlayer.TrackDescription trackDescription : spuTracks) {
                list.add(String.format("%1$s [%2$s]", trackDescription.name, trackDescription.id));
            }

            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner);
            subtitles.setAdapter(dataAdapter);
        }

        // Each spinner's wrapping layout gets the highlight drawable while the spinner has focus,
        // and the background is cleared when focus leaves.
        final TextInputLayout spinnerAspectRatioLayout = view.findViewById(R.id.aspect_ratio_layout);

        aspect_ratio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerAspectRatioLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerAspectRatioLayout.setBackground(null);
                }
            }
        });

        final TextInputLayout spinnerAudioDelayLayout = view.findViewById(R.id.audioDelay_layout);
        audio_delay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerAudioDelayLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerAudioDelayLayout.setBackground(null);
                }
            }
        });

        final TextInputLayout spinnerAudioTrackLayout = view.findViewById(R.id.audio_track_layout);
        audio_track.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerAudioTrackLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerAudioTrackLayout.setBackground(null);
                }
            }
        });

        final TextInputLayout spinnerSubtitlesLayout = view.findViewById(R.id.subtitles_layout);
        subtitles.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spinnerSubtitlesLayout.setBackground(v.getResources().getDrawable(R.drawable.spinner_highlighted, null));
                } else {
                    spinnerSubtitlesLayout.setBackground(null);
                }
            }
        });

        // Focus starts on the audio delay spinner once the dialog is visible; requesting it
        // earlier would act before the window exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                audio_delay.setFocusable(true);
                audio_delay.setFocusableInTouchMode(true);
                audio_delay.requestFocus();
            }
        });

        dialog.show();
    }

    /**
     * Applies the dialog selections, changing each setting only when it differs from the player's
     * state. Each parse failure is printed and skipped, so a bad field leaves that setting
     * unchanged and the rest are still applied.
     */
    private void setPlayerFromAlertDialog(String aspect_ratio, String audio_track, String subtitles, String audio_delay) {
        String currently = mMediaPlayer.getAspectRatio();
        // A null current ratio counts as Default, so choosing Default then makes no call.
        if ((currently == null && !aspect_ratio.equalsIgnoreCase("Default")) ||
                (currently != null && !currently.equalsIgnoreCase(aspect_ratio)))
            mMediaPlayer.setAspectRatio(aspect_ratio);
        try {
            int currently_at = mMediaPlayer.getAudioTrack();
            // Takes the id between the last "[" and the next "]": "English [3]" yields 3 and
            // "Disable [-1]" yields -1. A null selection throws and is caught below.
            int chosen_at = Integer.parseInt(audio_track.substring(audio_track.lastIndexOf("[") + 1).substring(0,
                    audio_track.substring(audio_track.lastIndexOf("[") + 1).indexOf("]")));
            if (chosen_at != currently_at)
                mMediaPlayer.setAudioTrack(chosen_at);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null when the subtitles spinner had no adapter because there were no tracks.
        if (subtitles != null) {
            try {
                int currently_subt = mMediaPlayer.getSpuTrack();
                int chosen_subt = Integer.parseInt(subtitles.substring(subtitles.lastIndexOf("[") + 1).substring(0,
                        subtitles.substring(subtitles.lastIndexOf("[") + 1).indexOf("]")));
                if (chosen_subt != currently_subt)
                    mMediaPlayer.setSpuTrack(chosen_subt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            long currently_delay = mMediaPlayer.getAudioDelay();
            // Milliseconds from the spinner times 1000 gives microseconds, so "-5" becomes -5000;
            // "Default" throws NumberFormatException and leaves the delay unchanged.
            long chosen_delay = Long.parseLong(audio_delay) * 1000;
            if (currently_delay != chosen_delay)
                mMediaPlayer.setAudioDelay(chosen_delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
