/*
 * Collects settings for area measurement in a property map, with the line tool as the default
 * tool. Scale and measurement precision are among the listed properties. build() first adds a
 * maximum thickness when none was set, then prepares the map and wraps it in a
 * MeasurementAreaAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementAreaAnnotationConfigurationBuilder(
  context: Context
) : AnnotationConfigurationBuilderWithContext<MeasurementAreaAnnotationConfiguration.Builder>(
    context = context,
    defaultAnnotationTool = AnnotationTool.LINE,
    AnnotationProperty.COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.ANNOTATION_ALPHA,
    AnnotationProperty.SCALE,
    AnnotationProperty.MEASUREMENT_PRECISION,
    AnnotationProperty.BORDER_STYLE,
    AnnotationProperty.FILL_COLOR
), MeasurementAreaAnnotationConfiguration.Builder {
  override fun build(): MeasurementAreaAnnotationConfiguration {
    // Default max supported thickness for a measurement tool is 20.
    if (properties[AnnotationConfigurationKey.MAX_THICKNESS] == null) {
      // Only a missing entry gets the default. A value set earlier, such as 5f, is kept.
      properties[AnnotationConfigurationKey.MAX_THICKNESS] = 20f
    }
    // The default is written before preparation, so the preparation step already sees the max
    // thickness.
    prepareForBuild()
    return MeasurementAreaAnnotationConfigurationImpl(properties)
  }
}
