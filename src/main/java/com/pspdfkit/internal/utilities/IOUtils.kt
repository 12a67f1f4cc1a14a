@file:JvmName("IOUtils")

package com.pspdfkit.internal.utilities

/**
 * Swaps the two bytes of each 16-bit value in the given array in place.
 *
 * @param byteArray Array whose byte pairs are swapped.
 */
fun reverseShortBufferEndian(byteArray: ByteArray) {
    var i = 0
    // An odd trailing byte is left as is. Example: [1,2,3] becomes [2,1,3].
    while (i < byteArray.size - 1) {
        val tmp = byteArray[i]
        byteArray[i] = byteArray[i + 1]
        byteArray[i + 1] = tmp
        i += 2
    }
}
