/*
 * Shows the publication now playing as a home-list row, with its cover, title, authors, a seek bar
 * and play, back and forward buttons. The binder makes one ViewHolder per row, and bind() hands
 * that holder a MediaSessionNavigator. bind() loads the cover from the database off the main
 * thread, turns the navigator's playback flow into observed LiveData, and points the controls at
 * navigator calls. Each playback update goes to updatePlayback, which redraws the play icon and
 * the seek bar. The isSeeking flag is shared by the seek-bar listener and updatePlayback, and the
 * host context must be a LifecycleOwner.
 */
package com.lanredor.android.ui.home

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.android.context
import com.lanredor.android.utils.extensions.android.getString
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.media.MediaPlayback
import org.readium.r2.navigator.media.MediaSessionNavigator

/**
 * Inflates item_home_audio_play for each row and passes the row's navigator to its holder.
 */
class MediaNavigatorViewBinder : LayoutViewBinder<MediaSessionNavigator, MediaNavigatorViewBinder.ViewHolder>(R.layout.item_home_audio_play) {

    override fun createHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun bindViewHolder(item: MediaSessionNavigator, holder: ViewHolder) {
        holder.bind(item)
    }

    override fun areItemsTheSame(oldItem: MediaSessionNavigator, newItem: MediaSessionNavigator): Boolean {
        // Two navigators count as the same row when their publicationId matches, so a new
        // navigator for the same publication reuses the existing row.
        return oldItem.publicationId == newItem.publicationId
    }

    override fun areContentsTheSame(oldItem: MediaSessionNavigator, newItem: MediaSessionNavigator): Boolean {
        // Contents always compare equal, so diffing never rebinds a row because its content
        // changed; live playback reaches the row through the observed LiveData instead.
        return true
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coverImage: ImageView by findHolderViewLazy(com.lanredor.ebiblio.R.id.iv_cover)

        private val homeTitle: View by findHolderViewLazy(R.id.home_title)

        private val titleText: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)

        private val publicationTitleText: TextView by findHolderViewLazy(R.id.tv_publication_title)

        private val authorText: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_author)

        private val playButton: ImageButton by findHolderViewLazy(com.lanredor.ebiblio.R.id.btn_play)

        private val backButton: ImageButton by findHolderViewLazy(R.id.btn_back)

        private val forwardButton: ImageButton by findHolderViewLazy(R.id.btn_forward)

        private val seekBar: SeekBar by findHolderViewLazy(com.lanredor.ebiblio.R.id.music_seekBar)

        /**
         * True only while the user drags the seek bar; updatePlayback checks it so the bar is not
         * redrawn under the user's finger.
         */
        private var isSeeking = false

        /**
         * Held so that a later bind can remove the observers of the previous navigator's LiveData
         * before it observes the new one.
         */
        private var playbackLiveData: LiveData<MediaPlayback>? = null

        fun bind(navigator: MediaSessionNavigator) {
            homeTitle.visibility = View.VISIBLE
            titleText.text = getString(R.string.currently_playing)

            // Load book cover image
            (context as LifecycleOwner).lifecycleScope.launch {
                // loadCover does its work on the IO dispatcher and returns here for
                // setImageBitmap; a null result clears the image.
                coverImage.setImageBitmap(loadCover(navigator.publicationId))
            }

            // The context must be a LifecycleOwner, or the cast throws. The observer stops with
            // that owner's lifecycle, or when this holder is bound again.
            playbackLiveData?.removeObservers(context as LifecycleOwner)
            playbackLiveData = navigator.playback
                .asLiveData()
            playbackLiveData?.observe(context as LifecycleOwner) { playback ->
                updatePlayback(playback)
            }

            publicationTitleText.text = navigator.publication.metadata.title
            authorText.text = navigator.publication.metadata.authors.joinToString(", ") { it.name }

            // Setup seekBar
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // updatePlayback sets progress in code, which also fires this callback;
                    // returning here stops the bar from seeking the navigator back to its own
                    // position.
                    if (!fromUser) {
                        return
                    }

                    // Progress counts milliseconds, because updatePlayback fills max and progress
                    // with whole milliseconds; for example, progress 90000 seeks to 1 min 30 s.
                    navigator.seekTo(progress.milliseconds)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    isSeeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isSeeking = false
                }
            })

            // Setup click listeners
            playButton.setOnClickListener { view ->
                togglePlayback(navigator, view)
            }

            backButton.setOnClickListener { view ->
                skipBack(navigator, view)
            }

            forwardButton.setOnClickListener { view ->
                skipForward(navigator, view)
            }
        }

        private fun updatePlayback(playback: MediaPlayback) {
            // Update play button state
            playButton.setImageResource(
                if (playback.isPlaying) R.drawable.ic_pause_circle_filled
                else R.drawable.ic_play_circle_filled
            )

            // Leave the seek bar alone while the user is dragging it
            val timeline = playback.timeline
            if (!isSeeking) {
                // When the duration is unknown, max becomes 0; for example, a 3 min 20 s track
                // gives max 200000.
                seekBar.max = timeline.duration?.inWholeMilliseconds?.toInt() ?: 0
                seekBar.progress = timeline.position.inWholeMilliseconds.toInt()
                // If the buffered value is null, the secondary progress keeps whatever value it
                // had before.
                timeline.buffered?.let {
                    seekBar.secondaryProgress = it.inWholeMilliseconds.toInt()
                }
            }
        }

        private fun togglePlayback(navigator: MediaSessionNavigator, view: View) {
            // Reads isPlaying from the navigator at the moment of the click, not from the last
            // playback value seen.
            if (navigator.isPlaying) {
                navigator.pause()
            } else {
                navigator.play()
            }
        }

        private fun skipBack(navigator: MediaSessionNavigator, view: View) {
            navigator.goBackward()
        }

        private fun skipForward(navigator: MediaSessionNavigator, view: View) {
            navigator.goForward()
        }

        private suspend fun loadCover(publicationId: String): Bitmap? {
            return withContext(Dispatchers.IO) {
                // publicationId must be a numeric string, because toInt throws for any other text.
                val publication = CantookDatabase.getInstance(context).publicationDao().getPublicationById(publicationId.toInt())
                publication?.cover?.let { coverPath ->
                    try {
                        // decodeFile returns null for a file it cannot decode, and the catch also
                        // turns any thrown exception into null, so either way the cover is left
                        // empty.
                        BitmapFactory.decodeFile(coverPath)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
    }
}
