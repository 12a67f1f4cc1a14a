/*
 * Collects settings for line-style tools in a property map. Unlike the ink builder, the caller
 * passes in the default tool, so this one builder type can serve several tools. Border style, line
 * ends and line-end fill color are among the listed properties. build() prepares the map and wraps
 * it in a LineAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * The annotationTool argument becomes the default tool for this configuration.
 */
internal class LineAnnotationConfigurationBuilder(
    context: Context, annotationTool: AnnotationTool
) : AnnotationConfigurationBuilderWithContext<LineAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = annotationTool,
    AnnotationProperty.COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.BORDER_STYLE,
    AnnotationProperty.LINE_ENDS,
    AnnotationProperty.LINE_ENDS_FILL_COLOR,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA
), LineAnnotationConfiguration.Builder {
    override fun build(): LineAnnotationConfiguration {
        // The map is prepared first, so the configuration sees the prepared values.
        prepareForBuild()
        return LineAnnotationConfigurationImpl(properties)
    }
}
