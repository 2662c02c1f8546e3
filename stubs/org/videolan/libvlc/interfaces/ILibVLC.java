/*
 * Stand-in for libVLC's ILibVLC (org.videolan.android:libvlc-all), whose native libraries cannot
 * load on a JVM. See stubs/org/videolan/libvlc/MediaPlayer.java.
 */
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
}
