/*
 * Drives the trailer screen under Robolectric with the video id abc123 and checks that it closes.
 * start builds the activity. ready then waits for the player's listener, sends a connectivity
 * broadcast so the page starts, and finds the WebView and its YouTubePlayerBridge interface. It
 * reports the iframe API and then the player as ready, and waits for loadVideo to run. Each test
 * feeds the bridge an end state or an error, or pauses the activity, and then expects the activity
 * to be finishing.
 */
package net.mivitia.smv.players;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import net.ESTV.R;

/**
 * YouTube's player page can't be had here: the tests play its part through the player's
 * JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerTest {

    /**
     * Searches the view tree depth first and returns the first WebView it meets, or null when the
     * tree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Starts the trailer screen and lets the player page report that it is ready. */
    private static YouTubePlayerBridge ready(ActivityController<YouTubePlayer> controller) throws Exception {
        YouTubePlayer activity = controller.get();
        // Reads the activity's private listener field by reflection and waits until it is set
        // before the page is started.
        ServerTestBase.waitFor(() -> ReflectionHelpers.getField(activity, "listener") != null);
        // The player view starts its page once the network is seen to be up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WebView web = ServerTestBase.waitFor(() -> webView(activity.findViewById(R.id.youtube_player_view)));
        YouTubePlayerBridge bridge = ServerTestBase.waitFor(() -> (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge"));
        // The page's JavaScript would make these two calls, in this order: the iframe API is
        // loaded, then the player is ready.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // Passes once the player has run loadVideo for the id given in start, seen as the last URL
        // the WebView loaded.
        ServerTestBase.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("loadVideo('abc123'"));
        return bridge;
    }

    private static ActivityController<YouTubePlayer> start() {
        return Robolectric.buildActivity(YouTubePlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), YouTubePlayer.class).putExtra("id", "abc123")).setup();
    }

    @Test
    public void readyPlayerLoadsTheTrailerAndEndingClosesTheScreen() throws Exception {
        ActivityController<YouTubePlayer> controller = start();
        ready(controller).sendStateChange("ENDED");
        ServerTestBase.waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void errorOrPauseClosesTheScreen() throws Exception {
        ActivityController<YouTubePlayer> controller = start();
        ready(controller).sendError("2");
        ServerTestBase.waitFor(() -> controller.get().isFinishing());

        ActivityController<YouTubePlayer> paused = start();
        ready(paused);
        paused.pause();
        // No waiting here: the pause alone must leave the activity finishing.
        assertTrue(paused.get().isFinishing());
    }
}
