/*
 * Holds the registered playback and recording mode-change listeners and passes each audio mode
 * event on to them. Adding and removing change the two collections directly on the calling thread.
 * Every notify method only launches a coroutine on the main dispatcher and returns at once. That
 * coroutine walks the matching collection and calls the callback for the event, so listeners run
 * on the main thread and see the collection as it is when the coroutine runs, not when notify was
 * called.
 */
package com.pspdfkit.internal.audio.manager

import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A collection of listeners for audio mode changes.
 */
class AudioListenersCollection : AudioEventDispatcher {

    /**
     * A collection of [AudioModeListeners.AudioPlaybackModeChangeListener].
     */
    private val audioPlaybackModeChangeListeners = ListenerCollection<AudioModeListeners.AudioPlaybackModeChangeListener>()

    /**
     * A collection of [AudioModeListeners.AudioRecordingModeChangeListener].
     */
    private val audioRecordingModeChangeListener = ListenerCollection<AudioModeListeners.AudioRecordingModeChangeListener>()

    override fun addAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        audioPlaybackModeChangeListeners.add(listener)
    }

    override fun addAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        audioRecordingModeChangeListener.add(listener)
    }

    override fun notifyAudioPlaybackModeChanged(controller: AudioPlaybackController) {
        // Dispatching through Dispatchers.Main lets callers notify from any thread, and a listener
        // added or removed before this coroutine starts is already reflected in the loop below.
        CoroutineScope(Dispatchers.Main).launch {
            for (callback in audioPlaybackModeChangeListeners) {
                callback.onChangeAudioPlaybackMode(controller)
            }
        }
    }

    override fun notifyAudioPlaybackModeEntered(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (callback in audioPlaybackModeChangeListeners) {
                callback.onEnterAudioPlaybackMode(controller)
            }
        }
    }

    override fun notifyAudioPlaybackModeExited(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (callback in audioPlaybackModeChangeListeners) {
                callback.onExitAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Recording events mirror the playback ones but read only the recording collection, so a
     * listener registered for one kind is never told of the other.
     */
    override fun notifyAudioRecordingModeChanged(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (callback in audioRecordingModeChangeListener) {
                callback.onChangeAudioRecordingMode(controller)
            }
        }
    }

    override fun notifyAudioRecordingModeEntered(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (callback in audioRecordingModeChangeListener) {
                callback.onEnterAudioRecordingMode(controller)
            }
        }
    }

    override fun notifyAudioRecordingModeExited(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            for (callback in audioRecordingModeChangeListener) {
                callback.onExitAudioRecordingMode(controller)
            }
        }
    }

    /**
     * Removal takes effect for any notification whose coroutine has not yet started iterating.
     */
    override fun removeAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        audioPlaybackModeChangeListeners.remove(listener)
    }

    override fun removeAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        audioRecordingModeChangeListener.remove(listener)
    }
}
