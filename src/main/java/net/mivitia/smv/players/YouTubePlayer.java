/*
 * Plays a trailer in a YouTube player view and closes the activity when the trailer ends, fails,
 * or the screen is paused. Each resume runs a TrailerTask with this activity as its callback, and
 * processFinish with a list reads the trailer id from the launching intent and attaches a player
 * listener. When the player reports ready, that listener starts a second TrailerTask holding the
 * id and the player, kept in youtubeBackground so onPause can stop it with the same listener.
 */
package net.mivitia.smv.players;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.LinkedList;

import net.ESTV.R;

import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.TaskResult;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.TrailerTask;
import p40fa73c9.pd27f5a16.pbea71c4f.ProcessCallback;

/*
Youtube video player
 */
public class YouTubePlayer extends AppCompatActivity implements ProcessCallback {
    private int volume=50;
    /**
     * Set in processFinish and passed to stop in onPause, so the task is stopped with the same
     * listener the view received.
     */
    private AbstractYouTubePlayerListener listener=null;
    TrailerTask youtubeBackground = null ;
    String movieId;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_player);

        YouTubePlayerView youTubePlayerView  = findViewById(R.id.youtube_player_view);
        Lifecycle lifecycle = getLifecycle();
        if(lifecycle==null)
            finish();
        // Registering the view as an observer delivers the activity's lifecycle events to it.
        lifecycle.addObserver(youTubePlayerView);
    }

    @Override
    protected void onPause() {
        try{
            super.onPause();
            // youtubeBackground stays null until the player reports ready, so a pause before then
            // throws here and the catch swallows it; finish runs in either case.
            this.youtubeBackground.stop(listener);
        }catch(Exception e){

        }
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        TrailerTask trailerTask = new TrailerTask();
        trailerTask.setDelegate(this);
        trailerTask.execute();
    }


    /**
    Process method of the ProcessCallback interface that sets up the listener that plays the trailer with the id given in the intent
     */
    @Override
    public void processFinish (LinkedList output) {
        try {
            YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
            Intent intent = getIntent();
            // Read from the intent's "id" extra; if the extra is absent the value is null and is
            // passed to the task as is.
            movieId = intent.getStringExtra("id");

                listener = new AbstractYouTubePlayerListener() {
                    @Override
                    public void onError ( com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer,  PlayerConstants.PlayerError error) {
                        super.onError(youTubePlayer, error);
                        finish();
                    }

                    @Override
                    public void onReady ( com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                        super.onReady(youTubePlayer);
                        // Kept in the field rather than a local so onPause can reach it.
                        youtubeBackground = new TrailerTask();
                        youtubeBackground.setTrailerID(movieId);
                        youtubeBackground.setYouTubePlayer(youTubePlayer);
                        youtubeBackground.execute();
                    }

                    @Override
                    public void onStateChange ( com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer,  PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        // Both ENDED and UNKNOWN close the activity; every other state leaves it
                        // open.
                        if (state == PlayerConstants.PlayerState.ENDED) {

                            finish();
                        }else if (state == PlayerConstants.PlayerState.UNKNOWN) {

                            finish();
                        }

                    }
                };

                youTubePlayerView.addYouTubePlayerListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish (TaskResult output, boolean loadEPG) {

    }

    @Override
    public void processFinish (String epg, String id) {

    }


}
