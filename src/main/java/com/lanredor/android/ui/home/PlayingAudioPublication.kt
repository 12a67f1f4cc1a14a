package com.lanredor.android.ui.home

/**
 * [PlayingAudioPublication] is the model class that represents a playing audio.
 */
data class PlayingAudioPublication(
    val id: Long,
)
