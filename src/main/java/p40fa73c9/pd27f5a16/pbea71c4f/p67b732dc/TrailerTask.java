package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.os.AsyncTask;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.LinkedList;

import p40fa73c9.pd27f5a16.pbea71c4f.ProcessCallback;

/**
 * Runs the trailer player's steps: with a delegate it tells the delegate that it completed; with a
 * trailer id and a player it loads that video into the player from its start.
 */
public class TrailerTask extends AsyncTask<Void, Void, Void> {
    private ProcessCallback delegate;
    private String trailerID;
    private YouTubePlayer youTubePlayer;

    public void setDelegate(ProcessCallback delegate) {
        this.delegate = delegate;
    }

    public void setTrailerID(String trailerID) {
        this.trailerID = trailerID;
    }

    public void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (youTubePlayer != null) {
            youTubePlayer.loadVideo(trailerID, 0f);
        }
        if (delegate != null) {
            delegate.processFinish(new LinkedList());
        }
    }

    /**
     * Stops playback and takes the listener off the player.
     */
    public void stop(YouTubePlayerListener listener) {
        youTubePlayer.pause();
        youTubePlayer.removeListener(listener);
    }
}
