/*
 * Holds the zoom limits and the double-tap zoom factor, and computes the offset that a double-tap
 * zoom should be anchored at inside a container.
 */
package com.pspdfkit.configuration.compose;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.OffsetKt;
import androidx.compose.ui.unit.IntSize;

import kotlin.ranges.RangesKt;

public final class SdkConfigurationKt {
    public static final float doubleTapZoom = 2.5f;
    public static final double maxZoom = 15.0d;
    public static final double minZoom = 1.0d;

    // Clamps the tap offset so that the zoomed viewport stays inside the container.
    public static final long calculateDoubleTapOffset_7rMqu3I(float zoom, long containerSize, long tapOffset) {
        long temp = OffsetKt.Offset(Offset.getX_impl(tapOffset), Offset.getY_impl(tapOffset));
        // The upper bound is size / zoom * (zoom - 1). For example, zoom 2.5 and width 1000 give
        // 600, so a tap at x 800 becomes 600 and one at -50 becomes 0. At zoom 1 both axes clamp
        // to 0.
        float finalX = RangesKt.coerceIn(Offset.getX_impl(temp), 0.0f, ((IntSize.getWidth_impl(containerSize) / zoom) * (zoom - 1.0f)));
        float finalY = RangesKt.coerceIn(Offset.getY_impl(temp), 0.0f, ((IntSize.getHeight_impl(containerSize) / zoom) * (zoom - 1.0f)));
        long offset = OffsetKt.Offset(finalX, finalY);
        return offset;
    }
}
