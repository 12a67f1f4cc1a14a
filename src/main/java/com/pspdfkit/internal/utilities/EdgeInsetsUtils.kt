package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.EdgeInsets

/**
 * Rotates EdgeInsets instance.
 *
 * @param pageRotation base page rotation in degrees
 * @param additionalRotation additional rotation (for example from the device) in degrees
 *
 * @return rotated EdgeInsets instance.
 */
internal fun EdgeInsets.rotateEdgeInsets(pageRotation: Int, additionalRotation: Int): EdgeInsets {
    // Adding 360 keeps negative sums non-negative down to -360. For example, 270 + 180 + 360 =
    // 810, and 810 % 360 = 90.
    val rotationAngle = (pageRotation + additionalRotation + 360) % 360
    // Angles other than 90, 180 and 270, including 0, return this instance unchanged.
    return when (rotationAngle) {
        90 -> EdgeInsets(
            right,
            top,
            left,
            bottom,
        )
        180 -> EdgeInsets(
            bottom,
            right,
            top,
            left,
        )
        270 -> EdgeInsets(
            left,
            bottom,
            right,
            top,
        )
        else -> this
    }
}
