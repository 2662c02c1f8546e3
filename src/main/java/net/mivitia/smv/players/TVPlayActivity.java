/*
 * Starts live TV by reading the user, the stream id and the player choice from the launching
 * intent. It adds the matching player fragment as the activity's whole content view. Both fragment
 * callbacks are accepted and do nothing.
 */
package net.mivitia.smv.players;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.OnFragmentInteractionListener;
import p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc.User;

/**
 * Live TV screen: hosts one player fragment for the stream of the intent's "streamid" extra,
 * ExoPlayer's when the "exo" extra is true, libVLC's otherwise.
 */
public class TVPlayActivity extends AppCompatActivity implements TVPlayFragment.OnFragmentInteractionListener, OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding one
        // here would put a second player over the first.
        if (savedInstanceState != null)
            return;

        Intent intent = getIntent();
        User user = intent.getParcelableExtra("user");
        String streamId = intent.getStringExtra("streamid");
        // When the intent has no "exo" extra, the default false picks the libVLC fragment.
        Fragment fragment = intent.getBooleanExtra("exo", false)
                ? TVPlayFragmentExo.newInstance(streamId, user)
                : TVPlayFragment.newInstance(streamId, user);
        // The fragment fills android.R.id.content, which is where the tests later look it up with
        // findFragmentById.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onFragmentInteraction(String asd) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
