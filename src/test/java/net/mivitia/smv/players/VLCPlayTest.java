/*
 * Tests the VLCPlay activity against the local server. It covers how the stream URL is built,
 * checked and replaced by a fallback, resuming once and storing the stop position, keeping the
 * activity and player across rotation, and releasing players. It also covers how remote keys, long
 * presses on the surface and the settings dialog change volume, audio delay, subtitle and audio
 * tracks, aspect ratio and hardware decoding.
 */
package net.mivitia.smv.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.MediaPlayer.TrackDescription;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import net.ESTV.R;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.AudioDelayDialog;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.PlayerController;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.VolumeDialog;
import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodInfo;

@RunWith(RobolectricTestRunner.class)
public class VLCPlayTest extends ServerTestBase {

    /**
     * A movie intent: VodInfo 7.mkv for user u/p, with vlcHw stored as the hardware setting.
     */
    private Intent movie(String vlcHw) {
        return new Intent(RuntimeEnvironment.getApplication(), VLCPlay.class)
                .putExtra("user", user(vlcHw)).putExtra("vodinfo", new VodInfo("7", "mkv"));
    }

    /**
     * A stream intent with an explicit type, id and extension. It also carries the original stream
     * 1.ts, which the activity can play instead.
     */
    private Intent stream(String type, String id, String extension) {
        return new Intent(RuntimeEnvironment.getApplication(), VLCPlay.class).putExtra("user", user(null))
                .putExtra("type", type).putExtra("streamid", id).putExtra("extension", extension)
                .putExtra("originalstreamid", "1").putExtra("originalextension", "ts");
    }

    /**
     * Polls until the private mMediaPlayer exists and holds media. Playback starts only after the
     * background URL check, so the player is not ready as soon as setup returns.
     */
    private static MediaPlayer player(VLCPlay activity) throws Exception {
        return waitFor(() -> {
            MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
            return player != null && player.getMedia() != null ? player : null;
        });
    }

    private MediaPlayer play(Intent intent) throws Exception {
        return player(Robolectric.buildActivity(VLCPlay.class, intent).setup().get());
    }

    private String played(Intent intent) throws Exception {
        return play(intent).getMedia().getUri().toString();
    }

    private static void press(VLCPlay activity, int keyCode) {
        // Only ACTION_DOWN is sent, so every key result below comes from the down event alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void movieFromVodInfoIsCheckedThenPlayed() throws Exception {
        // The movie URL has the form /movie/<user>/<pass>/<id>.<extension>. The server's log shows
        // that the URL was requested before it was played.
        assertEquals(server.getURLAndPort() + "/movie/u/p/7.mkv", played(movie(null)));
        assertTrue(server.requests.contains("/movie/u/p/7.mkv"));
    }

    @Test
    public void liveStreamPlaysItsLinkOrFallsBackWhenRefused() throws Exception {
        // A live link that the server can serve is played as given.
        assertEquals(server.getURLAndPort() + "/live/u/p/2.ts", played(stream("live", "2", "ts")));
        // Id 99 has no file, so the check fails and the original 1.ts plays instead. The logged
        // request shows the check was made.
        assertEquals(server.getURLAndPort() + "/live/u/p/1.ts", played(stream("live", "99", "ts")));
        assertTrue(server.requests.contains("/live/u/p/99.ts"));
    }

    @Test
    public void seriesPlaysItsLinkEvenWhenTheCheckFails() throws Exception {
        server.stop();
        // With the server stopped the check fails, yet a series still plays its own link instead
        // of falling back as live does.
        assertEquals(server.getURLAndPort() + "/series/u/p/99.mkv", played(stream("series", "99", "mkv")));
    }

    @Test
    public void unreachableServerMakesLiveFallBack() throws Exception {
        server.stop();
        // An unreachable server fails the check in the same way as a refused link, so live falls
        // back to 1.ts.
        assertEquals(server.getURLAndPort() + "/live/u/p/1.ts", played(stream("live", "2", "ts")));
    }

