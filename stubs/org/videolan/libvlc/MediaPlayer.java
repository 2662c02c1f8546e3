/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc-all), whose native libraries
 * cannot load on a JVM. It decodes nothing: it keeps the player's state (media, volume, time,
 * tracks, delay, aspect ratio), and play() sends the Playing event on the main thread as libVLC
 * does. The tracks are those of the media: a caller that plays the media's part sets audioTracks
 * and spuTracks. As in libVLC, the player holds a reference to its media, and once released it
 * sends no more events and lets its media go (getMedia, unlike libVLC's, takes no reference).
 * Only the members that the app calls, with libVLC's signatures and event numbers.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 260;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;

        public final int type;

        protected Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The video output: there is no video to show, so its calls have nothing to do. */
    private static class VLCVout implements IVLCVout {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    }

    private final ILibVLC libVLC;
    private final VLCVout vout = new VLCVout();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener listener;
    private IMedia media;
    private boolean playing;
    private boolean released;
    private int volume = 100;
    private long time;
    private long audioDelay;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private String aspectRatio;
    public TrackDescription[] audioTracks;
    public TrackDescription[] spuTracks;

    public MediaPlayer(ILibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public ILibVLC getLibVLC() {
        return libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Sends the event to the listener on the main thread, as libVLC does. */
    public void sendEvent(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onEvent(new Event(type));
            }
        });
    }

    public synchronized void setMedia(IMedia media) {
        if (this.media != null)
            this.media.release();
        if (media != null)
            media.retain();
        this.media = media;
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public synchronized void release() {
        if (released)
            return;
        released = true;
        listener = null;
        if (media != null)
            media.release();
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public void play() {
        playing = true;
        sendEvent(Event.Playing);
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public long getTime() {
        return time;
    }

    public long setTime(long time) {
        this.time = time;
        return time;
    }

    /** The length is read from the stream by decoding, which this stand-in does not do: unknown, 0. */
    public long getLength() {
        return 0;
    }

    public float getPosition() {
        return 0f;
    }

    /** A position is a fraction of the length: without a known length there is nothing to seek. */
    public void setPosition(float position) {
    }

    public long getAudioDelay() {
        return audioDelay;
    }

    public boolean setAudioDelay(long delay) {
        audioDelay = delay;
        return true;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public int getAudioTracksCount() {
        return audioTracks == null ? 0 : audioTracks.length;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        audioTrack = index;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }
}
