/*
 * Plays a video in a VideoView built in code, with the standard MediaController as its controls.
 */
package it.zaldezo.FSA;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Riproduce il video indicato nell'extra "urlVideo".
 */
public class VideoPlayer extends Activity {
	public VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoView = new VideoView(this);
		setContentView(videoView);

		MediaController controller = new MediaController(this);
		// Anchoring the controller to the VideoView places the controls over the video.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("urlVideo")));
		videoView.start();
	}
}