    @Test
    public void resumesOnceOnPlayingAndStoresTheStopPositionOnPause() throws Exception {
        ActivityController<VLCPlay> controller = Robolectric.buildActivity(VLCPlay.class,
                movie(null).putExtra("lastknownposition", 90000L)).setup();
        MediaPlayer player = player(controller.get());
        // previousKnownLocation turns null once the start position from lastknownposition has been
        // applied.
        waitFor(() -> controller.get().previousKnownLocation == null);
        // The player was moved to the 90000 ms passed in the intent.
        assertEquals(90000, player.getTime());
        player.setTime(42000);
        // A later Playing event, after seeking to 42000, must not jump back to 90000, so the
        // resume happens only once.
        player.sendEvent(MediaPlayer.Event.Playing);
        waitFor(() -> true);
        assertEquals(42000, player.getTime());

        controller.pause();
        File positions = new File(controller.get().getFilesDir(), "u.positions");
        // Pausing stores movie.7=42000 (kind.streamId=milliseconds) in u.positions under the files
        // folder. The write runs in the background, hence the wait.
        waitFor(() -> positions.exists() && new String(Files.readAllBytes(positions.toPath())).contains("movie.7=42000"));

        // Coming back plays on a new player, and the one left goes with its media; the last goes on destroy.
        controller.resume();
        // Resuming puts a new player in mMediaPlayer, so the wait ends once the field holds
        // something other than the first player.
        MediaPlayer next = waitFor(() -> {
            MediaPlayer current = ReflectionHelpers.getField(controller.get(), "mMediaPlayer");
            return current != player ? current : null;
        });
        assertTrue(player.isReleased() && ((Media) player.getMedia()).isReleased());
        controller.pause().stop().destroy();
        // Destroying the activity releases the player that was current at the time.
        assertTrue(next.isReleased());
    }

    @Test
    public void rotatingKeepsTheActivityAndThePlayerAtItsTime() throws Exception {
        ActivityController<VLCPlay> controller = Robolectric.buildActivity(VLCPlay.class,
                movie(null).putExtra("lastknownposition", 5000L)).setup();
        VLCPlay activity = controller.get();
        MediaPlayer player = player(activity);
        waitFor(() -> activity.previousKnownLocation == null);
        player.setTime(400000);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height are swapped so the new configuration describes a real landscape screen.
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        // configurationChange recreates an activity unless it handles the change itself, so the
        // next checks show that VLCPlay handles rotation.
        controller.configurationChange(landscape);

        assertSame(activity, controller.get());
        assertSame(player, ReflectionHelpers.getField(activity, "mMediaPlayer"));
        // The same player keeps playing at 400000 ms and is not reset to the 5000 ms start.
        assertEquals(400000, player.getTime());
    }

