/*
 * Sound annotation configuration whose values come from the given property map through the
 * inherited accessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

class SoundAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties),
    SoundAnnotationConfiguration
