/*
 * Tests TVPlayActivity with both player fragments against the local server. For the libVLC
 * fragment it covers the live and movie URLs, the release of the old player on a channel change
 * and on stop, muting by audio track, and the hardware decoding option. For the ExoPlayer fragment
 * it covers playback, muting by volume, reusing or rebuilding the player across channel changes,
 * and the error toast for an unknown channel.
 */
package net.mivitia.smv.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.MediaPlayer.TrackDescription;

import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodMovie;

@RunWith(RobolectricTestRunner.class)
public class TVPlayActivityTest extends ServerTestBase {

    private ActivityController<TVPlayActivity> host;

    /**
     * setup drives the activity through create, start and resume, so the fragment is already added
     * and playing when it is returned.
     */
    private Fragment start(String streamId, boolean exo, String vlcHw) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVPlayActivity.class)
                .putExtra("user", user(vlcHw)).putExtra("streamid", streamId).putExtra("exo", exo);
        host = Robolectric.buildActivity(TVPlayActivity.class, intent).setup();
        return host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String played(TVPlayFragment fragment) {
        // The URI of the media held by the current player shows which link the fragment chose.
        return fragment.getMediaPlayer().getMedia().getUri().toString();
    }

    @Test
    public void vlcFragmentPlaysLiveChannelsAndMovies() throws Exception {
        TVPlayFragment fragment = (TVPlayFragment) start("1", false, null);
        // Live channels use the .ts URL form because Constants.TS is on. The null hardware setting
        // leaves the --avcodec-hw=any option out.
        assertEquals(server.getURLAndPort() + "/live/u/p/1.ts", played(fragment));
        assertFalse(((LibVLC) fragment.getMediaPlayer().getLibVLC()).options.contains("--avcodec-hw=any"));

        // A channel change builds a new player, so the old one is kept here to check that it was
        // released.
        MediaPlayer first = fragment.getMediaPlayer();
        fragment.changeChanel("2");
        assertEquals(server.getURLAndPort() + "/live/u/p/2.ts", played(fragment));
        // The channel left is released with its media.
        assertTrue(first.isReleased() && ((Media) first.getMedia()).isReleased());

        fragment.setVodMovie(new VodMovie("7", "mkv"));
        // With a movie set, the stream id passed is ignored, and the movie's id and extension form
        // a /movie/ URL, here /movie/u/p/7.mkv.
        fragment.changeChanel("2");
        assertEquals(server.getURLAndPort() + "/movie/u/p/7.mkv", played(fragment));

        MediaPlayer movie = fragment.getMediaPlayer();
        LibVLC libVLC = (LibVLC) movie.getLibVLC();
        // Stopping the host releases both the LibVLC instance and the player, and restart then
        // builds new ones for the same movie.
        host.pause().stop();
        assertTrue(libVLC.released && movie.isReleased());
        // Coming back to the screen plays again.
        host.restart().resume();
        assertEquals(server.getURLAndPort() + "/movie/u/p/7.mkv", played(fragment));
        assertFalse(fragment.getMediaPlayer().isReleased());
    }

    @Test
    public void vlcFragmentMutesByDisablingTheAudioTrackAndReadsTheHardwareSetting() throws Exception {
        TVPlayFragment fragment = (TVPlayFragment) start("1", false, "any");
        MediaPlayer player = fragment.getMediaPlayer();
        assertTrue(((LibVLC) player.getLibVLC()).options.contains("--avcodec-hw=any"));
        // Tracks are injected so that there is a track 3 to disable and restore.
        player.audioTracks = new TrackDescription[]{new TrackDescription(3, "a")};
        player.setAudioTrack(3);
        // Unmuted playback keeps its track.
        player.sendEvent(MediaPlayer.Event.Playing);
        // The always-true condition just idles the main looper once, so the Playing event's
        // handler has run.
        waitFor(() -> true);
        assertEquals(3, player.getAudioTrack());

        fragment.setStartWith0Zolume(true);
        player.sendEvent(MediaPlayer.Event.Playing);
        // Muting switches the audio track to -1 and saves the previous track, 3, in
        // originalAudioChannel so that unmuting can restore it.
        waitFor(() -> player.getAudioTrack() == -1);
        assertEquals(3, fragment.originalAudioChannel);

        fragment.setStartWith0Zolume(false);
        player.sendEvent(MediaPlayer.Event.Playing);
        waitFor(() -> player.getAudioTrack() == 3);
    }

    private static SimpleExoPlayer exoPlayer(Fragment fragment) {
        // The ExoPlayer fragment keeps its player in a private field named player, read here by
        // reflection.
        return ReflectionHelpers.getField(fragment, "player");
    }

    @Test
    public void exoFragmentPlaysTheChannelFromTheServer() throws Exception {
        TVPlayFragmentExo fragment = (TVPlayFragmentExo) start("1", true, null);
        waitFor(() -> exoPlayer(fragment).isPlaying());
        assertTrue(server.requests.contains("/live/u/p/1.ts"));

        fragment.setStartWith0Zolume(true);
        // This fragment mutes by setting volume 0 instead of changing tracks, and unmuting sets it
        // back to full volume 1.
        assertEquals(0f, exoPlayer(fragment).getVolume(), 0f);
        fragment.setStartWith0Zolume(false);
        assertEquals(1f, exoPlayer(fragment).getVolume(), 0f);

        // A playing player is reused for the next channel.
        SimpleExoPlayer playing = exoPlayer(fragment);
        fragment.changeChanel("2");
        // While it is playing, the same player instance loads the next channel.
        assertTrue(playing == exoPlayer(fragment));
        waitFor(() -> server.requests.contains("/live/u/p/2.ts"));
        // The test file plays to its end and leaves an ended player for the next step. No toast
        // means no error was reported on the way.
        waitFor(() -> exoPlayer(fragment).getPlaybackState() == Player.STATE_ENDED);
        assertNull(ShadowToast.getLatestToast());

        // A player that is not playing any more is rebuilt for the next channel, silent if asked.
        SimpleExoPlayer ended = exoPlayer(fragment);
        fragment.setStartWith0Zolume(true);
        fragment.changeChanel("1");
        // Because the old player had ended, changeChanel built a new one.
        assertTrue(ended != exoPlayer(fragment));
        // The new player starts silent because the flag was set before the channel change.
        assertEquals(0f, exoPlayer(fragment).getVolume(), 0f);
        waitFor(() -> exoPlayer(fragment).isPlaying());

        // Leaving the screen releases the player; coming back plays again.
        host.pause().stop();
        host.restart().resume();
        waitFor(() -> exoPlayer(fragment).isPlaying());

        fragment.shutDown("test");
        // shutDown leaves the player idle rather than replacing it.
        assertEquals(Player.STATE_IDLE, exoPlayer(fragment).getPlaybackState());
    }

    @Test
    public void exoFragmentReportsAnUnknownChannel() throws Exception {
        start("99", true, null);
        // Channel 99 has no file, so the request fails and the fragment reports it with this
        // toast.
        waitFor(() -> "Error creating player!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests.contains("/live/u/p/99.ts"));
    }
}
