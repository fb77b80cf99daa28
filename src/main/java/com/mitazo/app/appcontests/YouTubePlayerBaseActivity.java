/*
 * Base for YouTube player screens: each subclass supplies its player through getPlayerProvider,
 * and this class handles a failed setup. A fixable failure shows the library's error dialog, and
 * any other failure shows a toast with the reason.
 */
package com.mitazo.app.appcontests;

import android.content.Intent;
import android.widget.Toast;

import com.mitazo.app.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class YouTubePlayerBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            Toast.makeText(this, String.format(getString(R.string.error_player),
                    errorReason.toString()), Toast.LENGTH_LONG).show();
        }
    }

    protected abstract YouTubePlayer.Provider getPlayerProvider();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the code the error dialog was shown with. Any result for it retries setup,
        // whatever resultCode holds.
        if (requestCode == 1) {
            YouTubePlayer.Provider provider = getPlayerProvider();
            provider.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }
}
