package com.pspdfkit.annotations.configuration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.configuration.MeasurementAreaAnnotationConfigurationBuilder;

/**
 * Area measurement settings: color, thickness, preview, alpha, line ends, scale, precision, border
 * style and fill color. The distance and perimeter configurations extend the same set of
 * interfaces.
 */
public interface MeasurementAreaAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationThicknessConfiguration,
    AnnotationPreviewConfiguration, AnnotationAlphaConfiguration, AnnotationLineEndsConfiguration, AnnotationScaleConfiguration,
    AnnotationPrecisionConfiguration, AnnotationBorderStyleConfiguration, AnnotationFillColorConfiguration {


    /**
     * Creates a new builder used to construct an instance of {@link MeasurementAreaAnnotationConfiguration}.
     *
     * @param annotationContext Context used for creation of the configuration.
     */
    @NonNull
    static MeasurementAreaAnnotationConfiguration.Builder builder(@NonNull final Context annotationContext) {
        // Each call returns a new builder bound to the given context. Every setter returns this
        // Builder type, so calls chain until build().
        return new MeasurementAreaAnnotationConfigurationBuilder(annotationContext);
    }

    /**
     * Builder used to create instances of {@link MeasurementAreaAnnotationConfiguration}.
     */
    interface Builder extends AnnotationColorConfiguration.Builder<Builder>, AnnotationThicknessConfiguration.Builder<Builder>,
        AnnotationPreviewConfiguration.Builder<Builder>, AnnotationAlphaConfiguration.Builder<Builder>, AnnotationLineEndsConfiguration.Builder<Builder>,
        AnnotationScaleConfiguration.Builder<Builder>, AnnotationPrecisionConfiguration.Builder<Builder>,
        AnnotationBorderStyleConfiguration.Builder<Builder>, AnnotationFillColorConfiguration.Builder<Builder> {

        /**
         * Builds the configuration with all the parameters specified.
         *
         * @return A reference to the new configuration.
         */
        @Override
        @NonNull
        MeasurementAreaAnnotationConfiguration build();
    }
}
