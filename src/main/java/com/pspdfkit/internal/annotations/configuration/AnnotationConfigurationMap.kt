/*
 * Stores configuration values in a HashMap keyed by AnnotationConfigurationKey instances, with the
 * key's type parameter typing both reads and writes.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
internal class AnnotationConfigurationMap {
    private val properties = HashMap<AnnotationConfigurationKey<*>, Any>()

    fun <T> get(key: AnnotationConfigurationKey<T>, default: T): T {
        val value = properties[key] ?: return default
        return key.cast(value)
    }

    fun <T> put(key: AnnotationConfigurationKey<T>, value: T) = apply {
        // A null value cannot be stored, because the cast to Any throws for null. apply returns
        // this map, so puts can be chained.
        properties[key] = value as Any
    }

    fun <T> get(key: AnnotationConfigurationKey<T>): T? {
        val value = properties[key] ?: return null
        return key.cast(value)
    }
}
