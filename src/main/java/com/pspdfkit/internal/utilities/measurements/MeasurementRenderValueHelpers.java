/*
 * Holds a fixed set of float constants, read as static fields, together with a single shared
 * INSTANCE. The constructor is private, so INSTANCE is the only object. The $stable field is the
 * Compose stability marker.
 */
package com.pspdfkit.internal.utilities.measurements;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
final public class MeasurementRenderValueHelpers {

    @NotNull public static final MeasurementRenderValueHelpers INSTANCE = new MeasurementRenderValueHelpers();

    public final static int $stable = 0;

    private MeasurementRenderValueHelpers() { }

    /**
     * This is the only negative value here, so it shifts in the opposite direction from the other
     * offsets.
     */
    public static final float polylineYAxisDownNudge = -6f;
    public static final float simpleShapeYAxisNudge = 3f;
    public static final float lineTextOffsetPt = 14f;
    public static final float simpleShapeTextPaddingPt = 7f;
    public static final float textSizePt = 18f;
}
