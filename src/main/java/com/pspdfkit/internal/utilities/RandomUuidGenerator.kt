package com.pspdfkit.internal.utilities

import java.util.UUID

/**
 * A [UuidGenerator] that generates random UUIDs.
 */
class RandomUuidGenerator : UuidGenerator {

    override fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }
}
