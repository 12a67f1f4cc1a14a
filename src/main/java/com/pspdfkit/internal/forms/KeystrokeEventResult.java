/*
 * Holds an immutable pair of nullable strings, a value and an error, for one keystroke event;
 * component1 and component2 return the same fields as getValue and getError, in that order.
 */
package com.pspdfkit.internal.forms;

import androidx.compose.runtime.internal.StabilityInferred;

import annotations.NullableValue;

/** The result of a keystroke event. */
@StabilityInferred(parameters = 1)
public final class KeystrokeEventResult {
    public static final int $stable = 0;

    @NullableValue private final String value;
    @NullableValue private final String error;

    /**
     * Either argument may be null and neither is checked, so a result can carry a value, an error,
     * both or neither.
     */
    public KeystrokeEventResult(@NullableValue String value, @NullableValue String error) {
        this.value = value;
        this.error = error;
    }

    @NullableValue
    public final String component1() {
        return value;
    }

    @NullableValue
    public final String component2() {
        return error;
    }

    @NullableValue
    public final String getValue() {
        return value;
    }

    @NullableValue
    public final String getError() {
        return error;
    }
}
