/*
 * Stand-in for libVLC's Media (org.videolan.android:libvlc-all), whose native libraries cannot
 * load on a JVM: it keeps its URI, options and decoder choice, so that they can be read back, and
 * counts its references as libVLC does: made with one, released when the last one goes.
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

public class Media implements IMedia {
    private final Uri uri;
    public final List<String> options = new ArrayList<>();
    public boolean hwDecoderEnabled;
    private int references = 1;

    public Media(ILibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    @Override
    public synchronized boolean retain() {
        if (references > 0)
            references++;
        return references > 0;
    }

    @Override
    public synchronized void release() {
        if (references > 0)
            references--;
    }

    public synchronized boolean isReleased() {
        return references == 0;
    }
}
