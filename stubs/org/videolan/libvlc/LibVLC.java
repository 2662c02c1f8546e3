/*
 * Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all), whose native libraries cannot
 * load on a JVM: it keeps the options it was made with, so that they can be read back.
 */
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.List;

public class LibVLC implements ILibVLC {
    public final List<String> options;
    public boolean released;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<>(options);
    }

    public void release() {
        released = true;
    }
}
