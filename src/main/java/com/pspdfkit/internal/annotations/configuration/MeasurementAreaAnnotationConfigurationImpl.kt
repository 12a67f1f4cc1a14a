/*
 * Area measurement configuration whose values are read from the given property map, including the
 * max thickness filled in by its builder.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration

internal class MeasurementAreaAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), MeasurementAreaAnnotationConfiguration
