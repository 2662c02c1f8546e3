/*
 * Lets a host activity drive a player fragment: it can switch or start the stream, shut playback
 * down, ask for silent starts, and hand over a screen number or a movie to play in place of a
 * channel.
 */
package net.mivitia.smv.players;

import android.net.Uri;

import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodMovie;

/**
 * What a live TV player fragment offers its host.
 */
public interface PlayerInterface {
    void onButtonPressed(Uri uri);

    void setMediaUri();

    void changeChanel(String streamId);

    void shutDown(String reason);

    void setStartWith0Zolume(boolean startWith0Zolume);

    boolean isStartWith0Zolume();

    void setScreenNumber(int screenNumber);

    int getScreenNumber();

    void setVodMovie(VodMovie vodMovie);

    VodMovie getVodMovie();
}
