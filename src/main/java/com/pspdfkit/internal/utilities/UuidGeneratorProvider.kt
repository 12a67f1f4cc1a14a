/*
 * Lazily holds one shared UuidGenerator. The first get creates a RandomUuidGenerator unless one
 * was set. Both methods synchronize on this object.
 */
package com.pspdfkit.internal.utilities

/** Utility that holds the global [UuidGenerator] instance. */
object UuidGeneratorProvider {
    private var uuidGenerator: UuidGenerator? = null

    @JvmStatic
    @Synchronized
    fun getUuidGenerator(): UuidGenerator {
        if (uuidGenerator == null) {
            uuidGenerator = RandomUuidGenerator()
        }
        return uuidGenerator!!
    }

    @JvmStatic
    @Synchronized
    fun setUuidGenerator(generator: UuidGenerator) {
        uuidGenerator = generator
    }
}
