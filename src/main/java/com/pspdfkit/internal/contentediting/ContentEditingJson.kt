package com.pspdfkit.internal.contentediting

import kotlinx.serialization.json.Json

/**
 * A Singleton object for the json configuration.
 *
 * The serializer uses the default configuration with one additional builder flag enabled.
 */
internal object ContentEditingJson {
    /**
     * This single instance both encodes command input and decodes results, so a change here
     * affects both directions.
     */
    val json = Json {
        G(true)
    }
}
