/*
 * Builds the eraser tool configuration from the property map of the shared annotation
 * configuration builder. Default and minimum thickness are filled in only when the caller left
 * them unset.
 */
package com.pspdfkit.internal.annotations.configuration;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.EraserToolConfiguration;

import annotations.NonNull;

/**
 * Implementation of the {@link EraserToolConfiguration.Builder} API.
 */
@StabilityInferred(parameters = 1)
public final class EraserToolConfigurationBuilder
        extends AnnotationConfigurationBuilder<EraserToolConfiguration.Builder>
        implements EraserToolConfiguration.Builder {

    public static final int $stable = 0;

    public EraserToolConfigurationBuilder() {
        super(AnnotationProperty.THICKNESS);
    }

    @NonNull
    @Override
    public EraserToolConfiguration build() {
        // A key that is already set keeps its value. For example, if only the minimum was set to
        // 3, the default becomes 13 and the minimum stays 3.
        if (getProperties().get(AnnotationConfigurationKey.DEFAULT_THICKNESS) == null) {
            getProperties().put(AnnotationConfigurationKey.DEFAULT_THICKNESS, 13.0f);
        }
        if (getProperties().get(AnnotationConfigurationKey.MIN_THICKNESS) == null) {
            getProperties().put(AnnotationConfigurationKey.MIN_THICKNESS, 1.0f);
        }

        return new EraserConfigurationImpl(getProperties());
    }
}