    @Test
    public void remoteKeysChangeVolumeAndAudioDelayAndShowTheController() throws Exception {
        VLCPlay activity = Robolectric.buildActivity(VLCPlay.class, movie(null)).setup().get();
        MediaPlayer player = player(activity);

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // At the maximum of 100, up leaves the volume unchanged and does not create the volume
        // dialog.
        assertEquals(100, player.getVolume());
        assertNull(ReflectionHelpers.getField(activity, "volumeDialog"));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Each down press lowers the volume by one, 100 - 1 - 1 = 98, and the first press opens
        // the dialog.
        assertEquals(98, player.getVolume());
        assertTrue(((VolumeDialog) ReflectionHelpers.getField(activity, "volumeDialog")).isShowing());

        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The first right press only opens the audio delay dialog, so the delay stays 0.
        assertEquals(0, player.getAudioDelay());
        assertTrue(((AudioDelayDialog) ReflectionHelpers.getField(activity, "audiodelayDialog")).isShowing());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // After the opening press, right, left, left gives +1000 - 1000 - 1000 = -1000 µs, so each
        // step is 1000 µs, shown as 1 ms.
        assertEquals(-1000, player.getAudioDelay());
        // Both dialogs close themselves 5 s after the last change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(((VolumeDialog) ReflectionHelpers.getField(activity, "volumeDialog")).isShowing());
        assertFalse(((AudioDelayDialog) ReflectionHelpers.getField(activity, "audiodelayDialog")).isShowing());

        PlayerController controller = ReflectionHelpers.getField(activity, "controller");
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Center shows the controller. The first back press only hides it, and the second finishes
        // the activity.
        assertTrue(controller.isShowing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(controller.isShowing());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaKeysCycleSubtitlesAudioTracksAndAspectRatio() throws Exception {
        VLCPlay activity = Robolectric.buildActivity(VLCPlay.class, movie(null)).setup().get();
        MediaPlayer player = player(activity);
        // A long press on the lower right of media without audio tracks changes nothing.
        View surface = activity.findViewById(R.id.surface);
        // A touch in the lower right corner before the long press selects the audio track change.
        // Media with no tracks keeps track -1.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                activity.getResources().getDisplayMetrics().widthPixels - 1,
                activity.getResources().getDisplayMetrics().heightPixels - 1, 0));
        surface.performLongClick();
        assertEquals(-1, player.getAudioTrack());

        // Subtitle tracks Off(-1), 2 and 3 and audio tracks 1 and 4 are injected to give the
        // cycling something to step through.
        player.spuTracks = new TrackDescription[]{new TrackDescription(-1, "Off"), new TrackDescription(2, "en"), new TrackDescription(3, "fr")};
        player.audioTracks = new TrackDescription[]{new TrackDescription(1, "a"), new TrackDescription(4, "b")};
        player.setAudioTrack(1);

        int[] subtitles = new int[3];
        for (int i = 0; i < 3; i++) {
            press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            subtitles[i] = player.getSpuTrack();
        }
        // Each play/pause press moves to the next subtitle track, from 2 to 3 and then around to
        // -1, Off.
        assertEquals("[2, 3, -1]", java.util.Arrays.toString(subtitles));

        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        // Rewind steps the audio track from 1 to 4, and from the last track back to 1.
        assertEquals(4, player.getAudioTrack());
        press(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(1, player.getAudioTrack());

        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Fast forward moves the aspect ratio from none to Default, and then to 16:9.
        assertEquals("Default", player.getAspectRatio());
        press(activity, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals("16:9", player.getAspectRatio());

        // A long press on the right half's upper part cycles the aspect ratio too.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                activity.getResources().getDisplayMetrics().widthPixels - 1, 1, 0));
        surface.performLongClick();
        // The long press on the upper right continues the same cycle, from 16:9 to 4:3.
        assertEquals("4:3", player.getAspectRatio());
    }

    @Test
    public void settingsDialogAppliesTheChoiceAndCancelKeepsThePlayer() throws Exception {
        VLCPlay activity = Robolectric.buildActivity(VLCPlay.class, movie(null)).setup().get();
        MediaPlayer player = player(activity);
        // Media without audio tracks opens the dialog with no track to choose.
        activity.showSettingsAlertDialog();
        ((AlertDialog) ReflectionHelpers.getField(activity, "dialog")).findViewById(R.id.btn_cancel).performClick();
        // Tracks are set only after the first dialog was cancelled, so that dialog opened with no
        // audio track to choose.
        player.audioTracks = new TrackDescription[]{new TrackDescription(1, "a"), new TrackDescription(4, "b")};
        player.setAudioTrack(1);
        // A delay of 7000 µs, which the dialog's millisecond spinner must show as "7".
        player.setAudioDelay(7000);

        // The controller's Settings button opens the dialog.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerController controller = ReflectionHelpers.getField(activity, "controller");
        ArrayList<View> settings = new ArrayList<>();
        controller.findViewsWithText(settings, "Settings", View.FIND_VIEWS_WITH_TEXT);
        // The Settings button, found by its text, hides the controller and opens the same dialog
        // as showSettingsAlertDialog.
        settings.get(0).performClick();
        AlertDialog dialog = ReflectionHelpers.getField(activity, "dialog");
        ((Spinner) dialog.findViewById(R.id.aspect_ratio)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.audio_track)).setSelection(1);
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel throws away the spinner choices, so the aspect ratio stays unset and the audio
        // track stays 1.
        assertNull(player.getAspectRatio());
        assertEquals(1, player.getAudioTrack());

        activity.showSettingsAlertDialog();
        dialog = ReflectionHelpers.getField(activity, "dialog");
        ((Spinner) dialog.findViewById(R.id.aspect_ratio)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.audio_track)).setSelection(1);
        // The audio delay spinner is in ms, libVLC's delay in microseconds.
        Spinner delay = dialog.findViewById(R.id.audio_delay);
        assertEquals("7", delay.getSelectedItem());
        // Three items past 7 gives 10 ms, which is applied as 10000 µs, so the spinner's entries
        // go up by 1 ms.
        delay.setSelection(delay.getSelectedItemPosition() + 3);
        dialog.findViewById(R.id.btn_apply).performClick();
        // Aspect ratio item 2 is 4:3, and audio track item 1 is the second track, id 4. Applying
        // the choices also closes the dialog.
        assertEquals("4:3", player.getAspectRatio());
        assertEquals(4, player.getAudioTrack());
        assertEquals(10000, player.getAudioDelay());
        assertFalse(dialog.isShowing());
    }

    private void assertHardware(boolean hardware, Intent intent) throws Exception {
        MediaPlayer player = play(intent);
        // Hardware decoding shows in two places, the LibVLC option --avcodec-hw=any and the
        // media's hwDecoderEnabled flag, and both must match.
        assertEquals(hardware, ((LibVLC) player.getLibVLC()).options.contains("--avcodec-hw=any"));
        assertEquals(hardware, ((Media) player.getMedia()).hwDecoderEnabled);
    }

    @Test
    public void hardwareDecodingFromTheUserSettingOrTheIntent() throws Exception {
        // Either the "any" setting or the usehw extra turns hardware decoding on, while "none"
        // leaves it off.
        assertHardware(true, movie("any"));
        assertHardware(true, movie(null).putExtra("usehw", true));
        assertHardware(false, movie("none"));
    }
}
