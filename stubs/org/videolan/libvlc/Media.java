/*
 * Stand-in for libVLC's Media (org.videolan.android:libvlc-all), whose native libraries cannot
 * load on a JVM: it keeps its URI, options and decoder choice, so that they can be read back.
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
}
