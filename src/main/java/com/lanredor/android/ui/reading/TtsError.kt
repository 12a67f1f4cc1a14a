/*
 * Lists the errors raised during text-to-speech playback, as a sealed hierarchy of UserError
 * values. Each error carries a fixed developer message and the Readium error that caused it.
 * userMessage turns them into localized messages. Content failures defer to their cause's own
 * conversion, while initialization, networking and other failures map to fixed string resources.
 */
package com.lanredor.android.ui.reading

import com.lanredor.android.R
import com.lanredor.android.utils.ErrorMessage
import com.lanredor.android.utils.error.UserError
import com.lanredor.android.utils.extensions.readium.toErrorMessage
import org.readium.navigator.media.tts.TtsNavigator
import org.readium.navigator.media.tts.TtsNavigatorFactory

sealed class TtsError(
    override val message: String,
    override val cause: org.readium.r2.shared.util.Error? = null
) : UserError {
    class EngineInitialization(override val cause: TtsNavigatorFactory.Error) :
        TtsError(message = "Failed to initialize the TTS engine", cause = cause)

    class Content(override val cause: TtsNavigator.Error.ContentError) :
        TtsError(message = "Failed to render a TTS utterance", cause = cause)

    class Networking(cause: org.readium.r2.shared.util.Error) :
        TtsError(message = "A networking error occurred", cause = cause)

    class Other(cause: org.readium.r2.shared.util.Error) :
        TtsError(message = "An error occurred", cause = cause)

    /**
     * The when covers all four subclasses, so adding a TtsError subclass needs a matching branch
     * here.
     */
    override val userMessage: ErrorMessage
        get() = when (this) {
            is Content -> cause.toErrorMessage()
            is EngineInitialization -> ErrorMessage(R.string.reader_tts_error_initialization)
            is Networking -> ErrorMessage(R.string.reader_tts_error_network)
            is Other -> ErrorMessage(R.string.reader_tts_error_other)
        }
}
