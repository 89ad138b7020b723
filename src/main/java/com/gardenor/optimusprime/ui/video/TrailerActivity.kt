/*
 * Builds its view in code: a black frame holding a centred VideoView. The video gets the trailer
 * URI from the intent and starts at once, and the title extra becomes the screen title.
 */
package com.gardenor.optimusprime.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import com.gardenor.optimusprime.ui.common.BaseActivity

/**
 * Plays a movie trailer full screen with the platform video player and its controls.
 */
class TrailerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TITLE = "movieTitle"
        private const val EXTRA_TRAILER = "trailer"

        fun newIntent(context: Context, movieTitle: String, trailer: String, isTv: Boolean, movieId: String): Intent =
            Intent(context, TrailerActivity::class.java)
                .putExtra(EXTRA_TITLE, movieTitle)
                .putExtra(EXTRA_TRAILER, trailer)
    }

    private lateinit var video: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        video = VideoView(this)
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            // Full width, with the height taken from the video and centred vertically by the
            // frame's gravity.
            addView(video, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
        // Anchored to the video, so the play, pause and seek controls appear over the player.
        video.setMediaController(MediaController(this).also { it.setAnchorView(video) })
        video.setVideoURI(Uri.parse(intent.getStringExtra(EXTRA_TRAILER) ?: ""))
        // The trailer closes the screen when it ends
        video.setOnCompletionListener { finish() }
        video.start()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the screen leaves the foreground; nothing here restarts it on
        // return, so the user resumes it with the controls.
        video.pause()
    }
}
