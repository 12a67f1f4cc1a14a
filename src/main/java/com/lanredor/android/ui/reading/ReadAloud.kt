/*
 * Reads the publication aloud from a locator. start builds a TtsNavigator in the activity's
 * lifecycle scope and, when that succeeds, shows a bottom sheet of controls and starts playing.
 * The sheet, a playback collector and a lifecycle observer share the navigator. Dismissing the
 * sheet cancels the collector, removes the observer and closes the navigator. If the sheet is
 * still open when the activity is destroyed, the observer closes the navigator.
 */
package com.lanredor.android.ui.reading

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanredor.android.R
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.error.UserError
import kotlinx.coroutines.launch
import org.readium.navigator.media.tts.TtsNavigator
import org.readium.navigator.media.tts.TtsNavigatorFactory
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Reads the book aloud from the reader's place: a sheet shows the sentence being read, with play or
 * pause and the next sentence. Closing the sheet stops the reading.
 */
class ReadAloud(private val activity: AppCompatActivity, private val publication: Publication) {

    fun start(locator: Locator?) {
        activity.lifecycleScope.launch {
            // createNavigator returns a Try. Only an InitializationException is shown to the user;
            // any other failure ends start silently.
            val navigator = TtsNavigatorFactory(activity.application, publication).createNavigator(locator)
                .getOrElse { exception ->
                    (exception as? TtsNavigatorFactory.InitializationException)?.let { showError(TtsError.EngineInitialization(it.error)) }
                    return@launch
                }
            // The controls are shown before play, so the collector shows the first sentence.
            showControls(navigator)
            navigator.play()
        }
    }

    private fun showControls(navigator: TtsNavigator) {
        // Padding is in pixels.
        val sentence = TextView(activity).apply { setPadding(32, 32, 32, 16) }
        val playPause = Button(activity).apply {
            setText(R.string.reader_tts_play_pause)
            // Chooses on the playback state at the moment of the click.
            setOnClickListener { if (navigator.playback.value.isPlaying) navigator.pause() else navigator.play() }
        }
        val next = Button(activity).apply {
            setText(R.string.reader_tts_next)
            setOnClickListener { navigator.skipToNextUtterance() }
        }
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(sentence)
            addView(LinearLayout(activity).apply { addView(playPause); addView(next) })
        })
        // Runs in the activity's scope until the sheet is dismissed. Each playback update sets the
        // sentence, and each content error shows a toast.
        val updates = activity.lifecycleScope.launch {
            navigator.playback.collect { playback ->
                sentence.text = playback.utterance
                (playback.error as? TtsNavigator.Error.ContentError)?.let { showError(TtsError.Content(it)) }
            }
        }
        val closeOnDestroy = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) navigator.close()
        }
        // Closes the navigator if the activity is destroyed while the sheet is still open.
        activity.lifecycle.addObserver(closeOnDestroy)
        sheet.setOnDismissListener {
            activity.lifecycle.removeObserver(closeOnDestroy)
            updates.cancel()
            navigator.close()
        }
        sheet.show()
    }

    private fun showError(error: UserError) {
        ToastHelper.showLongMessage(activity, error.userMessage.getString(activity))
    }
}
