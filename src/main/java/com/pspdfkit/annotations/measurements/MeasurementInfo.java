package com.pspdfkit.annotations.measurements;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Objects;

/**
 * Measurement parameters that are displayed on an annotation.
 */
public class MeasurementInfo extends ScaleAndPrecision {

    /**
     * Scale used to calculate the measurement value of the annotation.
     */
    @NonNull
    public final Scale scale;

    /**
     * The precision of the measurement value.
     */
    @NonNull
    public final MeasurementPrecision precision;

    /**
     * The kind of measurement that is used to compute the value. e.g. Distance, Area, Perimeter
     */
    @NonNull
    public final MeasurementMode measurementMode;

    /**
     * Computed value.
     */
    @NonNull
    public final float value;

    /**
     * String containing value with the units.
     */
    @Nullable
    public final String label;

    /**
     * Constructor of the class. Creates a representation of the measurement parameters associated with an annotation.
     *
     * @param scale           the scale of the measured unit in the unit properties.
     * @param precision       the display setting of the values.
     * @param measurementMode the measurement mode of the annotation e.g. Distance, Area, Perimeter.
     */
    public MeasurementInfo(@NonNull final Scale scale,
                           @NonNull final MeasurementPrecision precision,
                           @NonNull final MeasurementMode measurementMode,
                           final float value,
                           @Nullable final String label) {
        // The annotations do not stop null at runtime, so these checks reject it here. Only label
        // may be null.
        Preconditions.requireArgumentNotNull(scale, "scale");
        Preconditions.requireArgumentNotNull(precision, "precision");
        Preconditions.requireArgumentNotNull(measurementMode, "mode");
        this.scale = scale;
        this.precision = precision;
        this.measurementMode = measurementMode;
        this.value = value;
        this.label = label;
    }

    @Override
    public boolean equals(final Object other) {
        // Scale and precision are compared by the superclass, so only mode, value and label are
        // checked below.
        if (!super.equals(other)) {
            return false;
        }

        if (!(other instanceof MeasurementInfo)) {
            return false;
        }

        if (this == other) {
            return true;
        }

        final MeasurementInfo otherInfo = (MeasurementInfo) other;
        // Float.compare treats NaN as equal to NaN but tells 0.0f and -0.0f apart.
        return Float.compare(otherInfo.value, value) == 0
            && measurementMode == otherInfo.measurementMode
            && Objects.equals(label, otherInfo.label);
    }

    @Override
    public MeasurementPrecision getPrecision() {
        return precision;
    }

    @Override
    public Scale getScale() {
        return scale;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Hashes the same fields that equals compares, so equal objects get equal hashes.
        result = 31 * result + scale.hashCode();
        result = 31 * result + precision.hashCode();
        result = 31 * result + measurementMode.hashCode();
        result = 31 * result + (label != null ? label.hashCode() : 0);
        // Both +0.0f and -0.0f hash to 0 here. equals still separates them, which is allowed
        // because unequal objects may share a hash.
        result = 31 * result + ((value != +0.0f) ? Float.floatToIntBits(value) : 0);
        return result;
    }
}
