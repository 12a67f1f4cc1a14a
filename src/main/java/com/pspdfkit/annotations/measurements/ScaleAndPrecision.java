/*
 * Abstract base that pairs a scale with a measurement precision. Equality and hash codes depend
 * only on those two values, read through the subclass getters.
 */
package com.pspdfkit.annotations.measurements;

import androidx.annotation.Nullable;

import java.util.Objects;

public abstract class ScaleAndPrecision {

    public abstract com.pspdfkit.annotations.measurements.MeasurementPrecision getPrecision();

    public abstract Scale getScale();


    @Override
    public boolean equals(@Nullable final Object other) {
        if (!(other instanceof ScaleAndPrecision)){
            return false;
        }else if (this == other) {
            return true;
        }

        final ScaleAndPrecision otherScaleAndPrecision = (ScaleAndPrecision) other;

        // Precision is compared by reference. getScale() must be non-null here, or this call
        // throws.
        return getScale().equals(otherScaleAndPrecision.getScale())
                && (getPrecision() == otherScaleAndPrecision.getPrecision());
    }

    @Override
    public int hashCode() {
        return 31 * getScale().hashCode() + Objects.hashCode(getPrecision());
    }

}
