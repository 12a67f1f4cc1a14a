/*
 * Collects settings for shape tools in a property map, with color, thickness, border style, fill
 * color, note and alpha as the listed properties. The caller picks the default tool, so several
 * shape tools can share this builder. build() runs the preparation step and wraps the map in a
 * ShapeAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * Internal builder for the shape annotation configuration.
 */
internal class ShapeAnnotationConfigurationBuilder(
  context: Context, annotationTool: AnnotationTool
) : AnnotationConfigurationBuilderWithContext<ShapeAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = annotationTool,
    AnnotationProperty.COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.BORDER_STYLE,
    AnnotationProperty.FILL_COLOR,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA
), ShapeAnnotationConfiguration.Builder {
  override fun build(): ShapeAnnotationConfiguration {
    // Preparation must run before the map is handed to the configuration.
    prepareForBuild()
    // The resulting configuration reads from this builder's properties map.
    return ShapeAnnotationConfigurationImpl(properties)
  }
}
