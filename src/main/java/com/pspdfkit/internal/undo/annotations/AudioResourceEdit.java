/*
 * Captures a sound annotation's embedded audio bytes together with their encoding, sample rate,
 * sample size and channel count, under the annotation's page and object number.
 */
package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;

public class AudioResourceEdit extends AnnotationEdit {

    @Nullable
    final public EmbeddedAudioSource audioData;

    public AudioResourceEdit(@NonNull SoundAnnotation annotation) {
        super(annotation.getPageIndex(), annotation.getObjectNumber());

        byte[] audioData = annotation.getAudioData();
        // When the annotation has no audio bytes, the field stays null instead of holding an empty
        // source.
        if (audioData != null) {
            this.audioData = new EmbeddedAudioSource(audioData, annotation.getAudioEncoding(), annotation.getSampleRate(),
                    annotation.getSampleSize(), annotation.getChannels(), null);
        } else {
            this.audioData = null;
        }
    }
}
