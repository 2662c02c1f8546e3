package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.net.Uri;

/**
 * Callback that the activity hosting a player fragment implements.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
