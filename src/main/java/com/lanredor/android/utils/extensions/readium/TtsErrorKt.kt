package com.lanredor.android.utils.extensions.readium

import com.lanredor.android.R
import com.lanredor.android.utils.ErrorMessage
import org.readium.navigator.media.tts.TtsNavigator

/** The message of a resource that could not be read aloud. */
fun TtsNavigator.Error.ContentError.toErrorMessage(): ErrorMessage =
    ErrorMessage(R.string.reader_tts_error_content)
