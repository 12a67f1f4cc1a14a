/*
 * Line annotation configuration that serves its values from the property map through the inherited
 * accessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration

internal class LineAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), LineAnnotationConfiguration
