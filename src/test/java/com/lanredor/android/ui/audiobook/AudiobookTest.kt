/*
 * Robolectric tests of the audiobook player. A packaged audiobook of silent WAV tracks is imported
 * through the event bus, opened the way a shelf opens a book, and driven through the player, the
 * mini player, seeking, track choice and the sleep timer. Custom shadows keep the media session's
 * callback, so a controller's pause and custom commands reach it. They also let the audio track's
 * playback head advance only as the clock moves, so a track lasts its real length. waitUntil
 * drives the main looper in 100 ms steps, with short real sleeps for background threads, until its
 * condition holds.
 */
package com.lanredor.android.ui.audiobook

import android.content.Intent
import android.media.AudioTrack
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.os.SystemClock
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.lanredor.android.AppLauncher
import com.lanredor.android.R
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.home.MediaNavigatorViewBinder
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.utils.onboarding.OnboardingPreferences
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.readium.r2.navigator.media.MediaPlayback
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.MediaSessionNavigator
import org.readium.r2.shared.util.mediatype.MediaType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession

/** Robolectric's media sessions drop what controllers send: these hand it to the session's callback, as the system does. */
@Implements(MediaSession::class)
class RoutingShadowMediaSession : ShadowMediaSession() {
    /**
     * Keeps the callback in a static field for the controller shadows below instead of registering
     * it; the handler is ignored, so callbacks run on the thread that calls pause or sendCommand.
     */
    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) { sessionCallback = callback }

    /**
     * Static, so it holds the callback of the session that set one last, replacing any earlier
     * one.
     */
    companion object { var sessionCallback: MediaSession.Callback? = null }
}

@Implements(MediaController.TransportControls::class)
class RoutingShadowTransportControls {
    /**
     * Pause from transport controls goes straight to the session's onPause; nothing happens when
     * no callback is set.
     */
    @Implementation protected fun pause() { RoutingShadowMediaSession.sessionCallback?.onPause() }
}

@Implements(MediaController::class)
class RoutingShadowMediaController : ShadowMediaController() {
    /**
     * Custom commands, with their arguments and result receiver, go straight to the session's
     * onCommand; nothing happens when no callback is set.
     */
    @Implementation protected fun sendCommand(command: String, args: Bundle?, cb: ResultReceiver?) {
        RoutingShadowMediaSession.sessionCallback?.onCommand(command, args, cb)
    }
}

/** Robolectric's audio tracks play what they are given at once: this one plays it as the clock goes, so a track lasts its length. */
@Implements(AudioTrack::class)
class TimedShadowAudioTrack : ShadowAudioTrack() {
    /**
     * The AudioTrack this shadow belongs to, used to call its real pause and to read its sample
     * rate.
     */
    @RealObject private lateinit var track: AudioTrack
    /**
     * Milliseconds played in earlier stretches, up to the last pause or flush.
     */
    private var playedMs = 0L
    /**
     * Uptime at which the current stretch of play began; null while paused.
     */
    private var since: Long? = null

    /**
     * Stored total plus the running stretch while playing: 3000 stored and 500 ms since play gives
     * 3500.
     */
    private fun playedMs() = playedMs + (since?.let { SystemClock.uptimeMillis() - it } ?: 0)

    /**
     * The base shadow's play runs first, then the clock for the new stretch starts.
     */
    @Implementation override fun play() { super.play(); since = SystemClock.uptimeMillis() }

    @Implementation protected fun pause() {
        // Calls AudioTrack's own pause, bypassing this shadow's method, before folding the running
        // stretch into playedMs and stopping the clock.
        Shadow.directlyOn<Unit, AudioTrack>(track, AudioTrack::class.java, "pause")
        playedMs = playedMs(); since = null
    }

    /**
     * After a flush the played count restarts at zero; while playing, the clock restarts from now,
     * and while paused it stays stopped.
     */
    @Implementation override fun flush() { super.flush(); playedMs = 0; since = since?.let { SystemClock.uptimeMillis() } }

    /**
     * The head never runs ahead of the clock: it is the smaller of what the base shadow reports
     * and what the elapsed time allows. At 4000 Hz, 2500 ms played allows 2500 × 4000 / 1000 =
     * 10,000 frames.
     */
    @Implementation override fun getPlaybackHeadPosition() =
        minOf(super.getPlaybackHeadPosition().toLong(), playedMs() * track.sampleRate / 1000).toInt()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutingShadowMediaSession::class, RoutingShadowTransportControls::class, RoutingShadowMediaController::class, TimedShadowAudioTrack::class])
class AudiobookTest {

    /**
     * A new temporary folder for every test holds the packaged audiobooks; the rule deletes it
     * afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = AppLauncher.application
    /**
     * Built by the first open in a test; later opens reuse it.
     */
    private var service: ServiceController<AudiobookService>? = null

    @After
    fun close() {
        // The service, if one was built, is destroyed before the database is closed.
        service?.destroy()
        AppLauncher.closeDatabase()
    }

