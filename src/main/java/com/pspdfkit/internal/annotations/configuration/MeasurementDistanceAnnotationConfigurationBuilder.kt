/*
 * Collects settings for distance measurement, with the line tool as the default tool. The listed
 * properties cover scale, precision, line ends and their fill color. When build() is called, it
 * sets a max thickness of 20f only if none is present, runs the preparation step and wraps the map
 * in a MeasurementDistanceAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementDistanceAnnotationConfigurationBuilder(
  context: Context
) : AnnotationConfigurationBuilderWithContext<MeasurementDistanceAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = AnnotationTool.LINE,
    AnnotationProperty.COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.BORDER_STYLE,
    AnnotationProperty.ANNOTATION_ALPHA,
    AnnotationProperty.SCALE,
    AnnotationProperty.MEASUREMENT_PRECISION,
    AnnotationProperty.LINE_ENDS,
    AnnotationProperty.LINE_ENDS_FILL_COLOR
), MeasurementDistanceAnnotationConfiguration.Builder {
  override fun build(): MeasurementDistanceAnnotationConfiguration {
    // Default max supported thickness for a measurement tool is 20.
    if (properties[AnnotationConfigurationKey.MAX_THICKNESS] == null) {
      // An explicit max thickness set before build() takes precedence. This default applies only
      // when the key is absent.
      properties[AnnotationConfigurationKey.MAX_THICKNESS] = 20f
    }
    // Runs after the max thickness default, so preparation works on a map that already has that
    // key.
    prepareForBuild()
    return MeasurementDistanceAnnotationConfigurationImpl(properties)
  }
}
