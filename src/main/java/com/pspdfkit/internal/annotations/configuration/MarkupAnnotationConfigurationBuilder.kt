/*
 * Collects markup settings, limited to color, annotation note and alpha, in a property map. The
 * default tool comes from the caller, so the same builder can be used for different markup tools.
 * build() runs the preparation step and wraps the map in a MarkupAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MarkupAnnotationConfigurationBuilder(
  context: Context, annotationTool: AnnotationTool
) : AnnotationConfigurationBuilderWithContext<MarkupAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = annotationTool,
    AnnotationProperty.COLOR,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA
), MarkupAnnotationConfiguration.Builder {
  override fun build(): MarkupAnnotationConfiguration {
    // Preparation must finish before the map is passed to the configuration.
    prepareForBuild()
    return MarkupAnnotationConfigurationImpl(properties)
  }
}
