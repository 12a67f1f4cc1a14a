/*
 * Collects redaction settings in a property map, with the redaction tool as the default tool. The
 * listed properties cover fill and outline color, the overlay text and whether that text repeats.
 * build() prepares the map and wraps it in a RedactionAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class RedactionAnnotationConfigurationBuilder(context: Context) : AnnotationConfigurationBuilderWithContext<RedactionAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = AnnotationTool.REDACTION,
    AnnotationProperty.COLOR,
    AnnotationProperty.FILL_COLOR,
    AnnotationProperty.OUTLINE_COLOR,
    AnnotationProperty.REPEAT_OVERLAY_TEXT,
    AnnotationProperty.OVERLAY_TEXT,
    AnnotationProperty.ANNOTATION_NOTE
), RedactionAnnotationConfiguration.Builder {
    override fun build(): RedactionAnnotationConfiguration {
        // Preparation runs first, so the configuration is built from the prepared map.
        prepareForBuild()
        return RedactionAnnotationConfigurationImpl(properties)
    }
}
