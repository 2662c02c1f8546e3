/*
 * Stand-in for libVLC's IMedia (org.videolan.android:libvlc-all), whose native libraries cannot
 * load on a JVM. See stubs/org/videolan/libvlc/MediaPlayer.java.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    boolean retain();

    void release();
}
