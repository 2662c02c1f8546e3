/*
 * Plays one IPTV stream or VOD movie with LibVLC inside a SurfaceView. The fragment is made
 * through newInstance, reads its stream id and User back in onCreate, and builds a stream URL from
 * the user's server, credentials and either the stream id or the set VodMovie. createPlayer always
 * releases any earlier player before building a new LibVLC instance, MediaPlayer and Media, and
 * releasePlayer tears all of them down. Lifecycle calls drive the pair: onViewCreated and onStart
 * build a player, while onStop and onDetach release it; changeChanel rebuilds it for another
 * stream. A weakly held listener mutes or restores the audio track on each player event and
 * releases the player on end or error.
 */
package net.mivitia.smv.players;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.ESTV.R;
import net.mivitia.smv.utility.Constants;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.Toaster;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.User;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.ConfigStore;
import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodMovie;

/**
 * Implements the player contract used by the host, so the host can switch channels, set a VOD
 * movie, set a screen number and ask for a muted start.
 */
public class TVPlayFragment extends Fragment implements IVLCVout.Callback, PlayerInterface {
    private static final String ARG_STREAMID = "ARG_STREAMID";
    private static final String ARG_USER = "ARG_USER";
    public static final String TAG = "*****";

    private String streamId;
    private User user;
    private SurfaceView mSurface;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private MediaPlayer mMediaPlayer = null;
    private Context context;
    private MediaPlayer.EventListener mPlayerListener;
    /**
     * Read by the event listener on every player event; true makes it disable the active audio
     * track.
     */
    public boolean startWith0Zolume = false;
    /**
     * Audio track id saved before muting, so it can be restored later; -1 means none is saved.
     */
    public int originalAudioChannel = -1;
    private OnFragmentInteractionListener mListener;
    private int volume=100;
    private int screenNumber=0;
    private VodMovie vodMovie;
    /**
     * Hardware decoding setting from ConfigStore; only the value "any", in any letter case, turns
     * hardware decoding on in createPlayer.
     */
    private String VLC_HW;

