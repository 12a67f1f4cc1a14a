/*
 * Converts ARGB color ints to and from "#rrggbb" strings. Only the last six hex digits are read or
 * written, so alpha is dropped when writing and forced to full opacity when reading. A color
 * round-trips unchanged only if it was already opaque.
 */
package com.pspdfkit.internal.contentediting.customserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ColorSerializer : KSerializer<Int> {
    const val PREFIX = '#'
    const val SUPPORTED_DIGITS = 6
    const val BASE = 16

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Int {
        // The last six characters are parsed, so a leading '#' is ignored. For example, "#ff8800"
        // parses to 0xff8800, and the OR below makes it 0xFFFF8800.
        val hex = decoder.decodeString().takeLast(SUPPORTED_DIGITS).toInt(BASE)
        return hex or -0x1000000
    }

    override fun serialize(encoder: Encoder, value: Int) {
        // Formatting as unsigned avoids a minus sign. For example, 0xFF00FF00 becomes "ff00ff00",
        // then "00ff00". The padding covers small values, so 0x12 becomes "000012".
        encoder.encodeString(PREFIX + value.toUInt().toString(BASE).takeLast(SUPPORTED_DIGITS).padStart(6, '0'))
    }
}
