package net.mivitia.smv.players;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.ESTV.R;
import net.mivitia.smv.utility.Constants;

import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.Toaster;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.User;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.OnFragmentInteractionListener;
import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodMovie;

/**
 Fragment that play the live streams using EXOPlayer
 */
public class TVPlayFragmentExo extends Fragment implements PlayerInterface{

     private static final String ARG_STREAMID = "ARG_STREAMID";
     private static final String ARG_USER = "ARG_USER";
     private SurfaceHolder holder;
     private SimpleExoPlayer player;
     private OnFragmentInteractionListener mListener;
     private Context context;
     private int mVideoWidth;
     private int mVideoHeight;
     public static final String TAG = "*****";
     private int screenNumber=0;
     private String streamId;
     private User user;
     private VodMovie vodMovie;
     private boolean startWith0Zolume=false;
     private int volume=100;
     private TextureView mSurface;


 /**
 Listener that shows an error and releases the player when playback fails
 */
     private Player.EventListener errorListener = new Player.EventListener(){
         @Override
         public void onPlayerError(ExoPlaybackException e){
             Toaster.cToast("Error creating player!", (AppCompatActivity)context, context, Toast.LENGTH_SHORT);
             TVPlayFragmentExo.this.releasePlayer();
         }
     };
 /**
 Method that creates the MediaSource that will use EXOPlayer(depending if it is HLS it creates an HlsMediaSource or  if it is TS it creates an ProgressiveMediaSource)
 Accepts as parameters the url to be played
 */
     private MediaSource createMediaSource(String url){
         Uri uri= Uri.parse(url);
         // Arguments are user agent, connect and read timeouts in milliseconds (8000 = 8 s each),
         // and permission to follow redirects that switch between http and https.
         DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer", 8000, 8000, true);

         dataSourceFactory.getDefaultRequestProperties().set("Accept", "*/*");
// The source type follows the URL's extension, so a movie keeps its own container.
if(url.endsWith(".m3u8")){
       return  new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
}else{
    return  new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
}


}

     private void createPlayer(String url) {
         // Any previous player is released first so only one player renders to the TextureView.
         releasePlayer();
         try {
             DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
             factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
// create a player instance
             player = new SimpleExoPlayer.Builder(context, factory).build();
             // A screen set to start silent keeps each new player silent.
             if(this.startWith0Zolume) player.setVolume(0f);
                 //Find the View that shows the media
                 mSurface = getView().findViewById(R.id.fragment_exoplayer_view);
             // Set the TextureView to use for displaying the video.
             player.setVideoTextureView(mSurface);
             // Prepare the player with the source.

             MediaSource mediasource  = createMediaSource(url);

             // The listener is added before prepare so errors raised while preparing also reach
             // it.
             player.addListener(errorListener);
             player.prepare(mediasource);
             player.setPlayWhenReady(true);
         } catch (Exception e) {
             e.printStackTrace();
             Toaster.cToast("Error creating player!", (AppCompatActivity)context, context, Toast.LENGTH_SHORT);
         }
     }

     @Override
     public boolean isStartWith0Zolume() {
         return false;
     }

     /**
     Method that creates the url that is going to be played
      */

     private String createURL(){
         String url;
         // A set vodMovie takes precedence over streamId, e.g. base/movie/user/pass/123.mkv for
         // stream id 123 with extension mkv.
         if(this.vodMovie!=null){
             url = String.format("%s/movie/%s/%s/%s.%s", this.user.getURLAndPort(), this.user.getUsername(), this.user.getPassword(), vodMovie.getStream_id(), vodMovie.getExtension());
         }else if(Constants.TS){
             url = String.format("%s/live/%s/%s/%s.ts", this.user.getURLAndPort(), this.user.getUsername(), this.user.getPassword(), this.streamId);
         }else if(Constants.M3U8){
             url = String.format("%s/live/%s/%s/%s.m3u8", this.user.getURLAndPort(), this.user.getUsername(), this.user.getPassword(), this.streamId);
         }else{
             url = String.format("%s/%s/%s/%s", this.user.getURLAndPort(), this.user.getUsername(), this.user.getPassword(), this.streamId);
         }
         return url;
     }