    /**
     * Last video size passed to setSize; releasePlayer sets both to 0, which makes setSize return
     * early.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    boolean notifiedMultiScreen = false;

    public TVPlayFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments Bundle rather than fields, so the system can restore them when
     * it recreates the fragment; onCreate reads them back.
     */
    public static TVPlayFragment newInstance(String streamId, User user) {
        TVPlayFragment fragment = new TVPlayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STREAMID, streamId);
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            streamId = getArguments().getString(ARG_STREAMID);
            user = getArguments().getParcelable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes its context from the parent container, so container must not be null; this context
        // is later given to LibVLC and cast to AppCompatActivity for the error toast.
        context = container.getContext();
        return inflater.inflate(R.layout.fragment_tvplay, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored video size so the surface is refitted to the new orientation.
        setSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Releases the player as well, so LibVLC is not left running once the fragment leaves its
        // activity.
        releasePlayer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drops any earlier player before the surface is looked up again in the new view.
        releasePlayer();
        ConfigStore configStore = new ConfigStore();
        configStore.setUser(user);
        VLC_HW=configStore.retrieveConfigItem(Constants.VLC_HW);


        mSurface = view.findViewById(R.id.fragment_tv_vlc_surface_view);
        holder = mSurface.getHolder();
        // A set VodMovie wins over the live settings; otherwise Constants.TS, then Constants.M3U8,
        // picks the live URL form. For example, stream id 42 with TS gives
        // base/live/username/password/42.ts.
        if(vodMovie!=null) {
            createPlayer(String.format("%s/movie/%s/%s/%s.%s", user.getURLAndPort(), user.getUsername(), user.getPassword(), vodMovie.getStream_id(), vodMovie.getExtension()));
        }else
     if(Constants.TS){
            createPlayer(String.format("%s/live/%s/%s/%s.ts",user.getURLAndPort(),user.getUsername(),user.getPassword(),streamId));
        }else if(Constants.M3U8){
            createPlayer(String.format("%s/live/%s/%s/%s.m3u8",user.getURLAndPort(),user.getUsername(),user.getPassword(),streamId));
        }else {
        createPlayer(String.format("%s/%s/%s/%s",user.getURLAndPort(),user.getUsername(),user.getPassword(),streamId));
        }
        }

    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction("");
        }
    }

    @Override
    public void setMediaUri() {

    }

    @Override
    public void changeChanel(String streamId) {
        // The new id is stored even when no view exists yet, so onStart can use it later to build
        // the player.
        this.streamId = streamId;
        releasePlayer();

        View view = this.getView();
        // Without a view there is no surface to draw on, so the player stays released.
        if (view != null) {
            mSurface = view.findViewById(R.id.fragment_tv_vlc_surface_view);
            holder = mSurface.getHolder();
            if (vodMovie != null) {
                createPlayer(String.format("%s/movie/%s/%s/%s.%s", user.getURLAndPort(), user.getUsername(), user.getPassword(), vodMovie.getStream_id(), vodMovie.getExtension()));
            } else if(Constants.TS){
                createPlayer(String.format("%s/live/%s/%s/%s.ts",user.getURLAndPort(),user.getUsername(),user.getPassword(),streamId));
            }else if(Constants.M3U8){
                createPlayer(String.format("%s/live/%s/%s/%s.m3u8",user.getURLAndPort(),user.getUsername(),user.getPassword(),streamId));
            }else {
                createPlayer(String.format("%s/%s/%s/%s", user.getURLAndPort(), user.getUsername(), user.getPassword(), streamId));
            }
        }
    }

    @Override
    public void shutDown(String reason) {

    }

    @Override
    public void setStartWith0Zolume(boolean startWith0Zolume) {
        this.startWith0Zolume = startWith0Zolume;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isStartWith0Zolume() {
        // Returns false whatever the startWith0Zolume field holds.
        return false;
    }

    @Override
    public void setScreenNumber(int screenNumber) {
        this.screenNumber=screenNumber;
    }

    @Override
    public int getScreenNumber() {
        return screenNumber;
    }

    @Override
    public void setVodMovie(VodMovie vodMovie) {
        this.vodMovie=vodMovie;
    }

    @Override
    public VodMovie getVodMovie() {
        return vodMovie;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player released on stop is built again when the screen comes back.
        if (libvlc == null)
            changeChanel(streamId);
    }

    @Override
    public void onStop() {
        super.onStop();
    releasePlayer();
    }

    /**
     * Stops playback, detaches the video views and releases the player and LibVLC.
     */
    private void releasePlayer() {
        // libvlc is non-null only while a player exists, so this guard also covers mMediaPlayer.
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        // The output callback and views are removed before release, so no surface callbacks reach
        // a released player.
        vout.removeCallback(this);
        vout.detachViews();
        holder = null;
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Fit SurfaceView to the screen.
     * @param width video width
     * @param height video height
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A product of 0 or 1 means no real video size is known yet, such as 0×0 after a release.
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        // get screen size
        if(holder == null || mSurface == null)
            return;

        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();
        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the sides when the decor size disagrees with the orientation, so w is always the
        // side along the current width.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // Scales down whichever side is too large so the video aspect is kept. A 1920×1080 video
        // on a 1080×2400 portrait screen gives a video ratio of 1.78 against a screen ratio of
        // 0.45, so h becomes (int)(1080/1.78) = 607.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Installs a default SSL socket factory that uses the platform's
     * certificate and host name checks.
     */
    private static void installDefaultSSLContext() {
        try {
            SSLContext instance = SSLContext.getInstance("SSL");
            instance.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(instance.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Util function to create the player and start playing the video.
     * @param media
     */
    private void createPlayer(final String media) {
        // Ensures only one LibVLC instance and one MediaPlayer exist at a time.
        releasePlayer();
        try {
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            // Caching values are given in milliseconds, so each buffers 10 seconds.
            options.add("--network-caching=10000");
            options.add("--live-caching=10000");
            options.add("--sout-mux-caching=10000");
            if (VLC_HW!=null && VLC_HW.equalsIgnoreCase("any")){
                options.add("--avcodec-hw=any");
                options.add("--avcodec-threads=1");
            } else{
                options.add("--avcodec-hw=none");
            }

            // Depends on context set in onCreateView and holder set by the caller, so it must run
            // after the view exists.
            libvlc = new LibVLC(context, options);
            holder.setKeepScreenOn(true);



            mMediaPlayer = new MediaPlayer(libvlc);
            mPlayerListener = new MyPlayerListener(this);
            mMediaPlayer.setEventListener(mPlayerListener);
            DisplayMetrics displayMetrics = new DisplayMetrics();

            TVPlayFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = mSurface.getLayoutParams();
            // The division runs first on integers, so 1080 pixels give 1080/100 = 10, then 10*55 =
            // 550, about 55% of the screen. These sizes go to setWindowSize as the video output
            // size.
            params.width = displayMetrics.widthPixels / 100*55;
            params.height = displayMetrics.heightPixels / 100*55;

            final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.setVideoView(mSurface);
            vlcVout.setWindowSize(params.width, params.height);
            vlcVout.addCallback(this);
            // Views are attached before the media is set, so video has a surface as soon as play
            // starts.
            vlcVout.attachViews();

            String tURL=media;
            // Spaces are percent-encoded so that Uri.parse keeps the path intact.
            if(media.contains(" ")){
                tURL=media.replaceAll(" ","%20");
            }
            Media m = new Media(libvlc, Uri.parse(tURL));
            // Options with a leading colon apply only to this Media; in software mode they repeat
            // the global decoder and caching settings for this stream.
            if (VLC_HW!=null && VLC_HW.equalsIgnoreCase("any")){
                m.setHWDecoderEnabled(true, true);
            }else {
                m.setHWDecoderEnabled(false, true);
                m.addOption(":avcodec-hw=none");
                m.addOption(":network-caching=10000");
            }

            mMediaPlayer.setMedia(m);
            // The player holds its own reference to the media.
            m.release();
            mMediaPlayer.play();
        }catch (Exception e){
            e.printStackTrace();
            Toaster.cToast("Error creating player!", (AppCompatActivity)context,context,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Callback the host activity must implement.
     * notice: Need to cast the activity to the interface!!!
     */
    public interface OnFragmentInteractionListener {
         void onFragmentInteraction(String asd);
    }

    /**
     * Listener to the player Events
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        /**
         * A weak reference lets the fragment be collected while LibVLC still holds this listener.
         */
        private WeakReference<TVPlayFragment> mOwner;

        public MyPlayerListener(TVPlayFragment owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            TVPlayFragment player = mOwner.get();
            if (player == null)
                return;

            // Mute by disabling the audio track, remembering it; otherwise restore the remembered track
            if(player.startWith0Zolume  && player.mMediaPlayer.getAudioTrack()>-1){
                player.originalAudioChannel= player.mMediaPlayer.getAudioTrack();
                player.mMediaPlayer.setAudioTrack(-1);
            }else if(player.originalAudioChannel>-1 && !player.startWith0Zolume && player.originalAudioChannel!= player.mMediaPlayer.getAudioTrack()){
                player.mMediaPlayer.setAudioTrack(player.originalAudioChannel);
            }
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    // Ending the media releases everything; a new player comes from onStart or
                    // changeChanel.
                    player.releasePlayer();

                    break;
                case MediaPlayer.Event.EncounteredError:
                Log.d(TAG,"Media Player Error, re-try");
                    // An error also only releases the player; nothing here starts playback again.
                    player.releasePlayer();
                    break;
                default:
                    break;
            }

        }
    }
    /**
     * Surface creation and destruction need no handling here, because views are attached and
     * detached in createPlayer and releasePlayer.
     */
    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }
    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }


}
