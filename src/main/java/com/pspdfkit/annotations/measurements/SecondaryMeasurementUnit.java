/*
 * Immutable value that pairs a unit with the precision used to display it. equals, hashCode and
 * toString are all built from the two fields through their getters.
 */
package com.pspdfkit.annotations.measurements;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Represents the secondary measurement unit together with the precision used to display it.
 */
public class SecondaryMeasurementUnit {

    @NonNull
    private final MeasurementPrecision precision;

    @NonNull
    private final Scale.UnitTo unit;

    public SecondaryMeasurementUnit(@NonNull MeasurementPrecision precision,
                                    @NonNull Scale.UnitTo unit) {
        this.precision = precision;
        this.unit = unit;
    }

    /**
     * Returns a new instance on each call, with TWO_DP precision and the IN unit.
     */
    public static SecondaryMeasurementUnit getDefault() {
        return new SecondaryMeasurementUnit(MeasurementPrecision.TWO_DP,
            Scale.UnitTo.IN);
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (!(object instanceof SecondaryMeasurementUnit)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Both fields are compared by reference with ==, so two instances are equal only when they
        // hold the same unit and precision objects.
        return getUnit() == ((SecondaryMeasurementUnit) object).getUnit()
            && getPrecision() == ((SecondaryMeasurementUnit) object).getPrecision();
    }

    @NonNull
    public MeasurementPrecision getPrecision() {
        return precision;
    }

    @NonNull
    public Scale.UnitTo getUnit() {
        return unit;
    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds in each field with the multiplier 31, precision first, so objects
        // that are equal under equals get equal codes.
        int result = 17;
        result = 31 * result + getPrecision().hashCode();
        result = 31 * result + getUnit().hashCode();
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        return "SecondaryMeasurementUnit{"
            + "precision=" + getPrecision()
            + ", unit=" + getUnit()
            + '}';
    }
}