     /**
      * Safe to call repeatedly; errors from stop or release are swallowed so lifecycle teardown
      * never throws.
      */
     private void releasePlayer() {
         if(player != null){
             try{
                 player.stop();
                 player.release();
             }catch (Exception e){

             }
         }
         holder = null;
         mVideoWidth = 0;
         mVideoHeight = 0;
     }


    public TVPlayFragmentExo() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static TVPlayFragmentExo newInstance (String streamId, User user) {
        TVPlayFragmentExo fragment = new TVPlayFragmentExo();
        Bundle args = new Bundle();
        args.putString(ARG_STREAMID, streamId);
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.streamId = getArguments().getString(ARG_STREAMID);
            this.user = getArguments().getParcelable(ARG_USER);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The context used for toasts and for building the player comes from the container, so the
        // fragment must be added with a non-null parent.
        this.context = container.getContext();
        return inflater.inflate(R.layout.fragment_tvplayexo, container, false);
    }

    @Override
    public void setMediaUri () {

    }

    @Override
    public void onButtonPressed (Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener or attaching fails.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();
        mListener = null;
        this.releasePlayer();
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.releasePlayer();
        //Find the View that shows the media
        mSurface = view.findViewById(R.id.fragment_exoplayer_view);
        // The player starts as soon as the view exists, so user must come from the arguments, and
        // a movie must be set through setVodMovie before this point.
        createPlayer(createURL());
    }

    @Override
    public void onStart(){
        super.onStart();
        // A player released on stop is built again when the screen comes back.
        if(player!=null && player.getPlaybackState()==Player.STATE_IDLE){
            changeChanel(streamId);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // The player is released on every stop; onStart builds it again.
        this.releasePlayer();
    }
    @Override
    public void setStartWith0Zolume(boolean startWith0Zolume){
        this.startWith0Zolume =startWith0Zolume;
        // Applies to the current player; createPlayer applies it to players built later.
        if(this.player!=null){
            if(this.startWith0Zolume){
               this.player.setVolume(0f);
            }else{
                this.player.setVolume(1f);
            }
        }
    }

    @Override
    public int getScreenNumber () {
        return screenNumber;
    }

    @Override
    public void setScreenNumber (int screenNumber) {
        this.screenNumber = screenNumber;
    }

    @Override
    public void shutDown (String reason) {
        this.releasePlayer();
    }

    @Override
    public void setVodMovie (VodMovie vodMovie) {
        this.vodMovie=vodMovie;
    }

    @Override
    public VodMovie getVodMovie () {
        return vodMovie;
    }

    private static void installDefaultSSLContext() {
         // Install an SSL context backed by the platform's default trust managers
         try {
             SSLContext sc = SSLContext.getInstance("SSL");
             sc.init(null, null, new SecureRandom());
             HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
         } catch (KeyManagementException e) {
             e.printStackTrace();
         } catch (NoSuchAlgorithmException e) {
             e.printStackTrace();
         }
     }

    /**
    Method that changes the stream that is currently being broadcasted to the one sent by parameter
    */
    @Override
    public void changeChanel (String streamId) {
        this.streamId=streamId;
        // A player that is playing is reused with a new source; a paused, buffering or absent one
        // is rebuilt from scratch instead.
        if(player!=null && player.isPlaying()){
            player.stop();
            MediaSource mediaSource = createMediaSource(createURL());
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);

        }else{
            try {
                this.releasePlayer();
            }catch(Exception e){
                e.printStackTrace();
            }
            View view = getView();
            // Without a view there is no surface, so no player is created and only streamId is
            // updated.
            if(view!=null){
                //Find the View that shows the media
                mSurface = view.findViewById(R.id.fragment_exoplayer_view);
                createPlayer(createURL());
            }
        }


    }
}
