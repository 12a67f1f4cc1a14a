/*
 * Serves stamp annotation configuration entirely through accessors inherited over the given
 * property map.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration

/**
 * Declares no members of its own, so every behaviour comes from AnnotationConfigurationAccessors.
 */
internal class StampAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap,
) : AnnotationConfigurationAccessors(properties), StampAnnotationConfiguration
