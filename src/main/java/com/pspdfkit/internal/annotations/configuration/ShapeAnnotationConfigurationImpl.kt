package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

/**
 * Implementation for the shape annotation configuration.
 */
internal class ShapeAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), ShapeAnnotationConfiguration
