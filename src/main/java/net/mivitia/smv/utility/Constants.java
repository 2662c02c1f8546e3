package net.mivitia.smv.utility;

/**
 * Settings shared by the players.
 */
public class Constants {
    /** Live streams are played as MPEG-TS: <server>/live/<user>/<pass>/<id>.ts */
    public static final boolean TS = true;
    /** Live streams as HLS (<id>.m3u8); used only when TS is off. */
    public static final boolean M3U8 = false;
    /** Key of the user's setting for libVLC hardware decoding ("any" switches it on). */
    public static final String VLC_HW = "VLC_HW";
}
