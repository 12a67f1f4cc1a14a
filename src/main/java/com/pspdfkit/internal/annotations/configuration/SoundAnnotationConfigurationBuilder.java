/*
 * Builds a sound annotation configuration on top of the shared annotation configuration builder.
 * Two setters store the audio recording sample rate and time limit in the same property map that
 * build later hands to the configuration object.
 */
package com.pspdfkit.internal.annotations.configuration;

import androidx.annotation.IntRange;
import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration;

import annotations.NonNull;

/**
 * Implementation of the {@link SoundAnnotationConfiguration.Builder} API.
 */
@StabilityInferred(parameters = 1)
public final class SoundAnnotationConfigurationBuilder
        extends AnnotationConfigurationBuilder<SoundAnnotationConfiguration.Builder>
        implements SoundAnnotationConfiguration.Builder {

    public static final int $stable = 0;

    public SoundAnnotationConfigurationBuilder() {
        super(AnnotationProperty.ANNOTATION_NOTE);
    }

    @NonNull
    @Override
    public SoundAnnotationConfiguration.Builder setAudioRecordingSampleRate(@IntRange(from = 8000) int samplingRate) {
        // The lower bound of 8000 is only a lint hint on the parameter; this method stores the
        // value as given.
        getProperties().put(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, samplingRate);
        // Returning this builder lets setter calls be chained before build.
        return this;
    }

    @NonNull
    @Override
    public SoundAnnotationConfiguration.Builder setAudioRecordingTimeLimit(@IntRange(from = 1) int duration) {
        // The duration bound of at least 1 is also only a hint and is not checked here.
        getProperties().put(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, duration);
        return this;
    }

    @NonNull
    @Override
    public SoundAnnotationConfiguration build() {
        return new SoundAnnotationConfigurationImpl(getProperties());
    }
}
