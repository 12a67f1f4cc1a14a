/*
 * Abstract read-only view of a text block's layout state: alignment, anchor point, global effects,
 * and an optional line spacing factor and maximum width, both of which may be null.
 */
package com.pspdfkit.internal.contentediting.models;

import androidx.compose.runtime.internal.StabilityInferred;

import annotations.NonNull;
import annotations.Nullable;

@StabilityInferred(parameters = 1)
public abstract class TextBlockStateBase {
    public static final int $stable = 0;

    @NonNull
    public abstract Alignment getAlignment();

    @NonNull
    public abstract Vec2 getAnchor();

    @NonNull
    public abstract GlobalEffects getGlobalEffects();

    @Nullable
    public abstract Float getLineSpacingFactor();

    @Nullable
    public abstract Float getMaxWidth();
}
