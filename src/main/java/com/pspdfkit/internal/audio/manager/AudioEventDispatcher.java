/*
 * Declares callbacks, on top of the AudioModeListeners contract, for announcing that audio
 * playback or recording mode was entered, changed or exited, each passing the controller for that
 * mode.
 */
package com.pspdfkit.internal.audio.manager;

import androidx.annotation.l1_2;

import com.pspdfkit.ui.audio.AudioModeListeners;
import com.pspdfkit.ui.audio.AudioPlaybackController;
import com.pspdfkit.ui.audio.AudioRecordingController;

import annotations.NonNull;

public interface AudioEventDispatcher extends AudioModeListeners {
    @l1_2
    void notifyAudioPlaybackModeChanged(@NonNull AudioPlaybackController audioPlaybackController);

    @l1_2
    void notifyAudioPlaybackModeEntered(@NonNull AudioPlaybackController audioPlaybackController);

    @l1_2
    void notifyAudioPlaybackModeExited(@NonNull AudioPlaybackController audioPlaybackController);

    /**
     * Recording counterparts of the three playback notifications above, taking the recording
     * controller instead of the playback one.
     */
    @l1_2
    void notifyAudioRecordingModeChanged(@NonNull AudioRecordingController audioRecordingController);

    @l1_2
    void notifyAudioRecordingModeEntered(@NonNull AudioRecordingController audioRecordingController);

    @l1_2
    void notifyAudioRecordingModeExited(@NonNull AudioRecordingController audioRecordingController);
}
