/*
 * Holds typed content-editing settings in a hash map keyed by ContentEditingConfigurationKey
 * instances. Because the key class overrides neither equals nor hashCode, lookups match by key
 * identity. Each key's cast restores the value's type on read.
 */
package com.pspdfkit.internal.contentediting.configuration

/**
 * Class that defines a configuration map for the content editing feature.
 */
class ContentEditingConfigurationMap {
    private val properties: HashMap<ContentEditingConfigurationKey<*>, Any> = hashMapOf()

    operator fun <T> get(key: ContentEditingConfigurationKey<T>, defaultValue: T): T {
        // An absent key yields defaultValue instead of null.
        val obj = properties[key] ?: return defaultValue
        return key.cast(obj)
    }

    fun <T> put(key: ContentEditingConfigurationKey<T>, value: T): ContentEditingConfigurationMap {
        properties[key] = value as Any
        // Returns the same map so that puts can be chained.
        return this
    }

    operator fun <T> get(key: ContentEditingConfigurationKey<T>): T? {
        val obj = properties[key] ?: return null
        return key.cast(obj)
    }
}
