/*
 * Plays one audiobook through a connection to AudiobookService and shows its progress. The intent
 * carries the publication, the book id, the cover path and an optional start locator. onCreate
 * starts playback only when the service's current navigator belongs to a different book. While the
 * screen is started, it collects the service's navigator, keeps it only if its publicationId
 * matches this book, and feeds that navigator's locator and playback flows into the chapter title,
 * times, progression and seek bar. Buttons, seek bar and dialogs all act through the kept
 * navigator, so their calls on it are skipped while it is null.
 */
package com.lanredor.android.ui.audiobook

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.databinding.AudiobookPlayBinding2
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.reading.BaseReadingActivity
import com.lanredor.android.ui.reading.media.SleepTimer
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.utils.media.cancelSleepTimer
import com.lanredor.android.utils.media.startSleepTimer
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.readium.r2.navigator.media.MediaPlayback
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.MediaSessionNavigator
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.toLocator

/**
 * The audiobook player: play and pause, seek, 30 seconds back and forward, the chapter list, the speed
 * and the sleep timer. AudiobookService plays the book, so that it goes on once the screen is left.
 */
class AudioBookPlayActivity : AppCompatActivity() {

    companion object {
        private const val coverExtra = "cover"
        private const val locatorExtra = "locator"
        private const val playbackSpeedKey = "playback_speed"
        /**
         * changeSpeed cycles through these in order; after 2f the index wraps back to 0.75f.
         */
        private val speeds = listOf(0.75f, 1f, 1.25f, 1.5f, 2f)

        /**
         * The book id goes in as a Long from mPublication.id; onCreate reads it back with -1 as
         * default and uses its text form as the publication id for the service.
         */
        fun newIntent(context: Context, mPublication: MPublication, publication: Publication, locator: Locator?): Intent =
            Intent(context, AudioBookPlayActivity::class.java).apply {
                putPublication(publication)
                putExtra(BaseReadingActivity.bookIdExtra, mPublication.id.toLong())
                putExtra(coverExtra, mPublication.cover)
                // Set only when there is a locator; without it, onCreate passes a null locator to
                // play.
                locator?.let { putExtra(locatorExtra, it) }
            }
    }

    private lateinit var binding: AudiobookPlayBinding2
    private lateinit var publication: Publication
    /**
     * Its currentNavigator flow holds whatever navigator the service has, which may belong to
     * another book, or be null.
     */
    private val connection = MediaService.connect(AudiobookService::class.java)
    /**
     * The service's navigator only while it is for this book, else null; only the collector in
     * onCreate sets it.
     */
    private var navigator: MediaSessionNavigator? = null

    /** True while the user drags the seek bar, so that playback updates leave its thumb alone. */
    private var isSeeking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a publication in the intent, the activity finishes before inflating anything and
        // returns from onCreate.
        publication = intent.getPublicationOrNull() ?: return finish()
        binding = AudiobookPlayBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        // When the extra is absent the id becomes the text "-1".
        val publicationId = intent.getLongExtra(BaseReadingActivity.bookIdExtra, -1).toString()
        binding.tvTitle.text = publication.metadata.title
        intent.getStringExtra(coverExtra)?.let { BitmapFactory.decodeFile(it) }?.let { binding.ivCover.setImageBitmap(it) }
        // Shows the stored speed, for example "1.0" when none was ever saved.
        binding.btnSpeed.text = getString(R.string.audiobook_speed, PreferenceStore.getInstance(this).getFloat(playbackSpeedKey, 1f).toString())

