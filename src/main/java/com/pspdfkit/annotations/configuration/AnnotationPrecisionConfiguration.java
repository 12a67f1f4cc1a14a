package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.measurements.MeasurementPrecision;

/**
 * Defines the precision used for displaying measurement values of annotations.
 *
 * @see MeasurementPrecision
 */
public interface AnnotationPrecisionConfiguration extends AnnotationConfiguration {

    /**
     * The default precision used for displaying measurement values on annotations.
     */
    @NonNull
    MeasurementPrecision getDefaultPrecision();

    /**
     * Builder used to create instances of {@link AnnotationPrecisionConfiguration}.
     */
    interface Builder<T> extends AnnotationConfiguration.Builder<T> {

        /**
         * Set the default precision used for displaying measurement values on annotations.
         */
        @NonNull
        T setDefaultPrecision(@NonNull MeasurementPrecision defaultPrecision);
    }
}
