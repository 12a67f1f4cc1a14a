/*
 * Ink annotation configuration that answers its queries from the property map produced by the ink
 * builder.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration

class InkAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties),
    InkAnnotationConfiguration