        // A book already playing goes on from where it is; another one starts where it was left.
        if (connection.currentNavigator.value?.publicationId != publicationId) {
            connection.play(this, publication, publicationId, intent.getParcelableExtra(locatorExtra))
        }

        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED and restarts when it is
            // started again, so the views are not updated while it is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest cancels the previous navigator's collectors whenever the service
                // emits a new navigator, so an old navigator's flows stop updating the views.
                connection.currentNavigator.collectLatest { current ->
                    navigator = current?.takeIf { it.publicationId == publicationId }
                    // For another book's navigator or none, nothing is collected until the next
                    // emission.
                    val playing = navigator ?: return@collectLatest
                    // coroutineScope keeps both collectors inside this collectLatest block, so a
                    // new navigator cancels both together.
                    coroutineScope {
                        launch { playing.currentLocator.collect { binding.tvChapter.text = it.title } }
                        playing.playback.collect { updatePlayback(it) }
                    }
                }
            }
        }

        // Chooses pause or play from the navigator's current isPlaying; with no navigator for this
        // book the tap does nothing.
        binding.btnPlay.setOnClickListener { navigator?.let { if (it.isPlaying) it.pause() else it.play() } }
        binding.btnReplay.setOnClickListener { navigator?.goBackward() }
        binding.btnForward.setOnClickListener { navigator?.goForward() }
        binding.btnSpeed.setOnClickListener { changeSpeed() }
        binding.btnSnooze.setOnClickListener { showSleepTimers() }
        binding.tvChapter.setOnClickListener { showChapters() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags seek: progress set in updatePlayback has fromUser false, so it never
                // feeds back into seekTo. Progress is in milliseconds, the same unit as the max.
                if (fromUser) navigator?.seekTo(progress.milliseconds)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
            }
        })
    }

    /**
     * Refreshes every playback view from one snapshot. The code treats position and duration as
     * belonging to the current track, with timeline.index naming that track in the reading order.
     */
    private fun updatePlayback(playback: MediaPlayback) {
        binding.btnPlay.setImageResource(if (playback.isPlaying) R.drawable.ic_pause_circle_filled else R.drawable.ic_play_circle_filled)
        val timeline = playback.timeline
        binding.tvStartTime.text = formatTime(timeline.position)
        binding.tvEndTime.text = timeline.duration?.let { formatTime(it) }.orEmpty()
        // Fraction through the current track as a Double from Duration / Duration; it is 0.0 when
        // the duration is unknown or not positive, so there is no division by zero.
        val trackProgression = timeline.duration?.takeIf { it.isPositive() }?.let { timeline.position / it } ?: 0.0
        // Each track counts as an equal share of the book: track index 2 of 4 at half way gives (2
        // + 0.5) / 4 = 0.625, shown as 62.
        val progression = (timeline.index + trackProgression) / publication.readingOrder.size
        binding.tvProgression.text = getString(R.string.audiobook_progression, (progression * 100).toInt())
        // While the user drags, the thumb stays where the user holds it instead of jumping to the
        // playing position.
        if (!isSeeking) {
            // The max is 0 while the duration is unknown.
            binding.seekBar.max = timeline.duration?.inWholeMilliseconds?.toInt() ?: 0
            binding.seekBar.progress = timeline.position.inWholeMilliseconds.toInt()
            timeline.buffered?.let { binding.seekBar.secondaryProgress = it.inWholeMilliseconds.toInt() }
        }
    }

    /**
     * Hours appear only when non-zero: 65 s gives "1:05" and 3725 s gives "1:02:05".
     */
    private fun formatTime(duration: Duration): String =
        duration.toComponents { hours, minutes, seconds, _ ->
            if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
        }

    /** The next speed of the list, kept for the books played next. */
    private fun changeSpeed() {
        val store = PreferenceStore.getInstance(this)
        // indexOf gives -1 for a stored speed not in the list, so +1 yields index 0 (0.75f). From
        // 2f, index 4 gives (4 + 1) % 5 = 0, also back to 0.75f.
        val speed = speeds[(speeds.indexOf(store.getFloat(playbackSpeedKey, 1f)) + 1) % speeds.size]
        store.putFloat(playbackSpeedKey, speed)
        // The preference and the label change even with no navigator; the rate is set only on a
        // navigator playing this book.
        navigator?.playbackRate = speed
        binding.btnSpeed.text = getString(R.string.audiobook_speed, speed.toString())
    }

    private fun showChapters() {
        val tracks = publication.readingOrder
        AlertDialog.Builder(this)
            .setTitle(R.string.audiobook_chapters)
            .setItems(tracks.mapIndexed { index, link -> link.title ?: "${index + 1}" }.toTypedArray()) { _, which ->
                navigator?.go(tracks[which].toLocator())
            }
            .show()
    }

    /** The presets, then the end of the current chapter and a way to turn the timer off. */
    private fun showSleepTimers() {
        val timers = SleepTimer.presets
        AlertDialog.Builder(this)
            .setTitle(R.string.sleep_timer)
            .setItems((timers.map { it.getDisplayName(this) } + getString(R.string.sleep_timer_off)).toTypedArray()) { _, which ->
                val current = navigator ?: return@setItems
                // The off entry is appended after the presets, so its index equals presets.size;
                // getOrNull turns that index into null, which cancels the timer.
                when (val timer = timers.getOrNull(which)) {
                    is SleepTimer.Time -> current.controller.startSleepTimer(timer.duration)
                    // Time left in the track, divided by the playback rate: at 2x, 10 minutes of
                    // audio left gives a 5-minute timer. Nothing starts when the duration is
                    // unknown.
                    SleepTimer.EndOfChapter -> current.playback.value.timeline.let { timeline ->
                        timeline.duration?.let { current.controller.startSleepTimer((it - timeline.position) / current.playback.value.rate) }
                    }
                    null -> current.controller.cancelSleepTimer()
                }
            }
            .show()
    }
}
