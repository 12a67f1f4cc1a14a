package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.measurements.Scale;

/**
 * A base interface for annotation configurations that are able to
 * measure dimensions, such as distance, area, etc.
 */
public interface AnnotationScaleConfiguration extends AnnotationConfiguration {

    /**
     * Get the default scale used for measuring distance on annotations.
     */
    @NonNull
    Scale getDefaultScale();

    /**
     * Builder used to create instances of {@link AnnotationScaleConfiguration}.
     */
    interface Builder<T> extends AnnotationConfiguration.Builder<T> {

        /**
         * Set the default scale used for measuring distance on annotations.
         */
        @NonNull
        T setDefaultScale(@NonNull Scale defaultScale);
    }
}
