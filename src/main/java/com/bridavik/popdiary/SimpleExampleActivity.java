/*
 * Shows a YouTube player from tagn_add_youtube that follows this activity's lifecycle, filling its
 * parent in landscape and wrapping its content in portrait.
 */
package com.bridavik.popdiary;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class SimpleExampleActivity extends AppCompatActivity {
	private YouTubePlayerView youTubePlayerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tagn_add_youtube);
		youTubePlayerView = findViewById(R.id.youtubePlayerView);
		// As a lifecycle observer, the player view receives this activity's lifecycle events
		// without manual forwarding.
		getLifecycle().addObserver(youTubePlayerView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any other orientation value leaves the current size unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			youTubePlayerView.matchParent();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			youTubePlayerView.wrapContent();
	}
}