    /** Silence, 8-bit mono at 4 kHz, as a WAV file of [minutes]. */
    private fun wav(minutes: Int): ByteArray {
        // One byte a sample at 4000 samples a second, so a minute takes 240,000 bytes and 8
        // minutes 1,920,000.
        val size = 4000 * 60 * minutes
        // A 44-byte header: RIFF size 36 + data, a 16-byte fmt chunk for PCM (1), one channel,
        // 4000 Hz, byte rate 4000, block align 1, 8 bits, then the data chunk. Unsigned 8-bit
        // samples of 128 sit at the midpoint, which is silence.
        return ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(4000).putInt(4000).putShort(1).putShort(8).put("data".toByteArray()).putInt(size)
            .put(ByteArray(size) { 128.toByte() }).array()
    }

    /** A packaged audiobook [title] of two tracks named [tracks], of [minutes] each. */
    private fun audiobook(title: String, minutes: Int = 8, tracks: List<String> = listOf("track1.wav", "track2.wav")): File =
        folder.newFile("$title.audiobook").apply {
            // The zip holds a manifest and the track files it names.
            ZipOutputStream(outputStream()).use { zip ->
                zip.putNextEntry(ZipEntry("manifest.json"))
                // The reading order uses only the first two names in tracks, titled "Track 1" and
                // "Track 2" whatever the file names are, so tracks needs at least two entries.
                zip.write("""{"metadata": {"@type": "http://schema.org/Audiobook", "title": "$title", "author": "Ada Teller"},
                    "readingOrder": [{"href": "${tracks[0]}", "type": "audio/wav", "title": "Track 1"},
                                     {"href": "${tracks[1]}", "type": "audio/wav", "title": "Track 2"}]}""".toByteArray())
                // Each named file gets its own silent WAV of the given length.
                tracks.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(wav(minutes)) }
            }
        }

    /** Opens [book] from [shelf] and gives its player, with the service it started. */
    private fun open(shelf: FragmentActivity, book: MPublication): AudioBookPlayActivity {
        // openBook should start the player from the shelf; its intent is caught by waiting for the
        // shelf's next started activity.
        BookOpenUtilities.getInstance(shelf).openBook(shelf, book)
        var started: Intent? = null
        waitUntil { shadowOf(shelf).nextStartedActivity?.also { started = it } != null }
        // The player is built from that intent, and setup takes it through create, start and
        // resume.
        val player = Robolectric.buildActivity(AudioBookPlayActivity::class.java, started).setup().get()
        // The service is built from the player's started service intent only the first time; later
        // opens keep the one already running.
        if (service == null) service = Robolectric.buildService(AudiobookService::class.java, shadowOf(player).nextStartedService).create()
        return player
    }

    /**
     * Up to 3000 rounds: each advances the main looper by 100 ms, checks done, then sleeps 20 ms
     * of real time for other threads. It gives up with an AssertionError after 300 s of looper
     * time.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /**
     * Blocks for the first emission of the unfiltered publications flow and keeps each row's
     * publication.
     */
    private fun library() = runBlocking { CantookDatabase.getInstance(app).publicationDao().getPublicationsFlow().first() }.map { it.publication }

    /** Chooses [item] in the list dialog shown last. */
    private fun choose(item: String) {
        // The latest dialog shown must be an AlertDialog with a list; the cast throws otherwise.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // Entries are matched by their toString text; first throws when none matches.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        // Clicks the entry with its row view, position and an id equal to the position.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // A single 100 ms looper step, so the choice's effects run.
        waitUntil { true }
    }

    @Test
    fun opensFromTheLibraryPlaysPausesSeeksSkipsKeepsItsPlaceAndSleeps() {
        OnboardingPreferences(app).isIntroDone = true
        AppLauncher.start()
        // The book is imported from an event on the bus, and the library is then polled until it
        // appears.
        EventBus.getDefault().post(ImportBookEvent(listOf(ImportBook(ImportBook.Type.FILE, audiobook("Night Tales").path, MediaType.READIUM_AUDIOBOOK))))
        waitUntil { library().isNotEmpty() }
        val book = library().single()

        // Opened as the shelf opens a book: the player starts the service, which plays it.
        val shelf = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val player = open(shelf, book)
        // The navigator that plays the book, reached through the service; it must already be set
        // here.
        val navigator: MediaSessionNavigator = MediaService.connect(AudiobookService::class.java).currentNavigator.value!!
        assertEquals("Night Tales", player.findViewById<TextView>(R.id.tv_title).text)

        // The same button toggles: this press plays, the next one pauses.
        player.findViewById<android.view.View>(R.id.btn_play).performClick()
        waitUntil { navigator.isPlaying }
        player.findViewById<android.view.View>(R.id.btn_play).performClick()
        waitUntil { !navigator.isPlaying }

        val seekBar = player.findViewById<SeekBar>(R.id.music_seekBar)
        // Calls the listener as a user's drag would, with progress in milliseconds, so 60,000 is
        // one minute.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 60_000, true)
        waitUntil { navigator.playback.value.timeline.position.inWholeSeconds == 60L }
        // Forward skips 30 seconds, from 60 to 90.
        player.findViewById<android.view.View>(R.id.btn_forward).performClick()
        waitUntil { navigator.playback.value.timeline.position.inWholeSeconds == 90L }

        // The chapter label opens a list of tracks under their manifest titles.
        player.findViewById<android.view.View>(R.id.tv_chapter).performClick()
        choose("Track 2")
        waitUntil { navigator.playback.value.timeline.index == 1 && player.findViewById<TextView>(R.id.tv_chapter).text == "Track 2" }
        // The place is kept: the library's current bookmark is in track 2.
        waitUntil { runBlocking { CantookDatabase.getInstance(app).publicationDao().getCurrentBookmark(book.id) }?.locator?.href == "track2.wav" }

        // The mini player on home shows the playing book and plays it.
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Builds the mini player's view holder inside a bare activity and binds it to the same
        // navigator.
        val miniPlayer = MediaNavigatorViewBinder().run { createViewHolder(FrameLayout(home)).also { bindViewHolder(navigator, it) } }
        assertEquals("Night Tales", miniPlayer.itemView.findViewById<TextView>(R.id.tv_publication_title).text)
        miniPlayer.itemView.findViewById<android.view.View>(R.id.btn_play).performClick()
        waitUntil { navigator.isPlaying }

        // A five-minute sleep timer pauses the book (at its end it would be idle, not paused).
        player.findViewById<android.view.View>(R.id.btn_snooze).performClick()
        // The entry is matched by the app's own formatted text for 5 minutes.
        choose(app.getString(R.string.sleep_timer_minutes, 5L))
        // Moves the fake clock just past five minutes; each track lasts 8, so the timer fires
        // before the track ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1))
        waitUntil { !navigator.isPlaying }
        assertEquals(MediaPlayback.State.Paused, navigator.playback.value.state)
    }

    @Test
    fun theMiniPlayerOnHomePausesThePlayingBookWhereItIs() {
        AppLauncher.skipOnboarding()
        val home = AppLauncher.start() as FragmentActivity
        EventBus.getDefault().post(ImportBookEvent(listOf(ImportBook(ImportBook.Type.FILE, audiobook("Night Tales").path, MediaType.READIUM_AUDIOBOOK))))
        waitUntil { library().isNotEmpty() }
        val player = open(home, library().single())
        val navigator = MediaService.connect(AudiobookService::class.java).currentNavigator.value!!
        player.findViewById<android.view.View>(R.id.btn_play).performClick()
        // Plays at least two seconds, so the paused position can be compared with a nonzero one.
        waitUntil { navigator.playback.value.timeline.position.inWholeSeconds >= 2 }
        val played = navigator.playback.value.timeline.position

        // Back on home, the mini player's button pauses the book.
        player.onBackPressedDispatcher.onBackPressed()
        waitUntil { home.findViewById<android.view.View>(R.id.btn_play)?.isShown == true }
        home.findViewById<android.view.View>(R.id.btn_play).performClick()
        waitUntil { !navigator.isPlaying }
        val paused = navigator.playback.value
        assertEquals(MediaPlayback.State.Paused, paused.state)
        // Pausing does not move the position back.
        assertTrue(paused.timeline.position >= played)
        // Not stopped: a stopped player lets go of the audio it had loaded past the position.
        assertTrue(paused.timeline.buffered!! > paused.timeline.position)
    }

    @Test
    fun twoAudiobooksWithTheSameTrackNamesEachPlayTheirOwnAudio() {
        OnboardingPreferences(app).isIntroDone = true
        AppLauncher.start()
        // Both books name their tracks part1.wav and part2.wav, but their tracks last 4 and 1
        // minutes.
        val books = listOf("Long Parts" to 4, "Short Parts" to 1).map { (title, minutes) -> audiobook(title, minutes, listOf("part1.wav", "part2.wav")) }
        EventBus.getDefault().post(ImportBookEvent(books.map { ImportBook(ImportBook.Type.FILE, it.path, MediaType.READIUM_AUDIOBOOK) }))
        waitUntil { library().size == 2 }

        // Played one after the other, each book shows and plays its own tracks.
        val shelf = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The end time shown, 4:00 or 1:00, tells which book's audio was loaded.
        listOf("Long Parts" to "4:00", "Short Parts" to "1:00").forEach { (title, duration) ->
            val player = open(shelf, library().single { it.title == title })
            player.findViewById<android.view.View>(R.id.btn_play).performClick()
            // Waits until the start time has left its empty or zero text, that is, until playback
            // has moved.
            waitUntil { player.findViewById<TextView>(R.id.tv_start_time).text.toString() !in listOf("", "0:00") }
            assertEquals(duration, player.findViewById<TextView>(R.id.tv_end_time).text)
        }
    }
}
