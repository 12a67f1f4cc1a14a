/*
 * Converts a type to and from a JSONObject; both directions accept null and may return null.
 */
package com.pspdfkit.internal.utilities.serialization;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface JsonSerializer<T> {

    @Nullable
    T deserialize(@Nullable final JSONObject source);

    @Nullable
    JSONObject serialize(@Nullable final T source);
}
