/*
 * Stand-in for Readium 3's text-to-speech navigator (org.readium.kotlin-toolkit, which no registry
 * serves), written from the app's callers: reads a publication aloud with Android's TextToSpeech,
 * one sentence of the text of a reading order resource at a time, from a locator's resource.
 */
package org.readium.navigator.media.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try

class TtsNavigator internal constructor(
    private val publication: Publication,
    private val engine: TextToSpeech,
    initialLocator: Locator?,
) {

    sealed class Error(override val message: String, override val cause: org.readium.r2.shared.util.Error? = null) :
        org.readium.r2.shared.util.Error {
        /** A resource's text could not be read or spoken. */
        class ContentError(val href: String) : Error("The text of $href could not be read aloud.")
    }

    /** Whether it speaks, the sentence it is at (or null at the end) and the last error. */
    data class Playback(val isPlaying: Boolean, val utterance: String?, val error: Error?)

    private val _playback = MutableStateFlow(Playback(false, null, null))
    val playback: StateFlow<Playback> get() = _playback

    private val scope: CoroutineScope = MainScope()
    private var resourceIndex = publication.readingOrder.indexOfFirst { it.href == initialLocator?.href }.coerceAtLeast(0)
    private var sentences: List<String>? = null
    private var sentenceIndex = 0

    init {
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) = Unit
            override fun onDone(utteranceId: String) {
                scope.launch { if (_playback.value.isPlaying && utteranceId == utteranceIdOf(sentenceIndex)) advance() }
            }
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) {
                scope.launch { fail() }
            }
        })
    }

    fun play() {
        _playback.value = _playback.value.copy(isPlaying = true, error = null)
        scope.launch { speakCurrent() }
    }

    fun pause() {
        _playback.value = _playback.value.copy(isPlaying = false)
        engine.stop()
    }

    /** Goes to the next sentence, in the next resource after the last one of a resource. */
    fun skipToNextUtterance() {
        engine.stop()
        scope.launch { advance() }
    }

    fun close() {
        engine.stop()
        engine.shutdown()
        scope.cancel()
    }

    private suspend fun advance() {
        sentenceIndex++
        speakCurrent()
    }

    /** Speaks the current sentence when playing; only shows it when paused. */
    private suspend fun speakCurrent() {
        while (true) {
            val current = sentences ?: loadSentences() ?: return fail()
            if (sentenceIndex < current.size) break
            if (resourceIndex + 1 >= publication.readingOrder.size) {
                _playback.value = Playback(false, null, null)
                return
            }
            resourceIndex++
            sentences = null
            sentenceIndex = 0
        }
        val sentence = sentences!![sentenceIndex]
        _playback.value = _playback.value.copy(utterance = sentence)
        if (_playback.value.isPlaying) engine.speak(sentence, TextToSpeech.QUEUE_FLUSH, null, utteranceIdOf(sentenceIndex))
    }

    private fun fail() {
        val href = publication.readingOrder.getOrNull(resourceIndex)?.href.orEmpty()
        _playback.value = Playback(false, _playback.value.utterance, Error.ContentError(href))
    }

    private fun utteranceIdOf(index: Int) = "$resourceIndex:$index"

    /** The sentences of the current resource's text, its markup left out. */
    private suspend fun loadSentences(): List<String>? {
        val link = publication.readingOrder.getOrNull(resourceIndex) ?: return null
        val text = withContext(Dispatchers.IO) { publication.get(link).readAsString() }.getOrNull() ?: return null
        val plain = android.text.Html.fromHtml(text.substringAfter("<body").substringAfter('>'), android.text.Html.FROM_HTML_MODE_COMPACT).toString()
        return plain.split(Regex("(?<=[.!?])\\s+|\\n+")).map { it.trim() }.filter { it.isNotEmpty() }.also { sentences = it }
    }
}

/** Makes a [TtsNavigator] once the device's text-to-speech engine has started. */
class TtsNavigatorFactory(private val context: Context, private val publication: Publication) {

    sealed class Error(override val message: String, override val cause: org.readium.r2.shared.util.Error? = null) :
        org.readium.r2.shared.util.Error {
        /** No engine, or it failed to start. */
        class EngineInitialization : Error("The text-to-speech engine could not be started.")
    }

    suspend fun createNavigator(initialLocator: Locator?): Try<TtsNavigator, Exception> {
        var engine: TextToSpeech? = null
        val status = suspendCancellableCoroutine { continuation ->
            engine = TextToSpeech(context) { status -> if (continuation.isActive) continuation.resume(status) }
        }
        return if (status == TextToSpeech.SUCCESS) {
            Try.success(TtsNavigator(publication, engine!!, initialLocator))
        } else {
            engine?.shutdown()
            Try.failure(InitializationException(Error.EngineInitialization()))
        }
    }

    /** Carries [error] where a Throwable is needed. */
    class InitializationException(val error: Error) : Exception(error.message)
}
